/*
 * Answers the list's section questions from two lists it holds by reference, so changes to those
 * lists apply at once. A section maps to the row of its first event, and a row maps to the section
 * dated on its event's start day.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import android.widget.SectionIndexer;

import java.util.ArrayList;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;

/**
 * SwingCalendarListViewIndexer
 * The sections (days) of the calendar list's rows (events): a row belongs to the section of its
 * event's start day, a section begins at the row of its first event.
 */
public class SwingCalendarListViewIndexer implements SectionIndexer
{
	public ArrayList<SwingCalendarListSection> eventSections;
	public ArrayList<SwingCalendarEventItem> eventItems;

	public SwingCalendarListViewIndexer(ArrayList<SwingCalendarListSection> eventSections, ArrayList<SwingCalendarEventItem> eventItems)
	{
		this.eventSections = eventSections;
		this.eventItems = eventItems;
	}

	@Override
	public Object[] getSections()
	{
		return eventSections.toArray(new SwingCalendarListSection[0]);
	}

	/**
	 * @return the row of the section's first event, -1 when there is no such section
	 */
	@Override
	public int getPositionForSection(int section)
	{
		if (section < 0 || section >= eventSections.size())
		{
			return -1;
		}
		// indexOf relies on equals, which SwingCalendarEventItem does not override, so this exact
		// object must be in eventItems, or the result is -1.
		return eventItems.indexOf(eventSections.get(section).getEvents().get(0));
	}

	/**
	 * @return the section of the row's event, a row out of range taking the nearest one (0 when
	 * there is no row)
	 */
	@Override
	public int getSectionForPosition(int position)
	{
		if (eventItems.isEmpty())
		{
			return 0;
		}
		// Clamps the row: with 4 events, 10 reads row 3 and -2 reads row 0.
		SwingCalendarEventItem eventItem = eventItems.get(Math.max(0, Math.min(position, eventItems.size() - 1)));
		for (int i = 0; i < eventSections.size(); i++)
		{
			if (eventSections.get(i).getDate().toLocalDate().isEqual(eventItem.getStartDate().toLocalDate()))
			{
				return i;
			}
		}
		// A day that matches no section falls back to section 0.
		return 0;
	}
}
