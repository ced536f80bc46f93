/*
 * Checks that Readfromfile.tasks() parses a captured srvrmgr session saved as appd.csv into tasks,
 * sessions and the events derived from them, and that it closes the file afterwards.
 */
package com.appdynamics.monitors.siebel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.monitors.siebel.components.SiebelEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReadfromfileTest {

    @Test
    void capturedOutputGivesTasksSessionsAndEvents() throws Exception {
        // The capture mixes prompts, header and dash lines, blank lines, a server row and "rows
        // returned" footers with the data rows. Only two task rows and one session row are
        // expected to survive parsing.
        String captured = "srvrmgr> list servers\n\nSBL01|SBLGRP|1|app|Running|Running|2026-12-17 06:00:00\n\n"
                + "srvrmgr> list tasks\n\n"
                + "SV_NAME|CC_ALIAS|TK_TASKID\n"
                + "-------|--------|---------\n"
                + "SBL01|WorkMon|1002|4400|Exited with error|Batch|2026-12-17 08:00:00|2026-12-17 08:01:30||Workflow|0|0|wf|Normal|0\n"
                + "SBL01|SCCObjMgr_enu|1001|4321|Running|Interactive|2026-12-17 09:00:00||Processing|CallCenter|0|0|sadmin|Normal|5\n"
                + "\n2 rows returned.\n\nsrvrmgr> \n"
                + "srvrmgr> list sessions\n\nSV_NAME|CC_ALIAS\n"
                + "SBL01|SCCObjMgr_enu|CallCenter|1001|4321|Paused|Active|5|Not Hung|DB77|SADMIN|Service Request|All Service Requests|SR List Applet|Contact\n"
                + "\n1 row returned.\n";
        // Written to the working directory under the relative name that the reader is expected to
        // open.
        Files.write(Paths.get("appd.csv"), captured.getBytes(StandardCharsets.UTF_8));

        Readfromfile reader = new Readfromfile();
        reader.tasks();
        // On Linux, /proc/self/fd lists this JVM's open descriptors; if none of them resolves to
        // appd.csv, the reader closed its handle.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().endsWith("/appd.csv"), "appd.csv left open");
        }

        assertEquals(2, reader.getSiebelTasks().size());
        assertEquals("1002", reader.getSiebelTasks().get(0).getTK_TASKID());
        // The task runs from 08:00:00 to 08:01:30, which gives 90 seconds.
        assertEquals(90, reader.getSiebelTasks().get(0).getDuration());
        assertEquals(1, reader.getSiebelSessions().size());
        assertEquals("DB77", reader.getSiebelSessions().get(0).getDB_SESSION_ID());

        List<SiebelEvent> events = reader.getSiebelEvents();
        // Events follow the rows in file order: the errored task gives ERROR, the running task
        // gives INFO, and the session gives WARN.
        assertEquals(3, events.size());
        assertEquals("ERROR", events.get(0).getSeverity());
        assertEquals("INFO", events.get(1).getSeverity());
        assertEquals("WARN", events.get(2).getSeverity());
        // Spaces in the state are percent-encoded as %20 in the summary.
        assertEquals("SiebelTask-Task ID:1002:Exited%20with%20error", events.get(0).getSummary());
        assertEquals("WorkMon", events.get(0).getComponent());
        // Task 1002 has a blank TK_STATUS, which shows up as NA between the end-time millis and
        // the CG_ALIAS value Workflow.
        String ended = "&propertyvalues=" + reader.getSiebelTasks().get(0).getTK_END_TIME() + "&propertyvalues=NA&propertyvalues=Workflow&";
        assertTrue(events.get(0).getEventParameters().contains(ended), events.get(0).getEventParameters());
        assertTrue(events.get(2).getEventParameters().contains("propertyvalues=Not%20Hung&propertyvalues=DB77"), events.get(2).getEventParameters());
    }
}
