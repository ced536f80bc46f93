/*
 * Builds two sample process records from pipe-delimited text and turns them into event payload
 * batches through Utilities.createProcsEventPayload. It then prints every JSON node of every
 * batch, joined with no separator.
 */
package com.appdynamics.monitors.siebel.utilities;

import com.appdynamics.monitors.siebel.components.SiebelProcess;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;

public class Main {

	public static void main(String[] args) {
		try {
			// Example SiebelProcess objects
			ArrayList<SiebelProcess> eventList = new ArrayList<>();
			String line1 = "SV1|CC1|1|2|3|100.0|200.0|300.0|true|RUNNING|4";
			String line2 = "SV2|CC2|4|5|6|150.0|250.0|350.0|false|STOPPED|5";
			SiebelProcess process1 = new SiebelProcess(line1);
			SiebelProcess process2 = new SiebelProcess(line2);
			eventList.add(process1);
			eventList.add(process2);

			// Filter parameters
			String filter = ".*";
			String host = "exampleHost";
			String source = "exampleSource";
			// Dividing epoch milliseconds by 1000 truncates to whole seconds, so 1700000000123 ms
			// becomes 1700000000.
			long timestamp = System.currentTimeMillis() / 1000L;

			// Create the payload
			ArrayList<ArrayNode> nodesList = Utilities.createProcsEventPayload(eventList, filter, host, source,
					timestamp, "main");

			// Print the payload
			StringBuilder resultBuilder = new StringBuilder();
			// The nested loop flattens the list of arrays, so batch boundaries do not show in the
			// printed output.
			for (ArrayNode arrayNode : nodesList) {
				for (JsonNode node : arrayNode) {
					resultBuilder.append(node.toString());
				}
			}
			System.out.println(resultBuilder.toString());

		} catch (IOException e) {
			// Only IOException is caught here; other exceptions propagate out of main.
			e.printStackTrace();
		}
	}

}
