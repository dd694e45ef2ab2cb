/*
 * Builds a vertical column of legend rows from a SwingChartCategory and reports taps on them to a
 * SwingChartCategoryListener. The constructor places the view through RelativeLayout margins.
 * showLegend then discards the old rows and adds an optional title plus one row per category. Each
 * row takes the serie's own colour for that value when it has one, else the category's colour.
 * setTextColor takes effect only at the next showLegend.
 */
package telroRo.swingChart.forms;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oblaVex.swingUtils.SwingGestureDetector;
import telroRo.swingChart.classes.SwingChartCategory;
import telroRo.swingChart.classes.SwingChartSerie;

/**
 * The legend of the categories, a column at the right of a pie or mask chart: the category's name,
 * then the colour and the label of each category. A tap or a double tap on one tells the listener.
 */
public class SwingChartCategoryLegendView extends LinearLayout
{
	private SwingChartSerie serie;
	private int frameWidth;
	private int textColor = Color.WHITE;
	private SwingChartCategoryListener listener;

	/**
	 * @param serie The serie whose colours of each value come before the category's
	 */
	public SwingChartCategoryLegendView(SwingChartSerie serie, int x, int y, int width, int height, SwingChartCategoryListener listener, Context context)
	{
		super(context);
		this.serie = serie;
		this.frameWidth = width;
		this.listener = listener;
		setOrientation(VERTICAL);

		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
		layout.leftMargin = x;
		layout.topMargin = y;
		setLayoutParams(layout);
	}

	public int getFrameWidth()
	{
		return frameWidth;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public void showLegend(SwingChartCategory category)
	{
		removeAllViews();
		if (category.getCategoryName() != null)
		{
			TextView title = new TextView(getContext());
			title.setText(category.getCategoryName());
			title.setTextColor(textColor);
			addView(title);
		}

		for (int index = 0; index < category.getLabels().size(); index++)
		{
			// An index past the serie's colours, as when it has fewer values than there are
			// categories, falls back to the category colour.
			Integer dynamicColor = index < serie.getDynamicColor().size() ? serie.getDynamicColor().get(index) : null;
			TextView item = SwingChartSerieLegendView.legendItem(category.getLabels().get(index), dynamicColor != null ? dynamicColor : category.getColorForDataAtIndex(index), textColor, getContext());

			// Read at the same index as the label, which loadData keeps parallel, and captured per
			// row so each listener call reports its own key.
			final String primaryKeyValue = category.getPrimaryKeyValues().get(index);
			// A double tap reports forDoubleTap true; any other gesture the detector passes on
			// reports false.
			item.setOnTouchListener(new SwingGestureDetector(gesture -> listener.categoryDidSelect(primaryKeyValue, gesture.getEventType() == SwingGestureDetector.SwingGestureTouchEventType.Double_Tap), getContext()));
			addView(item);
		}
	}
}
