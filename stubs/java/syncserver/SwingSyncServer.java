// Stand-in (stubs/): the sync server, with its own H2 database; see the class comment and the README.
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the sync server: the SOAP web service behind Synchro.SyncUrl, which also answers the
 * company lookup. It keeps its data in its own H2 database, created from a seed SQL file, and
 * answers each operation from that database and the request. It listens on 127.0.0.1 only.
 * Devices log in with their name and the MD5 of their password (sw_sys_device) and get a session
 * (sw_sys_session) that every other operation checks. The schema and the synchronisation parts
 * come from the tables that sw_sys_metaTable lists; a part is a SwingSynchroData: a 5-byte header
 * (table id, part number, each in 2 bytes big-endian, then the previous-part byte) and the zlib
 * text of its rows, a line each, fields separated by ';' (the last part carries number 65535).
 * A plugin runs the SQL that sw_sys_plugin keeps under its name, with the call's parameters (a ';' list) bound.
 * Run: java syncserver.SwingSyncServer [port] [seed file]
 */
public class SwingSyncServer {
    private static final AtomicInteger databases = new AtomicInteger();
    private final HttpServer server;
    private final Connection db;
    private static final int LAST_PART = 65535;
    private int partSize = 100;

    public SwingSyncServer(int port, String seedFile) throws IOException, SQLException {
        db = DriverManager.getConnection("jdbc:h2:mem:swingsync" + databases.incrementAndGet() + ";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=VALUE");
        try (PreparedStatement seed = db.prepareStatement("RUNSCRIPT FROM ?")) {
            seed.setString(1, seedFile);
            seed.execute();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL of the web service, as the company lookup gives it */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/Sync.asmx";
    }

    public Connection getDatabase() {
        return db;
    }

    /** The number of rows in a synchronisation part */
    public void setPartSize(int partSize) {
        this.partSize = partSize;
    }

    public void stop() throws SQLException {
        server.stop(0);
        try (Statement statement = db.createStatement()) {
            statement.execute("SHUTDOWN");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String operation = "";
        String result;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(in);
            Element body = (Element) request.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
            Element call = firstElement(body);
            operation = call.getLocalName();
            Map<String, String> params = new HashMap<>();
            for (Element p = firstElement(call); p != null; p = nextElement(p)) {
                params.put(p.getLocalName(), p.getTextContent());
            }
            result = "<" + operation + "Response xmlns=\"http://tempuri.org/\"><" + operation + "Result>"
                    + escape(answer(operation, params, exchange)) + "</" + operation + "Result></" + operation + "Response>";
        } catch (Exception e) {
            status = 500;
            result = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] response = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + result + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    /** The result text of an operation */
    private synchronized String answer(String operation, Map<String, String> params, HttpExchange exchange) throws SQLException {
        switch (operation) {
            case "GetServerDateTime":
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            case "GetApplicationSynchroUrl":
                return applicationSynchroUrl(params.get("companyCode"), exchange.getRequestHeaders().getFirst("Host"));
            case "LoginUserEx":
            case "LoginUserExAuto":
                return login(params);
            case "IsSessionOnline":
                return (device(params) > 0) ? "1" : "0";
            default:
                break;
        }
        int device = device(params);
        if (device < 0) {
            return "error:Session";
        }
        try {
            return sessionAnswer(operation, params, device);
        } catch (SQLException | RuntimeException e) {
            if (!db.getAutoCommit()) {
                db.rollback();
                db.setAutoCommit(true);
            }
            return "error:" + e.getMessage();
        }
    }

    /** The result text of an operation on the session of the device */
    private String sessionAnswer(String operation, Map<String, String> params, int device) throws SQLException {
        switch (operation) {
            case "LogoutUser":
                update("UPDATE sw_sys_session SET online = FALSE WHERE sessionId = ?", params.get("sessionId"));
                return "OK";
            case "GetDatabaseSchema":
                return databaseSchema();
            case "GetSynchroPart":
                return synchroPart(params.get("request"), device);
            case "GetDeviceTasks":
                String tasks = csv(query("SELECT task FROM sw_sys_deviceTask WHERE device_ID = ?", false, device), false);
                update("DELETE FROM sw_sys_deviceTask WHERE device_ID = ?", device);
                return tasks;
            case "SaveUserInfo":
                String[] names = params.get("infoNames").split(";", -1);
                String[] values = params.get("infoValues").split(";", -1);
                for (int i = 0; i < names.length; i++) {
                    update("INSERT INTO sw_sys_deviceInfo (device_ID, infoName, infoValue) VALUES (?, ?, ?)", device, unclean(names[i]), (i < values.length) ? unclean(values[i]) : null);
                }
                return "OK";
            case "ExecuteQuery":
                return csv(query(params.get("query"), false), true);
            case "RemoteSql":
                return remoteSql(params.get("sql"), params.get("params"), "3".equals(params.get("version")));
            case "ProcessGenericRows":
                return processGenericRows(params.get("requests"), "1".equals(params.get("isHtmlCsv")));
            case "UpdateRows":
                return updateRows(params.get("query"), params.get("rows"), "1".equals(params.get("isHtmlCsv")));
            case "AddGPSPosition":
                int positions = 0;
                for (String line : params.get("requests").split("\n")) {
                    String[] f = line.split(";", -1);
                    if (f.length >= 3) {
                        positions += update("INSERT INTO sw_sys_gpsPosition (device_ID, latitude, longitude, positionDate) VALUES (?, ?, ?, ?)",
                                device, Double.parseDouble(f[0]), Double.parseDouble(f[1]), f[2]);
                    }
                }
                return String.valueOf(positions);
            case "SendEvent":
                try (PreparedStatement insert = db.prepareStatement("INSERT INTO sw_sys_event (device_ID, eventName, eventValues, prmString, eventImageType, eventImageData, eventAuthor, eventQuestion, eventAnswer) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
                    insert.setInt(1, device);
                    String[] fields = { "eventName", "eventValues", "prmString", "eventImageType", "eventImageData", "eventAuthor", "eventQuestion", "eventAnswer" };
                    for (int i = 0; i < fields.length; i++) {
                        insert.setString(i + 2, params.get(fields[i]));
                    }
                    insert.executeUpdate();
                    try (ResultSet keys = insert.getGeneratedKeys()) {
                        keys.next();
                        return keys.getString(1);
                    }
                }
            case "ExecutePlugin":
                List<?> plugin = (List<?>) query("SELECT sqlPlugin FROM sw_sys_plugin WHERE pluginName = ?", false, params.get("pluginName"))[1];
                if (plugin.isEmpty()) {
                    return "error:Plugin " + params.get("pluginName") + " is not installed on this server";
                }
                return remoteSql(unclean((String) ((Object[]) plugin.get(0))[0]), params.get("pluginParams"), false);
            case "WebserviceDiva":
                return httpCall("http://" + params.get("host") + ":" + params.get("port") + "/" + params.get("actionName"), "ApiKey: " + params.get("apiKey"), "POST", params.get("paramsCSV"), "");
            case "ExternalHttpCall":
                return httpCall(params.get("url"), params.get("headers"), params.get("method"), params.get("body"), params.get("proxies"));
            case "UpdateDb":
                return (update("UPDATE sw_sys_session SET lastUpdateDb = CURRENT_TIMESTAMP WHERE sessionId = ? AND device_ID = ?", params.get("sessionId"), Integer.parseInt(params.get("userNumber"))) == 1)
                        ? "OK" : "error:UserNumber";
            default:
                throw new IllegalArgumentException("Unknown operation " + operation);
        }
    }

    /** A new session for the device of the company with that name and password (or, automatically, connection id), else error:Auth */
    private String login(Map<String, String> params) throws SQLException {
        boolean auto = !params.containsKey("password");
        String sql = "SELECT d.device_ID FROM sw_sys_device AS d INNER JOIN sw_sys_company AS c ON c.company_ID = d.company_ID WHERE d.name = ? AND UPPER(c.companyCode) = UPPER(?) AND "
                + (auto ? "EXISTS (SELECT 1 FROM sw_sys_session AS s WHERE s.device_ID = d.device_ID AND s.connectionUUID = ?)" : "d.password = ?");
        List<?> rows = (List<?>) query(sql, false, params.get("userName"), params.get("companyCode"), auto ? params.get("connectionUUID") : params.get("password"))[1];
        if (rows.isEmpty()) {
            return "error:Auth";
        }
        String sessionId = UUID.randomUUID().toString();
        update("INSERT INTO sw_sys_session (sessionId, device_ID, connectionUUID, online) VALUES (?, ?, ?, TRUE)", sessionId, ((Object[]) rows.get(0))[0], params.get("connectionUUID"));
        return sessionId;
    }

    /** The device of an open session, -1 when there is none */
    private int device(Map<String, String> params) throws SQLException {
        try (PreparedStatement query = db.prepareStatement("SELECT device_ID FROM sw_sys_session WHERE sessionId = ? AND online")) {
            query.setString(1, params.get("sessionId"));
            try (ResultSet rs = query.executeQuery()) {
                return rs.next() ? rs.getInt(1) : -1;
            }
        }
    }

    /** The tables of sw_sys_metaTable, a line each: "metaTable_ID;schemaTable;column TYPE,column TYPE..." */
    private String databaseSchema() throws SQLException {
        StringBuilder schema = new StringBuilder();
        try (Statement statement = db.createStatement(); ResultSet tables = statement.executeQuery("SELECT metaTable_ID, schemaTable FROM sw_sys_metaTable ORDER BY metaTable_ID")) {
            while (tables.next()) {
                schema.append(tables.getInt(1)).append(';').append(tables.getString(2)).append(';');
                try (PreparedStatement columns = db.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE LOWER(TABLE_NAME) = LOWER(?) "
                        + "AND TABLE_SCHEMA <> 'INFORMATION_SCHEMA' ORDER BY ORDINAL_POSITION")) {
                    columns.setString(1, tables.getString(2));
                    try (ResultSet rs = columns.executeQuery()) {
                        for (boolean first = true; rs.next(); first = false) {
                            schema.append(first ? "" : ",").append(rs.getString(1)).append(' ').append(sqliteType(rs.getString(2)));
                        }
                    }
                }
                schema.append('\n');
            }
        }
        return schema.toString();
    }

    private static String sqliteType(String type) {
        type = type.toUpperCase(Locale.US);
        if (type.contains("INT") || type.equals("BOOLEAN")) {
            return "INTEGER";
        }
        if (type.contains("DOUBLE") || type.contains("REAL") || type.contains("NUMERIC") || type.contains("DECIMAL") || type.contains("FLOAT")) {
            return "REAL";
        }
        return (type.contains("BINARY") || type.contains("BLOB")) ? "BLOB" : "TEXT";
    }

    /** The part of the table that the request asks for, the device's own rows of a filtered table */
    private String synchroPart(String request, int device) throws SQLException {
        byte[] header = Base64.getDecoder().decode(request);
        int metaTable = ((header[0] & 0xFF) << 8) + (header[1] & 0xFF);
        int part = ((header[2] & 0xFF) << 8) + (header[3] & 0xFF);
        String table = null;
        String filter = null;
        try (PreparedStatement meta = db.prepareStatement("SELECT schemaTable, deviceFilter FROM sw_sys_metaTable WHERE metaTable_ID = ?")) {
            meta.setInt(1, metaTable);
            try (ResultSet rs = meta.executeQuery()) {
                if (rs.next()) {
                    table = rs.getString(1);
                    filter = rs.getString(2);
                }
            }
        }
        if (table == null || part < 1) {
            return "error:Unknown part " + metaTable + "/" + part;
        }
        String sql = "SELECT * FROM " + quote(table) + ((filter != null) ? " WHERE " + quote(filter) + " = ?" : "") + " ORDER BY 1 LIMIT ? OFFSET ?";
        Object[] rows = (filter != null) ? query(sql, false, device, partSize + 1, (part - 1) * partSize) : query(sql, false, partSize + 1, (part - 1) * partSize);
        List<?> list = (List<?>) rows[1];
        boolean last = list.size() <= partSize;
        if (!last) {
            list.remove(partSize);
        }
        String text = csv(rows, false);
        byte[] data = text.isEmpty() ? new byte[]{ 0 } : deflate(text);
        byte[] blob = new byte[data.length + 5];
        int number = last ? LAST_PART : part;
        blob[0] = (byte) (metaTable >> 8);
        blob[1] = (byte) metaTable;
        blob[2] = (byte) (number >> 8);
        blob[3] = (byte) number;
        blob[4] = header[4];
        System.arraycopy(data, 0, blob, 5, data.length);
        return Base64.getEncoder().encodeToString(blob);
    }

    private static byte[] deflate(String text) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** Runs SQL with its parameters (a ';' list): its rows in CSV with a header, or the count of rows changed */
    private String remoteSql(String sql, String params, boolean hexBlobs) throws SQLException {
        Object[] values = (params == null || params.isEmpty()) ? new Object[0] : params.split(";", -1);
        for (int i = 0; i < values.length; i++) {
            values[i] = unclean((String) values[i]);
        }
        try (PreparedStatement statement = prepare(sql, values)) {
            if (statement.execute()) {
                try (ResultSet rs = statement.getResultSet()) {
                    return csv(read(rs, hexBlobs), true);
                }
            }
            return String.valueOf(statement.getUpdateCount());
        }
    }

    /** Inserts each line's row, "table;column=value;...", into the synchronised tables, all or none */
    private String processGenericRows(String requests, boolean isHtmlCsv) throws SQLException {
        int count = 0;
        db.setAutoCommit(false);
        for (String line : requests.split("\n")) {
            String[] fields = line.split(";", -1);
            if (line.isEmpty()) {
                continue;
            }
            if (((List<?>) query("SELECT 1 FROM sw_sys_metaTable WHERE LOWER(schemaTable) = LOWER(?)", false, fields[0])[1]).isEmpty()) {
                throw new IllegalArgumentException("Unknown table " + fields[0]);
            }
            StringBuilder columns = new StringBuilder();
            Object[] values = new Object[fields.length - 1];
            for (int i = 1; i < fields.length; i++) {
                String[] pair = fields[i].split("=", 2);
                columns.append((i > 1) ? ", " : "").append(quote(pair[0]));
                values[i - 1] = (pair.length < 2 || pair[1].isEmpty()) ? null : isHtmlCsv ? unclean(pair[1]) : pair[1];
            }
            count += update("INSERT INTO " + quote(fields[0]) + " (" + columns + ") VALUES (" + "?, ".repeat(values.length - 1) + "?)", values);
        }
        db.commit();
        db.setAutoCommit(true);
        return String.valueOf(count);
    }

    /** Runs the query for each line of values, bound in order, all or none */
    private String updateRows(String sql, String rows, boolean isHtmlCsv) throws SQLException {
        int count = 0;
        db.setAutoCommit(false);
        for (String line : rows.split("\n")) {
            if (!line.isEmpty()) {
                Object[] values = line.split(";", -1);
                for (int i = 0; i < values.length; i++) {
                    values[i] = ((String) values[i]).isEmpty() ? null : isHtmlCsv ? unclean((String) values[i]) : values[i];
                }
                count += update(sql, values);
            }
        }
        db.commit();
        db.setAutoCommit(true);
        return String.valueOf(count);
    }

    /** The server's own HTTP call: the body of the answer, or error: and the reason */
    private static String httpCall(String url, String headers, String method, String body, String proxies) {
        try {
            Proxy proxy = Proxy.NO_PROXY;
            if (proxies != null && proxies.contains(":")) {
                String[] hostPort = proxies.trim().split(":");
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod((method == null || method.isEmpty()) ? "GET" : method.toUpperCase(Locale.US));
            for (String header : (headers == null) ? new String[0] : headers.split("\n")) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    connection.setRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                }
            }
            if (body != null && !body.isEmpty()) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = (status < 400) ? connection.getInputStream() : connection.getErrorStream();
            String text = (in == null) ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return (status < 400) ? text : "error:HTTP " + status + " " + text;
        } catch (IOException | RuntimeException e) {
            return "error:" + e;
        }
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    private int update(String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(sql, values)) {
            return statement.executeUpdate();
        }
    }

    /** { column names, rows (an Object[] each, blobs as Base64 or hexadecimal text) } */
    private Object[] query(String sql, boolean hexBlobs, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(sql, values); ResultSet rs = statement.executeQuery()) {
            return read(rs, hexBlobs);
        }
    }

