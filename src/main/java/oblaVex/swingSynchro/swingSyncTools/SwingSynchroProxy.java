/*
 * Sends each operation as a SOAP 1.1 envelope posted to one URL, with the operation element in a
 * fixed namespace and one child element per parameter, and returns the text of the operation's
 * Result element. Every public method is a thin wrapper that passes its arguments to call as name
 * and value pairs. call never throws: an error status without a body, a SOAP fault, a missing
 * result or any exception fills the SwingError and returns null. The error text is the fault
 * string, the HTTP status or the exception's message.
 */
package oblaVex.swingSynchro.swingSyncTools;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import oblaVex.swingDataType.SwingError;

/**
 * The SOAP web service of the sync server at the sync URL: one method a operation. Each answers the
 * operation's result text, or null with the error filled in when the call failed.
 */
public class SwingSynchroProxy {
    /**
     * Used both as the operation element's xmlns and as the prefix of SOAPAction, so both must
     * agree with the service's namespace.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private final String url;

    public SwingSynchroProxy(String url, Context context) {
        this.url = url;
    }

    public StringBuilder getServerDateTime(SwingError error) {
        return call("GetServerDateTime", error);
    }

    public StringBuilder getApplicationSynchroUrl(String companyCode, SwingError error) {
        return call("GetApplicationSynchroUrl", error, "companyCode", companyCode);
    }

    /** Logs the device in: a session id, or "error:" and the reason */
    public StringBuilder loginUserEx(String companyCode, String userName, String passwordMD5, String connectionUUID, SwingError error) {
        return call("LoginUserEx", error, "companyCode", companyCode, "userName", userName, "password", passwordMD5, "connectionUUID", connectionUUID);
    }

    /** Logs the device in again on the connection id of its last login, without password */
    public StringBuilder loginUserExAuto(String companyCode, String userName, String connectionUUID, SwingError error) {
        return call("LoginUserExAuto", error, "companyCode", companyCode, "userName", userName, "connectionUUID", connectionUUID);
    }

    public StringBuilder logoutUser(String sessionId, SwingError error) {
        return call("LogoutUser", error, "sessionId", sessionId);
    }

    /** "1" while the session is open, "0" otherwise */
    public StringBuilder isSessionOnline(String sessionId, SwingError error) {
        return call("IsSessionOnline", error, "sessionId", sessionId);
    }

    public StringBuilder saveUserInfo(String sessionId, String infoNames, String infoValues, SwingError error) {
        return call("SaveUserInfo", error, "sessionId", sessionId, "infoNames", infoNames, "infoValues", infoValues);
    }

    /** The rows of the query on the server's database, in CSV: the column names, then a row a line */
    public StringBuilder executeQuery(String sessionId, String query, SwingError error) {
        return call("ExecuteQuery", error, "sessionId", sessionId, "query", query);
    }

    /** Runs the SQL with its parameters (CSV) on the server's database; version 3 or 4 of the answer's form */
    public StringBuilder remoteSql(String sessionId, String sql, String params, String version, SwingError error) {
        return call("RemoteSql", error, "sessionId", sessionId, "sql", sql, "params", params, "version", version);
    }

    public StringBuilder processGenericRows(String sessionId, String requests, String isHtmlCsv, SwingError error) {
        return call("ProcessGenericRows", error, "sessionId", sessionId, "requests", requests, "isHtmlCsv", isHtmlCsv);
    }

    public StringBuilder updateRows(String sessionId, String query, String cols, String rows, String isHtmlCsv, SwingError error) {
        return call("UpdateRows", error, "sessionId", sessionId, "query", query, "cols", cols, "rows", rows, "isHtmlCsv", isHtmlCsv);
    }

    public StringBuilder addGPSPosition(String sessionId, String requests, SwingError error) {
        return call("AddGPSPosition", error, "sessionId", sessionId, "requests", requests);
    }

    public StringBuilder sendEvent(String sessionId, String eventName, String eventValues, String prmString, String eventImageType, String eventImageData, String eventAuthor, String eventQuestion, String eventAnswer, SwingError error) {
        return call("SendEvent", error, "sessionId", sessionId, "eventName", eventName, "eventValues", eventValues, "prmString", prmString, "eventImageType", eventImageType,
                "eventImageData", eventImageData, "eventAuthor", eventAuthor, "eventQuestion", eventQuestion, "eventAnswer", eventAnswer);
    }

