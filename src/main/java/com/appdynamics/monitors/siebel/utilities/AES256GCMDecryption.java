package com.appdynamics.monitors.siebel.utilities;

import com.appdynamics.monitors.siebel.components.UserCredentials;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256GCMDecryption {

    private static final int GCM_NONCE_LENGTH = 12; // 96 bits
    private static final int GCM_TAG_LENGTH = 16;   // 128 bits

    // Method to retrieve the AES key from the JCEKS keystore using an environment variable for key password
    public static SecretKey getAESKeyFromKeystore(String keystorePath, String keystorePassword, String alias, String envVarName) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        try (FileInputStream fis = new FileInputStream(keystorePath)) {
            keyStore.load(fis, keystorePassword.toCharArray());
        }

        // Retrieve the key password from the environment variable
        String keyPassword = System.getenv(envVarName);
        if (keyPassword == null || keyPassword.isEmpty()) {
            throw new IllegalArgumentException("Environment variable " + envVarName + " is not set.");
        }

        KeyStore.ProtectionParameter keyPasswordParam = new KeyStore.PasswordProtection(keyPassword.toCharArray());
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, keyPasswordParam);
        return secretKeyEntry.getSecretKey();
    }

    // Method to decrypt the input string (nonce followed by ciphertext, Base64 encoded)
    public static String decrypt(SecretKey key, String cipherText) throws Exception {
        byte[] cipherMessage = Base64.getDecoder().decode(cipherText);
        ByteBuffer byteBuffer = ByteBuffer.wrap(cipherMessage);
        byte[] nonce = new byte[GCM_NONCE_LENGTH];
        byteBuffer.get(nonce);
        byte[] cipherBytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(cipherBytes);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, nonce);
        cipher.init(Cipher.DECRYPT_MODE, key, gcmSpec);

        byte[] plainTextBytes = cipher.doFinal(cipherBytes);
        return new String(plainTextBytes);
    }
    
 // Method to make the POST request and extract the client token
    public static String makePostRequest(String roleId, String secretId,String tokenurl) throws Exception {
        // Create the JSON input string
        String jsonInputString = "{\"role_id\":\"" + roleId + "\",\"secret_id\":\"" + secretId + "\"}";

        // Create URL object
        URL url = new URL(tokenurl);
        // Create connection
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);

        // Write JSON data to output stream
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.writeBytes(jsonInputString);
        out.flush();

        // Get response from the server
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }

        // Convert response to string
        String responseStr = response.toString();

        // Extract the client token manually
        String token = null;
        int tokenKeyIndex = responseStr.indexOf("\"client_token\":\"");
        int tokenStart = tokenKeyIndex + 16;
        int tokenEnd = responseStr.indexOf("\"", tokenStart);
        if (tokenKeyIndex >= 0 && tokenEnd > tokenStart) {
            token = responseStr.substring(tokenStart, tokenEnd);
        }

        return token;
    }
    
 // Method to retrieve SIEBEL_PASS and SIEBEL_USER from the secret URL
    public static UserCredentials retrieveCredentials(String clientToken,String secretUrl) throws Exception {
        // Create URL object
        URL url = new URL(secretUrl);
        // Create connection
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("X-Vault-Token", clientToken);
        connection.setDoOutput(true);

        // Get response from the server
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }

        // Convert response to string
        String responseStr = response.toString();

        // Extract SIEBEL_PASS and SIEBEL_USER manually
        String siebelPass = null;
        String siebelUser = null;

        int passKeyIndex = responseStr.indexOf("\"SIEBEL_PASS\":\"");
        int passStart = passKeyIndex + 15;
        int passEnd = responseStr.indexOf("\"", passStart);
        if (passKeyIndex >= 0 && passEnd > passStart) {
            siebelPass = responseStr.substring(passStart, passEnd);
        }

        int userKeyIndex = responseStr.indexOf("\"SIEBEL_USER\":\"");
        int userStart = userKeyIndex + 15;
        int userEnd = responseStr.indexOf("\"", userStart);
        if (userKeyIndex >= 0 && userEnd > userStart) {
            siebelUser = responseStr.substring(userStart, userEnd);
        }

        return new UserCredentials(siebelUser, siebelPass);
    }

    public static void main(String[] args) {
        try {
            // Path to the JCEKS keystore
            String keystorePath = args[0];
            // Alias for the key in the keystore
            String alias = args[1];
            // Environment variable name for the key password
            String envVarName = args[2];

            // Retrieve the keystore password from the environment variable
            String keystorePassword = System.getenv(envVarName);
            if (keystorePassword == null || keystorePassword.isEmpty()) {
                throw new IllegalArgumentException("Environment variable " + envVarName + " is not set.");
            }
            String encryptedRoleId = args[3];
            String encryptedSecretId = args[4];

            // Retrieve the AES key from the keystore
            SecretKey keystoreKey = getAESKeyFromKeystore(keystorePath, keystorePassword, alias, envVarName);
            System.out.println("AES Key retrieved successfully.");

            byte[] keyBytes = keystoreKey.getEncoded();
            SecretKey aesKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
            String vaultapitokenurl=System.getProperty("vaultapi-tokenurl", "https://vault.example/v1/auth/approle/login");
            String vaultapisecreturl=System.getProperty("vaultapi-secreturl", "https://vault.example/v1/app/crmkafka/uat/secret");
            // Decrypt the encrypted role and secret ID
            String decryptedRoleId = decrypt(aesKey, encryptedRoleId);
            String decryptedSecretId = decrypt(aesKey, encryptedSecretId);

            // Print the decrypted role ID; the secret ID is not printed
            System.out.println("Decrypted Role ID: " + decryptedRoleId);
            System.out.println("Secret ID decrypted successfully.");

            // Make the POST request and get the client token
            String clientToken = makePostRequest(decryptedRoleId, decryptedSecretId,vaultapitokenurl);
            System.out.println("Client Token retrieved: " + (clientToken != null));
            retrieveCredentials(clientToken,vaultapisecreturl);

        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
