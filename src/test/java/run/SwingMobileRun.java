/*
 * Drives the app screen by screen and prints each screen. The run method starts the local sync
 * server, launches SwingMobile, and opens the main activity the launcher starts. It fills and
 * submits the company step, then the login step. If the main activity finishes, its result goes
 * back to the launcher, which starts the shell, and the labels given in -Dopen are then tapped.
 * The helpers type, click and tap act on views and call settle, which pumps the main looper while
 * background threads work. The methods show and print dump the visible views, plus each new dialog
 * and toast once.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elratix.swingmobile.SwingMobile;
import com.elratix.swingmobilelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import syncserver.SwingSyncServer;

/**
 * The program's start as a person goes through it: SwingMobile under Robolectric, with the
 * sync-server stand-in on 127.0.0.1 at the port of the lookup setting. Inputs come from system
 * properties (-Dcompany=..., -Durl=...), and each screen is printed as it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingMobileRun {
    /**
     * The last dialog printed; show prints a dialog only if it differs from this one and is still
     * showing.
     */
    private Dialog shownDialog;
    /**
     * Text of the last toast printed; a later toast with the same text is not printed again.
     */
    private String shownToast;

    @Test
    public void run() throws Exception {
        // The server is stopped in the finally block, so its port is released even when a step
        // throws.
        SwingSyncServer server = new SwingSyncServer(8642, "stubs/sync-server-seed.sql");
        // The device has a camera: the scanner app answers a scan with the code of -Dscan=, else it is cancelled
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        try {
            // The setup call creates, starts and resumes the launcher, and the first activity it
            // starts is the main activity.
            SwingMobile launcher = Robolectric.buildActivity(SwingMobile.class).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            Activity main = start(next);
            show("Start", main);

            // With no -Dcompany the code ISB is typed, and with no -Durl the URL field is left
            // empty.
            type(main, R.id.sw_serverelogin_compagnycode, System.getProperty("company", "ISB"));
            type(main, R.id.sw_serverelogin_url, System.getProperty("url", ""));
            click(main, R.id.sw_serverelogin_button);
            show("Company step", main);
            // A failed company step leaves no login form, so the run prints why and returns; the
            // finally block still stops the server.
            if (main.findViewById(R.id.sw_login_username) == null) {
                System.out.println("(the login form does not show: the company step stays)");
                return;
            }

            type(main, R.id.sw_login_username, System.getProperty("user", "demo"));
            type(main, R.id.sw_login_password, System.getProperty("password", "demo"));
            click(main, R.id.sw_login_button);
            show("Login step", main);
            // A finishing main activity means login went through and its result is ready to hand
            // back.
            if (main.isFinishing()) {
                // The main activity hands the shell on to the launcher
                shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
                // Once the launcher receives that result, it starts the shell, and that start is
                // the next queued intent.
                Activity shell = start(shadowOf(launcher).getNextStartedActivity());
                // Settling lets the shell's background loading finish before the screen is
                // printed.
                settle();
                show("Shell", shell);
                // -Dopen=Tools,Debug taps those menu elements one after the other; "back" goes back a view
                for (String label : System.getProperty("open", "").split(",")) {
                    if (!label.isEmpty()) {
                        tap(shell, label.trim());
                        show(label.trim(), shell);
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Resolves the activity class from the intent's component name; an unknown name throws
        // ClassNotFoundException.
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private void type(Activity activity, int id, String text) {
        // The resource entry name, such as sw_login_username, is printed in place of the numeric
        // id.
        System.out.println("> type \"" + text + "\" in " + activity.getResources().getResourceEntryName(id));
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(Activity activity, int id) throws InterruptedException {
        System.out.println("> click " + activity.getResources().getResourceEntryName(id));
        // The click listener runs at once, and settle then lets any background task it started
        // post its results.
        activity.findViewById(id).performClick();
        settle();
    }

    private void tap(Activity activity, String label) throws InterruptedException {
        System.out.println("> tap " + label);
        if (label.equals("back")) {
            activity.onBackPressed();
        }
        else {
            // Labels usually sit on a plain TextView inside a clickable row, so the search climbs
            // parents until one is clickable. The decor view's parent is not a View, which ends
            // the climb with null.
            View view = find(activity.getWindow().getDecorView(), label);
            while (view != null && !view.isClickable()) {
                view = (view.getParent() instanceof View) ? (View) view.getParent() : null;
            }
            if (view == null) {
                System.out.println("  (nothing shows \"" + label + "\")");
                return;
            }
            view.performClick();
        }
        settle();
        // A scan request appears as an activity started for result with the zxing SCAN action. Any
        // other queued for-result intent is taken off the queue here and ignored.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null && "com.google.zxing.client.android.SCAN".equals(started.intent.getAction())) {
            String code = System.getProperty("scan");
            System.out.println((code != null) ? "> the scanner app reads \"" + code + "\"" : "> the scanner app is cancelled");
            // With -Dscan unset, the result is RESULT_CANCELED and the SCAN_RESULT extra is null.
            shadowOf(activity).receiveResult(started.intent, (code != null) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtra("SCAN_RESULT", code));
            settle();
        }
        // Pages are marked finished only after the tap's work has settled, and settling again runs
        // whatever onPageFinished set off.
        finishPageLoads(activity.getWindow().getDecorView());
        settle();
    }

    /** Robolectric's WebView renders nothing: each page loaded is told finished, as a browser engine would */
    private static void finishPageLoads(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            // Only pages loaded through loadDataWithBaseURL into a WebView that has a client are
            // finished; pages loaded by URL are left alone.
            if (shadowOf(webView).getWebViewClient() != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
                shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
            }
        }
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The shown view whose text is the label */
    private static View find(View view, String label) {
        // INVISIBLE and GONE views hide their whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence, styled text included, without
        // converting it to a String.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched last to first, so when two visible views show the same label,
            // the one drawn on top wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the background tasks and the UI thread run until nothing changes for a while */
    private static void settle() throws InterruptedException {
        // A fixed 60 rounds of a 50 ms sleep and a looper idle, about 3 s per call; the sleep
        // gives background threads time to post work that the idle then runs.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private void show(String title, Activity activity) {
        System.out.println("=== " + title + ": " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        // Only the newest dialog is looked at, and it is printed once, while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("  [message]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(shownToast)) {
            shownToast = toast;
            System.out.println("  [toast] " + toast);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Order matters because all of these are TextViews and CompoundButton extends Button:
            // an EditText prints as "field", a checkbox as "(x)" or "( )", a button as "button",
            // and anything else as "text".
            String kind = (view instanceof EditText) ? "field"
                    : (view instanceof CompoundButton) ? (((CompoundButton) view).isChecked() ? "(x)" : "( )")
                    : (view instanceof Button) ? "button" : "text";
            // Empty text with no hint is skipped; an empty field with hint Password prints as
            // "field: (Password)".
            if (text.length() > 0 || text.getHint() != null) {
                System.out.println(indent + kind + ": " + text.getText() + (text.length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
            }
        }
        else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // Tags become spaces and runs of whitespace collapse to one space; text longer than
            // 300 characters is cut to 300 and gets "...".
            String page = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            System.out.println(indent + "page: " + (page.length() > 300 ? page.substring(0, 300) + "..." : page));
        }
        else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            System.out.println(indent + "page: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        else if (view.getContentDescription() != null) {
            System.out.println(indent + "item: " + view.getContentDescription());
        }
        // Children print at the same indent, so the dump is a flat list in tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
