/*
 * Tests EventsRestOperation.analyticsdoRequest against an in-process JDK HttpServer that acts as
 * the collector on a free localhost port. startCollector creates a fresh server before each test,
 * and stopCollector shuts it down afterwards. The server records every request it handles and
 * answers 200 only for the token hec-token. The tests cover a direct post, a post that uses the
 * server as an HTTP proxy toward a closed port, and two failures: a refused token and a port with
 * nothing listening.
 */
package com.appdynamics.monitors.siebel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.monitors.siebel.components.SiebelTask;
import com.appdynamics.monitors.siebel.utilities.Utilities;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventsRestOperationTest {

    private HttpServer collector;
    /**
     * Holds one entry per handled request, in the order {request URI, Authorization, Content-Type,
     * body}; the assertions index into these positions.
     */
    private final List<String[]> received = new ArrayList<>();

    @BeforeEach
    void startCollector() throws IOException {
        // Port 0 lets the system pick a free port, read back later through getAddress(); backlog 0
        // means the system default.
        collector = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Contexts match by path prefix, so /services/collector/event lands here, whether it
        // arrives directly or as a proxied absolute URL.
        collector.createContext("/services/collector", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // The body is read to end of stream before replying, so the recorded body is the whole
            // request.
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            received.add(new String[] {exchange.getRequestURI().toString(), authorization,
                    exchange.getRequestHeaders().getFirst("Content-Type"), new String(body.toByteArray(), StandardCharsets.UTF_8)});
            // Only the exact header value "Splunk hec-token" is accepted; anything else gets 403
            // with an error text.
            boolean ok = "Splunk hec-token".equals(authorization);
            byte[] answer = (ok ? "{\"text\":\"Success\",\"code\":0}" : "{\"text\":\"Invalid token\",\"code\":4}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 403, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        collector.start();
    }

    @AfterEach
    void stopCollector() {
        collector.stop(0);
    }

    /**
     * Binds a free port and closes it at once, so a later connection to that port is expected to
     * be refused.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Builds one running task (blank end time) and one completed task, keeps all of them with
     * filter ".*", and joins the nodes of the first batch with no separator. This reproduces the
     * back-to-back JSON body format that the sender posts.
     */
    private static String tasksBatch() throws Exception {
        ArrayList<SiebelTask> tasks = new ArrayList<>();
        tasks.add(new SiebelTask("SBL01|SCCObjMgr_enu|1001|4321|Running|Interactive|2026-12-17 09:00:00||Processing|CallCenter|0|0|sadmin|Normal|5"));
        tasks.add(new SiebelTask("SBL01|WorkMon|1002|4400|Completed|Batch|2026-12-17 08:00:00|2026-12-17 08:01:30|Done|Workflow|0|0|wf|Normal|0"));
        List<ArrayNode> batches = Utilities.createTasksEventPayload(tasks, ".*", "monitor-host", "Siebel Tasks", "main");
        StringBuilder body = new StringBuilder();
        for (JsonNode node : batches.get(0)) {
            body.append(node.toString());
        }
        return body.toString();
    }

    @Test
    void batchReachesTheCollectorWithItsToken() throws Exception {
        String body = tasksBatch();
        int port = collector.getAddress().getPort();
        // Proxy is disabled, so the host and port 3128 are never used.
        EventsRestOperation.analyticsdoRequest(new URL("http://localhost:" + port + "/services/collector/event"),
                "hec-token", body, false, "localhost", 3128);

        assertEquals(1, received.size());
        assertEquals("/services/collector/event", received.get(0)[0]);
        assertEquals("Splunk hec-token", received.get(0)[1]);
        assertEquals("application/json", received.get(0)[2]);
        assertEquals(body, received.get(0)[3]);
        // The body must hold at least two objects joined directly, which shows in the "}{" seam
        // between events.
        assertTrue(body.startsWith("{\"time\":") && body.contains("}{\"time\":"), body);
    }

    @Test
    void batchGoesThroughTheProxyWhenEnabled() throws Exception {
        // The target port is closed, so the request can only succeed by going through the
        // collector used as a proxy.
        String target = "http://localhost:" + closedPort() + "/services/collector/event";
        String body = tasksBatch();
        EventsRestOperation.analyticsdoRequest(new URL(target), "hec-token", body, true, "localhost",
                collector.getAddress().getPort());

        assertEquals(1, received.size());
        // Through a proxy the request line carries the absolute URL, so the recorded URI is the
        // whole target, not just the path.
        assertEquals(target, received.get(0)[0]);
        assertEquals("Splunk hec-token", received.get(0)[1]);
        assertEquals(body, received.get(0)[3]);
    }

    @Test
    void refusedTokenAndMissingCollectorThrow() throws Exception {
        int port = collector.getAddress().getPort();
        // The token "wrong" makes the server answer 403, which must come back as an IOException
        // that names the status.
        IOException refused = assertThrows(IOException.class, () -> EventsRestOperation.analyticsdoRequest(
                new URL("http://localhost:" + port + "/services/collector/event"), "wrong", "{\"event\":{}}", false, "localhost", 3128));
        assertTrue(refused.getMessage().contains("403"), refused.getMessage());

        // Nothing listens on a closed port, so the connection itself fails with an IOException.
        assertThrows(IOException.class, () -> EventsRestOperation.analyticsdoRequest(
                new URL("http://localhost:" + closedPort() + "/services/collector/event"), "hec-token", "{\"event\":{}}", false, "localhost", 3128));
    }
}
