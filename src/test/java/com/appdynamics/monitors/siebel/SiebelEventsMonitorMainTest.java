/*
 * Drives SiebelEventsMonitorMain and CommandExecutor through the working directory, environment
 * variables and static fields. The first test runs main with a config copied from basedir, set to
 * a one-second cycle and an expired licence, and watches stderr for repeated licence refusals.
 * Other tests check the srvrmgr command file in plain and server mode, and call the srvrmgr client
 * found under basedir/stubs with both flag styles. A last test checks the command timeout.
 */
package com.appdynamics.monitors.siebel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.monitors.siebel.common.CommandExecutor;
import com.appdynamics.monitors.siebel.utilities.LicenseGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class SiebelEventsMonitorMainTest {

    /**
     * Must match the written command and the echoed prompt character for character, including the
     * double space after "show" and the missing spaces after the last commas.
     */
    private static final String TASKS_SHOW = "list tasks show  SV_NAME, CC_ALIAS, TK_TASKID, TK_PID, TK_DISP_RUNSTATE, CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_STATUS, CG_ALIAS, TK_PARENT_TASKNUM, CC_INCARN_NO,TK_LABEL,TK_TASKTYPE,TK_PING_TIME";
    /**
     * A running task with a blank end time; it is fed to the client through
     * SRVRMGR_DATA/tasks.txt.
     */
    private static final String TASK_ROW = "SBL01|SCCObjMgr_enu|7001|555|Running|Interactive|2026-12-17 09:00:00||Processing|CallCenter|0|0|sadmin|Normal|3";

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    @Test
    void mainRunsACycleEveryTaskDelayEndingAtTheLicenceCheck() throws Exception {
        LicenseGenerator generator = new LicenseGenerator();
        // The -1 argument yields a licence that the validator refuses as expired, as the next
        // assertions rely on.
        String expired = generator.generateFormattedKey(generator.generateLicense("acme", "PAID", -1, "test-access"));
        // The delay drops from 60 to 1 second so that several cycles run within the wait. The
        // placeholders are filled with matching access key, account and the expired key.
        String config = read(System.getProperty("basedir") + "/config.yml")
                .replace("taskDelaySeconds: 60", "taskDelaySeconds: 1")
                .replace("\"<ACCESS_KEY>\"", "test-access").replace("\"<ACCOUNT>\"", "acme")
                .replace("\"<LICENSE_KEY>\"", "\"" + expired + "\"");
        Files.write(Paths.get("cycle-config.yml"), config.getBytes(StandardCharsets.UTF_8));

        PrintStream err = System.err;
        ByteArrayOutputStream logs = new ByteArrayOutputStream();
        // Log output is captured from stderr with autoflush, so the polling below sees each
        // message as soon as it is written.
        System.setErr(new PrintStream(logs, true));
        try {
            SiebelEventsMonitorMain.main(new String[] {"cycle-config.yml"});
            // Polls at most 100 times at 100 ms, about 10 seconds. split with limit -1 gives one
            // piece more than the number of matches, so a length of at least 3 means two cycles
            // have logged the refusal.
            for (int i = 0; i < 100 && logs.toString().split("Siebel Extension license expired", -1).length < 3; i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setErr(err);
        }
        String output = logs.toString();
        assertTrue(output.split("Siebel Extension license expired", -1).length >= 3, output);
        // No srvrmgr text may appear, which shows that each cycle stops at the licence check
        // before the client runs.
        assertFalse(output.contains("srvrmgr"), output);
    }

    @Test
    void commandFileListsComponentGroupsOnlyInServerMode() throws Exception {
        // Each call overwrites siebelcommandsforevents.txt in the working directory, so the file
        // is read between the two calls.
        SiebelEventsMonitorMain.createcommandfile(false, "");
        String plain = read("siebelcommandsforevents.txt");
        SiebelEventsMonitorMain.createcommandfile(true, "SBL01");
        String server = read("siebelcommandsforevents.txt");

        for (String commands : new String[] {plain, server}) {
            assertTrue(commands.startsWith("set ColumnWidth true\nset header false\nset delimiter |\nlist servers show "));
            assertTrue(commands.contains("\n" + TASKS_SHOW + "\nsleep 1\nlist sessions show "));
            assertTrue(commands.endsWith("OM_BUSCOMP\nexit"));
        }
        assertFalse(plain.contains("list compgrps"));
        assertTrue(server.contains("\nlist compgrps show CG_ALIAS,CG_DISP_ENABLE_ST,CA_RUN_STATE,CG_NUM_COMPONENTS,SV_NAME\n"));
        // The length check proves that the server-mode file differs from the plain one only by the
        // compgrps line.
        assertEquals(plain.length() + "list compgrps show CG_ALIAS,CG_DISP_ENABLE_ST,CA_RUN_STATE,CG_NUM_COMPONENTS,SV_NAME\n".length(), server.length());
    }

    @Test
    void srvrmgrRunsWithSlashAndDashFlagsInBothModes() throws Exception {
        // SRVRMGR_DATA must be set in the environment; the task row written there is what the
        // client is expected to list.
        File data = new File(System.getenv("SRVRMGR_DATA"));
        data.mkdirs();
        Files.write(new File(data, "tasks.txt").toPath(), (TASK_ROW + "\n").getBytes(StandardCharsets.UTF_8));
        // The timeout and separator are static fields, so they are set before each
        // createsiebelcommandline call and stay set for later tests.
        SiebelEventsMonitorMain.SrvrmgrCmdTimeout = 30;
        String clientPath = System.getProperty("basedir") + "/stubs/";

        for (String separator : new String[] {"slash", "dash"}) {
            SiebelEventsMonitorMain.srvrmgr_cmd_separator = separator;
            for (boolean serverMode : new boolean[] {false, true}) {
                List<String> lines = SiebelEventsMonitorMain.createsiebelcommandline("SBA_82", "localhost", "2320",
                        "sadmin", "secret", clientPath, serverMode, "SBL01");
                // In server mode the prompt carries the server name.
                String prompt = serverMode ? "srvrmgr:SBL01> " : "srvrmgr> ";
                String at = separator + (serverMode ? " server mode" : "");
                assertTrue(lines.contains("Connected to enterprise SBA_82 through gateway localhost:2320 as sadmin"), at + lines);
                // After the echoed command, one line is skipped, then the row appears at echo+2
                // and the footer at echo+4.
                int echo = lines.indexOf(prompt + TASKS_SHOW);
                assertTrue(echo > 0, at + lines);
                assertEquals(TASK_ROW, lines.get(echo + 2), at);
                assertEquals("1 rows returned.", lines.get(echo + 4), at);
                assertEquals(serverMode, lines.contains(prompt + "list compgrps show CG_ALIAS,CG_DISP_ENABLE_ST,CA_RUN_STATE,CG_NUM_COMPONENTS,SV_NAME"), at);
                assertEquals("Disconnecting from server.", lines.get(lines.size() - 1), at);
            }
        }
    }

    @Test
    void commandOutlivingItsTimeoutGivesNull() {
        // A command that outlives its 1-second limit gives null instead of partial output, while a
        // quick command returns its lines.
        assertNull(CommandExecutor.execute("sleep 5", 1));
        assertEquals("done", CommandExecutor.execute("echo done", 5).get(0));
    }
}
