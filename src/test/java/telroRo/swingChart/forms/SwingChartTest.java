/*
 * Fills a small sales table in the local database and shows charts built from XML configurations
 * in a 400 by 300 pixel form. Each chart is drawn once into a bitmap, so its layout and hit areas
 * exist before any tap. Taps are sent as timed touch events, and the chart's value-changed and
 * double-tap events are counted to check what each tap selected. Other tests load categories and
 * series straight from parsed configurations and check totals, extremes, colors and the columns
 * representation. Bad configurations must parse to null or show an error dialog, and a query with
 * no rows shows a no-data label.
 */
package telroRo.swingChart.forms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingUtils.SwingConvert;
import swingMain.classes.SwingAppliData;
import telroRo.swingChart.classes.SwingChartCategory;
import telroRo.swingChart.classes.SwingChartConfig;
import telroRo.swingChart.classes.SwingChartSerie;
import telroRo.swingChart.classes.SwingChartXmlParser;
import telroRo.swingControl.forms.SwingControlView;

/** The chart in a form on a local database: taps on bars and pie slices, series loading, failures */
@RunWith(RobolectricTestRunner.class)
public class SwingChartTest {
    /**
     * Every chart reads the same three rows: ids 1 to 3, amounts 100, 200 and 300, target 150 in
     * each, a delta with one NULL, and a color in Feb's row only.
     */
    private static final String QUERY = "<sqlQuery>SELECT chartsale_ID, label, amount, target, delta, color FROM sw_data_chartSale ORDER BY chartsale_ID</sqlQuery>";
    private Activity activity;
    private SwingAppliData appliData;
    private int valueChanged;
    private int doubleTaps;
    /**
     * Event times start at 1000 ms and grow 60 ms per event, so a down-up pair lasts 60 ms and a
     * second tap starts 120 ms after the first.
     */
    private long time = 1000;

    @Before
    public void setUp() {
        // The static swingV4 switch is set before any view is built, and it stays set for later
        // tests in the same JVM.
        SwingMobileApplication.swingV4 = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appliData = new SwingAppliData(activity, new SwingApplication(activity));
        assertTrue(appliData.getDatabase().openDatabase());
        for (String sql : new String[]{
                "CREATE TABLE sw_data_chartSale (chartsale_ID INTEGER, label TEXT, amount DOUBLE, target DOUBLE, delta DOUBLE, color TEXT)",
                "INSERT INTO sw_data_chartSale VALUES (1, 'Jan', 100, 150, -40, NULL)",
                "INSERT INTO sw_data_chartSale VALUES (2, 'Feb', 200, 150, NULL, 'FF0000')",
                "INSERT INTO sw_data_chartSale VALUES (3, 'Mar', 300, 150, 70.5, NULL)"}) {
            // Each statement must succeed before any chart reads the table.
            assertTrue(appliData.getDatabase().executeNonQueryWithString(sql));
        }
    }

    @After
    public void tearDown() {
        appliData.getDatabase().deleteDatabase();
    }

    /** The chart of a form, 400x300 px (mdpi), drawn once, its events counted */
    private SwingChart showChart(String chartXml) {
        SwingControlView form = new SwingControlView(activity, "<form><control type=\"Chart\" name=\"sales\" x=\"0\" y=\"0\" width=\"400\" height=\"300\"><![CDATA["
                + chartXml + "]]></control></form>", appliData);
        // Measuring and laying out at exactly 400 by 300 fixes the plot frame that tapBar's
        // numbers assume.
        form.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        form.layout(0, 0, 400, 300);
        SwingChart chart = (SwingChart) form.getChildAt(0);
        // The counters only see events raised after this point.
        chart.getValueChangedEventManager().addTarget(() -> valueChanged++);
        chart.getDoubleTapEventManager().addTarget(() -> doubleTaps++);
        // Drawing once lays out the bars and slices that taps are tested against.
        draw(chart);
        return chart;
    }

    /**
     * Returns the first direct child of the given type, or null if there is none.
     */
    private static <T extends View> T child(ViewGroup chart, Class<T> type) {
        for (int i = 0; i < chart.getChildCount(); i++) {
            if (type.isInstance(chart.getChildAt(i))) return type.cast(chart.getChildAt(i));
        }
        return null;
    }

