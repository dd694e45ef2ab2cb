/*
 * Holds a chart's settings in package fields that SwingChartXmlParser fills, with getters for the
 * chart; only sqlQuery can be changed from outside. The category object exists from the start, so
 * a configuration without a category element still has one, with null columns. The series list
 * keeps the order of the serie elements.
 */
package telroRo.swingChart.classes;

import java.util.ArrayList;

/**
 * The configuration of a SwingChart, read by SwingChartXmlParser: its query, its category and its
 * series, and how they are shown.
 */
public class SwingChartConfig
{
	/**
	 * Data representation with one row per serie and one column per category. The default, 0, has
	 * one row per category and one column per serie value.
	 */
	public static final int DATA_REPRESENTATION_COLUMNS = 1;

	String sqlQuery;
	boolean autoLoad;
	boolean cumulateSeries;
	boolean hideLegend;
	Integer backgroundColor;
	String displayMask;
	/**
	 * Both loadData methods compare this with DATA_REPRESENTATION_COLUMNS; any other value means
	 * the rows representation.
	 */
	int dataRepresentationType;
	/**
	 * Created here rather than by the parser, so getCategory never returns null.
	 */
	SwingChartCategory category = new SwingChartCategory();
	ArrayList<SwingChartSerie> series = new ArrayList<SwingChartSerie>();

	public String getSqlQuery()
	{
		return sqlQuery;
	}

	public void setSqlQuery(String sqlQuery)
	{
		this.sqlQuery = sqlQuery;
	}

	/**
	 * @return true when the chart loads its data as it is created
	 */
	public boolean isAutoLoad()
	{
		return autoLoad;
	}

	/**
	 * @return true when the bar series are stacked
	 */
	public boolean isCumulateSeries()
	{
		return cumulateSeries;
	}

	public boolean isHideLegend()
	{
		return hideLegend;
	}

	/**
	 * @return the background colour, null for none
	 */
	public Integer getBackgroundColor()
	{
		return backgroundColor;
	}

	/**
	 * @return the format of the axis and average values (String.format), null for none
	 */
	public String getDisplayMask()
	{
		return displayMask;
	}

	public int getDataRepresentationType()
	{
		return dataRepresentationType;
	}

	public SwingChartCategory getCategory()
	{
		return category;
	}

	public ArrayList<SwingChartSerie> getSeries()
	{
		return series;
	}
}
