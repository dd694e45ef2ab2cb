/*
 * A WebView control that shows a URL, an HTML string or a file, and marshals every load onto the
 * activity's UI thread through appliData. PDFs go through a bundled viewer page in three steps.
 * First the viewer files are copied under filesDir/pdf and the PDF is turned into a base64 data
 * URL inside a javascript: string. Next, index.html is loaded with pdfToLoad set. Finally the
 * page-finished callback runs the script, and the viewer's "PDFLoadingDone" console message hides
 * the progress bar. pdfToLoad, javascript and progressBar are the state these steps share.
 */
package telroRo.swingWebBrowser.forms;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.outline.SwingOutlineWebView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;

public class SwingWebBrowser extends SwingOutlineWebView implements SwingControlInterface {

    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;
    private SwingAppliData appliData;
    /**
     * Set just before the viewer page loads and cleared once its script has run, so that later
     * page loads do not run the script again.
     */
    private boolean pdfToLoad;
    /**
     * A javascript: URL that calls the viewer's loadPDF with the whole file as a data URL.
     */
    private String javascript;
    private ProgressBar progressBar;

    public SwingWebBrowser(Context baseContext, SwingAppliData argAppli) {
        super(baseContext);
        appliData = argAppli;
        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);
        this.valueChangedEventManager = new SwingEventManager();