    private static Object[] read(ResultSet rs, boolean hexBlobs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        String[] names = new String[meta.getColumnCount()];
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            names[i] = meta.getColumnLabel(i + 1);
        }
        while (rs.next()) {
            Object[] row = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                String type = sqliteType(meta.getColumnTypeName(i + 1));
                Object value = type.equals("BLOB") ? rs.getBytes(i + 1) : type.equals("TEXT") ? rs.getString(i + 1) : rs.getObject(i + 1);
                if (value instanceof byte[]) {
                    value = hexBlobs ? String.format("%0" + (2 * ((byte[]) value).length) + "X", new BigInteger(1, (byte[]) value)) : Base64.getEncoder().encodeToString((byte[]) value);
                } else if (value instanceof Boolean) {
                    value = ((Boolean) value) ? 1 : 0;
                } else if (value instanceof String) {
                    value = clean((String) value);
                }
                row[i] = value;
            }
            rows.add(row);
        }
        return new Object[]{ names, rows };
    }

    /** Rows in CSV: a line each, fields separated by ';', NULL empty; with the column names first */
    private static String csv(Object[] result, boolean header) {
        StringBuilder text = new StringBuilder();
        if (header) {
            text.append(String.join(";", (String[]) result[0])).append('\n');
        }
        for (Object row : (List<?>) result[1]) {
            Object[] fields = (Object[]) row;
            for (int i = 0; i < fields.length; i++) {
                text.append((i > 0) ? ";" : "").append((fields[i] == null) ? "" : fields[i].toString());
            }
            text.append('\n');
        }
        return text.toString();
    }

    /** As the application's SwingConvert.cleanCSV: no ';' and no line break left in a field */
    private static String clean(String value) {
        return value.replace("\\", "\\\\").replace(";", "\\p").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unclean(String value) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                c = (c == 'n') ? '\n' : (c == 'r') ? '\r' : (c == 'p') ? ';' : c;
            }
            text.append(c);
        }
        return text.toString();
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** "status\ncompany name\nsync URL" for a known company, else an error: answer */
    private String applicationSynchroUrl(String companyCode, String host) throws SQLException {
        try (PreparedStatement query = db.prepareStatement("SELECT name, syncUrl FROM sw_sys_company WHERE UPPER(companyCode) = UPPER(?)")) {
            query.setString(1, companyCode);
            try (ResultSet rs = query.executeQuery()) {
                if (!rs.next()) {
                    return "error:Unknown company code " + companyCode;
                }
                // A sync URL that is a path lies on this server
                String url = rs.getString(2);
                return "OK\n" + rs.getString(1) + "\n" + (url.startsWith("/") ? "http://" + host + url : url);
            }
        }
    }

    private static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element nextElement(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        SwingSyncServer server = new SwingSyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8642,
                args.length > 1 ? args[1] : "stubs/sync-server-seed.sql");
        System.out.println("Sync server stand-in at " + server.getUrl());
    }
}
