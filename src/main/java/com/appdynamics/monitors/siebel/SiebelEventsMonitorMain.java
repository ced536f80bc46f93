/*
 * Polls a Siebel enterprise through the srvrmgr command-line tool on a schedule and forwards what
 * it lists as JSON events to an HTTP events endpoint. main reads the schedule from the YAML file,
 * and each tick calls run(), which queues one cycle on the shared single-thread executor. A cycle
 * validates the license, loads connection settings and credentials, writes the srvrmgr script with
 * createcommandfile and runs it through createsiebelcommandline. It then parses the echoed output
 * into task, session, server, component, group and process objects and posts them. Tasks and
 * sessions are compared with static lists kept from the previous cycle, so only new or changed
 * rows are sent; the other kinds are sent in full each cycle.
 */
package com.appdynamics.monitors.siebel;

import com.appdynamics.extensions.crypto.Decryptor;
import com.appdynamics.monitors.siebel.common.CommandExecutor;
import com.appdynamics.monitors.siebel.components.SiebelComponent;
import com.appdynamics.monitors.siebel.components.SiebelComponentGroup;
import com.appdynamics.monitors.siebel.components.SiebelComponentGroups;
import com.appdynamics.monitors.siebel.components.SiebelComponents;
import com.appdynamics.monitors.siebel.components.SiebelEvents;
import com.appdynamics.monitors.siebel.components.SiebelProcess;
import com.appdynamics.monitors.siebel.components.SiebelProcesses;
import com.appdynamics.monitors.siebel.components.SiebelServer;
import com.appdynamics.monitors.siebel.components.SiebelServers;
import com.appdynamics.monitors.siebel.components.SiebelSession;
import com.appdynamics.monitors.siebel.components.SiebelSessions;
import com.appdynamics.monitors.siebel.components.SiebelTask;
import com.appdynamics.monitors.siebel.components.SiebelTasks;
import com.appdynamics.monitors.siebel.components.UserCredentials;
import com.appdynamics.monitors.siebel.utilities.AES256GCMDecryption;
import com.appdynamics.monitors.siebel.utilities.LicenseGenerator;
import com.appdynamics.monitors.siebel.utilities.LicenseValidator;
import com.appdynamics.monitors.siebel.utilities.Utilities;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one configuration file path and the settings and credentials loaded from it. The instance
 * fields are reused from cycle to cycle, so credentials fetched once stay cached here.
 */
public class SiebelEventsMonitorMain   {
	private String filepath ="";
	/**
	 * Reloaded from filepath at the start of every cycle, so edits to the YAML file take effect on
	 * the next run without a restart.
	 */
	SimpleYamlReader monitorConfiguration;
	
	/**
	 * Constructor used by main; filepath is the YAML configuration path passed as the first
	 * program argument.
	 */
	public SiebelEventsMonitorMain(String filepath) {
        this.filepath = filepath;
    }
	
	
	private static final Logger logger = LoggerFactory.getLogger(SiebelEventsMonitorMain.class);
    private static final int MAX_CONCURRENT_CONNECTIONS = 1;
    /**
     * One permit, so at most one srvrmgr process runs at a time across all instances;
     * createsiebelcommandline takes it with tryAcquire and does not block.
     */
    private static final Semaphore semaphore = new Semaphore(MAX_CONCURRENT_CONNECTIONS);
    /**
     * Full task list from the previous cycle. It is static so it survives between cycles and
     * serves as the baseline for the task delta; it is replaced only after task events are
     * forwarded.
     */
    static ArrayList<SiebelTask>  previoustaskseventList = new ArrayList<>();
    static ArrayList<SiebelSession>  previoussessioneventList = new ArrayList<>();
    /**
     * Maps task ID to task. It is filled from each cycle's task delta and kept by this instance
     * across cycles, so a new session can take timing from a task seen in an earlier cycle.
     */
    TreeMap<String, SiebelTask> taskmap = new TreeMap<String,SiebelTask>();
    /**
     * Reset to empty at the start of each cycle, then holding only the tasks whose text form did
     * not appear in the previous cycle.
     */
    static ArrayList<SiebelTask>  deltataskseventList = new ArrayList<>();
    static ArrayList<SiebelSession>  deltasessionseventList = new ArrayList<>();
	/**
	 * Last payload batches built for each event kind; each field is overwritten when that kind is
	 * forwarded.
	 */
	static ArrayList<ArrayNode> payloadtasks = new ArrayList<>();
	static ArrayList<ArrayNode> payloadsessions = new ArrayList<>();
    static ArrayNode payloadservers;
	static ArrayList<ArrayNode> payloadcomps = new ArrayList<>();
	static ArrayList<ArrayNode> payloadprocs = new ArrayList<>();
    static ArrayNode payloadcompgrp;
    SiebelTasks siebeltaskseventList = new SiebelTasks();
	SiebelSessions siebelsessionseventList = new SiebelSessions();
    SiebelServers siebelserverseventList = new SiebelServers();
    SiebelComponentGroups siebelcompgroupseventList = new SiebelComponentGroups();
    SiebelProcesses siebelprocseventList = new SiebelProcesses();
    SiebelComponents siebelcomponentseventList = new SiebelComponents();
    SiebelEvents siebelcustomeventList = new SiebelEvents();
    String apiKey="";
    /**
     * These boxed flags are cast straight from YAML values; a missing key leaves null, and
     * unboxing it in a later if throws, which the cycle's catch logs.
     */
    Boolean serverMode;
    Boolean proxyenabled;
    Boolean tasksenabled;
    Boolean sessionenabled;
    Boolean procsenabled;
    Boolean serverenabled;
    Boolean compenabled;
    Boolean compgrpenabled;
    String ProxyHost;
    int ProxyPort;
    String eventsUrl;
    URL splunkURL;
    String EnterpriseServer;
    String GatewayServer;
    String GatewayPort;
    /**
     * Empty until credentials are loaded; with the vault enabled, an empty value is what triggers
     * a fresh credential fetch.
     */
    String GatewayUser="";
    String GatewayPassword="";
    String ClientPath;
    String analyticscomponentFilter;
    String ServerName;
    String siebelgwenckey;
    String siebelgwencpwd;
    /**
     * Static because createsiebelcommandline is static; run() must set it, and SrvrmgrCmdTimeout,
     * before calling that method.
     */
    static String srvrmgr_cmd_separator;
    /**
     * Passed to CommandExecutor.execute; the default of 1 is replaced by the configured value on
     * every cycle.
     */
    static int SrvrmgrCmdTimeout=1;
    String index;
    
	    
	/**
	 * Only logs the version; filepath keeps its empty initial value.
	 */
	public SiebelEventsMonitorMain() {
       
		logger.info("Using Siebel Events Monitor Version 1.0");
		
		
	}
	