    private static void draw(View chart) {
        // The bitmap has the chart's own size of 400 by 300.
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }

    private void touch(View view, int action, float x, float y) {
        // Each event uses the current clock as its down time and event time, so the gesture timing
        // is set by the test, not by the real clock.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        time += 60;
    }

    private void tap(View view, float x, float y, boolean twice) {
        for (int i = 0; i < (twice ? 2 : 1); i++) {
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_UP, x, y);
        }
        // Half a second of looper time lets delayed work, such as waiting out the double-tap
        // timeout, run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The middle of category band i of n, just above the x axis (default margins, serie legend shown) */
    private void tapBar(View chart, int i, boolean twice) {
        // Over x, the plot runs from 65.5 to 40 px before the right edge, so each of three bands
        // is (400 - 40 - 65.5) / 3 = 98.17 px wide; band 1's middle is 65.5 + 1.5 × 98.17 =
        // 212.75. Over y, 96 px are kept below the plot and 2 more put the tap just above the
        // axis, at 202.
        tap(chart, 65.5f + (400 - 40 - 65.5f) * (i + 0.5f) / 3, 300 - 96 - 2, twice);
    }

    @Test
    public void formShowsChartWhoseBarsTapsSelect() {
        SwingChart chart = showChart("<chart>" + QUERY + "<category name=\"Month\" primaryKeyColumn=\"chartsale_ID\" labelColumn=\"label\"/>"
                + "<serie code=\"amount\" label=\"Sales\" displayValueOnClick=\"1\"/><serie code=\"target\" type=\"LineWithMarks\"/></chart>");

        // Band 1 is Feb: the form's value becomes its key 2, and the selection holds amount 200.
        tapBar(chart, 1, false);
        assertEquals(1, valueChanged);
        assertEquals("2", chart.getControlProperties().getValue());
        assertEquals(200, chart.getSelection().getDataValueY(), 0);
        draw(chart);   // with the value label

        // A double tap on Mar raises the double-tap event and no value change, yet it still moves
        // the selection to key 3.
        tapBar(chart, 2, true);
        assertEquals(1, doubleTaps);
        assertEquals(1, valueChanged);
        assertEquals("3", chart.getSelection().getPrimaryKeyValue());

        // The hidden serie leaves the legend and is no longer drawn, so its bars are not hit
        assertEquals("Sales", ((TextView) child(chart, SwingChartSerieLegendView.class).getChildAt(0)).getText().toString());
        chart.showSerie("amount", false);
        draw(chart);
        // Only the target serie is left in the legend.
        assertEquals(1, child(chart, SwingChartSerieLegendView.class).getChildCount());
        // A tap near the axis in Jan's band meets neither the hidden bar nor the target line's
        // mark at 150, so no value change follows.
        tapBar(chart, 0, false);
        assertEquals(1, valueChanged);
    }

    @Test
    public void pieTapSelectsTheSliceOfItsAngle() {
        // Centre (200, 150) without legends; slices clockwise from 12 o'clock: 0-60, 60-180, 180-360 degrees
        SwingChart chart = showChart("<chart hideLegend=\"1\">" + QUERY + "<serie code=\"amount\" type=\"Pie\"/></chart>");
        // Amounts of 100, 200 and 300 out of 600 make slices of 60, 120 and 180 degrees. (250, 63)
        // is 50 right of and 87 above the centre, about 30 degrees, in Jan; (300, 150) is at 90,
        // in Feb; (100, 150) is at 270, in Mar; (201, 0) is just past 12 o'clock, back in Jan.
        float[][] taps = { { 250, 63 }, { 300, 150 }, { 100, 150 }, { 201, 0 } };
        String[] keys = { "1", "2", "3", "1" };
        for (int i = 0; i < taps.length; i++) {
            tap(chart, taps[i][0], taps[i][1], false);
            assertEquals(keys[i], chart.getControlProperties().getValue());
        }
        // All four taps changed the value, including the last, which goes from key 3 back to key
        // 1.
        assertEquals(4, valueChanged);

        // The category legend passes its taps on as categories
        SwingChart withLegend = showChart("<chart>" + QUERY + "<serie code=\"amount\" type=\"Pie\"/></chart>");
        // Child 1 of the category legend is Feb's entry; a double tap on it raises the double-tap
        // event and selects key 2.
        tap(child(withLegend, SwingChartCategoryLegendView.class).getChildAt(1), 5, 5, true);
        assertEquals(1, doubleTaps);
        assertEquals("2", withLegend.getSelection().getPrimaryKeyValue());
    }

