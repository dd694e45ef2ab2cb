/*
 * Builds a one-control form around a WebBrowser configuration on a Robolectric activity, then
 * checks through the shadow WebView what the browser loaded. A URL goes to loadUrl, while an HTML
 * string or an HTML file's text goes to loadDataWithBaseURL. A PDF file instead loads a viewer
 * page written into the app's files directory. Only when that page finishes is the PDF handed to
 * it as a base64 data URI through JavaScript, and a PDFLoadingDone console message hides the
 * progress child. The tests call onPageFinished and onConsoleMessage themselves to move the page
 * along.
 */
package telroRo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.ConsoleMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oblaVex.swingApplication.SwingApplication;
import swingMain.classes.SwingAppliData;
import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingWebBrowser.forms.SwingWebBrowser;

/** The web browser as a form shows it: a page, an HTML string or file, a PDF through the viewer page */
@RunWith(RobolectricTestRunner.class)
public class SwingWebBrowserTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() creates, starts and resumes a new activity for each test, so no form from
        // another test is attached to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SwingWebBrowser browserOfForm(String config) {
        // The config is wrapped in CDATA so its quotes and escaped markup reach the control as
        // text, not parsed by the form's XML; the browser is the form's first and only child.
        SwingControlView form = new SwingControlView(activity, "<form><control type=\"WebBrowser\" name=\"w\" x=\"0\" y=\"0\" width=\"300\" height=\"300\"><![CDATA["
                + config + "]]></control></form>", new SwingAppliData(activity, new SwingApplication(activity)));
        activity.setContentView(form);
        return (SwingWebBrowser) form.getChildAt(0);
    }

    @Test
    public void showsAPageAnHtmlStringAndAnHtmlFile() throws Exception {
        assertEquals("https://example.org/", shadowOf(browserOfForm("<webBrowser url=\"https://example.org/\"/>")).getLastLoadedUrl());
        // The html attribute is XML-escaped in the config, so the browser must receive the
        // unescaped markup.
        assertEquals("<b>Hello</b>", shadowOf(browserOfForm("<webBrowser html=\"&lt;b&gt;Hello&lt;/b&gt;\"/>")).getLastLoadDataWithBaseURL().data);
        ShadowWebView.LoadDataWithBaseURL file = shadowOf(browserOfForm("<webBrowser file=\"stubs/files/sample.html\"/>")).getLastLoadDataWithBaseURL();
        // The file's text must arrive unchanged, read as UTF-8, with the text/html MIME type.
        assertEquals(new String(Files.readAllBytes(new File("stubs/files/sample.html").toPath()), StandardCharsets.UTF_8), file.data);
        assertEquals("text/html", file.mimeType);
    }

    @Test
    public void showsAPdfThroughTheViewerPageUntilItIsLoaded() throws Exception {
        // The copy has an upper-case extension, and it must still take the PDF path.
        File pdf = new File(activity.getCacheDir(), "Report.PDF");
        Files.copy(new File("stubs/files/sample.pdf").toPath(), pdf.toPath());
        SwingWebBrowser browser = browserOfForm("<webBrowser file=\"" + pdf.getPath() + "\"/>");
        File index = new File(activity.getFilesDir(), "pdf/index.html");
        // The viewer page is written to files/pdf/index.html before it loads, and it must define
        // loadPDF, the function called later.
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("function loadPDF(dataUri)"));
        ShadowWebView shadow = shadowOf(browser);
        // The absolute path already starts with a slash, so the expected URL has four slashes
        // after file:.
        assertEquals("file:///" + index.getAbsolutePath(), shadow.getLastLoadedUrl());
        // The progress view is the browser's first child and stays visible until the viewer
        // reports it is done.
        View progress = browser.getChildAt(0);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Only the finish of the viewer page triggers the injection of the PDF.
        shadow.getWebViewClient().onPageFinished(browser, shadow.getLastLoadedUrl());
        // The encoding has no padding and no line breaks, so the whole file fits on the one line
        // of the expected call.
        String data = Base64.encodeToString(Files.readAllBytes(pdf.toPath()), Base64.NO_PADDING | Base64.NO_WRAP);
        assertEquals("javascript:(function() { loadPDF('data:application/pdf;base64," + data + "'); })()", shadow.getLastEvaluatedJavascript());
        // A console message with any other text leaves the progress visible.
        shadow.getWebChromeClient().onConsoleMessage(new ConsoleMessage("other", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onConsoleMessage(new ConsoleMessage("PDFLoadingDone", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aPdfReadInPiecesOffTheUiThreadLoadsWholeOnceItsViewerPageFinishes() throws Exception {
        // An HTML page is shown first, so a finish for that page can arrive while the PDF is still
        // being read.
        SwingWebBrowser browser = browserOfForm("<webBrowser html=\"&lt;b&gt;Wait&lt;/b&gt;\"/>");
        ShadowWebView shadow = shadowOf(browser);
        byte[] bytes = Files.readAllBytes(new File("stubs/files/sample.pdf").toPath());
        File pipe = new File(activity.getCacheDir(), "Piped.pdf");
        // mkfifo makes a named pipe whose reads block until more bytes are written; the test fails
        // if the command exits with a nonzero status.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        // setContentWithFile runs here on its own thread, as a reader that blocks on the pipe.
        Thread reader = new Thread(() -> browser.setContentWithFile(pipe.getPath()));
        // Opening the FIFO for read and write does not wait for a reader, so the writer can open
        // it before the reader thread starts.
        try (RandomAccessFile writer = new RandomAccessFile(pipe, "rw")) {
            reader.start();
            // a first read gets one byte; the page shown before finishes meanwhile
            writer.write(bytes, 0, 1);
            // The pause lets the reader take the first byte before the main looper runs and the
            // old page's finish is delivered.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            shadow.getWebViewClient().onPageFinished(browser, shadow.getLastLoadedUrl());
            // The rest of the bytes come only after that finish, so a PDF injected at that point
            // would be cut short.
            writer.write(bytes, 1, bytes.length - 1);
        }
        // Leaving the try block closes the writer, which ends the pipe so the reader sees end of
        // file; join waits at most five seconds for it.
        reader.join(5000);
        // Idling runs whatever the reader thread posted to the main thread, such as loading the
        // viewer page.
        shadowOf(Looper.getMainLooper()).idle();
        // The finish of the viewer page must inject a call that holds every byte of the file.
        shadow.getWebViewClient().onPageFinished(browser, shadow.getLastLoadedUrl());
        String data = Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
        assertEquals("javascript:(function() { loadPDF('data:application/pdf;base64," + data + "'); })()", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void aFormLeftBeforeThePdfViewerPageFinishesLoadsNoPdf() {
        // The stub PDF exists, so the viewer page is loaded and its finish stays pending.
        SwingWebBrowser browser = browserOfForm("<webBrowser file=\"stubs/files/sample.pdf\"/>");
        ((SwingControlView) browser.getParent()).release();
        // The form is released before the viewer page finishes, so the late finish must evaluate
        // nothing.
        ShadowWebView shadow = shadowOf(browser);
        shadow.getWebViewClient().onPageFinished(browser, shadow.getLastLoadedUrl());
        assertNull(shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void aMissingFileOrABadConfigurationShowsNothing() {
        // A missing HTML file loads no data at all.
        assertNull(shadowOf(browserOfForm("<webBrowser file=\"stubs/files/missing.html\"/>")).getLastLoadDataWithBaseURL());
        SwingWebBrowser browser = browserOfForm("<webBrowser file=\"stubs/files/missing.pdf\"/>");
        ShadowWebView pdf = shadowOf(browser);
        // Whatever page was loaded for a missing PDF, its finish must inject nothing.
        pdf.getWebViewClient().onPageFinished(browser, pdf.getLastLoadedUrl());
        assertNull(pdf.getLastEvaluatedJavascript());
        // The cut-off XML cannot be parsed, so the browser loads neither a URL nor data.
        ShadowWebView bad = shadowOf(browserOfForm("<webBrowser url="));
        assertNull(bad.getLastLoadedUrl());
        assertNull(bad.getLastLoadDataWithBaseURL());
    }
}
