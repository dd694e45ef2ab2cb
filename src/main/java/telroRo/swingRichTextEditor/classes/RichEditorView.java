/*
 * Wraps a WebView that loads the editor page, exposes itself to that page's JavaScript as
 * SwingRichEditor, and turns each formatting call into a script on the page's RE object. The
 * current HTML is kept on the Java side. setHtml stores it and pushes it once the page has
 * finished loading, and the page writes edits back through onContentChange, so getHtml never waits
 * on JavaScript.
 */
package telroRo.swingRichTextEditor.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * An HTML editor: a WebView showing the editor page of the assets (richtexteditor/editor.html), an
 * editable body on which each command runs through document.execCommand. The page reports each
 * change of its content back, so getHtml() gives what the user sees.
 */
public class RichEditorView extends WebView {
    private static final String EDITOR_PAGE = "file:///android_asset/richtexteditor/editor.html";

    /** The content, set by setHtml and by the page on each change */
    private volatile String html = "";
    /**
     * Until it is set, setHtml only stores the content and onPageFinished sends it.
     */
    private boolean pageLoaded;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "SwingRichEditor");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Content set before the page was ready is given to it now
                pageLoaded = true;
                // JSONObject.quote escapes quotes, backslashes and control characters, so the HTML
                // can be passed as a string argument.
                exec("RE.setHtml(" + JSONObject.quote(html) + ")");
            }
        });
        loadUrl(EDITOR_PAGE);
    }

    /** Called by the page (on the JavaScript thread) when its content changed */
    @JavascriptInterface
    public void onContentChange(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        // A null argument is stored as an empty string, so setHtml(null) clears the editor.
        this.html = html == null ? "" : html;
        if (pageLoaded) {
            exec("RE.setHtml(" + JSONObject.quote(this.html) + ")");
        }
    }

    private void exec(String script) {
        // evaluateJavascript runs asynchronously with no result callback, so every command returns
        // before the page has applied it.
        evaluateJavascript(script, null);
    }

    private void command(String command, String value) {
        // The command name is placed between single quotes without escaping, which works for the
        // fixed names this class passes; the value is quoted, or sent as JavaScript null.
        exec("RE.exec('" + command + "', " + (value == null ? "null" : JSONObject.quote(value)) + ")");
    }

    private static String cssColor(int color) {
        // Drops the alpha byte and prints six hex digits, so 0xFF3366CC becomes #3366CC.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public void undo() {
        command("undo", null);
    }

    public void redo() {
        command("redo", null);
    }

    public void setBold() {
        command("bold", null);
    }

    public void setItalic() {
        command("italic", null);
    }

    public void setUnderline() {
        command("underline", null);
    }

    /** A font of the application's assets (fonts/NAME.ttf), or a CSS font family */
    public void setFontFamily(String fontName) {
        exec("RE.setFontName(" + JSONObject.quote(fontName) + ")");
    }

    /** HTML font size, 1 (smallest) to 7 */
    public void setFontSize(int fontSize) {
        // Takes the same 1 to 7 range that SwingFontSizePicker reports.
        command("fontSize", Integer.toString(fontSize));
    }

    public void setTextColor(int color) {
        command("foreColor", cssColor(color));
    }

    public void setTextBackgroundColor(int color) {
        command("hiliteColor", cssColor(color));
    }

    public void setIndent() {
        command("indent", null);
    }

    public void setOutdent() {
        command("outdent", null);
    }

    public void setAlignLeft() {
        command("justifyLeft", null);
    }

    public void setAlignCenter() {
        command("justifyCenter", null);
    }

    public void setAlignRight() {
        command("justifyRight", null);
    }

    public void setBullets() {
        command("insertUnorderedList", null);
    }

    public void setNumbers() {
        command("insertOrderedList", null);
    }

    /** Inserts an image at the caret */
    public void insertImage(String url, String alt) {
        exec("RE.insertImage(" + JSONObject.quote(url) + ", " + JSONObject.quote(alt) + ")");
    }
}
