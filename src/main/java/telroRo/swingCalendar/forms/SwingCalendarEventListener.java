package telroRo.swingCalendar.forms;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;

/**
 * Told when the user selects an event of a calendar view.
 */
public interface SwingCalendarEventListener
{
	/**
	 * @param eventItem is the selected event
	 * @param calendarPan is true when the calendar should move to the event's day
	 */
	void eventDidSelect(SwingCalendarEventItem eventItem, boolean calendarPan);
}
