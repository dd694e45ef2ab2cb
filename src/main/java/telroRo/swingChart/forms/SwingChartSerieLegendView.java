/*
 * Lays out a centred row of legend entries for the visible series, each a colour square beside the
 * translated serie label. It also provides the static legendItem that the category legend uses.
 * showLegend rebuilds the row from scratch, so it can run again after a serie's visibility
 * changes. setTextColor must come before showLegend.
 */
package telroRo.swingChart.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import swingMain.classes.SwingTranslator;

import oblaVex.swingUtils.SwingConvert;
import telroRo.swingChart.classes.SwingChartSerie;

/**
 * The legend of the series, a row at the top of the chart: the colour and the label of each
 * visible serie.
 */
public class SwingChartSerieLegendView extends LinearLayout
{
	private int frameHeight;
	private int textColor = Color.WHITE;
	private SwingTranslator translator;

	public SwingChartSerieLegendView(int width, int height, Context context, SwingTranslator translator)
	{
		super(context);
		this.frameHeight = height;
		this.translator = translator;
		setGravity(Gravity.CENTER);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}

	public int getFrameHeight()
	{
		return frameHeight;
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public void showLegend(ArrayList<SwingChartSerie> series)
	{
		removeAllViews();
		for (SwingChartSerie serie : series)
		{
			if (serie.isVisible())
				addView(legendItem(translator.getTranslatedString(serie.getLabel()), serie.getSerieColor(), textColor, getContext()));
		}
	}

	/**
	 * @return an entry of a legend: a square of the colour before the text
	 */
	static TextView legendItem(String text, int color, int textColor, Context context)
	{
		int size = SwingConvert.dpValueOf(12, context);
		ColorDrawable square = new ColorDrawable(color);
		// setCompoundDrawables draws a drawable at its bounds, so without them the square would
		// have no size.
		square.setBounds(0, 0, size, size);

		TextView item = new TextView(context);
		item.setCompoundDrawables(square, null, null, null);
		// Spacing derives from the square: at 12dp, half gives 6dp beside the text and a quarter
		// gives 3dp above and below.
		item.setCompoundDrawablePadding(size / 2);
		item.setPadding(size / 2, size / 4, size / 2, size / 4);
		item.setText(text);
		item.setTextColor(textColor);
		return item;
	}
}
