/*
 * Groups the events of one day. The list is mutable and is filled through getEvents, and isToday
 * stays false until setIsToday is called.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;

/**
 * SwingCalendarListSection
 * The events of one day of the calendar list, dated by the start of its first event.
 */
public class SwingCalendarListSection
{
	private LocalDateTime date;
	/**
	 * The indexer reads element 0 to find a section's first row, so a section must not stay empty.
	 */
	private ArrayList<SwingCalendarEventItem> events = new ArrayList<SwingCalendarEventItem>();
	private boolean isToday;

	public SwingCalendarListSection(LocalDateTime date)
	{
		this.date = date;
	}

	public LocalDateTime getDate()
	{
		return date;
	}

	public ArrayList<SwingCalendarEventItem> getEvents()
	{
		return events;
	}

	public boolean isToday()
	{
		return isToday;
	}

	public void setIsToday(boolean isToday)
	{
		this.isToday = isToday;
	}
}
