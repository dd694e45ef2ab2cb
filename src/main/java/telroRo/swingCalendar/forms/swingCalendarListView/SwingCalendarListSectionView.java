/*
 * Shows a section's day as a one-line header whose colours and height are read from the theme
 * once, at construction. init restyles it for each section, so a recycled header switches
 * correctly between today and any other day.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;

import oblaVex.swingUITheme.SwingUITheme;

/**
 * SwingCalendarListSectionView
 * The header of a day of the calendar list: its date, marked when it is today.
 */
public class SwingCalendarListSectionView extends TextView
{
	private int backgroundColor;
	private int todayBackgroundColor;
	private int sectionHeight;

	public SwingCalendarListSectionView(SwingUITheme theme, Context context)
	{
		super(context);
		backgroundColor = theme.getParameterAsUIColor("Calendar", "ListView.Section.BackgroundColor", "#EFEFF4");
		todayBackgroundColor = theme.getParameterAsUIColor("Calendar", "ListView.Section.TodayBackgroundColor", "#FFD180");
		sectionHeight = theme.getParameterAsDpValue("Calendar", "ListView.Section.Height", "25");
		setTextColor(theme.getParameterAsUIColor("Calendar", "ListView.Section.TextColor", "#3C3C43"));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		setGravity(Gravity.CENTER_VERTICAL);
		// The side padding is half the section height, so a height of 50 px gives 25 px on each
		// side.
		setPadding(sectionHeight / 2, 0, sectionHeight / 2, 0);
		setSingleLine(true);
		setBackgroundColor(backgroundColor);
	}

	/**
	 * Shows the day of the section
	 * @param section is the section whose header this is
	 */
	public void init(SwingCalendarListSection section)
	{
		// Full weekday and month names in the default locale, the day without a leading zero and a
		// four-digit year.
		setText(section.getDate().format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.getDefault())));
		setBackgroundColor(section.isToday() ? todayBackgroundColor : backgroundColor);
		setTypeface(null, section.isToday() ? Typeface.BOLD : Typeface.NORMAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The theme's section height, unless the parent imposes one
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(resolveSize(sectionHeight, heightMeasureSpec), MeasureSpec.EXACTLY));
	}
}
