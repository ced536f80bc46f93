/*
 * Stand-in for the outside library class com.appdynamics.extensions.crypto.Decryptor, which no
 * registry here serves. It holds only what the monitor calls and really decrypts: the encrypted
 * value is the Base64 of AES (ECB, PKCS5 padding) under the SHA-256 of the encryption key.
 */
package com.appdynamics.extensions.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Decryptor {

    private final SecretKeySpec key;

    public Decryptor(String encryptionKey) throws GeneralSecurityException {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
        key = new SecretKeySpec(keyBytes, "AES");
    }

    public String decrypt(String encrypted) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }
}
