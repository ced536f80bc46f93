/*
 * Fixes how each row class reads one pipe-delimited srvrmgr row. The fields are read in the order
 * of the matching show command, and blank or whitespace-only numbers read 0. A row with too few
 * fields keeps the defaults, "error" for text and -1 for numbers, and a blank last column is still
 * accepted. The tests also fix task duration in seconds and how each class maps state text to its
 * numeric code.
 */
package com.appdynamics.monitors.siebel.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

class SiebelRowsTest {

    /**
     * Parses in the JVM default time zone, so the expected values follow the zone of the machine
     * running the tests.
     */
    private static long millis(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
    }

    @Test
    void rowOfEachListGivesItsFieldsInShowOrder() throws Exception {
        // The trailing space in "SBL01 " is trimmed. START_TIME is shown as a formatted timestamp
        // with milliseconds and zone offset.
        SiebelServer server = new SiebelServer("SBL01 |SBLGRP|1|app-01|Running|Running|2026-12-17 06:00:00");
        assertEquals("SiebelServer [SBLSRVR_NAME=SBL01, SBLSRVR_GROUP_NAME=SBLGRP, SV_SRVRID=1, HOST_NAME=app-01, SV_DISP_STATE=Running, SBLSRVR_STATE=Running, START_TIME="
                + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ").format(millis("2026-12-17 06:00:00")) + "]", server.toString());

        SiebelComponentGroup group = new SiebelComponentGroup("CallCenter|Enabled|Online|12|SBL01");
        assertEquals("CallCenter", group.getCG_ALIAS());
        // The group's toString labels itself SiebelComponent and leaves out CG_ALIAS, so the alias
        // is checked through its getter.
        assertEquals("SiebelComponent [SV_NAME=SBL01, CA_RUN_STATE=Online, CG_DISP_ENABLE_ST=Enabled, CG_NUM_COMPONENTS=12]", group.toString());

        SiebelComponent component = new SiebelComponent("SBL01|SCCObjMgr_enu|CallCenter|Online|7|100|2|4");
        assertEquals("CallCenter", component.getCG_ALIAS());
        assertEquals("SiebelComponent [SV_NAME=SBL01, CC_ALIAS=SCCObjMgr_enu, CP_DISP_RUN_STATE=Online, CP_NUM_RUN_TASKS=7, CP_MAX_TASKS=100, CP_ACTV_MTS_PROCS=2, CP_MAX_MTS_PROCS=4]", component.toString());

        // Page counts are floats, so 640 prints as 640.0, and "True" reads as boolean true.
        SiebelProcess process = new SiebelProcess("SBL01|SCCObjMgr_enu|5|1|2|1200.5|800.25|640|True|Running|12");
        assertEquals("SiebelProcess [SV_NAME=SBL01, CC_ALIAS=SCCObjMgr_enu, TK_NUM_NORMAL_TASKS=5, TK_NUM_SUBTASK_TASKS=1, TK_NUM_HIDDEN_TASKS=2, PROC_VM_FREE_PAGES=1200.5, PROC_VM_USED_PAGES=800.25, PROC_PH_USED_PAGES=640.0, TK_IS_PROC_ENABLED=true, TK_DISP_RUNSTATE=Running, TK_SOCKETS=12]", process.toString());

        // A blank end time gives TK_END_TIME -1, and the start time shows as epoch millis; 7 and 3
        // land in TK_PARENT_TASKNUM and CC_INCARN_NO.
        SiebelTask task = new SiebelTask("SBL01|SCCObjMgr_enu|1001|4321|Running|Interactive|2026-12-17 09:00:00||Processing|CallCenter|7|3|sadmin|Normal|5");
        assertEquals("SiebelTask [SV_NAME=SBL01, CC_ALIAS=SCCObjMgr_enu, TK_TASKID=1001, TK_PID=4321, TK_DISP_RUNSTATE=Running, CC_RUNMODE=Interactive, TK_START_TIME="
                + millis("2026-12-17 09:00:00") + ", TK_END_TIME=-1, TK_STATUS=Processing, CG_ALIAS=CallCenter, TK_PARENT_TASKNUM=7, CC_INCARN_NO=3, TK_LABEL=sadmin, TK_TASKTYPE=Normal,TK_PING_TIME=5]", task.toString());

        // CG_ALIAS is the third input field but is printed after OM_LOGIN, so input order and
        // print order differ.
        SiebelSession session = new SiebelSession("SBL01|SCCObjMgr_enu|CallCenter|1001|4321|Running|Active|5|Not Hung|DB77|SADMIN|Service Request|All Service Requests|SR List Applet|Contact");
        assertEquals("SiebelSession [SV_NAME=SBL01, CC_ALIAS=SCCObjMgr_enu, TK_TASKID=1001, TK_PID=4321, TK_DISP_RUNSTATE=Running, TK_IDLE_STATE=Active, TK_HUNG_STATE=Not Hung, DB_SESSION_ID=DB77, OM_LOGIN=SADMIN, CG_ALIAS=CallCenter, OM_BUSSVC=Service Request, OM_VIEW=All Service Requests, OM_APPLET=SR List Applet, OM_BUSCOMP=Contact,TK_PING_TIME=5]", session.toString());
    }

