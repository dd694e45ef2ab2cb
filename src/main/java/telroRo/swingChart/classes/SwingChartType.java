/*
 * Seven drawing styles; the parser defaults to Bar and rejects any other name.
 */
package telroRo.swingChart.classes;

/**
 * The ways a serie is drawn.
 */
public enum SwingChartType
{
	Bar,
	Line,
	LineWithMarks,
	Point,
	PointXY,
	Pie,
	Mask
}
