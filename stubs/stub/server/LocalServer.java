/*
 * Stand-in for the app's own servers (accounts, feedback, settings, pay, updates ...): one small HTTP
 * server on 127.0.0.1 that the host class and the tests start. CommonData points the app's base URLs
 * at it. Each part adds the endpoints that its jobs call in its own Endpoints class, listed in
 * register() below; a handler reads the request's parameters and answers with a JSON text (or an
 * HTML page, which starts with "<").
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalServer {

    /** The port, unless the system property dualaid.server.port names another. */
    public static final int DEFAULT_PORT = 18080;

    /** Answers one request; params holds the query and form (or JSON body under "body") values. */
    public interface Handler {
        String handle(String path, Map<String, String> params) throws IOException;
    }

    private static final String STOP = "__stop";
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    private LocalServer() {
    }

    public static int port() {
        return Integer.getInteger("dualaid.server.port", DEFAULT_PORT);
    }

    /** The base URL that the app's settings point at. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Adds an endpoint; a path that ends with "*" matches every path that starts with the rest. */
    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        register();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        } catch (BindException e) {
            // A copy of this class from another class loader (another test sandbox) still serves:
            // ask it to stop, then take the port.
            try {
                new URL(baseUrl() + STOP).openStream().close();
            } catch (IOException ignored) {
                // it closed while answering
            }
            for (int tries = 0; server == null; tries++) {
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
                } catch (BindException busy) {
                    if (tries == 40) {
                        throw busy;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException interrupted) {
                        throw busy;
                    }
                }
            }
        }
        server.createContext("/", LocalServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Each part's endpoints. */
    private static void register() {
        AppmodsEndpoints.register();
        CoreEndpoints.register();
        MiscEndpoints.register();
        ShortcutEndpoints.register();
        AccountEndpoints.register();
        KxqpEndpoints.register();
        AdsdkEndpoints.register();
        NetEndpoints.register();
        EntryEndpoints.register();
        CloudEndpoints.register();
        MessageEndpoints.register();
        AloneEndpoints.register();
        WebEndpoints.register();
        ApplistEndpoints.register();
        PayEndpoints.register();
        ProcessEndpoints.register();
        AduiEndpoints.register();
        IflyEndpoints.register();
    }

    static Handler find(String path) {
        Handler handler = ROUTES.get(path);
        if (handler != null) {
            return handler;
        }
        for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
                return e.getValue();
            }
        }
        return null;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/" + STOP)) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            new Thread(LocalServer::stop).start();
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        if (type != null && type.contains("application/x-www-form-urlencoded")) {
            parse(text, params);
        } else if (!text.isEmpty()) {
            params.put("body", text);
        }
        Handler handler = find(path);
        int status = 200;
        String answer;
        if (handler == null) {
            status = 404;
            answer = "{\"code\":404,\"msg\":\"no such endpoint\"}";
        } else {
            try {
                answer = handler.handle(path, params);
            } catch (RuntimeException e) {
                status = 500;
                answer = "{\"code\":500,\"msg\":\"" + e + "\"}";
            }
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (answer.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
