/*
 * Small working replacement of a Vault server's AppRole login and secret read, on the JDK alone.
 * Start: VAULT_ROLE_ID=... VAULT_SECRET_ID=... SIEBEL_USER=... SIEBEL_PASS=... java stubs/Vault.java [port]
 * (default port 8200, as in config.yml).
 * POST /v1/auth/approle/login with {"role_id":"…","secret_id":"…"} issues a random client token
 * when both match; a GET of any other /v1/ path with a valid X-Vault-Token answers the secret.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for a Vault server. An AppRole login that matches the role and secret IDs from the
 * environment adds a random token to a shared in-memory set. A GET that carries any token from
 * that set gets back one fixed secret.
 */
public class Vault {

    /**
     * Tokens here never expire and are never revoked, while Vault tokens carry a TTL.
     */
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8200;
        String roleId = required("VAULT_ROLE_ID");
        String secretId = required("VAULT_SECRET_ID");
        String secret = "{\"data\":{\"SIEBEL_USER\":\"" + escape(required("SIEBEL_USER"))
                + "\",\"SIEBEL_PASS\":\"" + escape(required("SIEBEL_PASS")) + "\"}}";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v1/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/v1/auth/approle/login")) {
                String body = readBody(exchange.getRequestBody());
                if (exchange.getRequestMethod().equals("POST") && roleId.equals(field(body, "role_id"))
                        && secretId.equals(field(body, "secret_id"))) {
                    byte[] bytes = new byte[16];
                    random.nextBytes(bytes);
                    StringBuilder token = new StringBuilder("s.");
                    for (byte b : bytes) token.append(String.format("%02x", b));
                    tokens.add(token.toString());
                    answer(exchange, 200, "{\"auth\":{\"client_token\":\"" + token + "\"}}");
                } else {
                    answer(exchange, 400, "{\"errors\":[\"invalid role or secret ID\"]}");
                }
            } else if (exchange.getRequestMethod().equals("GET")
                    && tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-Vault-Token")))) {
                // The same secret answers every path, where Vault answers per path and gives 404
                // for an unknown one.
                answer(exchange, 200, secret);
            } else {
                answer(exchange, 403, "{\"errors\":[\"permission denied\"]}");
            }
        });
        server.start();
        System.out.println("Vault stand-in listening on localhost:" + port);
    }

    private static String required(String name) {
        String value = System.getenv(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Environment variable " + name + " is not set.");
        }
        return value;
    }

    /** The string value of a field of a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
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
}