    public StringBuilder executePlugin(String sessionId, String pluginName, String pluginParams, String prmString, SwingError error) {
        return call("ExecutePlugin", error, "sessionId", sessionId, "pluginName", pluginName, "pluginParams", pluginParams, "prmString", prmString);
    }

    public StringBuilder webserviceDiva(String sessionId, String host, String port, String apiKey, String actionName, String paramsCSV, SwingError error) {
        return call("WebserviceDiva", error, "sessionId", sessionId, "host", host, "port", port, "apiKey", apiKey, "actionName", actionName, "paramsCSV", paramsCSV);
    }

    /** The server's own HTTP call to the URL: the answer's body */
    public StringBuilder externalHttpCall(String sessionId, String url, String headers, String method, String body, String proxies, SwingError error) {
        return call("ExternalHttpCall", error, "sessionId", sessionId, "url", url, "headers", headers, "method", method, "body", body, "proxies", proxies);
    }

    public StringBuilder updateDb(String sessionId, String userNumber, SwingError error) {
        return call("UpdateDb", error, "sessionId", sessionId, "userNumber", userNumber);
    }

    /** The tasks that the server keeps for the device, a line each */
    public StringBuilder getDeviceTasks(String sessionId, SwingError error) {
        return call("GetDeviceTasks", error, "sessionId", sessionId);
    }

    /** The tables of the database, a line each: "metaTable_ID;schemaTable;column TYPE,column TYPE..." */
    public StringBuilder getDatabaseSchema(String sessionId, SwingError error) {
        return call("GetDatabaseSchema", error, "sessionId", sessionId);
    }

    /** The part of a table that the request (a SwingSynchroData) asks for, as a SwingSynchroData */
    public StringBuilder getSynchroPart(String sessionId, String request, SwingError error) {
        return call("GetSynchroPart", error, "sessionId", sessionId, "request", request);
    }

    /**
     * Posts the operation with its parameters, given as name and value pairs, and reads the text of
     * its result element.
     */
    private StringBuilder call(String operation, SwingError error, String... params) {
        // The envelope is built as text, and the order of the name and value pairs is the order of
        // the child elements.
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + operation + " xmlns=\"" + NAMESPACE + "\">");
        // Parameters come in name and value pairs, and the i + 1 bound drops a trailing name that
        // has no value. A null value is sent as an empty element.
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append('<').append(params[i]).append('>').append(escape(params[i + 1])).append("</").append(params[i]).append('>');
        }
        body.append("</").append(operation).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 15 seconds to connect and 60 seconds for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // SOAPAction is the quoted namespace plus the operation name, as SOAP 1.1 expects.
            connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + operation + "\"");
            // The body is UTF-8, matching the charset in Content-Type. The stream is closed before
            // getResponseCode, so the whole request has been written.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // An error status reads the error stream, where a SOAP fault is expected, so its
            // faultstring can become the error text.
            InputStream in = (status < 400) ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream returns null when the server sent no body.
            if (in == null) {
                error.setError("HTTP " + status);
                return null;
            }
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(readAll(in)));
            // The result is found by tag name anywhere in the document, for example
            // LoginUserExResult for LoginUserEx, and the first match wins.
            NodeList result = document.getElementsByTagName(operation + "Result");
            if (result.getLength() == 0) {
                NodeList fault = document.getElementsByTagName("faultstring");
                // Without a result, a SOAP fault's faultstring becomes the error text. Otherwise
                // the HTTP status does.
                error.setError((fault.getLength() > 0) ? fault.item(0).getTextContent() : "HTTP " + status);
                return null;
            }
            // Only the text content is kept, so any markup inside the result is flattened to its
            // text.
            return new StringBuilder(result.item(0).getTextContent());
        } catch (Exception e) {
            Log.e("SwingMobile", "[SwingSynchroProxy]{" + operation + "} " + e);
            error.setError(e.getMessage() != null ? e.getMessage() : e.toString());
            return null;
        } finally {
            // Disconnect runs on every path, early returns included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        // The stream is closed once it has been read, whichever branch supplied it.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream. The > 0 test also stops on a read of zero
            // bytes.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String escape(String value) {
        // Escapes &, < and > so that markup characters in a value stay text inside its element. &
        // is replaced first, so the entities added afterwards are not escaped again.
        return (value == null) ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
