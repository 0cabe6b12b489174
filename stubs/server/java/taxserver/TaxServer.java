// A small working replacement of the tax administration's server for this app's tests: SOAP 1.1
// over HTTPS on 127.0.0.1:443, path /Android.asmx, answers computed by Answers from
// stubs/server/store.json. Tests call TaxServer.start(); standalone, from the project root:
// java -cp target/test-classes:<android-all jar> taxserver.TaxServer
package taxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class TaxServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String KEYSTORE = "target/server.jks", PASSWORD = "taxserver";
    // What tests read or change lives in system properties under this prefix, not in static
    // fields: each Robolectric sandbox has its own copy of this class, and only one runs the server.
    static final String P = "taxserver.";

    private static HttpsServer server;

    /**
     * Starts the server once per JVM. When the port is already bound (by the copy of this class
     * in another sandbox, or a standalone run) the server is taken as running.
     */
    public static synchronized void start() {
        if (server != null)
            return;
        try {
            Answers.load();
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(KEYSTORE)) {
                ks.load(in, PASSWORD.toCharArray());
            }
            // SunJSSE by name: a sandbox may have put another provider first.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/Android.asmx", TaxServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "taxserver");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            log("listening on https://127.0.0.1:443/Android.asmx");
        } catch (BindException e) {
            log("port 443 already bound: taken as running");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    public static void main(String[] args) {
        start();
    }

    static void handle(HttpExchange exchange) {
        String reply;
        int code = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element op = child(doc.getElementsByTagNameNS(ENV, "Body").item(0), null);
            String name = op.getLocalName();
            String cmd = Answers.digits(child(op, "CMD").getTextContent());
            String param = Answers.digits(child(op, "Param").getTextContent());
            String result = Answers.answer(name, cmd, param);
            String delay = noted("delay");
            if (delay != null)
                Thread.sleep(Long.parseLong(delay));
            log(name + " " + cmd + " -> " + result);
            reply = "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + escape(result)
                    + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            log("fault: " + e);
            code = 500;
            reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length);
            out.write(body);
        } catch (Exception e) {
            log("send: " + e);
        }
    }

    /**
     * The first element child of parent (any, when localName is null) with that local name.
     */
    static Element child(Node parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        throw new IllegalArgumentException("no element " + localName);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void log(String s) {
        System.out.println("[taxserver] " + s);
    }

    static void note(String key, String value) {
        if (value == null)
            System.clearProperty(P + key);
        else
            System.setProperty(P + key, value);
    }

    static String noted(String key) {
        return System.getProperty(P + key);
    }

    // ---- test hooks ----

    /** The activation code last "sent" by SMS to this user (RegStep1), or null once used. */
    public static String lastCode(String user) {
        return noted("code." + user);
    }

    /** Makes the session expired: its next command fails with PayloadClass "Date Expiration". */
    public static void expire(String sessionId) {
        note("expired." + sessionId, "true");
    }

    /** "open" (RegStep2), "active" (RegStep3), "ended" (Deactivate), or null when unknown. */
    public static String sessionState(String sessionId) {
        return noted("session." + sessionId);
    }

    /** Whether NotifyDelivered confirmed this message index for this session. */
    public static boolean delivered(String sessionId, String index) {
        return noted("delivered." + sessionId + "." + index) != null;
    }

    /** The seen / delete date NotifyReport recorded for a message index, or null. */
    public static String seen(String index) {
        return noted("seen." + index);
    }

    public static String deleted(String index) {
        return noted("deleted." + index);
    }

    /** Holds each reply back this many milliseconds, 0 for none. */
    public static void delay(long ms) {
        note("delay", ms == 0 ? null : String.valueOf(ms));
    }

    /** The AppException reports received so far, oldest first. */
    public static List<String> exceptions() {
        String all = noted("exceptions");
        return all == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(all.split("\n")));
    }
}
