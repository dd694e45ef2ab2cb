/*
 * Drives every exchange with the sync server through a new SwingSynchroProxy built for each call.
 * A login must come first, because it fills sessionId, and every later call sends sessionId along.
 * Creating the local database fetches the server's schema, one line per table, and recreates each
 * table empty. Synchronizing fetches the schema again and, for each table inside its own SQLite
 * transaction, deletes the table's rows and inserts those of each downloaded part until the last
 * part. The worker threads do the network and database work, and post carries each listener
 * callback to the UI thread or drops it when no listener is set.
 */
package oblaVex.swingSynchro.swingSyncTools;

import android.app.Activity;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingBaseUserData;

import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * The calls to the sync server at Synchro.SyncUrl, on the session that the login opens: the login,
 * the creation of the local database from the server's schema and its synchronisation, table by
 * table in SwingSynchroData parts. The asynchronous calls run on a worker thread; the listener hears
 * of them on the UI thread.
 */
public class SwingSynchroEngine {
    private final SwingDatabase db;
    private final String connectionUUID;
    private final SwingBaseUserData userData;
    private final SwingAppliParameters appliParameters;
    /**
     * Used to post callbacks to the UI thread and to show the failure message box.
     */
    private final Activity activity;
    /**
     * May stay null, and post then drops every callback.
     */
    private SwingSynchroEngineListener listener;
    /**
     * Each login sets this from the raw answer, error text included, and every later call sends it
     * unchanged. It stays null until the first login.
     */
    private String sessionId;

    public SwingSynchroEngine(SwingDatabase db, String connectionUUID, SwingBaseUserData userData, SwingAppliParameters appliParameters, Activity activity) {
        this.db = db;
        this.connectionUUID = connectionUUID;
        this.userData = userData;
        this.appliParameters = appliParameters;
        this.activity = activity;
    }

