/*
 * Parses a shell node control's XML with a DOM parser and copies the root's codeAlias,
 * codeFormnoeud and displayType attributes into the given config, returning false if this fails.
 */
package telroRo.swingShellNodeControl.classes;

import android.util.Log;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import oblaVex.swingUtils.SwingConvert;

/**
 * Reads the XML configuration of a shell node control into its config:
 * {@code <shellNodeControl codeAlias="..." codeFormnoeud="..." displayType="0"/>}.
 */
public class SwingShellNodeControlXmlParser {

    private String xmlString;
    private SwingShellNodeControlConfig config;

    public SwingShellNodeControlXmlParser(String xmlString, SwingShellNodeControlConfig config) {
        this.xmlString = xmlString;
        this.config = config;
    }

    /** False when the XML cannot be read */
    public boolean parseXmlData() {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            // DOM's getAttribute gives an empty string, not null, for an absent attribute, so both
            // codes are set even when they are missing.
            config.setCodeAlias(root.getAttribute("codeAlias"));
            config.setCodeFormnoeud(root.getAttribute("codeFormnoeud"));
            config.setDisplayType(SwingConvert.stringToInteger(root.getAttribute("displayType")));
            // If the parse itself throws, the config is left untouched, because every setter runs
            // after it.
            return true;
        } catch (Exception e) {
            Log.e("SwingMobile", "[SwingShellNodeControlXmlParser]{parseXmlData} " + e);
            return false;
        }
    }
}
