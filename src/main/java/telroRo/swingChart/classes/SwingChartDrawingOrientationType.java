/*
 * Two growth directions for a serie; the parser defaults to Vertical.
 */
package telroRo.swingChart.classes;

/**
 * The direction in which a serie's values grow: bars up (Vertical) or to the right (Horizontal).
 */
public enum SwingChartDrawingOrientationType
{
	Vertical,
	Horizontal
}
