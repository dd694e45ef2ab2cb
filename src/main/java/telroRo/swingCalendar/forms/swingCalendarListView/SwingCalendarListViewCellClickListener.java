package telroRo.swingCalendar.forms.swingCalendarListView;

/**
 * Told by a cell of the calendar list when the user taps it.
 */
public interface SwingCalendarListViewCellClickListener
{
	/** The row of the tapped cell becomes the selected one */
	void rowDidClick(int pos);

	/** The event of the selected row was tapped */
	void eventItemDidClick(boolean calendarPan);
}
