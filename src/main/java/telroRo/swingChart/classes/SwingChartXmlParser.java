/*
 * Turns a chart's XML text into a SwingChartConfig. It parses the whole document with the platform
 * DOM parser, then reads the root's attributes, the first sqlQuery and category elements and every
 * serie element. Small helpers turn an empty attribute into null and apply defaults, so missing
 * and empty attributes behave the same. Any exception, including an unknown enum name, is logged
 * and ends in null, so callers have to check the result.
 */
package telroRo.swingChart.classes;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import swingMain.classes.SwingTranslator;

import oblaVex.swingUtils.SwingConvert;

/**
 * Reads the XML configuration of a chart:
 * <pre>
 * &lt;chart autoLoad="1" cumulateSeries="0" hideLegend="0" backgroundColor="RRGGBB" displayMask="%s" dataRepresentation="0"&gt;
 *   &lt;sqlQuery&gt;SELECT ...&lt;/sqlQuery&gt;
 *   &lt;category name="..." primaryKeyColumn="..." labelColumn="..." colorColumn="..." horizontalDisplay="0"/&gt;
 *   &lt;serie code="..." label="..." type="Bar" orientation="Vertical" columnY="..." columnX="..." colorColumn="..."
 *          color="RRGGBB" textColor="RRGGBB" fontName="..." fontSize="16" alignment="TopCenter"
 *          displayValueOnClick="1" showAverageX="0" showAverageY="0" descriptionX="..." descriptionY="..."
 *          maskImageCode="..." visible="1"/&gt;
 * &lt;/chart&gt;
 * </pre>
 * Every attribute is optional: autoLoad and visible default to on, a serie's label and Y column to
 * its code, its colour to the serie's turn in the default colours.
 */
public class SwingChartXmlParser
{
	private String xmlData;
	/**
	 * Translates the category name here; the serie legend translates serie labels later.
	 */
	private SwingTranslator translator;

	public SwingChartXmlParser(String xmlData, SwingTranslator translator)
	{
		this.xmlData = xmlData;
		this.translator = translator;
	}

	/**
	 * @return the configuration, null when the XML is not valid, names an unknown type or has no serie
	 */
	public SwingChartConfig parseXmlData()
	{
		try
		{
			// The whole text must be well-formed XML, and the root element is taken as the chart
			// whatever its name.
			Element chart = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xmlData))).getDocumentElement();
			SwingChartConfig config = new SwingChartConfig();
			// getElementsByTagName searches all descendants, so the first sqlQuery anywhere under
			// the root is used. Its text is trimmed, and without one the query stays null.
			NodeList sqlQuery = chart.getElementsByTagName("sqlQuery");
			config.sqlQuery = sqlQuery.getLength() > 0 ? sqlQuery.item(0).getTextContent().trim() : null;
			config.autoLoad = bool(chart, "autoLoad", true);
			config.cumulateSeries = bool(chart, "cumulateSeries", false);
			config.hideLegend = bool(chart, "hideLegend", false);
			config.backgroundColor = color(chart, "backgroundColor");
			config.displayMask = attribute(chart, "displayMask");
			// Read from the raw attribute rather than through the attribute helper, so an absent
			// attribute reaches stringToInteger as an empty string.
			config.dataRepresentationType = SwingConvert.stringToInteger(chart.getAttribute("dataRepresentation"));

			// Only the first category element counts; without one the configuration keeps its
			// category with null columns.
			NodeList categories = chart.getElementsByTagName("category");
			if (categories.getLength() > 0)
			{
				Element category = (Element) categories.item(0);
				config.category.categoryName = translator.getTranslatedString(attribute(category, "name"));
				config.category.primaryKeyColumn = attribute(category, "primaryKeyColumn");
				config.category.labelColumn = attribute(category, "labelColumn");
				config.category.colorColumn = attribute(category, "colorColumn");
				config.category.horizontalDisplay = bool(category, "horizontalDisplay", false);
			}

			NodeList series = chart.getElementsByTagName("serie");
			// index follows document order and chooses the serie's default colour below.
			for (int index = 0; index < series.getLength(); index++)
			{
				Element element = (Element) series.item(index);
				SwingChartSerie serie = new SwingChartSerie();
				serie.serieCode = element.getAttribute("code");
				serie.label = text(element, "label", serie.serieCode);
				// Enum.valueOf is case-sensitive and throws on an unknown name, so type="bar" or
				// alignment="Center" ends in the catch and makes the whole configuration null.
				serie.chartType = SwingChartType.valueOf(text(element, "type", "Bar"));
				serie.drawingOrientationType = SwingChartDrawingOrientationType.valueOf(text(element, "orientation", "Vertical"));
				serie.displayAlignmentType = SwingChartDisplayAlignmentType.valueOf(text(element, "alignment", "Unknown"));
				// Defaulting to the code means a rows-representation serie reads the column that
				// has its own name.
				serie.columnY = text(element, "columnY", serie.serieCode);
				serie.columnX = attribute(element, "columnX");
				serie.colorColumn = attribute(element, "colorColumn");
				Integer serieColor = color(element, "color");
				// Example: the third serie without a color gets the default at index 2, and the
				// ninth wraps back to the first.
				serie.serieColor = serieColor != null ? serieColor : Integer.valueOf(SwingChartCategory.defaultSerieColor(index));
				Integer textColor = color(element, "textColor");
				// Only an explicit textColor replaces the white that the serie starts with.
				if (textColor != null)
					serie.textColor = textColor;
				serie.fontName = attribute(element, "fontName");
				// Parsed from the raw attribute text; SwingChartSerie treats 0 as the default
				// size.
				serie.fontSize = SwingConvert.stringToInteger(element.getAttribute("fontSize"));
				serie.maskImageCode = attribute(element, "maskImageCode");
				serie.descriptionX = attribute(element, "descriptionX");
				serie.descriptionY = attribute(element, "descriptionY");
				serie.displayValueOnClick = bool(element, "displayValueOnClick", false);
				serie.showAverageX = bool(element, "showAverageX", false);
				serie.showAverageY = bool(element, "showAverageY", false);
				serie.visible = bool(element, "visible", true);
				config.series.add(serie);
			}

			// The chart reads its first serie for the orientation and the category legend
			return config.series.isEmpty() ? null : config;
		}
		catch (Exception e)
		{
			// Logs the exception's text under the SwingMobile tag; the caller only sees null.
			Log.e("SwingMobile", "[SwingChartXmlParser]{parseXmlData} " + e);
			return null;
		}
	}

	/**
	 * @return the attribute's value, null when it is missing or empty
	 */
	private static String attribute(Element element, String name)
	{
		// getAttribute returns an empty string for a missing attribute, so both cases become null
		// here.
		String value = element.getAttribute(name);
		return value.length() > 0 ? value : null;
	}

	private static String text(Element element, String name, String defaultValue)
	{
		// An empty or missing attribute gives defaultValue.
		String value = attribute(element, name);
		return value != null ? value : defaultValue;
	}

	private static boolean bool(Element element, String name, boolean defaultValue)
	{
		String value = attribute(element, name);
		// Any non-empty text goes to SwingConvert.stringToBoolean; only an absent or empty
		// attribute uses the default.
		return value != null ? SwingConvert.stringToBoolean(value) : defaultValue;
	}

	private static Integer color(Element element, String name)
	{
		String value = attribute(element, name);
		// Boxed so that null can mean no colour was given, which lets callers pick their own
		// default.
		return value != null ? Integer.valueOf(SwingConvert.stringToUIColor(value)) : null;
	}
}