	 /**
	  * This single thread is shared by all instances. run() only submits and returns; a cycle
	  * submitted while another still runs waits for it, so no two cycles touch the static lists
	  * or this instance's fields at once.
	  */
	 private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
	 /**
	  * Raw srvrmgr output lines from the latest cycle, one entry per line, set by run() from
	  * createsiebelcommandline.
	  */
	 private List<String> processListOutput;
 
    /**
     * Returns at once after queueing the cycle. All work, including any exception, happens on the
     * executor thread, and the catch at the end logs it so one bad cycle does not stop later ones.
     */
    public void run() {
    	        executorService.submit(() -> {
    	            try {

    	            	   // Configuration is read first because the license section gates
    	            	   // everything else in the cycle.
    	            	   monitorConfiguration = new SimpleYamlReader(filepath);
    	       			  // All three License values are required; a missing one throws on
    	       			  // toString and the outer catch ends the cycle.
    	       			  String accesskey = monitorConfiguration.getMap("License").get("accesskey").toString(); 
    	       			  String account = monitorConfiguration.getMap("License").get("account").toString();
    	       			  String licensekey = monitorConfiguration.getMap("License").get("licensekey").toString();
    	       			  
    	       			   LicenseGenerator generator = new LicenseGenerator();
    	       		        // The stored license key is turned back into its input text, which the
    	       		        // validator checks against the access key and account. An invalid
    	       		        // result skips the whole cycle and logs the expiry message.
    	       		        String originalInput = generator.getInputFromFormattedKey(licensekey);

    	       		     
    	       		            String user = originalInput ;
    	       		            LicenseValidator validator = new LicenseValidator();
    	                        boolean isValid = validator.validateLicense(user, accesskey, account, logger);
    	                        if (isValid) {
    	            	
    	            	

    	           if (monitorConfiguration != null) {
    	            	// In server mode srvrmgr is pointed at one named server, and the script
    	            	// also lists component groups.
    	            	serverMode=   (Boolean)monitorConfiguration.getMap("ServerMode").get("enabled");
    	            	if (serverMode)
    	            		ServerName=   (String)monitorConfiguration.getMap("ServerMode").get("ServerName");
    	                apiKey=   (String)monitorConfiguration.getMap("SplunkCloudConnection").get("access_token");
    	                eventsUrl = (String)monitorConfiguration.getMap("SplunkCloudConnection").get("api_url");
    	                EnterpriseServer = monitorConfiguration.getMap("SiebelConnection").get("EnterpriseServer").toString();
    	                GatewayServer = monitorConfiguration.getMap("SiebelConnection").get("GatewayServer").toString();
    	                srvrmgr_cmd_separator=   monitorConfiguration.getMap("SiebelConnection").get("srvrmgr_cmd_separator").toString();
    	                GatewayPort = monitorConfiguration.getMap("SiebelConnection").get("GatewayPort").toString();
    	                // The URL built from api_url, together with the access token, is used for
    	                // every post below.
    	                splunkURL = Utilities.getUrl(eventsUrl);
    	               	                
    	                boolean vaultenabled = Boolean.parseBoolean(monitorConfiguration.getMap("VaultConfiguration").get("enabled").toString());

    	                // With the vault enabled, the gateway user and password come from a remote
    	                // secret store instead of the SiebelConnection section.
    	                if (vaultenabled) {
    	                	
    	                	
    	            	// Credentials are fetched only while GatewayUser is still empty. Once set
    	            	// they persist in this instance, so later cycles skip the keystore and
    	            	// network calls.
    	            	if (GatewayUser.equals("")) {	
    	                	
    	        		 String keysPassEnvironmentVariable = monitorConfiguration.getMap("VaultConfiguration").get("keysPassEnvironmentVariable").toString(); 
    	        	
    	        		 // The keystore password comes from the environment variable named in the
    	        		 // configuration, not from the file itself. If it is unset or empty the
    	        		 // fetch is skipped, GatewayUser stays empty and the next cycle tries
    	        		 // again.
    	        		 String keystorePassword = System.getenv(keysPassEnvironmentVariable);

    	        		 if (keystorePassword != null && !keystorePassword.isEmpty()) {
    	        			 
    	        	     String keystorePath = monitorConfiguration.getMap("VaultConfiguration").get("keystorePath").toString(); 		
    	 
    	            	 String keysAlias = monitorConfiguration.getMap("VaultConfiguration").get("keysAlias").toString(); 
    	                 String encryptedRoleId = monitorConfiguration.getMap("VaultConfiguration").get("encryptedRoleId").toString(); 
    	                 String encryptedSecretId = monitorConfiguration.getMap("VaultConfiguration").get("encryptedSecretId").toString(); 
    	                 String vaultapitokenurl = monitorConfiguration.getMap("VaultConfiguration").get("vaultapi-tokenurl").toString(); 
    	                 String vaultapisecreturl = monitorConfiguration.getMap("VaultConfiguration").get("vaultapi-secreturl").toString(); 
    	                 // Loads the key stored under keysAlias from the keystore at keystorePath,
    	                 // unlocked with the password from the environment.
    	                 SecretKey keystoreKey = AES256GCMDecryption.getAESKeyFromKeystore(keystorePath, keystorePassword, keysAlias, keysPassEnvironmentVariable);
    	                 
    	                 logger.info("AES Key retrieved successfully.");
    	        		 // The key is rebuilt as an AES key over all of its bytes.
    	        		 byte[] keyBytes = keystoreKey.getEncoded();
    	        		 SecretKey  aesKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
    	        		 // The role ID and the secret ID are both stored encrypted in the
    	        		 // configuration and are decrypted with the keystore key before use.
    	        		 String decryptedRoleId = AES256GCMDecryption.decrypt(aesKey, encryptedRoleId);
    	        		 
    	        		
    	        	 	 String decryptedSecretId = AES256GCMDecryption.decrypt(aesKey, encryptedSecretId);
    	        		
    	        	 	 // The two decrypted IDs are posted to the token URL to get a client
    	        	 	 // token, which then authorises reading the gateway user and password from
    	        	 	 // the secret URL.
    	        	 	 String clientToken = AES256GCMDecryption.makePostRequest(decryptedRoleId, decryptedSecretId, vaultapitokenurl);

    	        	 	 UserCredentials credentials = AES256GCMDecryption.retrieveCredentials(clientToken, vaultapisecreturl);
    	      
    	        	 	 GatewayUser = credentials.getUser();
    	        	 	 GatewayPassword = credentials.getPassword();
    	        
    	        		 } else {
    	        		 
    	        		 logger.error("Environment variable "+keysPassEnvironmentVariable+" is not set.");
    	        		 
    	        		 }
    	        		 }
    	            	else {
    	            		logger.info("Siebel Credentials "+" has been already retrieved, proceeding ...");
    	            	}
    	        	 
    	        	 	}
    	                else{

    	                	// Without the vault, GatewayUser is required. The password comes from
    	                	// GatewayPassword when present, otherwise from
    	                	// encryptedGatewayPassword decrypted with encryptionKey, and stays
    	                	// empty if neither is set.
    	                	GatewayUser = monitorConfiguration.getMap("SiebelConnection").get("GatewayUser").toString();
    	                
    	        	  	GatewayPassword = "";

    	        		if (monitorConfiguration.getMap("SiebelConnection").get("GatewayPassword") != null) {
    	        			GatewayPassword = monitorConfiguration.getMap("SiebelConnection").get("GatewayPassword").toString();
    	        	   		 } else if (monitorConfiguration.getMap("SiebelConnection").get("encryptionKey") != null && monitorConfiguration.getMap("SiebelConnection").get("encryptedGatewayPassword") !=null ) {

    	                    siebelgwenckey = monitorConfiguration.getMap("SiebelConnection").get("encryptionKey").toString();
    	                    siebelgwencpwd = monitorConfiguration.getMap("SiebelConnection").get("encryptedGatewayPassword").toString();
    	                    logger.debug("decrypt password: " + siebelgwencpwd);
    	                    // The extensions library Decryptor is built with the configured key
    	                    // and turns the encrypted password into plain text.
    	                    Decryptor decryptor = new Decryptor(siebelgwenckey);
    	                    GatewayPassword = decryptor.decrypt(siebelgwencpwd);
    	        			 } 
    	        	      }
    	              	               
    	                // ClientPath is prefixed directly to the srvrmgr executable name, so a
    	                // directory given here must end with a path separator.
    	                ClientPath = monitorConfiguration.getMap("SiebelConnection").get("ClientPath").toString();
    	                analyticscomponentFilter = monitorConfiguration.getMap("SplunkCloudConnection").get("componentFilter").toString();
    	                // The value is cast to Integer, so the YAML entry must be a plain number;
    	                // a quoted value fails the cast and ends the cycle through the outer
    	                // catch.
    	                SrvrmgrCmdTimeout = (Integer) monitorConfiguration.getMap("SiebelConnection").get("SrvrmgrCmdTimeout");
    	                proxyenabled =   (Boolean)((Map) monitorConfiguration.getMap("SplunkCloudConnection").get("useProxy")).get("enabled");
    	                ProxyHost = ((Map) monitorConfiguration.getMap("SplunkCloudConnection").get("useProxy")).get("proxyHost").toString();
    	                // proxyPort goes through toString and parseInt, so either a number or a
    	                // numeric string works here.
    	                ProxyPort = Integer.parseInt((((Map) monitorConfiguration.getMap("SplunkCloudConnection").get("useProxy")).get("proxyPort").toString()));
    	                tasksenabled=   (Boolean)((Map) monitorConfiguration.getMap("SplunkCloudConnection").get("schemafilter")).get("tasksenabled");
    	                sessionenabled=   (Boolean)((Map) monitorConfiguration.getMap("SplunkCloudConnection").get("schemafilter")).get("sessionenabled");
    	                // The processes switch is read from the key procsnebaled, so the
    	                // configuration file must use that exact spelling.
    	                procsenabled=   (Boolean)((Map) monitorConfiguration.getMap("SplunkCloudConnection").get("schemafilter")).get("procsnebaled");
    	                serverenabled=   (Boolean)((Map) monitorConfiguration.getMap("SplunkCloudConnection").get("schemafilter")).get("serverenabled");
    	                compenabled=   (Boolean)((Map) monitorConfiguration.getMap("SplunkCloudConnection").get("schemafilter")).get("compenabled");
    	                compgrpenabled=   (Boolean)((Map) monitorConfiguration.getMap("SplunkCloudConnection").get("schemafilter")).get("compgrpenabled");
    	                index=   (String)monitorConfiguration.getMap("SplunkCloudConnection").get("index");
    	                
    	                 // Per-cycle state is reset here: the deltas and the task, session and
    	                 // custom holders start empty, while the previous lists keep the last
    	                 // cycle's rows for comparison.
    	                 deltataskseventList = new ArrayList<>();
    	                 deltasessionseventList = new ArrayList<>();
    	            	 siebeltaskseventList = new SiebelTasks();
    	          		 siebelsessionseventList = new SiebelSessions();
    	          		siebelcustomeventList = new SiebelEvents();
    	          	// Server mode needs exactly one server. An empty name, *, all in any case, or
    	          	// a comma-separated list stops the cycle with an exception.
    	          	if (serverMode) {
    	          		if (ServerName.equals("") || ServerName.equals("*") || ServerName.toLowerCase().equals("all") || ServerName.contains(","))
    	          			throw new Exception("Please specify a correct server name");
    	          	}
    	                SiebelTask task = null;
    	                SiebelSession session = null;
    	                SiebelServer server = null;
    	                SiebelProcess proc = null;
    	                SiebelComponent comp = null;
    	                SiebelComponentGroup compgrp = null;
    	                ArrayList<SiebelTask> tasks = new ArrayList<>();
    	                ArrayList<SiebelSession> sessions = new ArrayList<>();
    	                ArrayList<SiebelServer> servers = new ArrayList<>();
    	                ArrayList<SiebelComponent> components = new ArrayList<>();
    	                ArrayList<SiebelProcess> procs = new ArrayList<>();
    	                ArrayList<SiebelComponentGroup> componentsgroups = new ArrayList<>();
    	                // Runs srvrmgr with the loaded settings. The result holds one entry per
    	                // output line, or is empty if the single connection permit was already
    	                // taken.
    	                processListOutput = createsiebelcommandline(EnterpriseServer,GatewayServer,GatewayPort,GatewayUser,GatewayPassword,ClientPath,serverMode,ServerName);
    	                
    	                // command names the listing whose rows are being read; it stays empty
    	                // until the first recognised list echo.
    	                String command = "";
    	                // output stays false through the set commands at the top of the script and
    	                // becomes true at the first echoed list command, so those earlier echoes
    	                // are never parsed.
    	                boolean output = false;
    	                if (processListOutput != null  && processListOutput.size()>0 ) {	
    	                for (String line : processListOutput) {
    	                	logger.debug(line);
    	                	// Matches both the plain prompt srvrmgr> and the server-mode prompt
    	                	// with the server name, e.g. srvrmgr:APP01> list tasks show ...; once
    	                	// true, output stays true for the rest of the lines.
    	                	if (line.startsWith("srvrmgr> list") || line.matches("srvrmgr:.*>\\slist.*"))
    	                		output = true;
    	                	    // skip prompts, separators and footer lines of the srvrmgr output
    	                	    if (output & !(line.isEmpty() ) & !line.equals("srvrmgr> ") & !line.contains("returned.") &  !line.contains("----") & !( line.matches("^srvrmgr:.*> $")) & !line.contains("srvrmgr> sleep") & !line.contains("srvrmgr> exit") & !line.startsWith("Disconnecting from server") & !( line.matches("^srvrmgr:.*> exit$")) & !( line.matches("^srvrmgr:.*> sleep.*"))) {
    	                	    	// Each echoed list command picks the parser for the rows that
    	                	    	// follow, until the next list echo. For example, after
    	                	    	// srvrmgr> list procs show ... every row goes to
    	                	    	// SiebelProcess. The list comp show check does not catch list
    	                	    	// compgrps, because it needs show right after comp.
    	                	    	if (line.contains("> list tasks")) { 
    	                	      	 command= "tasks";}
    	                	    	if (line.contains("> list sessions")) { 
       	           	       	     command= "sessions";}
    	                	    	if (line.contains("> list servers show")) { 
       	           	       	     command= "servers";}
    	                	    	if (line.contains("> list comp show")) { 
       	           	       	     command= "comp";}
    	                	    	if (line.contains("> list compgrps")) { 
       	           	       	     command= "compgrp";}
    	                	    	if (line.contains("> list procs show")) { 
       	           	       	     command= "pros";}
    	                	    	// Echo lines are not data; only rows under a recognised
    	                	    	// command are trimmed and parsed into objects.
    	                	    	if (!line.contains("> list")){ 
    	                	    		if (command.equals("tasks")) {
        	                	    	// A row that fails to parse is logged with its stack trace
        	                	    	// and skipped, so one bad row does not lose the rest of
        	                	    	// the listing.
        	                	    	try {
        	                	    		
        	                	    		task = new SiebelTask(line.trim());
        	                		        	   tasks.add(task);
        	                	    		}catch (Exception e) {
        	                	    			      StringWriter sw = new StringWriter();
    	                	                     e.printStackTrace(new PrintWriter(sw));
    	                	                     String exceptionAsString = sw.toString();     	                	                 
    	                	                     logger.error("failed gettings tasks analytics "+ exceptionAsString);		
        	                	    		}
        	                	    	}
    	                	    		if (command.equals("sessions")) {
        	                	    	try {
        	                	    		session = new SiebelSession(line.trim());
        	                		        	   sessions.add(session);
        	                	    		}catch (Exception e) {
        	                	    			      StringWriter sw = new StringWriter();
    	                	                     e.printStackTrace(new PrintWriter(sw));
    	                	                     String exceptionAsString = sw.toString();     	                	                 
    	                	                     logger.error("failed gettings sessions analytics "+ exceptionAsString);		
        	                	    		}
        	                	    	}  
    	                	    		if (command.equals("pros")) {
        	                	    	try {
        	                	    		proc = new SiebelProcess(line.trim());
        	                		        	   procs.add(proc);
        	                	    		}catch (Exception e) {
        	                	    			      StringWriter sw = new StringWriter();
    	                	                     e.printStackTrace(new PrintWriter(sw));
    	                	                     String exceptionAsString = sw.toString();     	                	                 
    	                	                     logger.error("failed gettings processes analytics "+ exceptionAsString);		
        	                	    		}
        	                	    	}
    	                	    		if (command.equals("compgrp")) {
        	                	    	try {
        	                	    		compgrp = new SiebelComponentGroup(line.trim());
        	                		        	   componentsgroups.add(compgrp);
        	                	    		}catch (Exception e) {
        	                	    			      StringWriter sw = new StringWriter();
    	                	                     e.printStackTrace(new PrintWriter(sw));
    	                	                     String exceptionAsString = sw.toString();     	                	                 
    	                	                     logger.error("failed gettings component groups analytics "+ exceptionAsString);		
        	                	    		}
        	                	    	}
    	                	    		if (command.equals("comp")) {
        	                	    	try {
        	                	    			comp = new SiebelComponent(line.trim());
        	                		        	   components.add(comp);
        	                		        	   
        	                	    		}catch (Exception e) {
        	                	    			      StringWriter sw = new StringWriter();
    	                	                     e.printStackTrace(new PrintWriter(sw));
    	                	                     String exceptionAsString = sw.toString();     	                	                 
    	                	                     logger.error("failed gettings components analytics "+ exceptionAsString);		
        	                	    		}
        	                	    	}
    	                	    		if (command.equals("servers")) {
        	                	    	try {
        	                	    			server = new SiebelServer(line.trim());
        	                		        	   servers.add(server);
        	                	    		}catch (Exception e) {
        	                	    			      StringWriter sw = new StringWriter();
    	                	                     e.printStackTrace(new PrintWriter(sw));
    	                	                     String exceptionAsString = sw.toString();     	                	                 
    	                	                     logger.error("failed gettings servers analytics "+ exceptionAsString);		
        	                	    		}
    	                	    	           }
    	                	    		} 
    	                	   	   } 
    	                }
    	                // Parsed lists are handed to their holders only for enabled kinds.
    	                // Component groups also need server mode, since only that script lists
    	                // them.
    	                if (tasksenabled)
    	                   siebeltaskseventList.setSiebelTasks(tasks);
    	                if (sessionenabled)
    	                   siebelsessionseventList.setSiebelSessions(sessions);
    	                
    	                if (serverMode) {
    	                if (compgrpenabled)
    	                  siebelcompgroupseventList.setSiebelComponentGroups(componentsgroups);
    	                }
    	                if (compenabled)
      	                  siebelcomponentseventList.setSiebelComponents(components);
    	                if (serverenabled)
    	                  siebelserverseventList.setSiebelServers(servers);
    	                if (procsenabled)
    	                  siebelprocseventList.setSiebelProcesses(procs);
    	                 
    	       // find the delta		
    	                for (SiebelTask siebelTask : siebeltaskseventList.getSiebelTasks()) {
    	                	boolean exist = false;
    	                	for (SiebelTask oldsiebelTask : previoustaskseventList) {
    	                		if (siebelTask.toString().equalsIgnoreCase(oldsiebelTask.toString())) {
    	                			   exist = true;
    	                			   break;
    	                		}
    	                	}
    	                	if (!exist) {
    	                   deltataskseventList.add(siebelTask);
    	                	}
    	                }  
    	          
    	             for (SiebelTask _task : deltataskseventList) {
    	            	 
    	            	 // A later task with the same TK_TASKID replaces the earlier entry in the
    	            	 // map.
    	            	 taskmap.put(_task.getTK_TASKID(),_task);
    	             }
    	                // Sessions use the same text comparison against the previous cycle's
    	                // session list.
    	                for (SiebelSession siebelsession : siebelsessionseventList.getSiebelSession()) {
    	                	boolean exist = false;
    	                	for (SiebelSession oldsiebelSession : previoussessioneventList) {
    	                		if (siebelsession.toString().equalsIgnoreCase(oldsiebelSession.toString())) {
    	                			   exist = true;
    	                			   break;
    	                		}
    	                	}
    	                	if (!exist) {
    	                		
    	                		// A new session whose task ID is in taskmap gets that task's start
    	                		// time, end time and duration copied in before it is added to the
    	                		// delta.
    	                		if (taskmap.get(siebelsession.getTK_TASKID()) != null   ) {
    	                			    siebelsession.setTK_START_TIME(taskmap.get(siebelsession.getTK_TASKID()).getTK_START_TIME());
    	                			    siebelsession.setTK_END_TIME(taskmap.get(siebelsession.getTK_TASKID()).getTK_END_TIME());
    	                			    siebelsession.setTK_DURATION(taskmap.get(siebelsession.getTK_TASKID()).getDuration());
    	                			
    	                		}
    	                	  deltasessionseventList.add(siebelsession);
    	                	}
    	                }  
    	               

    	                 
    	         // forward the events to Splunk
    	                 if (tasksenabled) {
    	                	 
        	          	logger.debug("Number of tasks events to be forwarded is:"+deltataskseventList.size());
    	           			// The payload builder splits the delta into batches, given the
    	           			// component filter, host name, source name and index. Each non-empty
    	           			// batch becomes one request whose body is the JSON of its nodes joined
    	           			// with no separator.
    	           			payloadtasks = Utilities.createTasksEventPayload(deltataskseventList,analyticscomponentFilter,getHostname(),"Siebel Tasks",index);
    	           			for( ArrayNode payloadtrx : payloadtasks)   
    	           				if (!payloadtrx.toString().equals("[]")) {
    	           					
    	           				
    	           			StringBuilder resultBuilder = new StringBuilder();
    	                    for (JsonNode node : payloadtrx) {
    	                    	resultBuilder.append(node.toString());
    	            			            			}
    	           			logger.debug("tasks Events to be forwarded :"+resultBuilder.toString());
    	           			EventsRestOperation.analyticsdoRequest(splunkURL,apiKey,resultBuilder.toString(),proxyenabled ,ProxyHost,ProxyPort); 
    	                 }
    	           			// The full current task list, not the delta, becomes the next cycle's
    	           			// baseline; this happens only while task events are enabled.
    	           			previoustaskseventList = siebeltaskseventList.getSiebelTasks();
    	                 }
                         if (sessionenabled) {
                        	 logger.debug("Number of sessions events to be forwarded is:"+deltasessionseventList.size());
             	          		// Sessions are batched and posted the same way as tasks and carry
             	          		// the task times merged in above.
             	          		payloadsessions = Utilities.createSessionsEventPayload(deltasessionseventList,analyticscomponentFilter,getHostname(),"Siebel Sessions",index);
             	           		for( ArrayNode payloadsession : payloadsessions)   
             	           			if (!payloadsession.toString().equals("[]")) {
             	           				StringBuilder resultBuilder = new StringBuilder();
                                    for (JsonNode node : payloadsession) {
                                   	 
                                    	resultBuilder.append(node.toString());
                       
                                        } 
                                    	logger.debug("sessions Events to be forwarded :"+resultBuilder.toString());
             	           				EventsRestOperation.analyticsdoRequest(splunkURL,apiKey,resultBuilder.toString(),proxyenabled ,ProxyHost,ProxyPort);
             	           			}
             	           			// The full session list becomes the baseline for the next
             	           			// cycle's session delta.
             	           			previoussessioneventList = siebelsessionseventList.getSiebelSession();
                                 }
                         if (serverenabled) {
                        	 // Servers have no delta: every listed server is sent each cycle,
                        	 // stamped with the current epoch second, as one array in one request.
                        	 logger.debug("Number of servers events to be forwarded is:"+siebelserverseventList.getSiebelServers().size());
                           	payloadservers = Utilities.createServersEventPayload(siebelserverseventList.getSiebelServers(),getHostname(),"Siebel Servers",Instant.now().getEpochSecond(),index);
                           	// The string comparison skips the request when the array has no
                           	// elements.
                           	if (!payloadservers.toString().equals("[]")) {
    	           				StringBuilder resultBuilder = new StringBuilder();
                               for (JsonNode node : payloadservers) {
                              	 
                               	resultBuilder.append(node.toString());
                  
                                   } 
                               	logger.debug("server Events to be forwarded :"+resultBuilder.toString());
                               	EventsRestOperation.analyticsdoRequest(splunkURL,apiKey,resultBuilder.toString(),proxyenabled ,ProxyHost,ProxyPort);
                           	}
                           								
                              }
                         if (compenabled) {
                        	 logger.debug("Number of components events to be forwarded is:"+siebelcomponentseventList.getSiebelComponents().size());
             	          		// Components are sent in full each cycle, in batches, with the
             	          		// current epoch second as their time; each non-empty batch is one
             	          		// request.
             	          		payloadcomps = Utilities.createComponentsEventPayload(siebelcomponentseventList.getSiebelComponents(),analyticscomponentFilter,getHostname(),"Siebel Components",Instant.now().getEpochSecond(),index);
             	           		for( ArrayNode payloadcomp : payloadcomps)  
             	           			if (!payloadcomp.toString().equals("[]")) {
             	           				StringBuilder resultBuilder = new StringBuilder();
                                    for (JsonNode node : payloadcomp) {
                                   	 
                                    	resultBuilder.append(node.toString());
                       
                                        } 
                                    	logger.debug("Components Events to be forwarded :"+resultBuilder.toString());
             	           				EventsRestOperation.analyticsdoRequest(splunkURL,apiKey,resultBuilder.toString(),proxyenabled ,ProxyHost,ProxyPort);
                                    
             	           			}
             	           		
                                 }
                         if (procsenabled) {
                        	 logger.debug("Number of processes events to be forwarded is:"+siebelprocseventList.getSiebelProcesses().size());
             	          	// Processes follow the component pattern: the full list, batched, one
             	          	// request per non-empty batch.
             	          	payloadprocs = Utilities.createProcsEventPayload(siebelprocseventList.getSiebelProcesses(),analyticscomponentFilter,getHostname(),"Siebel Processes",Instant.now().getEpochSecond(),index);
             	          	for( ArrayNode payloadproc : payloadprocs)  
             	          	if (!payloadproc.toString().equals("[]")) {
             	          				StringBuilder resultBuilder = new StringBuilder();
                                    for (JsonNode node : payloadproc) {
                                   	 
                                    	resultBuilder.append(node.toString());
                       
                                        } 
                                    	logger.debug("Process Events to be forwarded :"+resultBuilder.toString());
                                    	EventsRestOperation.analyticsdoRequest(splunkURL,apiKey,resultBuilder.toString(),proxyenabled ,ProxyHost,ProxyPort);
                                    
             	          			}
             	          			
                                 }
                         // Component groups are posted only in server mode, matching the script,
                         // which lists them only there.
                         if (serverMode) {
                        	 if (compgrpenabled) {
                        	 logger.debug("Number of component groups events to be forwarded is:"+siebelcompgroupseventList.getSiebelComponentGroups().size());
                          	payloadcompgrp = Utilities.createComponentsGroupsEventPayload(siebelcompgroupseventList.getSiebelComponentGroups(),getHostname(),"Siebel Component Groups",Instant.now().getEpochSecond(),index);
                          	if (!payloadcompgrp.toString().equals("[]")) {
    	           				StringBuilder resultBuilder = new StringBuilder();
                              for (JsonNode node : payloadcompgrp) {
                             	 
                              	resultBuilder.append(node.toString());
                 
                                  } 
                              	logger.debug("comp group Events to be forwarded :"+resultBuilder.toString());
                              	EventsRestOperation.analyticsdoRequest(splunkURL,apiKey,resultBuilder.toString(),proxyenabled ,ProxyHost,ProxyPort);
                                		
                          							
                          }
                         }
                         }
    	                                                        }else {
    	                                                        	// Reached when srvrmgr gave no lines, including when
    	                                                        	// another call held the connection permit; no events
    	                                                        	// are sent, and the previous lists keep their
    	                                                        	// values.
    	                                                        	logger.error("srvmgr command returned empty result");
    	                                                        }
    	           }
    	                } else {
    	    	   	           // An invalid license skips the cycle; the next scheduled tick
    	    	   	           // checks it again.
    	    	   	           logger.error("Siebel Extension license expired");
    	    	   	       }
    	          } catch (Exception e) {
    	                     // Any exception from configuration, credentials, srvrmgr or posting
    	                     // ends this cycle here with its stack trace logged, and the executor
    	                     // thread stays available for the next cycle.
    	                     StringWriter sw = new StringWriter();
    	                     e.printStackTrace(new PrintWriter(sw));
    	                     String exceptionAsString = sw.toString();     	                 
    	                     logger.error("Failed to execute the  Siebel Monitor task" +exceptionAsString);		
    	   	                   
    	                     }
    	            	
    	        
    	            });
    	            
    	
    	       
    	    }
     
    
  
