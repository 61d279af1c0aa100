/*
 * Stand-in for the transport company's backend, which can't be had here: a small working server on
 * the JDK's HTTP server. It answers the app's SOAP getData calls (by cmd, see Backend), the
 * endpoint probe (GET ?echo=true), the JSON APIs other addresses of the code name (POST), and the
 * web pages under /transAppPc. State lives in memory,
 * seeded from data/seed/*.json. Run by hand: java -cp <test classpath> stubserver.StubServer [port]
 */
package stubserver;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public final class StubServer {
    /** The port BuildConfig points the app at (pom property stub.host). */
    public static final int PORT = 18765;
    public static final String SOAP_PATH = "/tms/services/TmsService";

    private final HttpServer http;
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastDone;
    /** Counts the requests being answered, for awaitQuiet. */
    private final Filter counting = new Filter() {
        @Override
        public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
            inFlight.incrementAndGet();
            try {
                chain.doFilter(exchange);
            } finally {
                lastDone = System.currentTimeMillis();
                inFlight.decrementAndGet();
            }
        }

        @Override
        public String description() {
            return "counts the requests being answered";
        }
    };
    private final Backend backend;

    public StubServer(int port, Backend backend) throws IOException {
        this.backend = backend;
        backend.host = "127.0.0.1:" + port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        HttpContext soap = http.createContext(SOAP_PATH, this::soap);
        HttpContext web = http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                String reply = backend.post(path, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                // a POST to a page or file (the training videos are fetched so) gets it as a GET would
                byte[] page = reply == null ? backend.web(path) : null;
                if (page != null) {
                    respond(exchange, 200, page, contentType(exchange));
                    return;
                }
                respond(exchange, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8),
                        "application/json;charset=utf-8");
                return;
            }
            byte[] body = backend.web(path);
            respond(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body, contentType(exchange));
        });
        soap.getFilters().add(counting);
        web.getFilters().add(counting);
    }

    public static void main(String[] args) throws IOException {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT, Backend.seeded()).start();
        System.out.println("stub server on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    public Backend backend() {
        return backend;
    }

    public void start() {
        http.start();
    }

    /** Waits (at most maxMs) until no request has been answered or pending for quietMs. */
    public void awaitQuiet(long quietMs, long maxMs) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end
                && (inFlight.get() > 0 || System.currentTimeMillis() - lastDone < quietMs)) {
            Thread.sleep(20);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private void soap(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            respond(exchange, 200, "true".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        String reply;
        int status = 200;
        try {
            Element call = firstChild(firstChild(parse(exchange.getRequestBody()).getDocumentElement(), "Body"), null);
            reply = backend.getData(text(call, "userName"), text(call, "password"), text(call, "cmd"), text(call, "reqData"));
            reply = envelope("<ns2:getDataResponse xmlns:ns2=\"http://ws.web.tms.yh.com/\"><return>"
                    + escape(reply) + "</return></ns2:getDataResponse>");
        } catch (Exception e) {
            status = 500;
            reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e)) + "</faultstring></soap:Fault>");
        }
        respond(exchange, status, reply.getBytes(StandardCharsets.UTF_8), "text/xml;charset=utf-8");
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    /** The first child element with that local name (any, for null). */
    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no " + localName + " in " + parent.getLocalName());
    }

    private static String text(Element parent, String localName) {
        return firstChild(parent, localName).getTextContent();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String contentType(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.endsWith(".json") ? "application/json;charset=utf-8"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html;charset=utf-8";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
