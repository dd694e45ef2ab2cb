/*
 * Adapts a list of calendar events for a pinned-header list: rows are event cells, grouped into
 * day sections by an indexer, and a search filter narrows the rows. The adapter keeps an
 * unfiltered copy of the events; each filter run rebuilds the indexer's sections and refills the
 * adapter's backing list from that copy. Scroll callbacks and header-state queries both derive the
 * section from a row position through the same indexer. Row clicks record the selected position,
 * which later decides which event is passed back to the owning view.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;

import java.util.ArrayList;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.classes.SwingCalendarEventPrivacyLevel;

import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingUIComponents.SwingPinnedHeaderListView;

public class SwingCalendarListViewAdapter extends ArrayAdapter<SwingCalendarEventItem> implements SectionIndexer, AbsListView.OnScrollListener, 
																								  SwingPinnedHeaderListView.PinnedHeaderAdapter, SwingCalendarListViewCellClickListener
{
	private SectionIndexer sectionIndexer;
	/**
	 * Position of the selected row, or Integer.MIN_VALUE while no row has been clicked.
	 */
	private int currentSelectedItem;

	/**
	 * Full unfiltered copy of the events; every search runs over this list.
	 */
	private ArrayList<SwingCalendarEventItem> eventItems = new ArrayList<SwingCalendarEventItem>();
	private ArrayList<SwingCalendarEventItem> filteredEventItemsArray = new ArrayList<SwingCalendarEventItem>();
	
	private SwingCalendarListView parentListView;
	
	public SwingCalendarListViewAdapter(SwingCalendarListView parentListView, Context context, ArrayList<SwingCalendarEventItem> values)
	{
		// The layout id is -1 because getView builds its own cell views. ArrayAdapter keeps the
		// passed list as its backing store, so clear and add in publishResults change that list,
		// which is why the two copies below are taken.
		super(context, -1, values);
		this.parentListView = parentListView;
		
		this.filteredEventItemsArray.addAll(values);
		this.eventItems.addAll(values);
		
        this.sectionIndexer = new SwingCalendarListViewIndexer(this.parentListView.sections, values);
        this.currentSelectedItem = Integer.MIN_VALUE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        View rowView;

        // Reads the item from the parent view's eventItems, which fillCalendar passes in as this
        // adapter's backing list.
        SwingCalendarEventItem item = parentListView.eventItems.get(position);
		if (convertView == null) 
		{
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            rowView = new SwingCalendarListEventCell(item, position, parentListView.appliData.getUITheme(), getContext());
            ((SwingCalendarListEventCell) rowView).setListener(this);
            rowView.setLayoutParams(params);
        } else {
            // A recycled cell is refilled with the new item instead of building a new view.
            rowView = convertView;
            ((SwingCalendarListEventCell) rowView).updateCell(item, position);
        }
		
	    bindSectionHeader(rowView, position);

		SwingCalendarListEventCell cellView = (SwingCalendarListEventCell) rowView;
		cellView.updatePrivacyDisplay(item.getPrivacyLevel() != SwingCalendarEventPrivacyLevel.Public);
		// Events private to someone else also lose their text line and their touch handling.
		if (item.getPrivacyLevel() == SwingCalendarEventPrivacyLevel.PrivateSomeoneElse) 
		{
			cellView.hideEventTextLine();
			rowView.setOnTouchListener(null);
		}
		// A recycled view may still carry the selected state of another row, so it is set here for
		// every row.
		rowView.setSelected((currentSelectedItem == position) ? true : false);

		return rowView;
	}
	
	@Override
	public Filter getFilter()
	{
		// A new filter object is returned on each call.
		return new CalendarListFilter();
	}
	
	private class CalendarListFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults result = new FilterResults();

			// A null or empty constraint keeps all events; otherwise matching is a
			// case-insensitive substring test on each event's toString.
			if (constraint != null && constraint.toString().length() > 0) 
			{
				ArrayList<SwingCalendarEventItem> filteredItems = new ArrayList<SwingCalendarEventItem>();
				String searchText = constraint.toString().toLowerCase();
				
				for (int i = 0, l = eventItems.size(); i < l; i++) 
				{
					SwingCalendarEventItem eventItem = eventItems.get(i);
					String text = eventItem.toString();
					if (text.toLowerCase().contains(searchText)) 
					{
						filteredItems.add(eventItem);
					}
				}
				result.count = filteredItems.size();
				result.values = filteredItems;
			}
			else 
			{
				synchronized (this) 
				{
					result.values = eventItems;
					result.count = eventItems.size();
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Both the filtered items and their regrouped sections are handed to the indexer
			// before the rows are refilled, so header lookups match the new positions.
			filteredEventItemsArray = (ArrayList<SwingCalendarEventItem>) results.values;
			
			((SwingCalendarListViewIndexer) sectionIndexer).eventSections = cleanValues(filteredEventItemsArray);
			((SwingCalendarListViewIndexer) sectionIndexer).eventItems = filteredEventItemsArray;
			SwingCalendarListViewAdapter.this.notifyDataSetChanged();
			SwingCalendarListViewAdapter.this.clear();
			for (int i = 0, l = filteredEventItemsArray.size(); i < l; i++)
			{
		        SwingCalendarListViewAdapter.this.add(filteredEventItemsArray.get(i));
			}
	        SwingCalendarListViewAdapter.this.notifyDataSetInvalidated();
		}
		
		/**
		 * Groups events by calendar day in input order, starting a section with the first event's
		 * start date. Example: Monday 9:00, Monday 14:00, Tuesday 8:00 give two sections of sizes
		 * 2 and 1.
		 */
		private ArrayList<SwingCalendarListSection> cleanValues(ArrayList<SwingCalendarEventItem> events)
		{
			ArrayList<SwingCalendarListSection> sections = new ArrayList<SwingCalendarListSection>();
			for (SwingCalendarEventItem eventItem : events)
			{
				boolean sectionFound = false;
				// Searches from the last section backwards, so events already sorted by day find
				// their section at once.
				for(int i = sections.size() - 1; i >= 0; i--) 
				{
					SwingCalendarListSection section = sections.get(i);
					if (section.getDate().toLocalDate().isEqual(eventItem.getStartDate().toLocalDate())) 
					{
						section.getEvents().add(eventItem);
						sectionFound = true;
						break;
					}
				}
				if (sectionFound == false) 
				{
					SwingCalendarListSection section = new SwingCalendarListSection(eventItem.getStartDate());
					sections.add(section);
					section.getEvents().add(eventItem);
					if (SwingConvert.localDateTimeIsToday(eventItem.getStartDate()))
					{
						section.setIsToday(true);
					}
				}
			}
			return sections;
		}
	}

	private void bindSectionHeader(final View view, final int position)
	{
		SwingCalendarListSectionView headerView = ((SwingCalendarListEventCell) view).getHeaderView();
		int section = getSectionForPosition(position);
		// The header inside a cell is shown only on the first row of its section. Example:
		// sections of 2 and 3 rows show it at positions 0 and 2.
		if (getPositionForSection(section) == position)
		{
			headerView.init((SwingCalendarListSection) sectionIndexer.getSections()[section]);
			headerView.setVisibility(View.VISIBLE);
		}
		else
		{
			headerView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getPositionForSection(int section)
	{
		// Without an indexer every position and section lookup answers -1.
		if (sectionIndexer == null)
		{
			return -1;
		}
		return sectionIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		if (sectionIndexer == null) 
		{
			return -1;
		}
		return sectionIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections()
	{
		if (sectionIndexer == null) 
		{
			return new SwingCalendarListSection[0];
		}
		return sectionIndexer.getSections();
	}

	// ------------------------- Section list view -------------------------- 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (view instanceof SwingPinnedHeaderListView)
		{
			Object[] sections = sectionIndexer.getSections();
			int section  = sectionIndexer.getSectionForPosition(firstVisibleItem);
			// Stops when the indexer has fewer sections than the index it returned, leaving the
			// pinned header unchanged.
			if (sections == null || sections.length-1 < section ) 
			{
				return;
			}

	        SwingCalendarListSection firstVisibleSection = (SwingCalendarListSection)sections[section];
			SwingPinnedHeaderListView headerListView = (SwingPinnedHeaderListView) view;
			
	        // Refills the pinned header with the first visible row's section before letting the
	        // list place it.
	        SwingCalendarListSectionView headerView = (SwingCalendarListSectionView) headerListView.getHeaderView();
	        headerView.init(firstVisibleSection);
	     
	        headerListView.configureHeaderView(firstVisibleItem);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Empty body, only for the interface
	}
	
	// Header states: 0 = gone, 1 = visible, 2 = pushed up
	@Override
	public int getPinnedHeaderState(int position)
	{
        // No header is shown for an empty list or a negative position.
        if (sectionIndexer == null || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }

        if (position<0) {
        	return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        
        int nextSectionPosition = getPositionForSection(section + 1);
        // The last row of a section reports pushed up so the next section's header can push the
        // pinned one away. Example: section 1 starting at position 2 makes position 1 pushed up.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) 
        {
            return PINNED_HEADER_PUSHED_UP;
        } 
        else if(position == 0)
        {
        	return PINNED_HEADER_PUSHED_UP;
        }

        return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void setSelectedItem(int pos)
	{
		rowDidClick(pos);
	}

	@Override
	public void rowDidClick(int pos)
	{
		// Clicking the row that is already selected changes nothing.
		if (pos != currentSelectedItem)
		{
			int visibleStartIndex = parentListView.getFirstVisiblePosition();			
			// Converts the old selection to a child index of the visible rows; a negative index is
			// replaced by Integer.MAX_VALUE, so getChildAt finds no view and nothing is cleared
			// for an off-screen row.
			int visiblePos = currentSelectedItem - visibleStartIndex;
			
			if (visiblePos < 0)
			{
				visiblePos = Integer.MAX_VALUE;
			}
			View v = parentListView.getListChildAt(visiblePos);
			
			if (v != null)
			{
				v.setSelected(false);
			}
			currentSelectedItem = pos;
		}
	}

	@Override
	public void eventItemDidClick(boolean calendarPan)
	{
		// Hands the event at the last clicked position to the owning view, so rowDidClick must
		// have run before this call.
		parentListView.eventItemDidClick(getItem(currentSelectedItem), calendarPan);
	}
}
