/*
 * Callbacks a search table view makes: loading start and stop from its item loader, and row
 * selection and double taps from the user's touches.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable;

/**
 * Told of the loading of a search table's items and of the user's taps on its rows.
 */
public interface SwingUniSearchTableListener
{
    void loadingWillStart();

    void loadingDidStop();

    /** A row was selected or unselected (its onSelect event) */
    void rowSelected(int rowIndex, boolean selected);

    void rowDoubleTapped(int rowIndex);
}
