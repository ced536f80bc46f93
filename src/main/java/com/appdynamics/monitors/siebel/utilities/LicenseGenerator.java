package com.appdynamics.monitors.siebel.utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LicenseGenerator {

	static final String ENCRYPTION_ALGORITHM = "AES";

	// Method to generate a license
	public String generateLicense(String account, String licenseType, int validDays, String accesskey)
			throws Exception {
		// Set the license expiration date
		LocalDate expirationDate = LocalDate.now().plusDays(validDays);
		String expirationStr = expirationDate.toString();

		// Create the license data string
		String licenseData = String.format("%s|%s|%s", account, licenseType, expirationStr);

		// Hash the license data for integrity check
		String signature = hashLicenseData(licenseData);
		licenseData += "|" + signature; // Append the hash to the license data

		// Encrypt the license data
		SecretKeySpec secretKey = generateSecretKey(accesskey); // Generate your secret key
		return encrypt(licenseData, secretKey); // Return the encrypted license
	}

	// Generate a secret key from the provided access key
	SecretKeySpec generateSecretKey(String input) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] keyBytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(keyBytes, ENCRYPTION_ALGORITHM); // Create your secret key
	}

	// Method to generate a user-friendly license key
	public String generateFormattedKey(String input) throws Exception {
		// Hash the input using SHA-256
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] keyBytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));

		// Convert the byte array to a hexadecimal string
		StringBuilder hexString = new StringBuilder();
		for (byte b : keyBytes) {
			hexString.append(String.format("%02x", b));
		}

		// Get a portion of the hash for the formatted key
		String alphanumericKey = hexString.toString().substring(0, 32).toUpperCase();

		// Format the alphanumeric key into eight dash-separated groups of four
		// characters (XXXX-XXXX-...-XXXX)
		String formattedKey = String.join("-", alphanumericKey.substring(0, 4), alphanumericKey.substring(4, 8),
				alphanumericKey.substring(8, 12), alphanumericKey.substring(12, 16), alphanumericKey.substring(16, 20),
				alphanumericKey.substring(20, 24), alphanumericKey.substring(24, 28), alphanumericKey.substring(28, 32));

		// Encode the input to Base64
		String encodedInput = Base64.getEncoder().encodeToString(input.getBytes(StandardCharsets.UTF_8));

		// Append the original input to the formatted key
		return formattedKey + ":" + encodedInput; // Concatenate formatted key with input
	}

	public String getInputFromFormattedKey(String formattedKey) {
		// Split the formatted key at the colon (":")
		String[] parts = formattedKey.split(":");

		// Check if there is an encoded input present
		if (parts.length > 1) {
			// Decode the Base64 encoded string back to the original input
			return new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8);
		} else {
			return null; // No input was encoded
		}
	}

	// Hash the license data using SHA-256
	private String hashLicenseData(String data) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hashBytes = digest.digest(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(hashBytes); // Return Base64 encoded hash
	}

	// Encrypt the data using the specified key
	private String encrypt(String data, SecretKeySpec keySpec) throws Exception {
		Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		byte[] encryptedData = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encryptedData); // Return Base64 encoded encrypted data
	}

	// Example of how to use the license generator
	public static void main(String[] args) {
		try {
			String accesskey = "<ACCESS_KEY>"; // Your access key
			String account = "customer1";

			// Create an instance of LicenseGenerator and generate a license
			LicenseGenerator generator = new LicenseGenerator();
			String license = generator.generateLicense(account, "PAID", 36600, accesskey); // 36600 days validity
			System.out.println("Generated License Key: " + license);

			// Generate a formatted key from the produced license
			String formattedKey = generator.generateFormattedKey(license);
			System.out.println("Formatted Key: " + formattedKey);

			// Decode the formatted key to get back the original input (encoded license
			// data)
			String originalInput = generator.getInputFromFormattedKey(formattedKey);
			System.out.println("Original Input from Formatted Key: " + originalInput);

		} catch (Exception e) {
			e.printStackTrace(); // Print full stack trace
		}
	}
}
