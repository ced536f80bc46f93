/*
 * Checks that LicenseValidator refuses both the licence shipped in config.yml and a freshly
 * generated expired licence. It also checks that LicenseGenerator's formatted key gives back its
 * original input.
 */
package com.appdynamics.monitors.siebel.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.monitors.siebel.SimpleYamlReader;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class LicenseTest {

    @Test
    void shippedPlaceholderAndExpiredLicenceAreRefused() throws Exception {
        // Reads the License section of the config.yml in basedir, with its licensekey, accesskey
        // and account entries.
        Map<String, Object> licence = new SimpleYamlReader(System.getProperty("basedir") + "/config.yml").getMap("License");
        LicenseGenerator generator = new LicenseGenerator();
        LicenseValidator validator = new LicenseValidator();
        String shipped = generator.getInputFromFormattedKey(licence.get("licensekey").toString());
        assertFalse(validator.validateLicense(shipped, licence.get("accesskey").toString(),
                licence.get("account").toString(), LoggerFactory.getLogger(LicenseTest.class)));

        String expired = generator.getInputFromFormattedKey(
                generator.generateFormattedKey(generator.generateLicense("acme", "PAID", -1, "test-access")));
        assertFalse(validator.validateLicense(expired, "test-access", "acme", LoggerFactory.getLogger(LicenseTest.class)));
    }

    @Test
    void formattedKeyCarriesItsInput() throws Exception {
        LicenseGenerator generator = new LicenseGenerator();
        String key = generator.generateFormattedKey("plain text, not a licence");

        // Eight groups of four upper-case hex digits joined by dashes, then a colon and a tail
        // fixed for this input.
        assertTrue(key.matches("([0-9A-F]{4}-){7}[0-9A-F]{4}:cGxhaW4gdGV4dCwgbm90IGEgbGljZW5jZQ=="), key);
        assertEquals("plain text, not a licence", generator.getInputFromFormattedKey(key));
    }
}
