package telroRo.swingCalendar.forms.swingCalendarListView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.swingUIComponents.SwingPinnedHeaderListView;
import oblaVex.swingUtils.swingUIComponents.SwingSearchBar;

/**
 * SwingCalendarListView
 * 
 * A list view to display calendar events, a search bar is displayed above
 * the list view, a single event information can be obtained by setting
 * a SwingCalendarEventListener
 *
 */

public class SwingCalendarListView extends RelativeLayout implements TextWatcher
{
	protected ArrayList<SwingCalendarListSection> sections = new ArrayList<SwingCalendarListSection>();
	protected ArrayList<SwingCalendarEventItem> eventItems;

	private SwingCalendarEventListener eventListener;
	private SwingPinnedHeaderListView listView;
	private LocalDateTime selectedDate;
	private SwingSearchBar searchBar;
	private boolean firstLaunch = true;
	private String selectedEventPrimaryKey;
	protected SwingAppliData appliData;
	
	/**
	 * scrolls to the selected date
	 * @param selectedDate is the selected date, scroll the list view to it
	 * @param eventPrimaryKey is the primary key object id of the object
	 * @return true if the scroll was successful
	 */

	public boolean scrollToDate(LocalDateTime selectedDate, String eventPrimaryKey)
	{
		// Rows are events only, since section headers are drawn inside the first cell of each
		// section. The target row is the count of events in all earlier sections plus the offset
		// inside the matched section. Example: sections of 3 and 2 events with the key on the
		// second event of the second section give row 3 + 1 = 4.
		boolean scrollSuccessful = false;
		int rowIndex = 0;
		// Sections are walked in list order, so this only lands on the right row when sections are
		// sorted by ascending date.
		if(sections.isEmpty() == false) 
		{
			for(SwingCalendarListSection section : sections)
			{								
				// The day of the selected date against the section's day, whose date is the start of
				// the first event placed in that section.
				if(selectedDate.toLocalDate().isEqual(section.getDate().toLocalDate()))
				{
					if(eventPrimaryKey != null && eventPrimaryKey.length() > 0)
					{
						for(SwingCalendarEventItem event : section.getEvents())
						{
							if(event.getPrimaryKey().equals(eventPrimaryKey))
							{
								break;
							}
							rowIndex++;
						}
					}
					scrollSuccessful = true;
					
					break;
				}
				else if(section.getDate().isAfter(selectedDate))
				{
					scrollSuccessful = true;
					break;
				}
				else 
				{
					rowIndex += section.getEvents().size();
				}
			}
			
			// A date after every section leaves this false and nothing scrolls, so callers can try
			// a fallback.
			if(scrollSuccessful)
			{
				listSelectRow(rowIndex, false);
			}
		}
		return scrollSuccessful;
	}

	private void listSelectRow(final int row, final boolean adapterSelection)
	{
		// Posted to the view's message queue so the selection runs after the current layout and
		// adapter updates.
		listView.post(new Runnable()
		{
			@Override
			public void run()
			{
				listView.setSelection(row, adapterSelection);
			}
		});
	}
	
	/**
	 * Rebuilds from scratch, with one section per calendar day of the event start dates.
	 */
	private void loadSections()
	{
		this.sections.clear();		
		for(SwingCalendarEventItem eventItem : eventItems)
		{
			addEventItemInSection(eventItem, eventItem.getStartDate());
		}	
	}
	
	private void addEventItemInSection(SwingCalendarEventItem eventItem, LocalDateTime sectionDate)
	{
		boolean sectionFound = false;
		// Searches from the newest section backwards, so for date-sorted items the match is
		// usually the first one checked. Unsorted items from an existing day still join that day's
		// section.
		for(int i = sections.size() - 1; i >= 0; i--)
		{
			SwingCalendarListSection section = sections.get(i);
			if(section.getDate().toLocalDate().isEqual(sectionDate.toLocalDate()))
			{
				section.getEvents().add(eventItem);
				sectionFound = true;
				break;
			}
		}
		if(sectionFound == false)
		{
			SwingCalendarListSection section = new SwingCalendarListSection(sectionDate);
			sections.add(section);
			section.getEvents().add(eventItem);
			if (SwingConvert.localDateTimeIsToday(sectionDate)) 
			{
				section.setIsToday(true);
			}
		}
	}
	
