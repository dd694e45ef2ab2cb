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
    private static final String NAMESPACE = "http://tempuri.org/";
    private final String url;
    private final Context context;

    public SwingSynchroProxy(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public StringBuilder getServerDateTime(SwingError error) {
        return call("GetServerDateTime", error);
    }

    public StringBuilder getApplicationSynchroUrl(String companyCode, SwingError error) {
        return call("GetApplicationSynchroUrl", error, "companyCode", companyCode);
    }

    /**
     * Posts the operation with its parameters, given as name and value pairs, and reads the text of
     * its result element.
     */
    private StringBuilder call(String operation, SwingError error, String... params) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + operation + " xmlns=\"" + NAMESPACE + "\">");
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append('<').append(params[i]).append('>').append(escape(params[i + 1])).append("</").append(params[i]).append('>');
        }
        body.append("</").append(operation).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + operation + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = (status < 400) ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                error.setError("HTTP " + status);
                return null;
            }
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(readAll(in)));
            NodeList result = document.getElementsByTagName(operation + "Result");
            if (result.getLength() == 0) {
                NodeList fault = document.getElementsByTagName("faultstring");
                error.setError((fault.getLength() > 0) ? fault.item(0).getTextContent() : "HTTP " + status);
                return null;
            }
            return new StringBuilder(result.item(0).getTextContent());
        } catch (Exception e) {
            Log.e("SwingMobile", "[SwingSynchroProxy]{" + operation + "} " + e);
            error.setError(e.getMessage() != null ? e.getMessage() : e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String escape(String value) {
        return (value == null) ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