    public void setListener(SwingSynchroEngineListener listener) {
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    /** The session id of the last login, its "error:" answer, or null when the server was not reached */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The sync URL parameter is read again on every call, because each call builds a new proxy.
     */
    private SwingSynchroProxy proxy() {
        return new SwingSynchroProxy(appliParameters.getParamWithCode("Synchro.SyncUrl"), activity);
    }

    /** Runs the call on the UI thread, when there is a listener */
    private void post(final Runnable call) {
        // Without a listener the call is dropped, not queued, so messages, progress and completion
        // signals sent before setListener are lost.
        if (listener != null) {
            activity.runOnUiThread(call);
        }
    }

    private void uiMessageInfo(final String message) {
        post(() -> listener.SwingSynchroEngineUiMessageInfo(message));
    }

    private void uiMessageError(final String message) {
        // Errors are also logged, so they leave a trace even when no listener hears them.
        Log.e("SwingMobile", "[SwingSynchroEngine] " + message);
        post(() -> listener.SwingSynchroEngineUiMessageError(message));
    }

    /** The text of a server answer, null (the reason told as an error) for a failure or an "error:" answer */
    private String answerOf(StringBuilder answer, SwingError error) {
        // A transport failure (a null answer) becomes "error:" plus the proxy's reason, and a
        // server answer that already starts with "error:" is shown as it is. Either way the caller
        // gets null and need not report the failure again.
        if (answer == null || answer.toString().startsWith("error:")) {
            uiMessageError((answer == null) ? "error:" + error.getError() : answer.toString());
            return null;
        }
        return answer.toString();
    }

    public boolean loginUser() {
        return loginUserEx(false, false);
    }

    public boolean loginUserAuto() {
        return loginUserEx(true, false);
    }

    public boolean loginUserExAuto() {
        return loginUserEx(true, false);
    }

    /**
     * Logs the user in on the server with the MD5 of the password, or, automatically, on the
     * connection id of the device's last login. With isImport, the device's row of the server (its
     * current name and password) then replaces the local one.
     */
    public boolean loginUserEx(boolean isAuto, boolean isImport) {
        SwingError error = new SwingError();
        // The automatic login sends no password. The other login sends the MD5 hash of the stored
        // password, never the password itself.
        StringBuilder answer = isAuto ? proxy().loginUserExAuto(userData.getCompanyCode(), userData.getUserName(), connectionUUID, error)
                : proxy().loginUserEx(userData.getCompanyCode(), userData.getUserName(), SwingConvert.stringToMD5HashString(userData.getUserPassword()), connectionUUID, error);
        // The whole answer is kept, an error answer included, so getSessionId can show it. A
        // transport failure leaves sessionId null.
        sessionId = (answer != null) ? answer.toString() : null;
        if (answerOf(answer, error) == null) {
            return false;
        }
        // Without isImport, the login alone decides the result. With isImport, the sw_sys_device
        // table must also synchronize.
        return !isImport || synchronizeTable("sw_sys_device");
    }

    /** The server's tables: { metaTable_ID, schemaTable, column definitions }, null when they can't be had */
    private List<String[]> databaseSchema() {
        SwingError error = new SwingError();
        String schema = answerOf(proxy().getDatabaseSchema(sessionId, error), error);
        if (schema == null) {
            return null;
        }
        List<String[]> tables = new ArrayList<>();
        for (String line : schema.split("\n")) {
            // Skips blank lines, such as the one a trailing newline leaves after the split.
            if (!line.isEmpty()) {
                // The limit of 3 keeps everything after the second ';' whole. For example,
                // "12;items;id INTEGER,name TEXT" gives {"12", "items", "id INTEGER,name TEXT"}.
                tables.add(line.split(";", 3));
            }
        }
        return tables;
    }

    /** Deletes the local database, then creates it anew */
    public void prepareNewDatabaseAsync() {
        new Thread(() -> {
            // Deletion and creation run in order on the same thread, so creation never starts
            // before the old database is gone.
            db.deleteDatabase();
            createNewDatabase();
            // This callback fires whether or not creation succeeded, because the boolean result is
            // not passed on.
            post(() -> listener.SwingSynchroEngineCreateNewDatabaseAsyncDidFinish());
        }).start();
    }

    public void createNewDatabaseAsync() {
        new Thread(() -> {
            createNewDatabase();
            post(() -> listener.SwingSynchroEngineCreateNewDatabaseAsyncDidFinish());
        }).start();
    }

    /** Creates the tables of the server's schema, empty, in the local database */
    private boolean createNewDatabase() {
        uiMessageInfo(SwingLanguage.getInstance().getTextWithKey("SwingSynchro_SyncStatusPrepareNewDatabase", SwingLanguageKeys.App_SyncStatusPrepareNewDatabase));
        List<String[]> tables = databaseSchema();
        // Stops before touching any table if the schema can't be had or the database won't open.
        if (tables == null || !db.openDatabase()) {
            return false;
        }
        for (String[] table : tables) {
            // Each table is dropped and then created from its definition, so running this again
            // replaces existing tables with empty ones. The first failure stops the loop, which
            // leaves earlier tables recreated and later ones untouched.
            if (!db.executeNonQueryWithString("DROP TABLE IF EXISTS " + table[1]) || !db.executeNonQueryWithString("CREATE TABLE " + table[1] + " (" + table[2] + ")")) {
                uiMessageError(SwingLanguage.getInstance().getTextWithKey("SwingSynchro_mgSyncPrepareNewDatabaseError", SwingLanguageKeys.App_mgSyncPrepareNewDatabaseError));
                return false;
            }
        }
        return true;
    }

    public void synchronizeAsync(final int synchronisationProfile) {
        new Thread(() -> {
            synchronize(synchronisationProfile);
            post(() -> listener.SwingSynchroEngineSynchronizeAsyncDidFinish());
        }).start();
    }

    /**
     * Replaces the rows of every table of the schema by the server's (the profile -1 is the whole
     * database). The dirty flag stays on when it fails, and a message tells the user.
     */
    public boolean synchronize(int synchronisationProfile) {
        Log.i("SwingMobile", "[SwingSynchroEngine]{synchronize} profile " + synchronisationProfile);
        List<String[]> tables = databaseSchema();
        boolean success = tables != null && db.openDatabase();
        if (success) {
            // The dirty flag is raised before any table is touched and lowered only after every
            // table succeeded, so a failed or interrupted run leaves it set.
            db.setDirtyFlag(true);
            // The loop stops at the first failing table, and the tables after it keep their old
            // rows.
            for (int i = 0; success && i < tables.size(); i++) {
                uiMessageInfo(SwingLanguage.getInstance().getTextWithKey("SwingSynchro_SyncStatusDownloadNewDatabase", SwingLanguageKeys.App_SyncStatusDownloadNewDatabase) + " " + tables.get(i)[1]);
                success = synchronizeTable(tables.get(i));
                // Progress is the count of tables done over the total, with two decimals and a dot
                // whatever the device's locale. Table 3 of 7 gives "42.86". It is posted even for
                // a table that failed.
                final String progress = String.format(Locale.US, "%.2f", (i + 1) * 100.0 / tables.size());
                post(() -> listener.SwingSynchroEngineUiProgress(progress));
            }
            if (success) {
                db.setDirtyFlag(false);
                // Server tasks are fetched only after a complete synchronisation.
                deviceTasks();
            }
        }
        if (!success) {
            // This message box is shown in addition to any error message posted earlier for the
            // table.
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("SwingSynchro_mgSyncDownloadNewDatabaseError", SwingLanguageKeys.App_mgSyncDownloadNewDatabaseError), activity);
        }
        return success;
    }

