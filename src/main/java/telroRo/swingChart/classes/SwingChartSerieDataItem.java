/*
 * Records one drawn value with its serie and the rectangle it was drawn in, so a touch can be
 * matched back to a value. Bars, lines and points use the first constructor and leave the angles
 * null. Pie slices use the second, which chains to the first with X set to -1 and then stores the
 * angles.
 */
package telroRo.swingChart.classes;

import android.graphics.RectF;

/**
 * A drawn value of a serie: its primary key, its value(s) and where it lies, for hit testing. A pie
 * slice also keeps its angles, in degrees clockwise from 12 o'clock.
 */
public class SwingChartSerieDataItem
{
	private SwingChartSerie serie;
	private String primaryKeyValue;
	private double dataValueX;
	private double dataValueY;
	/**
	 * Boxed so that null marks an item that is not a pie slice.
	 */
	private Float startAngle;
	private Float endAngle;
	private RectF drawRect;

	public SwingChartSerieDataItem(SwingChartSerie serie, String primaryKeyValue, double dataValueX, double dataValueY, RectF drawRect)
	{
		this.serie = serie;
		this.primaryKeyValue = primaryKeyValue;
		this.dataValueX = dataValueX;
		this.dataValueY = dataValueY;
		this.drawRect = drawRect;
	}

	/**
	 * A pie slice: its value is the Y value, X is -1.
	 */
	public SwingChartSerieDataItem(SwingChartSerie serie, String primaryKeyValue, double dataValue, float startAngle, float endAngle, RectF drawRect)
	{
		this(serie, primaryKeyValue, -1, dataValue, drawRect);
		this.startAngle = startAngle;
		this.endAngle = endAngle;
	}

	public SwingChartSerie getSerie()
	{
		return serie;
	}

	public String getPrimaryKeyValue()
	{
		return primaryKeyValue;
	}

	public double getDataValueX()
	{
		return dataValueX;
	}

	public double getDataValueY()
	{
		return dataValueY;
	}

	public Float getStartAngle()
	{
		return startAngle;
	}

	public Float getEndAngle()
	{
		return endAngle;
	}

	public RectF getDrawRect()
	{
		return drawRect;
	}
}
