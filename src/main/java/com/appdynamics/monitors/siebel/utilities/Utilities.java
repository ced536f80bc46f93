/*
 * Turns lists of monitoring records (tasks, sessions, servers, components, component groups and
 * processes) into Jackson JSON arrays of event objects. Each builder skips null records, and the
 * task, session, component and process builders also keep only records whose CC_ALIAS fully
 * matches a regex filter. Each kept record's fields are copied into an inner event object through
 * checkAddObject, which picks the JSON type per value, and that object is wrapped with time, host,
 * source and index. Task, session, component and process results are split into arrays of at most
 * 500 wrappers, while server and component group results come back as one array.
 */
package com.appdynamics.monitors.siebel.utilities;

import com.appdynamics.monitors.siebel.components.SiebelComponent;
import com.appdynamics.monitors.siebel.components.SiebelComponentGroup;
import com.appdynamics.monitors.siebel.components.SiebelProcess;
import com.appdynamics.monitors.siebel.components.SiebelServer;
import com.appdynamics.monitors.siebel.components.SiebelSession;
import com.appdynamics.monitors.siebel.components.SiebelTask;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utilities {

    private final static Logger logger = LoggerFactory.getLogger(Utilities.class);

    /**
     * Returns null instead of throwing when the text is not a well-formed URL, so callers must
     * check the result; the input and cause are logged at error level.
     */
    public static URL getUrl(String input) {
        URL url = null;
        try {
            url = new URL(input);
        } catch (MalformedURLException e) {
            logger.error("Error forming our from String {}",input,e);
        }
        return url;
    }

    //
    //////  Tasks
    //

    public static ArrayList<ArrayNode> createTasksEventPayload(ArrayList<SiebelTask> eventList, String filter
                                                            , String host, String source, String index)
                                                                                            throws IOException{

        // A new ObjectMapper is created per call and used only as a node factory, so no state
        // carries over between calls.
        ObjectMapper mapper = new ObjectMapper();
        ArrayNode arrayNode = mapper.createArrayNode();

        for (SiebelTask item: eventList) {
            if (item!=null) {
                // String.matches needs the whole alias to match the regex, so a filter of ABC
                // keeps only the alias ABC itself while ABC.* also keeps ABCMgr; records that fail
                // are dropped without logging.
                if(item.getCC_ALIAS().matches(filter)){
                    ObjectNode eventNode = mapper.createObjectNode();

                    // use the TK_END_TIME unless it is -1, in which case use the TK_START_TIME

                    if (item.getTK_END_TIME() == -1L){
                        // Start time fills in when the end time is -1; for example start 1000, end
                        // -1 gives 1000, and start 1000, end 1500 gives 1500.
                        eventNode = checkAddObject(eventNode, item.getTK_START_TIME(), "eventTimestamp");
                    } else {
                        eventNode = checkAddObject(eventNode, item.getTK_END_TIME(), "eventTimestamp");
                    }

                    // The fields are added in this order and keep it when serialized; a null or
                    // empty getter result becomes [] rather than leaving the key out.
                    eventNode = checkAddObject(eventNode, item.getSV_NAME(),"SV_NAME");
                    eventNode = checkAddObject(eventNode, item.getCC_ALIAS(),"CC_ALIAS");
                    eventNode = checkAddObject(eventNode, item.getTK_TASKID(),"TK_TASKID");
                    eventNode = checkAddObject(eventNode, item.getTK_PID(),"TK_PID");
                    eventNode = checkAddObject(eventNode, item.getTK_DISP_RUNSTATE(),"TK_DISP_RUNSTATE");
                    eventNode = checkAddObject(eventNode, item.getCC_RUNMODE(),"CC_RUNMODE");
                    eventNode = checkAddObject(eventNode, item.getTK_START_TIME(),"TK_START_TIME");
                    eventNode = checkAddObject(eventNode, item.getTK_END_TIME(),"TK_END_TIME");
                    eventNode = checkAddObject(eventNode, item.getTK_STATUS(),"TK_STATUS");
                    eventNode = checkAddObject(eventNode, item.getCG_ALIAS(),"CG_ALIAS");
                    eventNode = checkAddObject(eventNode, item.getTK_PARENT_TASKNUM(),"TK_PARENT_TASKNUM");
                    eventNode = checkAddObject(eventNode, item.getCC_INCARN_NO(),"CC_INCARN_NO");
                    eventNode = checkAddObject(eventNode, item.getTK_LABEL(),"TK_LABEL");
                    eventNode = checkAddObject(eventNode, item.getTK_TASKTYPE(),"TK_TASKTYPE");
                    eventNode = checkAddObject(eventNode, item.getTK_PING_TIME(),"TK_PING_TIME");
                    // Duration comes from getDuration but is stored under TK_DURATION, the same
                    // key the session builder uses.
                    eventNode = checkAddObject(eventNode, item.getDuration(),"TK_DURATION");

                    ObjectNode wrapperNode = mapper.createObjectNode();

                    // Repeats the eventTimestamp choice, but with put directly instead of
                    // checkAddObject, so this value never gets the [] substitution.
                    if (item.getTK_END_TIME() == -1L){
                        wrapperNode.put("time", item.getTK_START_TIME());
                    } else {
                        wrapperNode.put("time", item.getTK_END_TIME());
                    }

                    wrapperNode.put("host",host);
                    wrapperNode.put("source",source);
                    wrapperNode.put("index",index);
                    // Each wrapper has the shape time, host, source, index, event, with the
                    // record's fields nested under event.
                    wrapperNode.set("event", eventNode);

                    arrayNode.add(wrapperNode);
                }
            }
        }

        // limit the array to 500 JsonNodes
        ArrayList<ArrayNode> nodesList = new ArrayList<>();
        // Splitting happens only above 500 wrappers; with 500 or fewer, including none, the list
        // holds the whole array, so an empty input yields one empty array, not an empty list.
        if (arrayNode.size() > 500){
            // Example: 1234 wrappers give groupOf500 = 2 and mod500Left = 234, so the list holds
            // arrays of 500, 500 and 234 in the original order.
            int groupOf500 = arrayNode.size()/500;
            int mod500Left = arrayNode.size() % 500;
            for (int i = 0; i < groupOf500; i++) {
                ArrayNode tmp500Node = mapper.createArrayNode();
                // Chunk i takes indexes i*500 up to i*500+499, so the chunks cover the full groups
                // with no overlap.
                for (int j = i*500; j < (i+1)*500; j++) {
                    tmp500Node.add(arrayNode.get(j));
                }
                nodesList.add(tmp500Node);
            }
            // A remainder array is added only when the count is not a multiple of 500; 1000
            // wrappers give exactly two full arrays and nothing more.
            if (mod500Left > 0){
                ArrayNode tmpNodeRemain = mapper.createArrayNode();
                for (int j = groupOf500*500; j < arrayNode.size(); j++) {
                    tmpNodeRemain.add(arrayNode.get(j));
                }
                nodesList.add(tmpNodeRemain);
                return nodesList;
            }
            return nodesList;
        }

        nodesList.add(arrayNode);
        return nodesList;

    }

    //
    //////  Sessions
    //

    public static ArrayList<ArrayNode> createSessionsEventPayload(ArrayList<SiebelSession> eventList
                                                , String filter, String host, String source, String index)
                                                            throws IOException{

        ObjectMapper mapper = new ObjectMapper();
        ArrayNode arrayNode = mapper.createArrayNode();

        for (SiebelSession item: eventList) {
            if (item!=null) {
                // Same whole-string regex filter on CC_ALIAS as the task builder.
                if(item.getCC_ALIAS().matches(filter)){
                    ObjectNode eventNode = mapper.createObjectNode();

                    // End time unless it is -1, then start time, as in the task builder.
                    if (item.getTK_END_TIME() == -1L){
                        eventNode = checkAddObject(eventNode, item.getTK_START_TIME(), "eventTimestamp");
                    } else {
                        eventNode = checkAddObject(eventNode, item.getTK_END_TIME(), "eventTimestamp");
                    }

                    eventNode = checkAddObject(eventNode, item.getSV_NAME(),"SV_NAME");
                    eventNode = checkAddObject(eventNode, item.getCC_ALIAS(),"CC_ALIAS");
                    eventNode = checkAddObject(eventNode, item.getCG_ALIAS(),"CG_ALIAS");
                    eventNode = checkAddObject(eventNode, item.getTK_TASKID(),"TK_TASKID");
                    eventNode = checkAddObject(eventNode, item.getTK_PID(),"TK_PID");
                    eventNode = checkAddObject(eventNode, item.getTK_DISP_RUNSTATE(),"TK_DISP_RUNSTATE");
                    eventNode = checkAddObject(eventNode, item.getTK_IDLE_STATE(),"TK_IDLE_STATE");
                    eventNode = checkAddObject(eventNode, item.getTK_PING_TIME(),"TK_PING_TIME");
                    eventNode = checkAddObject(eventNode, item.getTK_HUNG_STATE(),"TK_HUNG_STATE");
                    eventNode = checkAddObject(eventNode, item.getDB_SESSION_ID(),"DB_SESSION_ID");
                    eventNode = checkAddObject(eventNode, item.getOM_LOGIN(),"OM_LOGIN");
                    eventNode = checkAddObject(eventNode, item.getOM_BUSSVC(),"OM_BUSSVC");
                    eventNode = checkAddObject(eventNode, item.getOM_VIEW(),"OM_VIEW");
                    eventNode = checkAddObject(eventNode, item.getOM_APPLET(),"OM_APPLET");
                    eventNode = checkAddObject(eventNode, item.getOM_BUSCOMP(),"OM_BUSCOMP");
                    eventNode = checkAddObject(eventNode, item.getTK_START_TIME(),"TK_START_TIME");
                    eventNode = checkAddObject(eventNode, item.getTK_END_TIME(),"TK_END_TIME");
                    // TK_DURATION here comes from the record's own getter, whereas the task
                    // builder fills it from getDuration.
                    eventNode = checkAddObject(eventNode, item.getTK_DURATION(),"TK_DURATION");

                    ObjectNode wrapper = mapper.createObjectNode();

                    if (item.getTK_END_TIME() == -1L){
                        wrapper.put("time", item.getTK_START_TIME());
                    } else {
                        wrapper.put("time", item.getTK_END_TIME());
                    }

                    wrapper.put("host",host);
                    wrapper.put("source",source);
                    wrapper.put("index",index);
                    wrapper.set("event", eventNode);

                    arrayNode.add(wrapper);
                }
            }
        }

        // limit the array to 500 JsonNodes
        ArrayList<ArrayNode> nodesList = new ArrayList<>();
        // Uses >= where the task builder uses >, but exactly 500 gives groupOf500 = 1 and no
        // remainder, so the result is the same single 500-element array either way.
        if (arrayNode.size() >= 500){
            int groupOf500 = arrayNode.size()/500;
            int mod500Left = arrayNode.size()%500;
            for (int i = 0; i < groupOf500; i++) {
                ArrayNode tmp500Node = mapper.createArrayNode();
                for (int j = i*500; j < (i+1)*500; j++) {
                    tmp500Node.add(arrayNode.get(j));
                }
                nodesList.add(tmp500Node);
            }
            if (mod500Left > 0){
                ArrayNode tmpNodeRemain = mapper.createArrayNode();
                for (int j = groupOf500*500; j < arrayNode.size(); j++) {
                    tmpNodeRemain.add(arrayNode.get(j));
                }
                nodesList.add(tmpNodeRemain);
            }
        } else{
            // Below 500, including no matches at all, the list holds the one array, which may be
            // empty.
            nodesList.add(arrayNode);
        }

        return nodesList;

    }

    //
    //////  Servers
    //

    public static ArrayNode createServersEventPayload(ArrayList<SiebelServer> eventList
                                                            , String host, String source, long timestamp
                                                            , String index) throws IOException{

        ObjectMapper mapper = new ObjectMapper();
        ArrayNode arrayNode = mapper.createArrayNode();

        // No filter and no chunking: each non-null server becomes one wrapper in a single array.
        for (SiebelServer item: eventList) {
            if (item!=null) {
                ObjectNode eventNode = mapper.createObjectNode();

                eventNode = checkAddObject(eventNode, item.getSBLSRVR_NAME(),"SBLSRVR_NAME");
                eventNode = checkAddObject(eventNode, item.getSBLSRVR_GROUP_NAME(),"SBLSRVR_GROUP_NAME");
                eventNode = checkAddObject(eventNode, item.getSV_SRVRID(),"SV_SRVRID");
                eventNode = checkAddObject(eventNode, item.getHOST_NAME(),"HOST_NAME");
                eventNode = checkAddObject(eventNode, item.getSV_DISP_STATE(),"SV_DISP_STATE");
                eventNode = checkAddObject(eventNode, item.getSBLSRVR_STATE(),"SBLSRVR_STATE");
                eventNode = checkAddObject(eventNode, item.getSTART_TIME(),"START_TIME");

                ObjectNode wrapper = mapper.createObjectNode();
                // All server wrappers share the caller's timestamp instead of a per-record time.
                wrapper.put("time", timestamp);
                wrapper.put("host",host);
                wrapper.put("source",source);
                wrapper.put("index",index);
                wrapper.set("event", eventNode);

                arrayNode.add(wrapper);
            }
        }

        return arrayNode;

    }

    //
    //////  Components
    //

    public static ArrayList<ArrayNode> createComponentsEventPayload(ArrayList<SiebelComponent> eventList
                                                , String filter , String host, String source, long timestamp
                                                , String index) throws IOException{

        ObjectMapper mapper = new ObjectMapper();
        ArrayNode arrayNode = mapper.createArrayNode();

        for (SiebelComponent item: eventList) {
            if (item!=null) {
                // Same whole-string regex filter on CC_ALIAS as the task builder.
                if(item.getCC_ALIAS().matches(filter)){
                    ObjectNode eventNode = mapper.createObjectNode();

                    eventNode = checkAddObject(eventNode, item.getSV_NAME(),"SV_NAME");
                    eventNode = checkAddObject(eventNode, item.getCC_ALIAS(),"CC_ALIAS");
                    eventNode = checkAddObject(eventNode, item.getCG_ALIAS(),"CG_ALIAS");
                    eventNode = checkAddObject(eventNode, item.getCP_DISP_RUN_STATE(),"CP_DISP_RUN_STATE");
                    eventNode = checkAddObject(eventNode, item.getCP_NUM_RUN_TASKS(),"CP_NUM_RUN_TASKS");
                    eventNode = checkAddObject(eventNode, item.getCP_MAX_TASKS(),"CP_MAX_TASKS");
                    eventNode = checkAddObject(eventNode, item.getCP_ACTV_MTS_PROCS(),"CP_ACTV_MTS_PROCS");


                    ObjectNode wrapper = mapper.createObjectNode();
                    // Every component wrapper carries the caller's timestamp.
                    wrapper.put("time", timestamp);
                    wrapper.put("host",host);
                    wrapper.put("source",source);
                    wrapper.put("index",index);
                    wrapper.set("event", eventNode);

                    arrayNode.add(wrapper);
                }
            }
        }

        // limit the array to 500 JsonNodes
        ArrayList<ArrayNode> nodesList = new ArrayList<>();

        // Chunks by stepping i in 500s; 1234 wrappers give chunks covering indexes 0 to 499, 500
        // to 999 and 1000 to 1233. Unlike the task and session builders, zero matches yields an
        // empty list with no arrays.
        int total = arrayNode.size();
        int chunkSize = 500;

        for (int i = 0; i < total; i += chunkSize) {
            ArrayNode chunk = mapper.createArrayNode();
            // Math.min trims the last chunk so it stops at total instead of running to i + 500.
            for (int j = i; j < Math.min(i + chunkSize, total); j++) {
                chunk.add(arrayNode.get(j));
            }
            nodesList.add(chunk);
        }

        return nodesList;

    }

    //
    //////  Component Groups
    //

    public static ArrayNode createComponentsGroupsEventPayload(ArrayList<SiebelComponentGroup> eventList
                                            , String host, String source, long timestamp, String index)
                                                                                    throws IOException{

        ObjectMapper mapper = new ObjectMapper();
        ArrayNode arrayNode = mapper.createArrayNode();

        // No filter and no chunking: each non-null group becomes one wrapper in a single array,
        // all with the caller's timestamp.
        for (SiebelComponentGroup item: eventList) {
            if (item!=null) {
                ObjectNode eventNode = mapper.createObjectNode();

                eventNode = checkAddObject(eventNode, item.getSV_NAME(),"SV_NAME");
                eventNode = checkAddObject(eventNode, item.getCG_ALIAS(),"CG_ALIAS");
                eventNode = checkAddObject(eventNode, item.getCG_DISP_ENABLE_ST(),"CG_DISP_ENABLE_ST");
                eventNode = checkAddObject(eventNode, item.getCG_NUM_COMPONENTS(),"CG_NUM_COMPONENTS");
                eventNode = checkAddObject(eventNode, item.getCA_RUN_STATE(),"CA_RUN_STATE");


                ObjectNode wrapper = mapper.createObjectNode();
                wrapper.put("time", timestamp);
                wrapper.put("host",host);
                wrapper.put("source",source);
                wrapper.put("index",index);
                wrapper.set("event", eventNode);

                arrayNode.add(wrapper);
            }

        }

        return arrayNode;

    }

    // Adds a field typed by the value; null or empty values are written as an empty JSON array
    private static ObjectNode checkAddObject(ObjectNode objectNode, Object object, String fieldName)
                                        throws IOException{
        // Checks run in order Float, Boolean, Integer, then empty text, so a value's runtime type
        // decides its JSON form.
        if (object != null){
            if (object instanceof Float){
                // The Float is unboxed and widened to double for the BigDecimal(double)
                // constructor, so the stored number is the float's exact binary value; 0.5f is
                // stored as 0.5.
                objectNode.put(fieldName, new BigDecimal((float)object));
            } else if(object instanceof Boolean){
                objectNode.put(fieldName, (Boolean)object);
            } else if(object instanceof Integer){
                // Only Integer gets a numeric node here; Long, Double, Short and other types fall
                // through to the toString branch and are stored as JSON strings, so a Long 1500
                // becomes "1500".
                objectNode.put(fieldName, (Integer)object);
            }else if (object.toString().equals("")){
                // readTree declares IOException, which is why this method and each builder that
                // calls it declare throws IOException.
                JsonNode arrNode = new ObjectMapper().readTree("[]");
                objectNode.put(fieldName, arrNode);
            }else{
                objectNode.put(fieldName, object.toString());
            }

        } else{
            JsonNode arrNode = new ObjectMapper().readTree("[]");
            objectNode.put(fieldName, arrNode);
        }
        // Returns the same node it was given after adding the field, so the callers' reassignments
        // leave their reference unchanged.
        return objectNode;
    }

    //
    //////  Processes
    //

    public static ArrayList<ArrayNode> createProcsEventPayload(ArrayList<SiebelProcess> eventList
                                                , String filter, String host, String source, long timestamp
                                                , String index) throws IOException{

        ObjectMapper mapper = new ObjectMapper();
        ArrayNode arrayNode = mapper.createArrayNode();

        for (SiebelProcess item: eventList) {
            if (item!=null) {
                // Same whole-string regex filter on CC_ALIAS as the task builder.
                if(item.getCC_ALIAS().matches(filter)){
                    ObjectNode eventNode = mapper.createObjectNode();

                    eventNode = checkAddObject(eventNode, item.getSV_NAME(),"SV_NAME");
                    eventNode = checkAddObject(eventNode, item.getCC_ALIAS(),"CC_ALIAS");
                    eventNode = checkAddObject(eventNode, item.getTK_NUM_NORMAL_TASKS(),"TK_NUM_NORMAL_TASKS");
                    eventNode = checkAddObject(eventNode, item.getTK_NUM_SUBTASK_TASKS(),"TK_NUM_SUBTASK_TASKS");
                    eventNode = checkAddObject(eventNode, item.getTK_NUM_HIDDEN_TASKS(),"TK_NUM_HIDDEN_TASKS");
                    eventNode = checkAddObject(eventNode, item.getPROC_VM_FREE_PAGES(),"PROC_VM_FREE_PAGES");
                    eventNode = checkAddObject(eventNode, item.getPROC_VM_USED_PAGES(),"PROC_VM_USED_PAGES");
                    eventNode = checkAddObject(eventNode, item.getPROC_PH_USED_PAGES(),"PROC_PH_USED_PAGES");
                    eventNode = checkAddObject(eventNode, item.getTK_IS_PROC_ENABLED(),"TK_IS_PROC_ENABLED");
                    eventNode = checkAddObject(eventNode, item.getTK_DISP_RUNSTATE(),"TK_DISP_RUNSTATE");
                    eventNode = checkAddObject(eventNode, item.getTK_SOCKETS(),"TK_SOCKETS");


                    ObjectNode wrapperNode = mapper.createObjectNode();
                    // Every process wrapper carries the caller's timestamp.
                    wrapperNode.put("time",timestamp);
                    wrapperNode.put("host",host);
                    wrapperNode.put("source",source);
                    wrapperNode.put("index",index);
                    wrapperNode.set("event", eventNode);

                    arrayNode.add(wrapperNode);
                }
            }
        }

        // limit the array to 500 JsonNodes
        ArrayList<ArrayNode> nodesList = new ArrayList<>();

        // Same 500-wrapper chunking as the component builder: no matches gives an empty list, and
        // 501 wrappers give arrays of 500 and 1.
        int total = arrayNode.size();
        int chunkSize = 500;

        for (int i = 0; i < total; i += chunkSize) {
            ArrayNode chunk = mapper.createArrayNode();
            for (int j = i; j < Math.min(i + chunkSize, total); j++) {
                chunk.add(arrayNode.get(j));
            }
            nodesList.add(chunk);
        }

        return nodesList;

    }

}