    /** Synchronises the table of the schema with that name */
    private boolean synchronizeTable(String tableName) {
        // Fetches the whole schema again to find the table's definition. The name is matched
        // ignoring case, and a name that is not in the schema yields false.
        List<String[]> tables = databaseSchema();
        if (tables != null && db.openDatabase()) {
            for (String[] table : tables) {
                if (table[1].equalsIgnoreCase(tableName)) {
                    return synchronizeTable(table);
                }
            }
        }
        return false;
    }

    /**
     * Replaces the table's rows by those of its parts on the server: part 1, 2... until the part
     * that carries the last-part number. A part holds a row a line, its fields separated by ';'.
     */
    private boolean synchronizeTable(String[] table) {
        // The meta table id is sent in every part request and checked in every part answer.
        int metaTableId = Integer.parseInt(table[0]);
        String[] columns = table[2].split(",");
        String[] names = new String[columns.length];
        String[] types = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Each definition is split on whitespace. The first word is the column name, and the
            // second is its type, upper-cased, or TEXT when there is none. "price real not null"
            // gives price and REAL; any further words are ignored.
            String[] definition = columns[i].trim().split("\\s+");
            names[i] = definition[0];
            types[i] = (definition.length > 1) ? definition[1].toUpperCase(Locale.US) : "TEXT";
        }
        // One placeholder per column in schema order, for example INSERT INTO t (id, name) VALUES
        // (?, ?).
        String insert = "INSERT INTO " + table[1] + " (" + TextUtils.join(", ", names) + ") VALUES (" + TextUtils.join(", ", Collections.nCopies(names.length, "?")) + ")";

