/*
 * Tests the vault helpers in two ways. The first stores a fresh 256-bit AES key in a JCEKS
 * keystore, loads it back with getAESKeyFromKeystore, and round-trips a value through the GCM
 * encryption and decryption. It also checks that a single flipped bit is rejected. The second
 * serves an AppRole login and a secret read from a local HttpServer, and checks that the token
 * from the login unlocks the gateway credentials.
 */
package com.appdynamics.monitors.siebel.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.monitors.siebel.components.UserCredentials;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;

import javax.crypto.AEADBadTagException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

class AES256GCMTest {

    @Test
    void idsEncryptedWithTheKeystoreKeyDecryptBackAndTamperingThrows() throws Exception {
        // SIEBEL_KEYSTORE_PASS must be set; the same password protects both the store and the key
        // entry.
        char[] password = System.getenv("SIEBEL_KEYSTORE_PASS").toCharArray();
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        keyStore.load(null, password);
        // The alias siebel-vault is the name under which the key is asked for again below.
        keyStore.setEntry("siebel-vault", new KeyStore.SecretKeyEntry(generator.generateKey()), new KeyStore.PasswordProtection(password));
        Path keystore = Paths.get("vault-keys.jceks");
        try (FileOutputStream out = new FileOutputStream(keystore.toFile())) {
            keyStore.store(out, password);
        }

        SecretKey key = AES256GCMDecryption.getAESKeyFromKeystore(keystore.toString(), new String(password), "siebel-vault", "SIEBEL_KEYSTORE_PASS");
        String encrypted = AES256GCMEncryption.encrypt(key, "role-1234");
        assertEquals("role-1234", AES256GCMDecryption.decrypt(key, encrypted));

        byte[] tampered = Base64.getDecoder().decode(encrypted);
        // Flips one bit in the last byte of the decoded message, so GCM's integrity check must
        // fail with AEADBadTagException instead of returning altered text.
        tampered[tampered.length - 1] ^= 1;
        assertThrows(AEADBadTagException.class, () -> AES256GCMDecryption.decrypt(key, Base64.getEncoder().encodeToString(tampered)));
    }

    @Test
    void loginGivesATokenThatReadsTheGatewayCredentials() throws Exception {
        HttpServer vault = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        vault.createContext("/v1/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            String answer = "{\"errors\":[\"permission denied\"]}";
            // A login succeeds only with that exact JSON body. Any request that carries the issued
            // token gets the credentials, and everything else gets an errors answer.
            if (exchange.getRequestURI().getPath().equals("/v1/auth/approle/login")
                    && body.toString("UTF-8").equals("{\"role_id\":\"role-1\",\"secret_id\":\"secret-1\"}")) {
                answer = "{\"request_id\":\"r\",\"auth\":{\"client_token\":\"s.token42\",\"policies\":[\"default\"]}}";
            } else if ("s.token42".equals(exchange.getRequestHeaders().getFirst("X-Vault-Token"))) {
                answer = "{\"data\":{\"SIEBEL_USER\":\"sadmin\",\"SIEBEL_PASS\":\"gw-pass\"}}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // Any answer containing "errors" is sent with 403, all others with 200.
            exchange.sendResponseHeaders(answer.contains("errors") ? 403 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        vault.start();
        try {
            String base = "http://localhost:" + vault.getAddress().getPort() + "/v1/";
            // The token returned is the auth.client_token value from the login answer.
            String token = AES256GCMDecryption.makePostRequest("role-1", "secret-1", base + "auth/approle/login");
            assertEquals("s.token42", token);

            // The user and password come from the SIEBEL_USER and SIEBEL_PASS entries under data.
            UserCredentials credentials = AES256GCMDecryption.retrieveCredentials(token, base + "secret/data/siebel");
            assertEquals("sadmin", credentials.getUser());
            assertEquals("gw-pass", credentials.getPassword());
        } finally {
            vault.stop(0);
        }
    }
}