    /**
     * Builds and runs the srvrmgr command line. It first rewrites the command script, then chooses
     * slash or dash switches from srvrmgr_cmd_separator and, in server mode, adds the server
     * switch with ServerName. It locks the class together with createcommandfile, so the shared
     * script is not rewritten while another call builds and runs its command.
     */
    public  synchronized static List<String> createsiebelcommandline(String siebelentrpr,String siebelgateway,String siebelgwport,String siebelgwuser,String siebelgwpwd,String siebelclientpath,Boolean serverMode,String ServerName) {
    	List<String> processListOutput = new ArrayList<>();
    	    	
		// The script must be on disk before srvrmgr starts, because the input switch reads it by
		// relative name from the working directory.
		createcommandfile(serverMode ,ServerName);
		String command ="";
	    String command_log ="";
		if (!serverMode) {
		// Only the exact value slash selects slash switches; any other value gives -e, -g, -u, -p,
		// -b and -i. With slash the line reads srvrmgr /e ENT /g GW:PORT /u USER /p PASS /b /i
		// siebelcommandsforevents.txt, prefixed by ClientPath.
		if (srvrmgr_cmd_separator.equals("slash")) {
		command=siebelclientpath+"srvrmgr"+" /e "+siebelentrpr+" /g "+siebelgateway+":"+siebelgwport+" /u "+siebelgwuser+" /p "+siebelgwpwd+" /b  /i siebelcommandsforevents.txt";
		// command_log is the same line with the password masked, and only this form is written to
		// the log.
		command_log=siebelclientpath+"srvrmgr"+" /e "+siebelentrpr+" /g "+siebelgateway+":"+siebelgwport+" /u "+siebelgwuser+" /p "+"******"+" /b  /i siebelcommandsforevents.txt";
		}
		else {
			command=siebelclientpath+"srvrmgr"+" -e "+siebelentrpr+" -g "+siebelgateway+":"+siebelgwport+" -u "+siebelgwuser+" -p "+siebelgwpwd+" -b  -i siebelcommandsforevents.txt";
			command_log=siebelclientpath+"srvrmgr"+" -e "+siebelentrpr+" -g "+siebelgateway+":"+siebelgwport+" -u "+siebelgwuser+" -p "+"******"+" -b  -i siebelcommandsforevents.txt";	
		}
	}
	else
	{
		if (srvrmgr_cmd_separator.equals("slash")) {
		command=siebelclientpath+"srvrmgr"+" /e "+siebelentrpr+" /g "+siebelgateway+":"+siebelgwport+" /s "+ServerName+" /u "+siebelgwuser+" /p "+siebelgwpwd+" /b  /i siebelcommandsforevents.txt";
		command_log=siebelclientpath+"srvrmgr"+" /e "+siebelentrpr+" /g "+siebelgateway+":"+siebelgwport+" /s "+ServerName+" /u "+siebelgwuser+" /p "+"*******"+" /b  /i siebelcommandsforevents.txt";
		}
		else {
			command=siebelclientpath+"srvrmgr"+" -e "+siebelentrpr+" -g "+siebelgateway+":"+siebelgwport+" -s "+ServerName+" -u "+siebelgwuser+" -p "+siebelgwpwd+" -b  -i siebelcommandsforevents.txt";
			command_log=siebelclientpath+"srvrmgr"+" -e "+siebelentrpr+" -g "+siebelgateway+":"+siebelgwport+" -s "+ServerName+" -u "+siebelgwuser+" -p "+"*******"+" -b  -i siebelcommandsforevents.txt";	
		}
	}
    	        	
    	        	
    	    	// tryAcquire does not wait: if the permit is held, srvrmgr is not run and the
    	    	// empty list is returned. The finally block releases the permit even if execute
    	    	// throws.
    	    	if (semaphore.tryAcquire()) {
    	    	try {
    	    			processListOutput = CommandExecutor.execute(command,SrvrmgrCmdTimeout );
    	    	 			 
    	    	}	finally {
    	    	semaphore.release();
    	    	 	}
    	    	}	else {
    	    	logger.debug("Max concurrent connections reached. Waiting...");
    	    	 	}

    	
     
   // Logged after the run, and only in its masked form.
   logger.debug(command_log);

  return (processListOutput);
	   }
	
