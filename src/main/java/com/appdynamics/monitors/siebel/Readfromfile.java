/*
 * Reads saved srvrmgr console output from appd.csv in the working directory and turns the data
 * rows under "list tasks" and "list sessions" commands into SiebelTask or SiebelSession records.
 * Each record is paired with a SiebelEvent that carries the trimmed row. tasks() makes one pass
 * over the file, uses the most recent list command to pick the record type, appends to three field
 * lists and prints them. The getters return those same lists, so tasks() must run first, and a
 * second call appends again because nothing clears them.
 */
package com.appdynamics.monitors.siebel;

import com.appdynamics.monitors.siebel.components.SiebelEvent;
import com.appdynamics.monitors.siebel.components.SiebelEvents;
import com.appdynamics.monitors.siebel.components.SiebelSession;
import com.appdynamics.monitors.siebel.components.SiebelSessions;
import com.appdynamics.monitors.siebel.components.SiebelTask;
import com.appdynamics.monitors.siebel.components.SiebelTasks;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

/*
 * Reads captured srvrmgr output from appd.csv and parses the rows that follow
 * "srvrmgr> list tasks" and "srvrmgr> list sessions" into tasks, sessions and events.
 */
public class Readfromfile {

	// Parsed records from the srvrmgr output
	 private ArrayList<SiebelTask> records = new ArrayList<SiebelTask>();
	 private ArrayList<SiebelSession> recordssession = new ArrayList<SiebelSession>();
	 private ArrayList<SiebelEvent> recordevents = new ArrayList<SiebelEvent>();

	
	
	public void tasks() throws ParseException {
		
		SiebelTask task = new SiebelTask();
		
		SiebelSession session = new SiebelSession();
		
		SiebelEvent event = new SiebelEvent();
	
		 
		 
		 // A missing or unreadable file lands in the outer catch and leaves the lists unchanged;
		 // the printing below still runs.
		 try (BufferedReader br = new BufferedReader(new FileReader("appd.csv"))) {
			    
			 
			    String command = "";
				
			    // Stays false until the first "srvrmgr> list" line, so any text before a command
			    // is ignored; it is never set back to false.
			    boolean output = false;
			
				 try { 
			 
				 for (String line; (line = br.readLine()) != null; ) {
					 
					  if (line.startsWith("srvrmgr> list")) {
						   
						   output = true;
						   
						 
					   }
					   
					   // skip blank prompts, headers, separators and row counts
					   if (output & (!line.isEmpty() & (!line.equals("srvrmgr> ")) & !line.contains("returned.") & !line.contains("----") & !line.contains("SV_NAME"))) {
					
					   
				   // Command lines pass the filter above, so the row type is switched here.
				   if (line.startsWith("srvrmgr> list tasks")) {
					   
					   command = "tasks";
					 
				   }
				   
			    
				   if (line.startsWith("srvrmgr> list sessions")) {
					   
					   command = "sessions";
					 
				   }

				   // Skip the command line itself so it is not parsed as a data row of the type
				   // just chosen.
				   if (line.startsWith("srvrmgr> list")) {
					   continue;
				   }
				   
				   // Each row yields a record and an event together, so the event list holds tasks
				   // and sessions interleaved in file order.
				   if (command.equals("tasks")) {
					   
					   task = new SiebelTask(line);	
					   
					   event = new SiebelEvent("SiebelTask", line.trim());
					   

					   records.add(task);
					   recordevents.add(event);
				   }
				   
				   
				   if (command.equals("sessions")) {
					   
					   session = new SiebelSession(line);	   
					   
					   event = new SiebelEvent("SiebelSession", line.trim());
		
					   
					   recordssession.add(session);
					   recordevents.add(event);
				   }
					   
									
					  }
				
				 }
				 
				 
				 }
				 catch (IOException e) {
					 e.printStackTrace();
				 }
			 }
			 
			 catch (IOException e1) {
				 
				 e1.printStackTrace();
			 }
			 
		 
			 // These wrappers get the field lists themselves, not copies, and exist only for the
			 // length of this call.
			 SiebelTasks tasks = new SiebelTasks();
			 SiebelSessions sessions = new SiebelSessions();
  		 
			 SiebelEvents events = new SiebelEvents();

			 
			 tasks.setSiebelTasks(records);
			 sessions.setSiebelSessions(recordssession);
			 
			 events.setSiebelEvents(recordevents);
			 
			 
			 for (SiebelTask siebelTask : records) {
				 
				 System.out.println(siebelTask.toString());
				
			}
			 
			
			 for (SiebelSession siebelSession : recordssession) {
				 
				 System.out.println(siebelSession.toString());
				
			}
			 
			
			 for (SiebelEvent siebelevent : recordevents) {
				 
				 System.out.println(siebelevent.toString());
				
			}
		 
}
	     public ArrayList<SiebelTask> getSiebelTasks() {
	        return this.records;
	    }
	     
	     
	     public ArrayList<SiebelSession> getSiebelSessions() {
		        return this.recordssession;
		    }
	    

	     public ArrayList<SiebelEvent> getSiebelEvents() {
		        return this.recordevents;
		    }

		
}
