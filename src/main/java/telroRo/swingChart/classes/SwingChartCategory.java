/*
 * Holds the chart's categories as three parallel lists (labels, primary keys and own colours),
 * which loadData rebuilds from the query's table in either data representation. A category without
 * its own colour gets one by its index from getColorForDataAtIndex. That method cycles through the
 * default colours and lets the theme set by setThemeControl replace each one. The static
 * defaultSerieColor gives the series the same cycle, without the theme. SwingChartXmlParser fills
 * the package fields before loadData runs.
 */
package telroRo.swingChart.classes;

import java.util.ArrayList;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;

/**
 * The categories of a chart (its bands, slices or mask parts): their labels, primary keys and
 * colours, loaded from the chart's query.
 */
public class SwingChartCategory
{
	/**
	 * Colours of the categories without their own, in turn; the "Chart" theme may set each one
	 * (Category.Color.1...).
	 */
	private static final String[] DEFAULT_COLORS = { "4E79A7", "F28E2B", "E15759", "76B7B2", "59A14F", "EDC948", "B07AA1", "FF9DA7" };

	/**
	 * The title of the category legend, already translated by the parser; the legend shows no
	 * title while it is null.
	 */
	String categoryName;
	/**
	 * Columns of the rows representation; the primary key defaults to the first column and the
	 * label to the primary key. Without a colour column the colours come from the theme.
	 */
	String primaryKeyColumn;
	String labelColumn;
	String colorColumn;
	boolean horizontalDisplay;

	/**
	 * Parallel to primaryKeyValues and colors: loadData adds one entry to each for every category,
	 * so an index means the same category in all three lists.
	 */
	private ArrayList<String> labels = new ArrayList<String>();
	private ArrayList<String> primaryKeyValues = new ArrayList<String>();
	private ArrayList<Integer> colors = new ArrayList<Integer>();
	private SwingUIThemeControl themeControl;

	public void loadData(SwingDataTable dataTable, int dataRepresentationType)
	{
		// Clearing first makes each load replace the previous one, and a table without columns
		// leaves all three lists empty.
		labels.clear();
		primaryKeyValues.clear();
		colors.clear();
		if (dataTable.columns.isEmpty())
			return;

		if (dataRepresentationType == SwingChartConfig.DATA_REPRESENTATION_COLUMNS)
		{
			// Each column after the serie codes is a category, named by the column
			for (int index = 1; index < dataTable.columns.size(); index++)
			{
				// For the columns code, Jan and Feb this yields the categories Jan and Feb, each
				// with its column name as both label and key and with no colour of its own.
				String columnName = dataTable.columns.get(index).getColumnName();
				labels.add(columnName);
				primaryKeyValues.add(columnName);
				colors.add(null);
			}
		}
		else
		{
			// Without a configured key column the first column is the key, and the label column in
			// turn defaults to the key column.
			String keyColumn = primaryKeyColumn != null ? primaryKeyColumn : dataTable.columns.get(0).getColumnName();
			for (SwingDataRow row : dataTable.rows)
			{
				// Missing key or label values become empty strings, so the lists still get one
				// entry per row.
				primaryKeyValues.add(row.fieldValueAsStringByName(keyColumn, ""));
				labels.add(row.fieldValueAsStringByName(labelColumn != null ? labelColumn : keyColumn, ""));
				String color = colorColumn != null ? row.fieldValueAsStringByName(colorColumn, null) : null;
				// A row without a colour value, or any row when no colour column is set, stores
				// null, so that category takes the theme colour.
				colors.add(color != null ? Integer.valueOf(SwingConvert.stringToUIColor(color)) : null);
			}
		}
	}

	/**
	 * @return the colour of the category at that index: its own, else the theme's for its turn
	 */
	public int getColorForDataAtIndex(int index)
	{
		// An index past the loaded colours, or a null colour, falls through to the default for the
		// index's turn.
		Integer color = index < colors.size() ? colors.get(index) : null;
		if (color != null)
			return color;

		// With eight defaults, index 9 gives turn 1: the theme parameter Category.Color.2 if the
		// theme sets it, else the second default.
		int turn = index % DEFAULT_COLORS.length;
		return SwingConvert.stringToUIColor(themeControl != null ? themeControl.controlParameter("Category.Color." + (turn + 1), DEFAULT_COLORS[turn]) : DEFAULT_COLORS[turn]);
	}

	/**
	 * @return the default colour of the serie at that index, for series without their own
	 */
	static int defaultSerieColor(int index)
	{
		// Uses the same cycle as the categories but skips the theme; serie index 8 wraps back to
		// the first default.
		return SwingConvert.stringToUIColor(DEFAULT_COLORS[index % DEFAULT_COLORS.length]);
	}

	public void setThemeControl(SwingUIThemeControl themeControl)
	{
		// Without a theme control the default colours are used as they stand.
		this.themeControl = themeControl;
	}

	public String getCategoryName()
	{
		return categoryName;
	}

	/**
	 * @return true when the category labels are written horizontally, false when they are turned
	 */
	public boolean isHorizontalDisplay()
	{
		return horizontalDisplay;
	}

	public ArrayList<String> getLabels()
	{
		return labels;
	}

	public ArrayList<String> getPrimaryKeyValues()
	{
		return primaryKeyValues;
	}
}
