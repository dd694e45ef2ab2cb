/*
 * Turns the XML text of a tree view into a SwingTreeConfig in one call. The constructor only
 * stores the text and the translator. parseXmlData parses the whole string, reads the root
 * element's attributes into flags, the sort and the selection mode, and passes the text of the
 * first nodeQuery and leafQuery elements through the translator. Any exception along the way is
 * logged and turns into a null result.
 */
package telroRo.swingTreeView.classes;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import oblaVex.swingUtils.SwingConvert;
import swingMain.classes.SwingTranslator;

/**
 * Reads the configuration of a tree view:
 * {@code <treeView expandedByDefault="1" noAutoload="0" allowMultiSelection="1" activateDragAndDrop="1"
 * mainSort="Asc" selectionMode="Both"><nodeQuery>SELECT ...</nodeQuery><leafQuery>SELECT ...</leafQuery></treeView>}.
 * Missing attributes are false, None and Leaf.
 */
public class SwingTreeXmlParser
{
    private final String          xmlData;
    private final SwingTranslator translator;

    public SwingTreeXmlParser(String xmlData, SwingTranslator translator)
    {
        this.xmlData    = xmlData;
        this.translator = translator;
    }

    /** The configuration, null when the XML can't be read or names an unknown sort */
    public SwingTreeConfig parseXmlData()
    {
        try
        {
            // The whole text is encoded as UTF-8 and parsed at once; malformed XML throws here and
            // ends in the catch.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8))).getDocumentElement();

            SwingTreeConfig config     = new SwingTreeConfig();
            config.expandedByDefault   = SwingConvert.stringToBoolean(root.getAttribute("expandedByDefault"));
            config.noAutoload          = SwingConvert.stringToBoolean(root.getAttribute("noAutoload"));
            config.allowMultiSelection = SwingConvert.stringToBoolean(root.getAttribute("allowMultiSelection"));
            config.activateDragAndDrop = SwingConvert.stringToBoolean(root.getAttribute("activateDragAndDrop"));
            String sort                = root.getAttribute("mainSort");
            // DOM returns an empty string for an absent attribute, which means None; any other
            // value must match a constant exactly, so "asc" throws and the method returns null.
            config.mainSort            = sort.isEmpty() ? SwingTreeSort.None : SwingTreeSort.valueOf(sort);
            config.selectionMode       = root.getAttribute("selectionMode");
            config.nodeQuery           = translator.getTranslatedString(elementText(root, "nodeQuery"));
            config.leafQuery           = translator.getTranslatedString(elementText(root, "leafQuery"));
            return config;
        }
        catch (Exception e)
        {
            Log.e("SwingMobile", "[SwingTreeXmlParser]{parseXmlData} " + e);
            return null;
        }
    }

    private static String elementText(Element root, String tag)
    {
        NodeList list = root.getElementsByTagName(tag);
        // Only the first element with this tag is used, searched at any depth below the root, and
        // its text is trimmed; without such an element the query is null.
        return (list.getLength() > 0) ? list.item(0).getTextContent().trim() : null;
    }
}