	public void fillCalendar(ArrayList<SwingCalendarEventItem> items)
	{
		this.eventItems = items;
		// Must run before the adapter is built, because the adapter's indexer reads this.sections.
		loadSections();
		
		// Sets the adapter of the listview
		SwingCalendarListViewAdapter adapter = new SwingCalendarListViewAdapter(this, this.getContext(), items);
		
		SwingCalendarListSectionView headerSectionView = new SwingCalendarListSectionView(appliData.getUITheme(), getContext());
		int sectionHeight = appliData.getUITheme().getParameterAsDpValue("Calendar", "ListView.Section.Height", "25");
		headerSectionView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, sectionHeight));
        listView.setPinnedHeaderView(headerSectionView);
        
		listView.setAdapter(adapter);
        // The adapter also drives the pinned header as the list scrolls.
        listView.setOnScrollListener(adapter);
        listView.postInvalidate();
	}
	
	private void initSearchBar()
	{
		// Init searchbar
		String barHint = SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgSearchBarPlaceholder", SwingLanguageKeys.App_lbSearchBarHint);
        searchBar = new SwingSearchBar(appliData, getContext());
        searchBar.removeMulticriteriaButton();
        searchBar.setHint(barHint);
        searchBar.setUnisearchTextWatcher(this);
        
		android.widget.RelativeLayout.LayoutParams layoutParams = 
				new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SwingConvert.dpValueOf(appliData.getUITheme().isDesignWeavy() ? 70 : 40, getContext()));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(searchBar, layoutParams);
	}
	
	private void initListView()
	{
		listView = new SwingPinnedHeaderListView(appliData.getActivity());
		listView.setScrollingCacheEnabled(false);
		listView.setAnimationCacheEnabled(false);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		
		// Set the divider between each eventItem
		ColorDrawable divColor = new ColorDrawable(SwingConvert.stringToUIColor("#D4D4D4"));
		listView.setDivider(divColor);
		listView.setDividerHeight(SwingConvert.dpValueOf(1, getContext()));
		
		android.widget.RelativeLayout.LayoutParams layoutParams = 
				new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);				
		// Positions the list under the sibling carrying R.id.swing_searchbar. RelativeLayout
		// ignores the rule when no sibling has that id.
		layoutParams.addRule(RelativeLayout.BELOW, R.id.swing_searchbar);		
		addView(listView, layoutParams);
	}
	
	/**
	 * SwingCalendarListView
	 * Generates the event list view with its search bar
	 * @param appliData is the application data providing the UI theme and the activity
	 * @param context is the calling context(usually the UI view)
	 */

	public SwingCalendarListView(SwingAppliData appliData, Context context)
	{
		super(context);
		this.appliData = appliData;
		setBackgroundColor(Color.WHITE);
		// Turned off because ViewGroups skip their own drawing by default.
		setWillNotDraw(false);
		// Registered before the children are added. The first layout pass then applies whatever
		// date was stored before the view had a size.
		getViewTreeObserver().addOnGlobalLayoutListener(new SwingListViewLayoutListener());
		// The search bar is added first so the list's BELOW rule can refer to it.
		initSearchBar();
		initListView();
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int before)
	{

	}
	
	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count)
	{
		// Filter with the search bar
		if(listView != null)
		{
			SwingCalendarListViewAdapter listViewAdapter = (SwingCalendarListViewAdapter) listView.getAdapter();
			if(listViewAdapter != null)
			{
				// Each keystroke starts a new filter pass. Results are published asynchronously.
				listViewAdapter.getFilter().filter(text);
			}
		}
	}
	
	@Override
	public void afterTextChanged(Editable text)
	{

	}
	
	/**
	 * getter to know if the list is hidden 
	 * @return true if the list view is not visible
	 */

	public boolean isHidden()
	{
		return getVisibility() != VISIBLE;
	}
	
	public void setSelectedDate(LocalDateTime date)
	{
		this.selectedDate = date;
		
		// Before the first layout the date is only stored; the layout listener applies it later.
		if (!firstLaunch)
		{
			// Fallback order: the requested date, then now, then the last row.
			if (!scrollToDate(date, null) && !scrollToDate(LocalDateTime.now(), null)) 
			{
				listSelectRow(listView.getCount() - 1, false);
			}
		}
	}

	/**
	 * setter to set the activity listener for the event clicked
	 * @param listener
	 */

	public void setEventListener(SwingCalendarEventListener listener)
	{
		this.eventListener = listener;
	}
	
	/**
	 * setter to make the list view hidden or visible by setting its corresponding value
	 * @param hidden from what the visibility value should be set
	 */

	public void setHidden(boolean hidden)
	{
		setVisibility(hidden ? GONE : VISIBLE);
	}
	
	/**
	 * getter to obtain the search bar
	 * @return the search bar
	 */

	public SwingSearchBar getSearchBar()
	{
		return searchBar;
	}
	
	/**
	 * setter to set the key of the selected event
	 * @param eventPrimaryKey is the primary key of the selected event
	 */

	public void setSelectedEventPrimaryKey(String eventPrimaryKey)
	{
		this.selectedEventPrimaryKey = eventPrimaryKey;
	}
	
	private class SwingListViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
	{
		@Override
		public void onGlobalLayout()
		{
			// Cleared before the call below, otherwise setSelectedDate would only store the date
			// again.
			firstLaunch = false;
			// Removed so the scroll happens once, not on every later layout pass.
			SwingUtility.removeOnGlobalLayoutListener(SwingCalendarListView.this, this);
			setSelectedDate(selectedDate);
		}
		
	}
	
	/**
	 * setSelectedCell
	 * Sets the view to the desired position with the cell beeing higlighted
	 */

	public void setSelectedCell()
	{
		if(selectedEventPrimaryKey != null && selectedEventPrimaryKey.length() > 0)
		{
			int rowIndex = 0;
			boolean scrollSuccessful = false;
			// Row index is the flat event position across all sections, matching the adapter rows.
			for(SwingCalendarListSection section : sections)
			{
				for(SwingCalendarEventItem event : section.getEvents())
				{
					if(event.getPrimaryKey().equals(selectedEventPrimaryKey))
					{
						scrollSuccessful = true;
						break;
					}
					rowIndex++;
				}
				
				if(scrollSuccessful)
				{
					break;
				}
			}
			
			if(scrollSuccessful)
			{
				listSelectRow(rowIndex, true);
			}
		}
	}
	
	public void eventItemDidClick(SwingCalendarEventItem eventItem, boolean calendarPan)
	{
		// A listener must be set with setEventListener before any row is clicked.
		eventListener.eventDidSelect(eventItem, calendarPan);
	}

	public int getFirstVisiblePosition()
	{
		return listView.getFirstVisiblePosition();
	}

	/**
	 * Takes a child index among the currently attached rows, not an adapter position.
	 */
	public View getListChildAt(int position)
	{
		return listView.getChildAt(position);
	}
	
	
}
