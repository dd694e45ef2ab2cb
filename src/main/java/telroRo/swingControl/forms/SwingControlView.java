/*
 * Builds a form's view by parsing its XML with a DOM parser, turning each control element into a
 * view through createControl and placing it at its frame, converted from dp to pixels. Controls
 * that implement SwingControlInterface get their name and maximum text length set on their
 * properties. Wrapper views whose tag holds the real component, the rich text editor and the
 * search table, are later reached through getTag by release and canLeave. Optional barcode scanner
 * attributes on the form configure and connect the shell's scanner. release must be called when
 * the form is left, so the children are released and the scanner is disconnected.
 */
package telroRo.swingControl.forms;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import swingMain.classes.SwingAppliData;

import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManager;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;
import oblaVex.swingUtils.SwingConvert;
import telroRo.SwingControlInterface;
import telroRo.swingChart.forms.SwingChart;
import telroRo.swingTreeView.forms.SwingTreeView;
import telroRo.swingButton.classes.SwingButtonConfig;
import telroRo.swingButton.forms.SwingButton;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingTextBox.classes.SwingTextBoxConfig;
import telroRo.swingTextBox.forms.SwingTextBox;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;
import telroRo.swingRichTextEditor.forms.SwingRichTextEditorView;

/**
 * The view of a form: its controls, each at its frame. The form's XML lists them:
 * {@code <form><control type="TextBox" name="..." x="0" y="0" width="300" height="40">configuration XML</control></form>},
 * the frame in dp, the control's own XML configuration as the element's text.
 */
public class SwingControlView extends RelativeLayout {

    /** A frame in a form, in pixels */
    public static class LayoutParams extends RelativeLayout.LayoutParams {
        /**
         * Places the child at x, y from the layout's top left through its margins, as
         * RelativeLayout has no absolute position; all four values arrive in pixels, already
         * converted by dp.
         */
        public LayoutParams(int x, int y, int width, int height) {
            super(width, height);
            leftMargin = x;
            topMargin = y;
        }
    }

    private final SwingAppliData appliData;
    /**
     * Set only when the form XML asked for a scanner, so release disconnects only a scanner this
     * view connected.
     */
    private boolean barcodeScanner;