        SQLiteDatabase sqlite = db.getSQLiteDatabase();
        // All deletes and inserts of the table share one transaction. A bad part, a bad value or
        // an SQL error returns before setTransactionSuccessful, so endTransaction rolls everything
        // back and the table keeps its old rows.
        sqlite.beginTransaction();
        try {
            sqlite.delete(table[1], null, null);
            // part starts at 1, then becomes the number after the one the server answered, so the
            // server may skip numbers. The loop ends only at the last-part marker or on an error.
            for (int part = 1; ; ) {
                SwingError error = new SwingError();
                // The request is a SwingSynchroData with empty data, the table's id and the part
                // wanted; its fourth argument is true for every part after the first.
                String answer = answerOf(proxy().getSynchroPart(sessionId, new SwingSynchroData("", metaTableId, part, part > 1).dataToString(), error), error);
                if (answer == null) {
                    return false;
                }
                SwingSynchroData data = new SwingSynchroData(answer);
                // The answer must parse, carry data and match the table and part asked for.
                // Otherwise the whole table's import fails.
                if (!data.isValid() || data.getPartData() == null || !data.isValidPart(metaTableId, part)) {
                    uiMessageError(SwingLanguage.getInstance().getTextWithKey("SwingSynchro_lbSyncImportError", SwingLanguageKeys.App_lbSyncImportError) + " " + table[1]);
                    return false;
                }
                if (!data.isPartDataEmpty()) {
                    for (String line : data.getPartData().split("\n")) {
                        // The limit of -1 keeps trailing empty fields, so a row ending in ";"
                        // still lines up with its columns. Columns beyond a short line stay null,
                        // and extra fields are ignored.
                        String[] fields = line.split(";", -1);
                        Object[] values = new Object[names.length];
                        for (int i = 0; i < names.length && i < fields.length; i++) {
                            values[i] = fieldValue(fields[i], types[i]);
                        }
                        sqlite.execSQL(insert, values);
                    }
                }
                if (SwingSynchroData.isLastPartNumber(data.getPartNumber())) {
                    break;
                }
                part = data.getPartNumber() + 1;
            }
            sqlite.setTransactionSuccessful();
            return true;
        } catch (SQLException | NumberFormatException e) {
            uiMessageError(SwingLanguage.getInstance().getTextWithKey("SwingSynchro_lbSyncImportError", SwingLanguageKeys.App_lbSyncImportError) + " " + table[1] + ": " + e.getMessage());
            return false;
        } finally {
            sqlite.endTransaction();
        }
    }

    /** The value of a part's field for a column of the type; an empty field is NULL */
    private static Object fieldValue(String field, String type) {
        // An empty field always becomes NULL, so a sync part can't store an empty string.
        if (field.isEmpty()) {
            return null;
        }
        // Only the exact types INTEGER, REAL and BLOB are converted. Any other type, such as
        // VARCHAR or NUMERIC, keeps the unescaped CSV text.
        switch (type) {
            case "INTEGER":
                return Long.parseLong(field);
            case "REAL":
                return Double.parseDouble(field);
            case "BLOB":
                return SwingSynchroData.getBlobFromCSVBase64(field);
            default:
                return SwingConvert.uncleanCSV(field);
        }
    }

    /** The answer's text, or "error:" and the reason when the server was not reached */
    private static String textOf(StringBuilder answer, SwingError error) {
        // Unlike answerOf, this shows nothing. It hands the failure back to the caller as text.
        return (answer != null) ? answer.toString() : "error:" + error.getError();
    }

    private static boolean succeeded(String answer) {
        // The answer is never null here, because textOf always returns text.
        return !answer.startsWith("error:");
    }

    /** Hands the tasks that the server keeps for the device to the listener */
    private void deviceTasks() {
        SwingError error = new SwingError();
        String tasks = answerOf(proxy().getDeviceTasks(sessionId, error), error);
        if (tasks != null) {
            // A line equal to SaveUserInfo goes to saveUserInfo. Any other non-empty line must be
            // the exact name of a SwingSynchroTaskEnum constant, and an unknown name is logged and
            // skipped without stopping the rest.
            for (String task : tasks.split("\n")) {
                if (task.equals("SaveUserInfo")) {
                    post(() -> listener.saveUserInfo());
                } else if (!task.isEmpty()) {
                    try {
                        SwingSynchroTaskEnum synchroTask = SwingSynchroTaskEnum.valueOf(task);
                        // synchroTask is a new variable on each pass, so each posted lambda keeps
                        // its own task.
                        post(() -> listener.SwingSynchroEngineSynchroTask(synchroTask));
                    } catch (IllegalArgumentException e) {
                        Log.w("SwingMobile", "[SwingSynchroEngine]{deviceTasks} Unknown task " + task);
                    }
                }
            }
        }
    }

    /** Ends the session on the server */
    public boolean logoutUser() {
        SwingError error = new SwingError();
        return succeeded(textOf(proxy().logoutUser(sessionId, error), error));
    }

    public boolean isSessionOnline() {
        SwingError error = new SwingError();
        // Anything other than exactly "1", an error text included, counts as offline.
        return textOf(proxy().isSessionOnline(sessionId, error), error).equals("1");
    }

    /** Saves the user's informations, names and values as CSV lists, on the server */
    public boolean saveUserInfo(String infoNames, String infoValues) {
        SwingError error = new SwingError();
        return succeeded(textOf(proxy().saveUserInfo(sessionId, infoNames, infoValues, error), error));
    }

    /** The rows of the query on the server's database, null when it fails */
    public SwingDataTable executeQuery(String query) {
        SwingError error = new SwingError();
        String answer = answerOf(proxy().executeQuery(sessionId, query, error), error);
        if (answer == null) {
            return null;
        }
        SwingDataTable table = new SwingDataTable();
        String[] lines = answer.split("\n");
        for (String name : lines[0].split(";")) {
            // Every column is typed String, whatever its type on the server.
            table.columns.add(new SwingDataColumn(SwingConvert.uncleanCSV(name), SwingDbDataType.String));
        }
        for (int i = 1; i < lines.length; i++) {
            String[] fields = lines[i].split(";", -1);
            SwingDataRow row = new SwingDataRow();
            for (int c = 0; c < table.columns.size(); c++) {
                // Empty fields and fields past the end of a short line become null, and extra
                // fields are dropped.
                row.setFieldValueByName(table.columns.get(c).getColumnName(), (c < fields.length && !fields[c].isEmpty()) ? SwingConvert.uncleanCSV(fields[c]) : null);
            }
            table.rows.add(row);
        }
        return table;
    }

    /** Runs the SQL with its parameters (a CSV list) on the server: the rows in CSV, or the count of rows changed */
    public String remoteSqlV4(String sql, String params) {
        SwingError error = new SwingError();
        // "4" and "3" select the server's answer format. Both versions return the answer's text or
        // "error:" and the reason.
        return textOf(proxy().remoteSql(sessionId, sql, params, "4", error), error);
    }

    /** The v3 form of remoteSqlV4: blobs come in hexadecimal */
    public String remoteSqlV3(String sql, String params) {
        SwingError error = new SwingError();
        return textOf(proxy().remoteSql(sessionId, sql, params, "3", error), error);
    }

    /** Adds the rows to the server's tables: a line a row, "table;column=value;column=value..." */
    public String processGenericRowsInDatabase(String requests, boolean isHtmlCsv) {
        SwingError error = new SwingError();
        // The flag travels as "1" or "0".
        return textOf(proxy().processGenericRows(sessionId, requests, isHtmlCsv ? "1" : "0", error), error);
    }

    /**
     * Runs the query once for each row (a line of values for the columns, in the order of its
     * parameters) on the server, in parts of about commitIfPartLargerThanBytes bytes, each committed
     * on its own: the count of rows changed.
     */
    public String updateRowsInDatabase(String query, String cols, String rows, boolean isHtmlCsv, int commitIfPartLargerThanBytes) {
        int count = 0;
        StringBuilder part = new StringBuilder();
        String[] lines = rows.split("\n");
        for (int i = 0; i < lines.length; i++) {
            part.append(lines[i]).append('\n');
            // The size is the part's length in chars, newlines included. With a limit of 100 and
            // lines of 40 chars, a part is sent after the third line (3 × 41 = 123 ≥ 100). The
            // last line always sends what remains, and a limit of 0 or less sends everything in
            // one call.
            if (i == lines.length - 1 || (commitIfPartLargerThanBytes > 0 && part.length() >= commitIfPartLargerThanBytes)) {
                SwingError error = new SwingError();
                String answer = textOf(proxy().updateRows(sessionId, query, cols, part.toString(), isHtmlCsv ? "1" : "0", error), error);
                // The first failing part ends the run with its error text, after the earlier parts
                // were already sent.
                if (!succeeded(answer)) {
                    return answer;
                }
                // Each part's answer is the count of rows it changed, and the sum is returned as
                // text.
                count += SwingConvert.stringToInteger(answer);
                part.setLength(0);
            }
        }
        return SwingConvert.integerToString(count);
    }

    /** Stores positions on the server: a line each, "latitude;longitude;date" */
    public String addGPSPosition(String requests) {
        SwingError error = new SwingError();
        return textOf(proxy().addGPSPosition(sessionId, requests, error), error);
    }

    /** Stores an event on the server: its id there */
    public String sendEvent(String eventName, String eventValues, String prmString, String eventImageType, String eventImageData, String eventAuthor, String eventQuestion, String eventAnswer) {
        SwingError error = new SwingError();
        return textOf(proxy().sendEvent(sessionId, eventName, eventValues, prmString, eventImageType, eventImageData, eventAuthor, eventQuestion, eventAnswer, error), error);
    }

    public String executePlugin(String pluginName, String pluginParams, String prmString) {
        SwingError error = new SwingError();
        return textOf(proxy().executePlugin(sessionId, pluginName, pluginParams, prmString, error), error);
    }

    /** Calls an action of the web service at host and port through the server */
    public String webserviceDiva(String host, String port, String apiKey, String actionName, String paramsCSV) {
        SwingError error = new SwingError();
        return textOf(proxy().webserviceDiva(sessionId, host, port, apiKey, actionName, paramsCSV, error), error);
    }

    /** Has the server call the URL (headers a line each, "name: value"; proxies "host:port"): the answer's body */
    public String externalHttpCall(String url, String headers, String method, String body, String proxies) {
        SwingError error = new SwingError();
        return textOf(proxy().externalHttpCall(sessionId, url, headers, method, body, proxies, error), error);
    }

    /** Tells the server that the local database of the device numbered userNumber is up to date */
    public boolean updateDb(int userNumber) {
        SwingError error = new SwingError();
        // The device number travels as its decimal text.
        return succeeded(textOf(proxy().updateDb(sessionId, SwingConvert.integerToString(userNumber), error), error));
    }
}
