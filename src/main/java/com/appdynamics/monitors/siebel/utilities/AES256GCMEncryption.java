package com.appdynamics.monitors.siebel.utilities;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

// Encryption class
 
public class AES256GCMEncryption {

    private static final int GCM_NONCE_LENGTH = 12; // 96 bits
    private static final int GCM_TAG_LENGTH = 16;   // 128 bits

	// Method to retrieve the AES key from the JCEKS keystore using the given key password
    private static SecretKey getAESKeyFromKeystore(String keystorePath, String keystorePassword, String alias, String keyPassword) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        try (FileInputStream fis = new FileInputStream(keystorePath)) {
            keyStore.load(fis, keystorePassword.toCharArray());
        }

        KeyStore.ProtectionParameter keyPasswordParam = new KeyStore.PasswordProtection(keyPassword.toCharArray());
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, keyPasswordParam);
        return secretKeyEntry.getSecretKey();
    }
    
    
 // Method to retrieve the AES key from the JCEKS keystore using an environment variable for key password
    private static SecretKey getAESKeyFromKeystorefromEnv(String keystorePath, String keystorePassword, String alias, String envVarName) throws Exception {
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
    
 // Method to encrypt the input string (result is nonce followed by ciphertext, Base64 encoded)
    public static String encrypt(SecretKey key, String plaintext) throws Exception {
        byte[] nonce = new byte[GCM_NONCE_LENGTH];
        SecureRandom random = new SecureRandom();
        random.nextBytes(nonce);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, nonce);
        cipher.init(Cipher.ENCRYPT_MODE, key, gcmSpec);

        byte[] encryptedText = cipher.doFinal(plaintext.getBytes());
        ByteBuffer byteBuffer = ByteBuffer.allocate(nonce.length + encryptedText.length);
        byteBuffer.put(nonce);
        byteBuffer.put(encryptedText);

        byte[] cipherMessage = byteBuffer.array();
        return Base64.getEncoder().encodeToString(cipherMessage);
    }

    public static void main(String[] args) {
        try {
            // Path to the JCEKS keystore
            String keystorePath = args[0];
            // Alias for the key in the keystore
            String alias = args[1];
            // Environment variable name for the key password
            String envVarName = args[2];
            // role id
            String role=args[3];
            // secret id
            String secretid=args[4];

            // Retrieve the keystore password from the environment variable
            String keystorePassword = System.getenv(envVarName);
            if (keystorePassword == null || keystorePassword.isEmpty()) {
                throw new IllegalArgumentException("Environment variable " + envVarName + " is not set.");
            }

            // Retrieve the AES key from the keystore
            SecretKey aesKey = getAESKeyFromKeystorefromEnv(keystorePath, keystorePassword, alias, envVarName);
            System.out.println("AES Key retrieved successfully.");

            // Encrypt the role and secret id
            String encryptedRole = encrypt(aesKey, role);
            String encryptedSecretId = encrypt(aesKey, secretid);

            // Print the base64 encoded encrypted role and secret id
            System.out.println("Encrypted Role: " + encryptedRole);
            System.out.println("Encrypted Secret ID: " + encryptedSecretId);

        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
