/*
 * Nine positions of a value label around its item, plus Unknown, which the parser uses when no
 * alignment is given.
 */
package telroRo.swingChart.classes;

/**
 * Where a value label is shown around its item; Unknown lets the chart choose.
 */
public enum SwingChartDisplayAlignmentType
{
	Unknown,
	TopLeft,
	TopCenter,
	TopRight,
	MiddleLeft,
	MiddleCenter,
	MiddleRight,
	BottomLeft,
	BottomCenter,
	BottomRight
}