        // Together with overview mode and a wide viewport, this starts the page zoomed out so its
        // full width fits the control.
        setInitialScale(1);
        WebSettings webSettings = getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        this.setLayerAccordingAndroidVersion();

        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The viewer reports the end of loading only through this console message;
                // progressBar is null until a PDF has been requested.
                if (progressBar != null && consoleMessage.message().equals("PDFLoadingDone")) {
                    progressBar.setVisibility(View.GONE);
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });

        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs the prepared script, then clears the flag so that any later navigation
                // leaves the viewer alone.
                if (pdfToLoad) {
                    loadPdf();
                    pdfToLoad = false;
                }
            }
        });
    }

    /**
     * Drops shared state; methods that read appliData, controlProperties or
     * valueChangedEventManager must not be called afterwards.
     */
    public void release() {
        pdfToLoad = false;
        appliData = null;
        controlProperties = null;
        valueChangedEventManager = null;
    }

    public void setContentWithUrl(final String argUrl) {
        final SwingWebBrowser self = this;
        // With no activity there is no UI thread to post to, and the URL is silently not loaded.
        if (appliData.getActivity() != null) {
            appliData.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    self.loadUrl(argUrl);
                }
            });
        }
    }

    public void setContentWithFile(String argFilePath) {
        final String filePath = argFilePath;
        final SwingWebBrowser self = this;

        String fileExtension = SwingUtility.getFileExtension(filePath);

        // The extension decides the path: "pdf" in any case uses the viewer, and anything else is
        // read as text and shown as HTML.
        if (fileExtension != null && fileExtension.equalsIgnoreCase("pdf")) {
            final File pdf = new File(appliData.getActivity().getFilesDir(), "pdf");
            SwingUtility.copyWebPDFViewerLibFiles(appliData.getActivity(), pdf);
            final File indexPage = new File(pdf, "index.html");

            progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminate(true);
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Half the control's current height is converted through SwingConvert.dpValueOf and
            // used as padding on every side; before layout the height is 0, so the padding is 0.
            int paddingBar = SwingConvert.dpValueOf((this.getHeight() / 2), getContext());
            progressBar.setPadding(paddingBar, paddingBar, paddingBar, paddingBar);

            // The script is made before the viewer page loads, so that the end of that page finds it
            try {
                File pdfFile = new File(filePath);
                FileInputStream fileInputStreamReader = new FileInputStream(pdfFile);
                // base64Encode reads the whole file into memory and closes the stream itself.
                String pdfB64 = "data:application/pdf;base64," + base64Encode(fileInputStreamReader);
                javascript = "javascript:(function() { loadPDF('" + pdfB64 + "'); })()";
            } catch (FileNotFoundException e) {
                Log.e("SwingMobile", "{SwingWebBrowser}" + "[setContentWithFile] file not found '" + filePath + "'", e);
                // Returning here leaves pdfToLoad false, so nothing is loaded and the bar is never
                // added.
                return;
            }

            pdfToLoad = true;
            appliData.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    addView(progressBar);
                    // The viewer page is loaded from the copied files as a file URL, which needs
                    // the file access enabled in the constructor.
                    loadUrl("file:///" + indexPage.getAbsolutePath());
                }
            });
        } else {
            try {
                // Reads the whole file as characters in 1024-char chunks; only the numRead chars
                // of each read are appended.
                StringBuffer fileData = new StringBuffer(1000);
                BufferedReader reader = new BufferedReader(new FileReader(filePath));
                char[] buf = new char[1024];
                int numRead = 0;
                while ((numRead = reader.read(buf)) != -1) {
                    String readData = String.valueOf(buf, 0, numRead);
                    fileData.append(readData);
                    buf = new char[1024];
                }
                reader.close();
                appliData.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // A null base URL loads the text as inline HTML with no origin of its own.
                        self.loadDataWithBaseURL(null, fileData.toString(), "text/html", "UTF-8", null);
                    }
                });
            } catch (FileNotFoundException e) {
                Log.e("SwingMobile", "{SwingWebBrowser}" + "[setContentWithFile] file not found '" + filePath + "'", e);
            } catch (IOException e) {
                Log.e("SwingMobile", "{SwingWebBrowser}" + "[setContentWithFile] I/O Exception", e);
            }
        }
    }

    /**
     * Called from onPageFinished; evaluates the stored script on the UI thread and ignores its
     * result.
     */
    private void loadPdf() {
        appliData.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                evaluateJavascript(javascript, null);
            }
        });
    }

    /**
     * Encodes the stream in chunks and joins the pieces. Example: a 10,000,000-byte file becomes
     * one 9,999,999-byte chunk of 13,333,332 characters, plus a 1-byte chunk of 2 characters. An
     * IOException is logged, and whatever was encoded up to then is returned.
     */
    private static String base64Encode(InputStream in) {
        StringBuilder sb = new StringBuilder();

        try {
            int bufferSize = 9999999; // a multiple of 3, so that no chunk but the last ends with padding
            byte[] buf = new byte[bufferSize];

            while (true) {
                // fills the buffer, as a read may return fewer bytes
                int r = 0, n;
                // Stops when the buffer is full or a read returns 0 or -1.
                while (r < bufferSize && (n = in.read(buf, r, bufferSize - r)) > 0) {
                    r += n;
                }
                // Nothing was read, so the stream has ended.
                if (r <= 0) {
                    break;
                }
                // Copies only the r bytes read, so bytes left in buf from a previous chunk are not
                // encoded.
                byte[] partialBuf = new byte[r];
                for (int i = 0; i < r; i++) {
                    partialBuf[i] = buf[i];
                }
                // NO_WRAP keeps the output on one line, so it can sit inside the single-quoted
                // JavaScript string.
                String b64 = Base64.encodeToString(partialBuf, Base64.NO_PADDING | Base64.NO_WRAP);

                sb.append(b64);
            }
            in.close();
        } catch (IOException e) {
            Log.w("PDF", e.getMessage(), e);
        }

        return sb.toString();
    }

    public void setContentWithHtml(final String argHtmlContent) {
        final SwingWebBrowser self = this;
        appliData.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                self.loadDataWithBaseURL(null, argHtmlContent, "text/html", "UTF-8", null);
            }
        });
    }

    /**
     * Always selects a hardware layer; no version is checked.
     */
    private void setLayerAccordingAndroidVersion() {
        this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * These interface hooks have nothing to do for this control.
     */
    @Override
    public void updateImage() {
    }

    @Override
    public void updateValue() {
    }

    /**
     * Mirrors the enabled flag from controlProperties onto the view.
     */
    public void updateDisplay() {
        this.setEnabled(controlProperties.isEnabled());
    }

    @Override
    public void beginEdition() {
    }

    @Override
    public void endEdition() {
    }

    @Override
    public void updateFrame() {
    }

    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    @Override
    public void viewActivation(boolean isCalledWhenInit) {
    }

    public SwingEventManager getValueChangedEventManager() {
        return valueChangedEventManager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stops parent views from intercepting the rest of this gesture, so panning and zooming
        // stay inside the page.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }
}
