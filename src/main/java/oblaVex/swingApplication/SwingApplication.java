/*
 * Wraps the application's parameter file. Also offers a static company lookup that asks a
 * SwingSynchroProxy for a company's sync details and splits the answer into an array.
 */
package oblaVex.swingApplication;

import android.content.Context;

import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliParameters;

import oblaVex.swingDataType.SwingError;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroProxy;

/**
 * The application as the program sees it: its parameters, and the company lookup that gives a
 * company's sync URL.
 */
public class SwingApplication {
    private final SwingAppliParameters applicationParams;

    public SwingApplication(Context context) {
        // Each SwingApplication creates the parameters object once, and getApplicationParams
        // always hands out that same instance.
        applicationParams = new SwingAppliParameters(context);
    }

    public SwingAppliParameters getApplicationParams() {
        return applicationParams;
    }

    public void setBiometricAuthentication(boolean enabled) {
        // Stored as "1" or "0", and updateFile is called right after each change.
        applicationParams.setParamWithCode("Main.BiometricAuthentication", enabled ? "1" : "0");
        applicationParams.updateFile();
    }

    /**
     * Asks the company lookup for the company's name and sync URL: at the URL typed in the form when
     * there is one, else at the address of the lookup setting. Gives { "error:reason" }, or
     * { status, company name, sync URL }.
     */
    public static String[] getApplicationSynchroUrlAttributesWithCompanyCode(String companyCode, Context context, String providedUrl) {
        // A null typed URL and an empty one both fall back to the lookup setting.
        String url = (providedUrl != null && !providedUrl.isEmpty()) ? providedUrl : context.getString(R.string.swingmobile_lookup_url);
        SwingError error = new SwingError();
        StringBuilder answer = new SwingSynchroProxy(url, context).getApplicationSynchroUrl(companyCode, error);
        // A null answer means the proxy failed; the reason it put into error becomes a single
        // "error:..." element.
        if (answer == null) {
            return new String[]{ "error:" + error.getError() };
        }
        String result = answer.toString();
        // The limit of 3 keeps any further newlines in the last element: "a\nb\nc\nd" gives ["a",
        // "b", "c\nd"]. An answer with fewer lines gives fewer elements, so callers must check the
        // length.
        return result.startsWith("error:") ? new String[]{ result } : result.split("\n", 3);
    }
}