    @Test
    void blankNumbersReadZeroShortRowsKeepDefaultsAndDurationIsEndMinusStart() throws Exception {
        // The blank run-task and active-process columns both read 0, while the neighbouring 50 and
        // 1 are kept.
        SiebelComponent blanks = new SiebelComponent("SBL01|WorkMon|Workflow|Shutdown||50||1");
        assertEquals(0, blanks.getCP_NUM_RUN_TASKS());
        assertEquals(0, blanks.getCP_ACTV_MTS_PROCS());
        // Blank integer and float columns alike read as 0.
        SiebelProcess blankProcess = new SiebelProcess("SBL01|WorkMon||0|1||150|90||Stopping|0");
        assertEquals(0, blankProcess.getTK_NUM_NORMAL_TASKS());
        assertEquals(0f, blankProcess.getPROC_VM_FREE_PAGES());
        assertEquals(0, new SiebelComponentGroup("Workflow|Disabled|Offline||SBL01").getCG_NUM_COMPONENTS());
        // A ping column holding a single space also reads 0.
        assertEquals(0, new SiebelSession("S|C|G|1|2|Running|Idle| |Not Hung|DB|U|B|V|A|BC").getTK_PING_TIME());

        // Parsing is all or nothing: with four of eight fields, even the present alias "WorkMon"
        // is not kept and reads "error", and the counts stay -1.
        SiebelComponent shortRow = new SiebelComponent("SBL01|WorkMon|Workflow|Shutdown");
        assertEquals("error", shortRow.getCC_ALIAS());
        assertEquals(-1, shortRow.getCP_NUM_RUN_TASKS());
        assertEquals(-1, new SiebelProcess("SBL01|WorkMon|0|0|1").getTK_NUM_NORMAL_TASKS());
        assertEquals("error", new SiebelTask("SBL01|WorkMon|1002|4400|Completed").getTK_TASKID());
        assertEquals("error", new SiebelServer("SBL01|G|1|app").getSBLSRVR_NAME());
        assertEquals("error", new SiebelComponentGroup("Workflow|Disabled|Offline").getCG_ALIAS());
        assertEquals("error", new SiebelSession("SBL01|WorkMon|Workflow|1002|4400").getTK_TASKID());

        // run() hands each row over trimmed, so a blank last column ends the line with '|'.
        SiebelServer noStart = new SiebelServer("SBL03|SBLGRP|3|app-03|Not Available|Not Available|");
        // Even with its last column blank, the row keeps every earlier field.
        assertEquals("Not Available", noStart.getSBLSRVR_STATE());
        // A blank start time stays an empty string and is not formatted.
        assertEquals("", noStart.getSTART_TIME());
        assertEquals(0, new SiebelComponent("SBL01|WorkMon|Workflow|Shutdown|0|50|1|").getCP_MAX_MTS_PROCS());
        assertEquals("", new SiebelComponentGroup("Workflow|Disabled|Offline|4|").getSV_NAME());
        assertEquals(0, new SiebelProcess("SBL01|WorkMon|0|0|1|300|150|90|False|Stopping|").getTK_SOCKETS());
        assertEquals("1004", new SiebelTask("SBL01|WorkMon|1004|4400|Running|Batch|2026-12-17 08:00:00||Run|Workflow|0|0|wf|Normal|").getTK_TASKID());
        assertEquals("", new SiebelSession("SBL01|SCCObjMgr_enu|CallCenter|1001|4321|Running|Active|5|Not Hung|DB77|SADMIN|Service Request|All Service Requests|SR List Applet|").getOM_BUSCOMP());

        SiebelTask finished = new SiebelTask("SBL01|WorkMon|1002|4400|Completed|Batch|2026-12-17 08:00:00|2026-12-17 08:01:30|Done|Workflow|0|0|wf|Normal|0");
        // 08:00:00 to 08:01:30 gives 90; a task with no end time has duration 0.
        assertEquals(90, finished.getDuration());
        assertEquals(0, new SiebelTask("SBL01|WorkMon|1003|4400|Running|Batch|2026-12-17 08:00:00||Run|Workflow|0|0|wf|Normal|0").getDuration());
    }