    public SwingControlView(Context context, String formXml, SwingAppliData appliData) {
        super(context);
        this.appliData = appliData;
        try {
            // Any exception while parsing or building controls is caught at the end: controls
            // already added stay, and the remaining controls and the scanner setup are skipped.
            Element form = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(formXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            // Returns every descendant element named control in document order; later controls are
            // added later and so are drawn above earlier ones where frames overlap.
            NodeList controls = form.getElementsByTagName("control");
            for (int i = 0; i < controls.getLength(); i++) {
                Element control = (Element) controls.item(i);
                // The element's whole text content, trimmed, is the control's configuration; an
                // unknown type gives null and is skipped with a log instead of stopping the form.
                View view = createControl(control.getAttribute("type"), control.getTextContent().trim());
                if (view == null) {
                    Log.e("SwingMobile", "[SwingControlView]{SwingControlView} Unknown control type " + control.getAttribute("type"));
                    continue;
                }
                // One value feeds the control properties and, for a multiline box or a rich text
                // editor, the widget's own limit.
                int maxLength = SwingConvert.stringToInteger(control.getAttribute("maxLength"));
                // A rich text editor is not a SwingControlInterface; it is reached through the
                // wrapper's tag, where createControl stored it.
                if (view instanceof SwingControlInterface) {
                    ((SwingControlInterface) view).getControlProperties().setName(control.getAttribute("name"));
                    ((SwingControlInterface) view).getControlProperties().setMaxTextLength(maxLength);
                    if (view instanceof SwingTextBoxMultiline) {
                        ((SwingTextBoxMultiline) view).setMaxLength(maxLength);
                    }
                } else if (view.getTag() instanceof SwingRichTextEditorView) {
                    ((SwingRichTextEditorView) view.getTag()).setMaxLength(maxLength);
                }
                // dp turns each frame value into pixels for the current display, so a form keeps
                // the same size across screen densities.
                addView(view, new LayoutParams(dp(control, "x"), dp(control, "y"), dp(control, "width"), dp(control, "height")));
            }
            // <form barcodeScanner="QRCode" scriptOnScan=".." scriptOnConnect=".." scriptOnDisconnect="..">: the shell's scanner, connected while the form shows
            if (form.hasAttribute("barcodeScanner")) {
                // Recorded before the calls below, so release disconnects even if one of them
                // throws afterwards.
                barcodeScanner = true;
                // The manager is obtained from the shell, not created here, so release has to undo
                // what this block sets on it.
                SwingBarcodeScannerManager scannerManager = appliData.getShell().getBarcodeScannerManager();
                scannerManager.setScriptCodeOnConnect(form.getAttribute("scriptOnConnect"));
                scannerManager.setScriptCodeOnDisconnect(form.getAttribute("scriptOnDisconnect"));
                // The connect and disconnect scripts are set before connecting, so they are in
                // place when the connection is reported.
                scannerManager.connectWithScannerTypeStr(form.getAttribute("barcodeScanner"));
                scannerManager.setScriptCodeOnScan(form.getAttribute("scriptOnScan"));
            }
        } catch (Exception e) {
            // Errors are only logged: the constructor still returns a view, holding the controls
            // built before the fault.
            Log.e("SwingMobile", "[SwingControlView]{SwingControlView} " + e);
        }
    }

    /** Releases each control of the form, and disconnects its scanner, when the form is left */
    public void release() {
        // createControl's children are either SwingControlInterface views or wrappers whose tag
        // holds the component to release.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SwingControlInterface) {
                ((SwingControlInterface) getChildAt(i)).release();
            } else if (getChildAt(i).getTag() instanceof SwingUniSearchTableView) {
                ((SwingUniSearchTableView) getChildAt(i).getTag()).release();
            }
        }
        if (barcodeScanner) {
            // No scan script any more: NFC stops scanning
            appliData.getShell().getBarcodeScannerManager().setScriptCodeOnScan("");
            appliData.getShell().getBarcodeScannerManager().disconnectDevice();
        }
    }

    /** Whether the form may be left: not while a rich text editor's text is too long, which its message tells */
    public boolean canLeave() {
        // Stops at the first editor that fails validateLength, so only that editor's message shows
        // and the editors after it are not checked.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() instanceof SwingRichTextEditorView && !((SwingRichTextEditorView) getChildAt(i).getTag()).validateLength()) {
                return false;
            }
        }
        return true;
    }

    private int dp(Element control, String attribute) {
        // Reads the attribute as an integer in dp and returns it in pixels for the current
        // display, which LayoutParams expects.
        return SwingConvert.dpValueOf(SwingConvert.stringToInteger(control.getAttribute(attribute)), getContext());
    }

    /** The control of that type, built from its XML configuration; null for a type unknown here */
    private View createControl(String type, String configXml) throws Exception {
        // Each case builds the view and applies its configuration. Configuration errors inside
        // Timer and WebBrowser are logged and the control is still returned, while a ComboBox list
        // that fails to parse throws out to the constructor, ending the form's loop.
        switch (type) {
            case "Timer": { // <timer interval="seconds"/>
                telroRo.swingTimer.forms.SwingTimer timer = new telroRo.swingTimer.forms.SwingTimer(getContext());
                String interval = "";
                try {
                    // If the configuration cannot be parsed, interval stays empty and is still
                    // passed to setInterval.
                    interval = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(configXml.getBytes(StandardCharsets.UTF_8)))
                            .getDocumentElement().getAttribute("interval");
                } catch (Exception e) {
                    Log.e("SwingMobile", "[SwingControlView]{createControl} Timer configuration: " + e);
                }
                timer.setInterval(SwingConvert.stringToInteger(interval));
                // The tick target only logs; it returns null because the target's interface
                // returns a value.
                timer.getTickEventManager().addTarget(() -> {
                    Log.i("SwingMobile", "[SwingControlView]{createControl} Timer tick");
                    return null;
                });
                return timer;
            }
            case "WebBrowser": { // <webBrowser url=".."/>, <webBrowser file="path"/> or <webBrowser html=".."/>
                telroRo.swingWebBrowser.forms.SwingWebBrowser browser = new telroRo.swingWebBrowser.forms.SwingWebBrowser(getContext(), appliData);
                try {
                    Element config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(configXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
                    // url takes precedence over file, and file over html; with neither url nor
                    // file, html is used even when that attribute is absent.
                    if (config.hasAttribute("url")) {
                        browser.setContentWithUrl(config.getAttribute("url"));
                    } else if (config.hasAttribute("file")) {
                        browser.setContentWithFile(config.getAttribute("file"));
                    } else {
                        browser.setContentWithHtml(config.getAttribute("html"));
                    }
                } catch (Exception e) {
                    Log.e("SwingMobile", "[SwingControlView]{createControl} WebBrowser configuration: " + e);
                }
                return browser;
            }
            case "ShellNodeControl": // <shellNodeControl codeAlias=".." codeFormnoeud=".." displayType="0"/>
                return new telroRo.swingShellNodeControl.forms.SwingShellNodeControl(getContext(), configXml, appliData);
            case "CalendarList": {
                telroRo.swingCalendar.forms.swingCalendarListView.SwingCalendarListView calendarList =
                        new telroRo.swingCalendar.forms.swingCalendarListView.SwingCalendarListView(appliData, getContext());
                // Selecting an event only logs its primary key.
                calendarList.setEventListener((eventItem, calendarPan) -> Log.i("SwingMobile",
                        "[SwingControlView]{createControl} Calendar event " + eventItem.getPrimaryKey() + " selected"));
                // The events come from the application database, read by eventItemsWithConfig
                // according to the configuration XML.
                calendarList.fillCalendar(telroRo.swingCalendar.classes.SwingCalendarEventItem.eventItemsWithConfig(appliData.getDatabase(), configXml));
                // Today's first event, else the next day's
                calendarList.setSelectedDate(org.threeten.bp.LocalDate.now().atStartOfDay());
                return calendarList;
            }
            case "UniSearchTable": { // <uniSearch key=".."><query>SELECT key, .. AS title, .. AS detail, .. AS image FROM ..</query></uniSearch>
                oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay display = new oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay(getContext(), configXml);
                // The display parses the configuration and supplies the key the table is built
                // with.
                oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails.SwingUniSearchTableViewThumbnails table =
                        new oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails.SwingUniSearchTableViewThumbnails(getContext(), appliData, display, display.getKey());
                table.setListener(new oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableListener() {
                    @Override
                    public void loadingWillStart() {
                    }

                    @Override
                    public void loadingDidStop() {
                        Log.i("SwingMobile", "[SwingControlView]{createControl} Search table loaded: " + table.itemCount() + " rows");
                    }

                    @Override
                    public void rowSelected(int rowIndex, boolean selected) {
                        Log.i("SwingMobile", "[SwingControlView]{createControl} Row " + rowIndex + (selected ? " selected" : " unselected"));
                    }

                    @Override
                    public void rowDoubleTapped(int rowIndex) {
                        Log.i("SwingMobile", "[SwingControlView]{createControl} Row " + rowIndex + " double tapped");
                    }
                });
                // The swipe refresh layout, not the table, becomes the form's child, so the tag is
                // the only way release reaches the table.
                display.getSwipeRefreshLayout().addView(table);
                // The view's tag keeps the table, released when the form is left
                display.getSwipeRefreshLayout().setTag(table);
                return display.getSwipeRefreshLayout();
            }
            case "Chart":
                return new SwingChart(getContext(), configXml, appliData);
            case "TreeView":
                SwingTreeView treeView = new SwingTreeView(configXml, appliData);
                // Copies the selection mode from the tree's parsed configuration onto the view.
                treeView.setSelectionMode(treeView.getTreeConfig().getSelectionMode());
                return treeView;
            case "TextBox": {
                SwingTextBox textBox = new SwingTextBox(getContext(), appliData);
                // applyConfig writes the parsed settings onto the box already created above.
                new SwingTextBoxConfig(appliData, configXml, appliData.getUITheme()).applyConfig(textBox);
                // Tapping the box starts editing; the multiline box and the combo box below do the
                // same.
                textBox.setOnClickListener(view -> textBox.beginEdition());
                return textBox;
            }
            case "TextBoxMultiline": {
                SwingTextBoxMultiline textBox = new SwingTextBoxMultiline(getContext(), appliData.getShell().getShellMainView(), appliData.getUITheme());
                textBox.setOnClickListener(view -> textBox.beginEdition());
                return textBox;
            }
            case "Button": {
                SwingButton button = new SwingButton(getContext());
                button.init(getContext(), appliData.getUITheme(), true);
                new SwingButtonConfig(getContext(), configXml, appliData.getUITheme()).applyConfig(button);
                return button;
            }
            case "ComboBox": {
                // Its XML lists its items: <items hint="..."><item key="KEY">TEXT</item>...</items>
                SwingComboBox comboBox = new SwingComboBox(getContext());
                comboBox.init(appliData.getShell().getShellMainView(), appliData.getUITheme());
                // An empty configuration leaves the combo box with no items and no hint; otherwise
                // a parse error here is not caught and propagates out of createControl.
                if (configXml.length() > 0) {
                    Element list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(configXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
                    comboBox.setHint(list.getAttribute("hint"));
                    NodeList items = list.getElementsByTagName("item");
                    for (int i = 0; i < items.getLength(); i++) {
                        // Each item adds its key attribute with the element's text as the shown
                        // text, in document order.
                        comboBox.getItems().addItem(((Element) items.item(i)).getAttribute("key"), items.item(i).getTextContent());
                    }
                }
                comboBox.setOnClickListener(view -> comboBox.beginEdition());
                return comboBox;
            }
            case "RichTextEditor": {
                // The configuration is the editor's HTML content; its insert image button opens the picker.
                // The view's tag keeps the editor, for its maximum length and its check when the form is left
                final SwingRichTextEditorView[] richTextEditor = new SwingRichTextEditorView[1];
                richTextEditor[0] = new SwingRichTextEditorView(appliData, () -> richTextEditor[0].showDefaultLibraryImagePicker());
                richTextEditor[0].setHtmlContent(configXml);
                richTextEditor[0].getWrapper().setTag(richTextEditor[0]);
                return richTextEditor[0].getWrapper();
            }
            default:
                return null;
        }
    }
}
