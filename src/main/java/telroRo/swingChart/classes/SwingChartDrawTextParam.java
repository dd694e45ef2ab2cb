/*
 * Carries a text together with the serie code and primary key that locate its item; the
 * constructor sets all three, and they are only read afterwards.
 */
package telroRo.swingChart.classes;

/**
 * A text to show at the item of a serie and a primary key, for SwingChart.drawText.
 */
public class SwingChartDrawTextParam
{
	private String serieCode;
	private String primaryKey;
	private String text;

	public SwingChartDrawTextParam(String serieCode, String primaryKey, String text)
	{
		this.serieCode = serieCode;
		this.primaryKey = primaryKey;
		this.text = text;
	}

	public String getSerieCode()
	{
		return serieCode;
	}

	public String getPrimaryKey()
	{
		return primaryKey;
	}

	public String getText()
	{
		return text;
	}
}
