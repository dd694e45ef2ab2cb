/*
 * Callback for a tapped legend category, given its primary key and whether the tap was a double
 * tap.
 */
package telroRo.swingChart.forms;

/**
 * Receives the categories tapped in a SwingChartCategoryLegendView.
 */
public interface SwingChartCategoryListener
{
	void categoryDidSelect(String primaryKeyValue, boolean forDoubleTap);
}
