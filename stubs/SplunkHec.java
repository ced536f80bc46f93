/*
 * Small working replacement of the Splunk HTTP Event Collector, on the JDK alone.
 * Start: java stubs/SplunkHec.java [port] [token]   (defaults match config.yml: 8088, siebel-hec-token)
 * Takes POST to /services/collector/event and /services/collector, also when the request line
 * holds the absolute URL as it does through a proxy, so it can stand as the proxy too. It checks
 * "Authorization: Splunk <token>", reads the body as back-to-back JSON objects and prints one line
 * per accepted event with its source and event.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves a minimal event collector. Each POST goes through the token check, then Objects parses
 * the body, then every object must have an event field. Only then is one line printed per object
 * and a Splunk-style JSON status sent back.
 */
public class SplunkHec {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        String token = args.length > 1 ? args[1] : "siebel-hec-token";
        // This binds localhost over plain HTTP, whereas Splunk's collector has HTTPS turned on by
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/services/collector", exchange -> handle(exchange, token));
        server.start();
        System.out.println("Splunk HEC stand-in listening on localhost:" + port);
    }

    private static void handle(HttpExchange exchange, String token) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!exchange.getRequestMethod().equals("POST")
                || !(path.equals("/services/collector") || path.equals("/services/collector/event"))) {
            answer(exchange, 404, "{\"text\":\"The requested URL was not found on this server.\",\"code\":404}");
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null) {
            answer(exchange, 401, "{\"text\":\"Token is required\",\"code\":2}");
            return;
        }
        if (!authorization.equals("Splunk " + token)) {
            answer(exchange, 403, "{\"text\":\"Invalid token\",\"code\":4}");
            return;
        }
        List<Map<String, String>> events;
        try {
            events = new Objects(readBody(exchange.getRequestBody())).all();
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, "{\"text\":\"Invalid data format\",\"code\":6}");
            return;
        }
        for (Map<String, String> event : events) {
            if (!event.containsKey("event")) {
                answer(exchange, 400, "{\"text\":\"Event field is required\",\"code\":12}");
                return;
            }
        }
        for (Map<String, String> event : events) {
            System.out.println("source=" + event.get("source") + " event=" + event.get("event"));
        }
        answer(exchange, 200, "{\"text\":\"Success\",\"code\":0}");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads JSON objects back to back; each gives its top-level fields as raw JSON text. */
    static class Objects {
        private final String text;
        private int at;

        Objects(String text) {
            this.text = text;
        }

        List<Map<String, String>> all() {
            List<Map<String, String>> objects = new ArrayList<>();
            for (space(); at < text.length(); space()) {
                objects.add(object());
            }
            // An empty or all-whitespace body ends up here and is answered with code 6 ("Invalid
            // data format"), where Splunk answers "No data" with code 5.
            if (objects.isEmpty()) throw new IllegalArgumentException("no event");
            return objects;
        }

        private Map<String, String> object() {
            Map<String, String> fields = new LinkedHashMap<>();
            expect('{');
            space();
            if (peek() == '}') { at++; return fields; }
            do {
                space();
                int keyStart = at;
                string();
                String key = text.substring(keyStart + 1, at - 1);
                space();
                expect(':');
                space();
                int valueStart = at;
                value();
                fields.put(key, text.substring(valueStart, at));
                space();
            } while (next() == ',');
            at--;
            expect('}');
            return fields;
        }

        private void value() {
            char c = peek();
            if (c == '{') {
                object();
            } else if (c == '[') {
                at++;
                space();
                if (peek() == ']') { at++; return; }
                do { space(); value(); space(); } while (next() == ',');
                at--;
                expect(']');
            } else if (c == '"') {
                string();
            } else {
                int start = at;
                while (at < text.length() && "+-.eE0123456789truefalsn".indexOf(text.charAt(at)) >= 0) at++;
                String literal = text.substring(start, at);
                if (!literal.matches("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
                    throw new IllegalArgumentException("bad value at " + start);
                }
            }
        }

        private void string() {
            expect('"');
            while (next() != '"') {
                if (text.charAt(at - 1) == '\\') at++;
            }
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }

        private char peek() {
            if (at >= text.length()) throw new IllegalArgumentException("unexpected end");
            return text.charAt(at);
        }

        private char next() {
            char c = peek();
            at++;
            return c;
        }

        private void expect(char c) {
            if (next() != c) throw new IllegalArgumentException("expected " + c + " at " + (at - 1));
        }
    }
}
