/*
 * Builds one list row as a vertical stack: the day header, a line with the time range and a busy
 * mark, then the subject. updateCell fills a new or recycled cell with an event and its row.
 * updatePrivacyDisplay and hideEventTextLine adjust the cell afterwards, so they must come after
 * updateCell, which makes the text visible again. The cell handles its own touches and reports a
 * tap to its listener, giving the row before the event.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.format.DateTimeFormatter;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * SwingCalendarListEventCell
 * A row of the calendar list: the header of its day (shown on the first row of the day only),
 * the event's time with its privacy mark, then the event's text. A tap selects the row and its
 * event.
 */
public class SwingCalendarListEventCell extends LinearLayout implements View.OnTouchListener
{
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

	private SwingCalendarListSectionView headerView;
	private TextView timeLabel;
	private TextView privacyLabel;
	private TextView textLabel;
	/**
	 * The row passed to the last updateCell, reported back on a tap.
	 */
	private int position;
	private SwingCalendarListViewCellClickListener listener;

	public SwingCalendarListEventCell(SwingCalendarEventItem eventItem, int position, SwingUITheme theme, Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		StateListDrawable background = new StateListDrawable();
		// StateListDrawable uses the first matching entry, so the selected colour must come before
		// the empty state set, which matches every state.
		background.addState(new int[]{ android.R.attr.state_selected }, new ColorDrawable(theme.getParameterAsUIColor("Calendar", "ListView.Event.SelectedColor", "#CCE5FF")));
		background.addState(new int[0], new ColorDrawable(theme.getParameterAsUIColor("Calendar", "ListView.Event.BackgroundColor", "#FFFFFF")));
		setBackground(background);

		headerView = new SwingCalendarListSectionView(theme, context);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout timeLine = new LinearLayout(context);
		timeLabel = label(theme.getParameterAsUIColor("Calendar", "ListView.Event.TimeColor", "#6D6D72"), 13);
		privacyLabel = label(theme.getParameterAsUIColor("Calendar", "ListView.Event.PrivateColor", "#B71C1C"), 13);
		// The busy mark's text comes from the language table; updatePrivacyDisplay only shows or
		// hides it.
		privacyLabel.setText(SwingLanguage.getInstance().getTextWithKey("App_CalendarEventBusy", SwingLanguageKeys.App_CalendarEventBusy));
		privacyLabel.setPadding(SwingConvert.dpValueOf(8, context), 0, 0, 0);
		timeLine.addView(timeLabel);
		timeLine.addView(privacyLabel);
		addView(timeLine);
		textLabel = label(theme.getParameterAsUIColor("Calendar", "ListView.Event.TextColor", "#000000"), 15);
		addView(textLabel);

		int padding = SwingConvert.dpValueOf(8, context);
		// Halving is integer division, so a padding of 25 px gives 12 px above the time line and
		// 12 px below the text.
		timeLine.setPadding(padding, padding / 2, padding, 0);
		textLabel.setPadding(padding, 0, padding, padding / 2);

		updateCell(eventItem, position);
	}

	private TextView label(int color, int textSize)
	{
		TextView label = new TextView(getContext());
		label.setTextColor(color);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		return label;
	}

	/**
	 * Shows an event, for a new cell or a recycled one
	 * @param eventItem is the event of the row
	 * @param position is the row
	 */
	public void updateCell(SwingCalendarEventItem eventItem, int position)
	{
		this.position = position;
		// A start of 9:05 shows "09:05", or "09:05 - 10:30" when the event ends at 10:30.
		String time = eventItem.getStartDate().format(TIME_FORMAT);
		if (eventItem.getEndDate() != null)
		{
			time += " - " + eventItem.getEndDate().format(TIME_FORMAT);
		}
		timeLabel.setText(time);
		// Shown here whatever the privacy; hideEventTextLine must be called afterwards to hide it
		// for a private event of someone else.
		textLabel.setText(eventItem.getSubject());
		textLabel.setVisibility(VISIBLE);
		// A recycled cell may have lost its touch listener with a private event of someone else
		setOnTouchListener(this);
	}

	/** Shows or hides the mark of a private event */
	public void updatePrivacyDisplay(boolean isPrivate)
	{
		privacyLabel.setVisibility(isPrivate ? VISIBLE : GONE);
	}

	/** Hides the event's text, which the user may not read */
	public void hideEventTextLine()
	{
		textLabel.setVisibility(GONE);
	}

	public SwingCalendarListSectionView getHeaderView()
	{
		return headerView;
	}

	public void setListener(SwingCalendarListViewCellClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// A move beyond a tap lets the list scroll, which sends a cancel instead of the up
		if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null)
		{
			// rowDidClick comes first, so the listener already has the new row when
			// eventItemDidClick asks it to move the calendar.
			listener.rowDidClick(position);
			setSelected(true);
			listener.eventItemDidClick(true);
		}
		// Returning true claims the gesture from its DOWN event, which is what makes this view
		// receive the later UP.
		return true;
	}
}