    @Test
    void stateCodes() {
        // The no-argument constructors are used only to reach the state-code maps.
        SiebelServer server = new SiebelServer();
        assertEquals(2, server.getStateCode("Starting Up"));
        assertEquals(1, server.getStateCode("Running"));
        assertEquals(3, server.getStateCode("Shutting Down"));
        assertEquals(4, server.getStateCode("Shutdown"));
        assertEquals(0, server.getStateCode("Not Available"));
        assertEquals(7, server.getStateCode("Server Manager Login Failed"));
        assertEquals(99, server.getStateCode("Unknown"));
        // getStateCode_ru accepts only the Russian state names, so the English "Running" falls to
        // 99 there.
        assertEquals(1, server.getStateCode_ru("Выполняется"));
        assertEquals(4, server.getStateCode_ru("Остановлен"));
        assertEquals(99, server.getStateCode_ru("Running"));

        SiebelComponent component = new SiebelComponent();
        // Components number states differently from servers: Online is 2, Running is 1, and both
        // Starting Up and Completed give 5.
        assertEquals(2, component.getStateCode("Online"));
        assertEquals(1, component.getStateCode("Running"));
        assertEquals(3, component.getStateCode("Shutdown"));
        assertEquals(4, component.getStateCode("Part Shutdown"));
        assertEquals(0, component.getStateCode("Offline"));
        assertEquals(5, component.getStateCode("Starting Up"));
        assertEquals(5, component.getStateCode("Completed"));
        assertEquals(99, component.getStateCode("Unavailable"));

        SiebelComponentGroup group = new SiebelComponentGroup();
        assertEquals(2, group.getStateCode("Online"));
        assertEquals(0, group.getStateCode("Offline"));
        assertEquals(3, group.getStateCode("Shutdown"));
        assertEquals(4, group.getStateCode("Part Shutdown"));
        // Part Offline, code 6, appears only among the group states.
        assertEquals(6, group.getStateCode("Part Offline"));
        assertEquals(5, group.getStateCode("Starting Up"));
        assertEquals(99, group.getStateCode("Unknown"));
        assertEquals(1, group.getenabledCode("Enabled"));
        assertEquals(0, group.getenabledCode("Disabled"));

        SiebelProcess process = new SiebelProcess();
        assertEquals(1, process.getStateCode("Running"));
        assertEquals(2, process.getStateCode("Paused"));
        assertEquals(3, process.getStateCode("Stopping"));
        assertEquals(0, process.getStateCode("Completed"));
        assertEquals(4, process.getStateCode("Exited with error"));
        assertEquals(5, process.getStateCode("Killed"));
        assertEquals(99, process.getStateCode("Unknown"));
        // "TRUE" and "False" show that the enabled flag is read regardless of case.
        assertEquals(1, process.getenabledCode("TRUE"));
        assertEquals(0, process.getenabledCode("False"));
    }
}