    /**
     * Overwrites siebelcommandsforevents.txt in the working directory with the fixed srvrmgr
     * script. Headers are off and the delimiter is |, so each data row reaches the parsers as one
     * pipe-separated line; sleep 1 separates the task and session listings. Write failures are
     * logged, not thrown.
     */
    public synchronized static void createcommandfile(Boolean Servermode,String server) {
		 FileWriter myWriter = null;
		try {
      myWriter = new FileWriter("siebelcommandsforevents.txt");
      
      String commands = "";
      // The columns after each show set the field order of that listing's rows; server mode
      // differs only by the added list compgrps command.
      if (!Servermode) {
      commands = "set ColumnWidth true\n"
    		 +"set header false\n"
    		 +"set delimiter |\n"
    		 +"list servers show SBLSRVR_NAME ,SBLSRVR_GROUP_NAME ,SV_SRVRID ,HOST_NAME,SV_DISP_STATE,SBLSRVR_STATE,START_TIME\n"
    		 +"list comp show SV_NAME,CC_ALIAS,CG_ALIAS,CP_DISP_RUN_STATE, CP_NUM_RUN_TASKS,CP_MAX_TASKS ,CP_ACTV_MTS_PROCS , CP_MAX_MTS_PROCS\n"
      		 +"list procs show SV_NAME ,CC_ALIAS ,TK_NUM_NORMAL_TASKS  ,TK_NUM_SUBTASK_TASKS , TK_NUM_HIDDEN_TASKS ,PROC_VM_FREE_PAGES , PROC_VM_USED_PAGES,PROC_PH_USED_PAGES ,TK_IS_PROC_ENABLED,TK_DISP_RUNSTATE ,TK_SOCKETS\n"
    		 +"list tasks show  SV_NAME, CC_ALIAS, TK_TASKID, TK_PID, TK_DISP_RUNSTATE, CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_STATUS, CG_ALIAS, TK_PARENT_TASKNUM, CC_INCARN_NO,TK_LABEL,TK_TASKTYPE,TK_PING_TIME\n"
    		 +"sleep 1\n"
    		 +"list sessions show SV_NAME, CC_ALIAS, CG_ALIAS, TK_TASKID, TK_PID, TK_DISP_RUNSTATE, TK_IDLE_STATE, TK_PING_TIME, TK_HUNG_STATE, DB_SESSION_ID,OM_LOGIN, OM_BUSSVC, OM_VIEW, OM_APPLET, OM_BUSCOMP\n"
      		 +"exit"; }
      else {
    	  commands = "set ColumnWidth true\n"
    	    		 +"set header false\n"
    	    		 +"set delimiter |\n"
    	    		 +"list servers show SBLSRVR_NAME ,SBLSRVR_GROUP_NAME ,SV_SRVRID ,HOST_NAME,SV_DISP_STATE,SBLSRVR_STATE,START_TIME\n"
    	    		 +"list compgrps show CG_ALIAS,CG_DISP_ENABLE_ST,CA_RUN_STATE,CG_NUM_COMPONENTS,SV_NAME\n"
    	    		 +"list comp show SV_NAME,CC_ALIAS,CG_ALIAS,CP_DISP_RUN_STATE, CP_NUM_RUN_TASKS,CP_MAX_TASKS ,CP_ACTV_MTS_PROCS , CP_MAX_MTS_PROCS\n"
    	      		 +"list procs show SV_NAME ,CC_ALIAS ,TK_NUM_NORMAL_TASKS  ,TK_NUM_SUBTASK_TASKS , TK_NUM_HIDDEN_TASKS ,PROC_VM_FREE_PAGES , PROC_VM_USED_PAGES,PROC_PH_USED_PAGES ,TK_IS_PROC_ENABLED,TK_DISP_RUNSTATE ,TK_SOCKETS\n"
    	    		 +"list tasks show  SV_NAME, CC_ALIAS, TK_TASKID, TK_PID, TK_DISP_RUNSTATE, CC_RUNMODE, TK_START_TIME, TK_END_TIME, TK_STATUS, CG_ALIAS, TK_PARENT_TASKNUM, CC_INCARN_NO,TK_LABEL,TK_TASKTYPE,TK_PING_TIME\n"
    	    		 +"sleep 1\n"
    	    		 +"list sessions show SV_NAME, CC_ALIAS, CG_ALIAS, TK_TASKID, TK_PID, TK_DISP_RUNSTATE, TK_IDLE_STATE, TK_PING_TIME, TK_HUNG_STATE, DB_SESSION_ID,OM_LOGIN, OM_BUSSVC, OM_VIEW, OM_APPLET, OM_BUSCOMP\n"
    	      		 +"exit"; }
      
      	      	logger.debug(commands);
      	      	myWriter.write(commands);
      	      	myWriter.close();
      	 		   
          
    } catch (IOException e) {
    	
	     StringWriter sw = new StringWriter();
	     e.printStackTrace(new PrintWriter(sw));
	     String exceptionAsString = sw.toString();     	                 
	     logger.error("Failed to execute the  Siebel Monitor task " +exceptionAsString);		
	                   
	     } 
    
    finally {
        // Closes the writer on the path where write throws before the explicit close; a failure
        // here is logged as well.
        try {
			if (myWriter !=null)
	       myWriter.close();
		} catch (IOException e) {
			   StringWriter sw = new StringWriter();
		     e.printStackTrace(new PrintWriter(sw));
		     String exceptionAsString = sw.toString();     	                 
		     logger.error("Failed to execute the  Siebel Monitor task " +exceptionAsString);					   
        }
        }

    }
    
