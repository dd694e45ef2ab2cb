/*
 * Holds one serie: its drawing settings, which SwingChartXmlParser fills in package fields, and
 * its values, which loadData rebuilds from the query's table. loadData reads either the serie's
 * row (columns representation) or one value per row (rows representation). It then recomputes the
 * totals and extremes that the getters return, so these change only when it runs again. dataY and
 * dynamicColor always grow together, while dataX is filled only in the rows representation with an
 * X column.
 */
package telroRo.swingChart.classes;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingUtils.SwingConvert;

/**
 * A serie of a chart: how it is drawn, and its values loaded from the chart's query with their
 * totals and extremes.
 */
public class SwingChartSerie
{
	String serieCode;
	String label;
	SwingChartType chartType;
	SwingChartDrawingOrientationType drawingOrientationType;
	SwingChartDisplayAlignmentType displayAlignmentType;
	/**
	 * Columns of the rows representation: the Y value (by default the column of the serie's code),
	 * the X value and the colour of each value, each optional but Y.
	 */
	String columnY;
	String columnX;
	String colorColumn;
	Integer serieColor;
	/**
	 * White unless the textColor attribute sets another colour.
	 */
	int textColor = Color.WHITE;
	String fontName;
	int fontSize;
	String maskImageCode;
	String descriptionX;
	String descriptionY;
	boolean displayValueOnClick;
	boolean showAverageX;
	boolean showAverageY;
	/**
	 * Hidden series are left out of the serie legend; setVisible can change this after parsing.
	 */
	boolean visible = true;

	/**
	 * Either empty or holding one entry per Y value, depending on whether columnX is set.
	 */
	private ArrayList<Double> dataX = new ArrayList<Double>();
	private ArrayList<Double> dataY = new ArrayList<Double>();
	private ArrayList<Integer> dynamicColor = new ArrayList<Integer>();
	/**
	 * Totals and extremes are set only by loadData; they stay 0 until it finds values.
	 */
	private double dataTotalX;
	private double dataTotalY;
	private double minimumValueX;
	private double maximumValueX;
	private double minimumValueY;
	private double maximumValueY;

	/**
	 * Loads the values of the serie from the query's table (a NULL or a missing value is 0), each
	 * with its colour or null, then their totals and extremes (0 without values).
	 */
	public void loadData(SwingDataTable dataTable, int dataRepresentationType)
	{
		// Clearing first makes a reload replace the values rather than append to them.
		dataX.clear();
		dataY.clear();
		dynamicColor.clear();

		if (dataRepresentationType == SwingChartConfig.DATA_REPRESENTATION_COLUMNS)
		{
			// The serie's row is the one whose first column holds its code
			for (SwingDataRow row : dataTable.rows)
			{
				// The first column is read as text, and an absent value reads as an empty string.
				if (serieCode.equals(row.fieldValueAsStringByName(dataTable.columns.get(0).getColumnName(), "")))
				{
					for (int index = 1; index < dataTable.columns.size(); index++)
					{
						// Example: for the columns code, Jan and Feb and the row S1, 4, 7, serie
						// S1 gets the Y values 4 and 7, one per category, each with no colour of
						// its own.
						dataY.add(valueOf(row, dataTable.columns.get(index).getColumnName()));
						dynamicColor.add(null);
					}
					// Only the first matching row is read; without one the serie stays empty and
					// its totals and extremes become 0.
					break;
				}
			}
		}
		else
		{
			for (SwingDataRow row : dataTable.rows)
			{
				// The parser always sets columnY, to the serie code by default, so every row
				// yields a Y value.
				dataY.add(valueOf(row, columnY));
				if (columnX != null)
					dataX.add(valueOf(row, columnX));
				String color = colorColumn != null ? row.fieldValueAsStringByName(colorColumn, null) : null;
				// A row without a colour value, or any row when no colour column is set, stores
				// null, so the value is drawn in the serie's or category's colour.
				dynamicColor.add(color != null ? Integer.valueOf(SwingConvert.stringToUIColor(color)) : null);
			}
		}

		dataTotalX = total(dataX);
		dataTotalY = total(dataY);
		// Missing or non-numeric values count as 0 here, so the values 5 and an empty cell give a
		// minimum of 0.
		minimumValueX = dataX.isEmpty() ? 0 : Collections.min(dataX);
		maximumValueX = dataX.isEmpty() ? 0 : Collections.max(dataX);
		minimumValueY = dataY.isEmpty() ? 0 : Collections.min(dataY);
		maximumValueY = dataY.isEmpty() ? 0 : Collections.max(dataY);
	}

	/**
	 * A missing value gives 0 through the "0" default; text that is not a number, such as "n/a",
	 * is caught and also gives 0; "12.5" gives 12.5.
	 */
	private static double valueOf(SwingDataRow row, String column)
	{
		try
		{
			return Double.parseDouble(row.fieldValueAsStringByName(column, "0"));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * A plain sum, and 0 for an empty list.
	 */
	private static double total(ArrayList<Double> values)
	{
		double total = 0;
		for (Double value : values)
			total += value;
		return total;
	}

	public String getSerieCode()
	{
		return serieCode;
	}

	/**
	 * @return the text of the serie in the legend
	 */
	public String getLabel()
	{
		return label;
	}

	public SwingChartType getChartType()
	{
		return chartType;
	}

	public SwingChartDrawingOrientationType getDrawingOrientationType()
	{
		return drawingOrientationType;
	}

	public SwingChartDisplayAlignmentType getDisplayAlignmentType()
	{
		return displayAlignmentType;
	}

	public Integer getSerieColor()
	{
		return serieColor;
	}

	/**
	 * @return the colour of the value labels
	 */
	public int getTextColor()
	{
		return textColor;
	}

	public String getFontName()
	{
		return fontName;
	}

	/**
	 * @return the size of the value labels, 0 for the default
	 */
	public int getFontSize()
	{
		return fontSize;
	}

	/**
	 * @return the code of the theme image that shapes a Mask serie
	 */
	public String getMaskImageCode()
	{
		return maskImageCode;
	}

	public String getDescriptionX()
	{
		return descriptionX;
	}

	public String getDescriptionY()
	{
		return descriptionY;
	}

	public boolean isDisplayValueOnClick()
	{
		return displayValueOnClick;
	}

	public boolean isShowAverageX()
	{
		return showAverageX;
	}

	public boolean isShowAverageY()
	{
		return showAverageY;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public ArrayList<Double> getDataX()
	{
		// The live list rather than a copy; its contents change at the next loadData.
		return dataX;
	}

	public ArrayList<Double> getDataY()
	{
		return dataY;
	}

	/**
	 * @return the colour of each value, null for a value drawn in the serie's (or category's) colour
	 */
	public ArrayList<Integer> getDynamicColor()
	{
		return dynamicColor;
	}

	public double getDataTotalX()
	{
		return dataTotalX;
	}

	public double getDataTotalY()
	{
		return dataTotalY;
	}

	public double getMinimumValueX()
	{
		return minimumValueX;
	}

	public double getMaximumValueX()
	{
		return maximumValueX;
	}

	public double getMinimumValueY()
	{
		return minimumValueY;
	}

	public double getMaximumValueY()
	{
		return maximumValueY;
	}
}
