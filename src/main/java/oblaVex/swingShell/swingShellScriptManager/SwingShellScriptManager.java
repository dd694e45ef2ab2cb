/*
 * Looks up a script's SQL by its code in the configuration schema and runs it on the local
 * database. Before running it, each :Name outside a quoted literal is rewritten to a positional ?,
 * and the matching local parameter value is collected in the same order, so the SQL text never
 * carries a parameter value. An unknown code only produces a log line.
 */
package oblaVex.swingShell.swingShellScriptManager;

import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.forms.swingShellMainView.SwingStudioPlayer;

/**
 * Runs the scripts of the shell's elements and events. A script is a row of the local table
 * sw_data_script(CodeScript, sqlScript): its SQL runs on the local database, each :Name in it (outside quotes) bound
 * to the local parameter of that name (such as :BarcodeScanner.BarcodeRead), NULL when there is none.
 */
public class SwingShellScriptManager {
    // A quoted SQL literal, kept as it is, or a :Name
    private static final Pattern PARAM_NAME = Pattern.compile("'(?:[^']|'')*'|:([A-Za-z_](?:[\\w.]*\\w)?)");

    private final SwingAppliData appliData;

    public SwingShellScriptManager(SwingAppliData appliData) {
        this.appliData = appliData;
    }

    /** Runs the script of that code; an unknown code is logged and does nothing */
    public void runScriptWithCode(String codeScript, SwingShellSubView subViewParent, SwingStudioPlayer studioPlayer,
                                  SwingShellScriptManagerItemType itemType, ArrayList<SwingScriptTokenCouple> localParams) {
        SwingDatabase database = appliData.getDatabase();
        String sqlScript = database.databaseQueryFactoryWithQuery("SELECT sqlScript FROM " + database.getConfigSchemaName()
                + "sw_data_script WHERE CodeScript = ?", codeScript).executeScalarQuery(null);

        if (sqlScript == null) {
            Log.e("SwingMobile", "[SwingShellScriptManager]{runScriptWithCode} Unknown script " + codeScript + " (" + itemType + ")");
            return;
        }

        ArrayList<String> values = new ArrayList<>();
        StringBuffer sql = new StringBuffer();
        Matcher name = PARAM_NAME.matcher(sqlScript);
        // Example: UPDATE t SET a = :X.Y WHERE b = 'it''s :Z' becomes UPDATE t SET a = ? WHERE b =
        // 'it''s :Z' with the values [value of X.Y]. The literal matches the first alternative, so
        // group 1 is null, it is copied back unchanged, and the :Z inside it is never bound.
        while (name.find()) {
            if (name.group(1) == null) {
                // quoteReplacement keeps a $ or \ inside the literal from being read as a group
                // reference.
                name.appendReplacement(sql, Matcher.quoteReplacement(name.group()));
                continue;
            }
            // Values are added in match order, so the i-th ? gets the i-th value. A name that
            // appears twice yields two placeholders bound to the same value.
            values.add(localParamValue(localParams, name.group(1)));
            name.appendReplacement(sql, "?");
        }
        // Copies the text after the last match. Without this step the tail of the statement would
        // be lost.
        name.appendTail(sql);

        database.databaseQueryFactoryWithQuery(sql.toString(), values.toArray(new String[0])).executeNonQuery();
    }

    private static String localParamValue(ArrayList<SwingScriptTokenCouple> localParams, String name) {
        if (localParams != null) {
            for (SwingScriptTokenCouple param : localParams) {
                // The names are compared exactly and case-sensitively. The first couple with that
                // name wins, and later duplicates are ignored.
                if (param.getTokenName().equals(name)) {
                    return param.getTokenValue();
                }
            }
        }
        return null;
    }
}
