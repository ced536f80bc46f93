package com.appdynamics.monitors.siebel.utilities;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;

public class LicenseValidator {
	private LicenseGenerator licenseGenerator;

	public LicenseValidator() {
		this.licenseGenerator = new LicenseGenerator();
	}

	// Method to validate the license key
	public boolean validateLicense(String licenseKey, String accessKey, String account) {
		try {
			// Decrypt the license with the key derived from the access key
			String decryptedLicense = decryptLicense(licenseKey, accessKey);

			// Split the decrypted license data to extract components
			String[] licenseParts = decryptedLicense.split("\\|");
			if (licenseParts.length < 4) {
				return false; // Invalid license format
			}

			// Extract components from the decrypted license
			String licenseType = licenseParts[1];
			String expirationDateStr = licenseParts[2];

			// Validate the expiration date
			LocalDate expirationDate = LocalDate.parse(expirationDateStr);

			// Output the extracted information
			System.out.println("License Type: " + licenseType);
			System.out.println("Expiration Date: " + expirationDate.format(DateTimeFormatter.ISO_LOCAL_DATE));

			// Check if the license is within the valid date range
			boolean isValid = !LocalDate.now().isAfter(expirationDate);

			return isValid;

		} catch (Exception e) {
			e.printStackTrace(); // Print full stack trace for debugging
			return false; // Return false if any error occurs during validation
		}
	}

	public boolean validateLicense(String licenseKey, String accessKey, String account, Logger logger) {
		try {
			// Decrypt the license with the key derived from the access key
			String decryptedLicense = decryptLicense(licenseKey, accessKey);

			// Split the decrypted license data to extract components
			String[] licenseParts = decryptedLicense.split("\\|");
			if (licenseParts.length < 4) {
				return false; // Invalid license format
			}

			// Extract components from the decrypted license
			String licenseType = licenseParts[1];
			String expirationDateStr = licenseParts[2];

			// Validate the expiration date
			LocalDate expirationDate = LocalDate.parse(expirationDateStr);

			// Output the extracted information
			logger.info("License Type: " + licenseType);
			logger.info("Expiration Date: " + expirationDate.format(DateTimeFormatter.ISO_LOCAL_DATE));

			// Check if the license is within the valid date range
			boolean isValid = !LocalDate.now().isAfter(expirationDate);

			return isValid;

		} catch (Exception e) {
			e.printStackTrace(); // Print full stack trace for debugging
			return false; // Return false if any error occurs during validation
		}
	}

	// Method to decrypt the license
	private String decryptLicense(String license, String accessKey) throws Exception {
		SecretKeySpec secretKey = licenseGenerator.generateSecretKey(accessKey);
		Cipher cipher = Cipher.getInstance(LicenseGenerator.ENCRYPTION_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, secretKey);

		// Decode the Base64-encoded license
		byte[] decodedData = Base64.getDecoder().decode(license);
		byte[] decryptedData = cipher.doFinal(decodedData);

		return new String(decryptedData, StandardCharsets.UTF_8); // Return the decrypted license data
	}

	// Example of how to use the license validator
	public static void main(String[] args) {
		try {
			String accessKey = "<ACCESS_KEY>"; // Your access key
			String account = "customer1"; // Your account
			LicenseGenerator generator = new LicenseGenerator();
			// Replace the below encoded license key with one produced by the license
			// generator
			String licenseKey = "<LICENSE_KEY>";
			String originalInput = generator.getInputFromFormattedKey(licenseKey);
			System.out.println("Original Input from Formatted Key: " + originalInput);
			// Validate the license
			LicenseValidator validator = new LicenseValidator();
			boolean isValid = validator.validateLicense(originalInput, accessKey, account);
			System.out.println("Is License Valid? " + isValid);

		} catch (Exception e) {
			e.printStackTrace(); // Print full stack trace
		}
	}
}
