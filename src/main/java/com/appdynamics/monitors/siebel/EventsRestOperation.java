/*
 * Posts one ready-made body of events to a collector URL over a single HttpURLConnection, either
 * directly or through an HTTP proxy, with the token sent in a Splunk Authorization header. After
 * the body is written, any answer the server sends is read and logged, whether it is a success or
 * an error. Only then is the status checked, so a refusal is logged in full and also reaches the
 * caller as an IOException.
 */
package com.appdynamics.monitors.siebel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends one batch of events to the Splunk HTTP Event Collector.
 */
public class EventsRestOperation {

    private final static Logger logger = LoggerFactory.getLogger(EventsRestOperation.class);

    /**
     * Posts the body, JSON event objects back to back, with the collector token. A batch that is
     * not answered with 2xx throws, so the caller's cycle ends before its baselines move on.
     */
    public static void analyticsdoRequest(URL url, String apiKey, String body, Boolean proxyenabled,
                                          String proxyHost, int proxyPort) throws IOException {
        HttpURLConnection connection;
        // proxyenabled is unboxed here, so it must not be null; proxyHost and proxyPort are
        // ignored when it is false.
        if (proxyenabled) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            connection = (HttpURLConnection) url.openConnection(proxy);
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Splunk " + apiKey);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);

        // Opening the output stream connects, so an unreachable port fails here with an
        // IOException before any status exists.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }

        int status = connection.getResponseCode();
        // getErrorStream may return null when an error carries no body, hence the null check; 3xx
        // codes read the normal stream but still throw below.
        InputStream answerStream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        StringBuilder answer = new StringBuilder();
        if (answerStream != null) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(answerStream, StandardCharsets.UTF_8))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    answer.append(inputLine);
                }
            }
        }
        logger.info("Splunk HEC answered " + status + ": " + answer);

        // Example: a wrong token answered with 403 is logged, then thrown with "403" and the
        // server's text in the message.
        if (status < 200 || status > 299) {
            throw new IOException("Splunk HEC refused the events with status " + status + ": " + answer);
        }
    }

}
