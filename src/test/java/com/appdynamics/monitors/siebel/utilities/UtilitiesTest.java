/*
 * Tests Utilities' event payloads and the printing Main. The tests cover the component filter,
 * which must match a whole alias, splitting into batches of 500, and the choice of event time. The
 * last test checks that Main prints exactly two concatenated events.
 */
package com.appdynamics.monitors.siebel.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.monitors.siebel.components.SiebelComponent;
import com.appdynamics.monitors.siebel.components.SiebelTask;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

    /**
     * Builds a task row with the given alias and times; an empty end marks a running task.
     */
    private static SiebelTask task(String alias, String start, String end) throws Exception {
        return new SiebelTask("SBL01|" + alias + "|1001|4321|Running|Interactive|" + start + "|" + end + "|Processing|CallCenter|0|0|sadmin|Normal|5");
    }

    @Test
    void componentFilterMustMatchTheWholeAlias() throws Exception {
        ArrayList<SiebelTask> tasks = new ArrayList<>();
        tasks.add(task("SCCObjMgr_enu", "2026-12-17 09:00:00", ""));
        tasks.add(task("WorkMon", "2026-12-17 09:00:00", ""));

        // "SCC" matches only part of "SCCObjMgr_enu", so nothing passes and the result is one
        // empty batch; "SCC.*" passes exactly one task.
        assertEquals(0, Utilities.createTasksEventPayload(tasks, "SCC", "h", "Siebel Tasks", "main").get(0).size());
        ArrayNode matched = Utilities.createTasksEventPayload(tasks, "SCC.*", "h", "Siebel Tasks", "main").get(0);
        assertEquals(1, matched.size());
        assertEquals("SCCObjMgr_enu", matched.get(0).get("event").get("CC_ALIAS").asText());
    }

    @Test
    void batchesSplitAt500() throws Exception {
        ArrayList<SiebelTask> tasks = new ArrayList<>();
        // 501 tasks split into 500 and 1.
        for (int i = 0; i < 501; i++) {
            tasks.add(task("SCCObjMgr_enu", "2026-12-17 09:00:00", ""));
        }
        List<ArrayNode> batches = Utilities.createTasksEventPayload(tasks, ".*", "h", "Siebel Tasks", "main");
        assertEquals(2, batches.size());
        assertEquals(500, batches.get(0).size());
        assertEquals(1, batches.get(1).size());

        // An empty component list gives no batch at all, unlike the filtered-out tasks above,
        // which gave one empty batch.
        assertEquals(0, Utilities.createComponentsEventPayload(new ArrayList<SiebelComponent>(), ".*", "h", "Siebel Components", 1L, "main").size());
    }

    @Test
    void eventTimeIsTheEndTimeOrTheStartTimeWhenThereIsNoEnd() throws Exception {
        SiebelTask ended = task("WorkMon", "2026-12-17 08:00:00", "2026-12-17 08:01:30");
        SiebelTask running = task("WorkMon", "2026-12-17 09:00:00", "");
        ArrayList<SiebelTask> tasks = new ArrayList<>();
        tasks.add(ended);
        tasks.add(running);

        ArrayNode events = Utilities.createTasksEventPayload(tasks, ".*", "h", "Siebel Tasks", "main").get(0);
        // Time is the end millis when a task has ended, and the start millis otherwise;
        // eventTimestamp holds that same value as text.
        assertEquals(ended.getTK_END_TIME(), events.get(0).get("time").asLong());
        assertEquals(running.getTK_START_TIME(), events.get(1).get("time").asLong());
        assertEquals(String.valueOf(running.getTK_START_TIME()), events.get(1).get("event").get("eventTimestamp").asText());
    }

    @Test
    void mainPrintsThePayloadOfItsTwoProcesses() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String payload = new String(printed.toByteArray(), StandardCharsets.UTF_8).trim();
        // Splitting at the seam between concatenated events gives exactly two pieces when two
        // events are printed.
        String[] events = payload.split("\\}\\{\"time\"");
        assertEquals(2, events.length, payload);
        // Each event carries source and index ahead of its event object; the second one is the
        // stopped SV2 process.
        assertTrue(events[0].contains("\"source\":\"exampleSource\",\"index\":\"main\",\"event\":{\"SV_NAME\":\"SV1\",\"CC_ALIAS\":\"CC1\",\"TK_NUM_NORMAL_TASKS\":1"), payload);
        assertTrue(events[1].contains("\"SV_NAME\":\"SV2\"") && events[1].contains("\"TK_DISP_RUNSTATE\":\"STOPPED\""), payload);
    }
}
