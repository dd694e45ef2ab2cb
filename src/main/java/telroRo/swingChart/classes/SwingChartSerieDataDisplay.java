/*
 * Holds a value label's text, typeface, size and colours, with the serie code and primary key that
 * tie it to its item. The constructor sets every field, and the getters only read them. The serie
 * colour is kept boxed, but getSerieColor returns it as an int, so it needs a label built with a
 * non-null serie colour.
 */
package telroRo.swingChart.classes;

import android.graphics.Typeface;

/**
 * A value label of the chart: its text and look, and the serie and primary key of the item it is
 * shown at.
 */
public class SwingChartSerieDataDisplay
{
	private String serieCode;
	private String primaryKey;
	private Typeface font;
	private int textSize;
	private int textColor;
	private Integer serieColor;
	private String text;
	private SwingChartDisplayAlignmentType displayAlignmentType;

	public SwingChartSerieDataDisplay(String serieCode, String primaryKey, Typeface font, int textSize, int textColor, Integer serieColor, String text, SwingChartDisplayAlignmentType displayAlignmentType)
	{
		this.serieCode = serieCode;
		this.primaryKey = primaryKey;
		this.font = font;
		this.textSize = textSize;
		this.textColor = textColor;
		this.serieColor = serieColor;
		this.text = text;
		this.displayAlignmentType = displayAlignmentType;
	}

	public String getSerieCode()
	{
		return serieCode;
	}

	public String getPrimaryKey()
	{
		return primaryKey;
	}

	public Typeface getFont()
	{
		return font;
	}

	public int getTextSize()
	{
		return textSize;
	}

	public int getTextColor()
	{
		return textColor;
	}

	/**
	 * @return the background colour of the label
	 */
	public int getSerieColor()
	{
		return serieColor;
	}

	public String getText()
	{
		return text;
	}

	public SwingChartDisplayAlignmentType getDisplayAlignmentType()
	{
		return displayAlignmentType;
	}
}
