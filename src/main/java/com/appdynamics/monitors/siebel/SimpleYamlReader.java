/*
 * Loads a YAML file once, at construction, into a map of its top-level keys and offers typed
 * lookups that cast the stored value.
 */
package com.appdynamics.monitors.siebel;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class SimpleYamlReader {
	
	public Map<String, ?> yamlData;
	
	public SimpleYamlReader(String filePath) {
        try {
            Yaml yaml = new Yaml();
            try (InputStream inputStream = Files.newInputStream(Paths.get(filePath))) {

                if (inputStream == null) {
                    throw new RuntimeException("Configuration file not found: " + filePath);
                }

                this.yamlData = (Map<String, ?>) yaml.load(inputStream);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing file or a top-level value that is not a map,
            // reaches the caller as this RuntimeException.
            throw new RuntimeException("Error reading YAML configuration file", e);
        }
    }
	
	// Method to get a string value
    public String getString(String key) {
        return (String) yamlData.get(key);
    }
    
    public int getInt(String key) {
        // A missing key throws NullPointerException when the value is unboxed, and a value of
        // another type throws ClassCastException; getString returns null for a missing key.
        return (Integer) yamlData.get(key);
    }
    
    public boolean getBoolean(String key) {
        return (Boolean) yamlData.get(key);
    }

    // Method to get a map of nested properties
    public Map<String, Object> getMap(String key) {
        return (Map<String, Object>) yamlData.get(key);
    }
	
}
