/*
 * Passed to selectRow to say whether the listener hears of the selection change.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable;

/**
 * Whether selecting a row tells the listener (the table's onSelect event) or not.
 */
public enum SwingUniSearchSelect
{
    None,
    OnSelect
}