    private SwingDataTable table(String sql) {
        // Runs the query on the local database and returns its rows as a data table.
        return appliData.getDatabase().databaseQueryFactoryWithQuery(sql).executeAdapterQuery();
    }

    @Test
    public void seriesLoadValuesTotalsExtremesAndCategories() {
        // The category takes its colors from the color column; the XY serie reads X from amount
        // and Y from delta.
        SwingChartConfig config = new SwingChartXmlParser("<chart>" + QUERY + "<category labelColumn=\"label\" colorColumn=\"color\"/>"
                + "<serie code=\"delta\" type=\"PointXY\" columnX=\"amount\" colorColumn=\"color\"/><serie code=\"amount\"/></chart>", appliData.getTranslator()).parseXmlData();
        SwingDataTable table = table(config.getSqlQuery());
        SwingChartCategory category = config.getCategory();
        // In the default representation each row gives one category.
        category.loadData(table, config.getDataRepresentationType());
        assertEquals(Arrays.asList("Jan", "Feb", "Mar"), category.getLabels());
        // No primaryKeyColumn is set, so the keys come from chartsale_ID.
        assertEquals(Arrays.asList("1", "2", "3"), category.getPrimaryKeyValues());   // the first column
        assertEquals(SwingConvert.stringToUIColor("FF0000"), category.getColorForDataAtIndex(1));
        assertEquals(SwingConvert.stringToUIColor("4E79A7"), category.getColorForDataAtIndex(0));   // the theme's turn
        // Index 8, past the three rows, gets the same theme color as index 0.
        assertEquals(category.getColorForDataAtIndex(0), category.getColorForDataAtIndex(8));

        SwingChartSerie xy = config.getSeries().get(0);
        xy.loadData(table, config.getDataRepresentationType());
        assertEquals(Arrays.asList(-40.0, 0.0, 70.5), xy.getDataY());   // NULL is 0
        // The Y total is -40 + 0 + 70.5 = 30.5, and the extremes are -40 and 70.5.
        assertEquals(30.5, xy.getDataTotalY(), 0);
        assertEquals(-40, xy.getMinimumValueY(), 0);
        assertEquals(70.5, xy.getMaximumValueY(), 0);
        // The X values come from amount: 100 + 200 + 300 = 600, ranging from 100 to 300.
        assertEquals(600, xy.getDataTotalX(), 0);
        assertEquals(100, xy.getMinimumValueX(), 0);
        assertEquals(300, xy.getMaximumValueX(), 0);
        // Only Feb's row has a color, so the other dynamic colors are null.
        assertEquals(Arrays.asList(null, SwingConvert.stringToUIColor("FF0000"), null), xy.getDynamicColor());

        // Without an X column there are no X values, so no X average; without rows every extreme is 0
        SwingChartSerie amount = config.getSeries().get(1);
        // No row has a negative amount, so the serie loads empty.
        amount.loadData(table("SELECT * FROM sw_data_chartSale WHERE amount < 0"), 0);
        assertTrue(amount.getDataX().isEmpty() && amount.getDataY().isEmpty());
        assertEquals(0, amount.getMinimumValueY() + amount.getMaximumValueY() + amount.getDataTotalY(), 0);

        // Columns representation: a row per serie, found by its code, and a column per category
        table = table("SELECT 'amount' AS code, 5 AS North, -2.5 AS South UNION ALL SELECT 'delta', 1, 1");
        // The rows are amount 5, -2.5 and delta 1, 1; the columns after code, North and South,
        // become the category keys.
        category.loadData(table, SwingChartConfig.DATA_REPRESENTATION_COLUMNS);
        amount.loadData(table, SwingChartConfig.DATA_REPRESENTATION_COLUMNS);
        assertEquals(Arrays.asList("North", "South"), category.getPrimaryKeyValues());
        // The amount row gives 5 and -2.5, a total of 2.5; there is no color column, so both
        // dynamic colors are null.
        assertEquals(Arrays.asList(5.0, -2.5), amount.getDataY());
        assertEquals(Arrays.asList(null, null), amount.getDynamicColor());
        assertEquals(2.5, amount.getDataTotalY(), 0);
    }

