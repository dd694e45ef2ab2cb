/*
 * Reads a search table's settings from its configuration XML once, in the constructor, and keeps
 * the pull-to-refresh layout made for the table. The constructor builds the layout first and then
 * parses the XML with the platform DOM parser. The getters only return what it stored and never
 * parse again. When parsing fails, the error is logged and every field keeps its starting value,
 * so callers always get a layout and never a null string.
 */
package oblaVex.swingUniSearch.swingUniSearchDisplay;

import android.content.Context;
import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import oblaVex.swingUtils.SwingConvert;

/**
 * The display of a search table, from its configuration XML, and the pull-to-refresh layout that holds
 * the table:
 * {@code <uniSearch key="KEY" selectionMode="Single" automaticQueryExecution="1" badgeText="{column}"
 * badgeFontName="FONT" badgeFontSize="10"><query>SELECT ...</query></uniSearch>}.
 * The query's first column is the rows' primary key; the thumbnails show its columns title, detail and
 * image (a theme image), the badge the text whose {column} are the row's values. The selection mode is
 * None, Single (default), Multiple, SingleDelete or MultipleDelete; the query runs at once unless
 * automaticQueryExecution is 0.
 */
public class SwingUniSearchDisplay
{
    /**
     * getAttribute gives "" for a missing attribute, so key, selectionMode, badgeText and
     * badgeFontName are "" rather than null when absent or when parsing fails.
     */
    private String key = "";
    private String query = "";
    private String selectionMode = "";
    private boolean automaticQueryExecution = true;
    private String badgeText = "";
    private String badgeFontName = "";
    /**
     * 0 when the attribute is absent or not a number, since stringToDouble("") gives 0; "10" gives
     * 10f.
     */
    private float badgeFontSize;
    private final SwipeRefreshLayout swipeRefreshLayout;

    public SwingUniSearchDisplay(Context context, String configXml)
    {
        // Built before parsing so that the layout exists even when the XML is malformed.
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        try
        {
            Element config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(configXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            key = config.getAttribute("key");
            selectionMode = config.getAttribute("selectionMode");
            // An absent attribute means true; a present one goes through stringToBoolean, so "1"
            // or "true" run the query at once and "0", "" or "no" do not.
            automaticQueryExecution = !config.hasAttribute("automaticQueryExecution") || SwingConvert.stringToBoolean(config.getAttribute("automaticQueryExecution"));
            badgeText = config.getAttribute("badgeText");
            badgeFontName = config.getAttribute("badgeFontName");
            badgeFontSize = (float) SwingConvert.stringToDouble(config.getAttribute("badgeFontSize"));
            // getElementsByTagName searches all descendants in document order; only the first
            // query element is used, trimmed, and query stays "" when there is none.
            NodeList queries = config.getElementsByTagName("query");
            if (queries.getLength() > 0)
                query = queries.item(0).getTextContent().trim();
        }
        catch (Exception e)
        {
            Log.e("SwingMobile", "[SwingUniSearchDisplay]{SwingUniSearchDisplay} " + e);
        }
    }

    public String getKey()
    {
        return key;
    }

    public String getQuery()
    {
        return query;
    }

    public String getSelectionMode()
    {
        return selectionMode;
    }

    public boolean isAutomaticQueryExecution()
    {
        return automaticQueryExecution;
    }

    public String getBadgeText()
    {
        return badgeText;
    }

    public String getBadgeFontName()
    {
        return badgeFontName;
    }

    public float getBadgeFontSize()
    {
        return badgeFontSize;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout()
    {
        return swipeRefreshLayout;
    }
}