	/**
	 * Entry point. args[0] is the YAML path, read once here for taskSchedule and again by run() on
	 * every cycle.
	 */
	public static void main(String[] args) {
        logger.info("Starting Siebel Events Monitor..."); 
        
        SiebelEventsMonitorMain monitor = new SiebelEventsMonitorMain(args[0]);
        SimpleYamlReader conffile = new SimpleYamlReader(args[0]);
        
        int numberOfThreads = Integer.parseInt(conffile.getMap("taskSchedule").get("numberOfThreads").toString()); 
		int taskDelaySeconds = Integer.parseInt(conffile.getMap("taskSchedule").get("taskDelaySeconds").toString());
        // Each tick only queues a cycle on the single-thread executor and returns, so these pool
        // threads never run cycles in parallel. The first tick is immediate and later ones come
        // every taskDelaySeconds; if a cycle takes longer than that, queued cycles build up behind
        // it.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(numberOfThreads);

        // Schedule the monitor run at a fixed rate
        scheduler.scheduleAtFixedRate(() -> {
            try {
                monitor.run();
            } catch (Exception e) {
                // Catching here matters because an exception escaping a fixed-rate task cancels
                // all its later runs.
                logger.error("Scheduled task failed: ", e);
                
            }
        }, 0, taskDelaySeconds, TimeUnit.SECONDS);
        
    }

	  /**
	   * Called for every payload build; if the local name cannot be resolved, it prints the trace
	   * and events are tagged unknown-host.
	   */
	  public static String getHostname() {
	        try {
	            InetAddress inetAddress = InetAddress.getLocalHost();
	            return inetAddress.getHostName();
	        } catch (Exception e) {
	            e.printStackTrace();
	            return "unknown-host"; // Fallback
	        }
	    }
    
}