    @Test
    public void negativeValuesLieOnTheirSideOfTheAxes() {
        // Only negative bars: the axis runs from 0 at the top down to -300 at its bottom, the -100 bar a third of the way
        SwingChart bars = showChart("<chart><sqlQuery>SELECT chartsale_ID, label, -amount AS amount FROM sw_data_chartSale</sqlQuery><serie code=\"amount\"/></chart>");
        // Band 2 is Mar's -300 bar, which reaches the axis bottom where tapBar's point lies.
        tapBar(bars, 2, false);
        assertEquals(-300, bars.getSelection().getDataValueY(), 0);
        // Jan's -100 bar ends a third of the way down, so the tap near the bottom misses it and
        // the count stays at 1.
        tapBar(bars, 0, false);
        assertEquals(1, valueChanged);

        // and horizontal ones, from 0 at the right end
        SwingChart hbars = showChart("<chart><sqlQuery>SELECT chartsale_ID, label, -amount AS amount FROM sw_data_chartSale</sqlQuery><serie code=\"amount\" orientation=\"Horizontal\"/></chart>");
        // (70, 90) lies near the left end, which only the -300 bar reaches.
        tap(hbars, 70, 90, false);
        assertEquals(-300, hbars.getSelection().getDataValueY(), 0);
        // (200, 180) misses the bar in its band, so the count stays at 2.
        tap(hbars, 200, 180, false);
        assertEquals(2, valueChanged);

        // Plot 66..360 x 4..204, X 0 in its middle, Y 0 at its top: (-100, -50) down left, (100, -25) halfway down right
        SwingChart xy = showChart("<chart hideLegend=\"1\"><sqlQuery>SELECT 1 AS id, -100 AS x, -50 AS y UNION ALL SELECT 2, 100, -25</sqlQuery>"
                + "<serie code=\"y\" type=\"PointXY\" columnX=\"x\"/></chart>");
        // (66, 202) is the plot's left edge near its bottom: x -100, y -50.
        tap(xy, 66, 202, false);
        assertEquals(-100, xy.getSelection().getDataValueX(), 0);
        // (361, 104) is just past the right edge and halfway down: x 100, y -25; the tap still
        // hits that point.
        tap(xy, 361, 104, false);
        assertEquals(100, xy.getSelection().getDataValueX(), 0);

        // A line's -50 lies at the bottom, in the middle of its category
        SwingChart line = showChart("<chart hideLegend=\"1\"><sqlQuery>SELECT 1 AS id, 'a' AS label, -50 AS v UNION ALL SELECT 2, 'b', 50</sqlQuery>"
                + "<category labelColumn=\"label\"/><serie code=\"v\" type=\"Line\"/></chart>");
        // Two categories over 66..360 put category a's middle at 66 + 294 / 4 = 139.5, and -50
        // sits at the bottom, near 202.
        tap(line, 139, 202, false);
        assertEquals(-50, line.getSelection().getDataValueY(), 0);
    }

    @Test
    public void failuresGiveNullConfigMessageOrNoDataLabel() {
        // An unclosed chart, a query with no serie, and a serie of type Radar must each parse to
        // null.
        for (String xml : new String[]{ "<chart>", "<chart>" + QUERY + "</chart>", "<chart><serie code=\"a\" type=\"Radar\"/></chart>" }) {
            assertNull(xml, new SwingChartXmlParser(xml, appliData.getTranslator()).parseXmlData());
        }
        showChart("<chart>");   // drawn without a configuration
        // The null configuration shows an alert with the parse error message.
        assertEquals("An error has occurred while parsing the XML file.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Inside CDATA, &lt; stays as text for the chart's own XML parser, which reads it as <, so
        // the query returns no row.
        SwingChart chart = showChart("<chart><sqlQuery>SELECT * FROM sw_data_chartSale WHERE amount &lt; 0</sqlQuery><serie code=\"amount\"/></chart>");
        TextView noData = child(chart, TextView.class);
        assertEquals("No available data.", noData.getText().toString());
        // The no-data label is the chart's first TextView child, and it is visible.
        assertEquals(View.VISIBLE, noData.getVisibility());
        // With no data, a tap in the middle selects nothing and raises no value change.
        tap(chart, 200, 150, false);
        assertEquals(0, valueChanged);
    }
}
