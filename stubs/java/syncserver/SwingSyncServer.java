package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the sync server: the SOAP web service behind Synchro.SyncUrl, which also answers the
 * company lookup. It keeps its data in its own H2 database, created from a seed SQL file, and
 * answers each operation from that database and the request. It listens on 127.0.0.1 only.
 * Run: java syncserver.SwingSyncServer [port] [seed file]
 */
public class SwingSyncServer {
    private static final AtomicInteger databases = new AtomicInteger();
    private final HttpServer server;
    private final Connection db;

    public SwingSyncServer(int port, String seedFile) throws IOException, SQLException {
        db = DriverManager.getConnection("jdbc:h2:mem:swingsync" + databases.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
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
            default:
                throw new IllegalArgumentException("Unknown operation " + operation);
        }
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
