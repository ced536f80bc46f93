/*
 * Turns one line of task or session output into an event record. The constructor hands the raw
 * line to SiebelTask or SiebelSession according to the custom event type. It then derives a
 * summary, a whitespace-escaped comment, the plain details text, the component alias and a
 * query-style string pairing property names with values. getSeverity recomputes severity from the
 * stored task's run state, or the session's when there is no task, and writes it back into the
 * field that toString prints.
 */
package com.appdynamics.monitors.siebel.components;

import java.text.ParseException;

public class SiebelEvent {
	private String summary = "";
	private String comment = ""; 
	/**
	 * Starts as INFO, but getSeverity overwrites it on every call, so a value from setSeverity
	 * lasts only until the next getSeverity.
	 */
	private String severity = "INFO";
	private String customeventtype;
	/**
	 * The string constructor sets at most one of task and session; getSeverity checks task first.
	 */
	private SiebelTask task;
	private SiebelSession session;
	private String details;
	private String eventParameters;
	private String component;
  
	public SiebelEvent() {}

  
  /**
   * Only the exact, case-sensitive types SiebelTask and SiebelSession are parsed. Any other type
   * leaves task, session, details, component and eventParameters null, and summary and comment
   * empty. A null type throws NullPointerException at the first equals call.
   */
  public SiebelEvent(String customeventtype, String line) throws ParseException
  {
	  
	  this.customeventtype = customeventtype;
	  if( customeventtype.equals("SiebelTask")) {
		  
		  task = new SiebelTask(line);
		  // Every whitespace character becomes %20, so a run state such as Exited with error
		  // appears as Exited%20with%20error.
		  setComment(task.toString().replaceAll("\\s", "%20")); 
		  summary = "SiebelTask-Task ID:"+task.getTK_TASKID()+ ":" +task.getTK_DISP_RUNSTATE().replaceAll("\\s", "%20");
		  details = task.toString();
		  setComponent(task.getCC_ALIAS());
		  // Names and values are paired by position, 15 of each here: the nth propertynames entry
		  // belongs to the nth propertyvalues entry. Adding a property therefore needs a name and
		  // a value at the same place in both lists. Values are concatenated unescaped; escaping
		  // happens on read.
		  setEventParameters("propertynames=SV_NAME&propertynames=CC_ALIAS&propertynames=TK_TASKID&propertynames="
				  + "TK_PID&propertynames=TK_DISP_RUNSTATE&propertynames=CC_RUNMODE&propertynames=TK_START_TIME&"
				  + "propertynames=TK_END_TIME&propertynames=TK_STATUS&propertynames=CG_ALIAS&propertynames=TK_PARENT_TASKNUM&"
				  + "propertynames=CC_INCARN_NO&propertynames=TK_LABEL&propertynames=TK_TASKTYPE&propertynames=TK_PING_TIME&"
				  + "propertyvalues=" +task.getSV_NAME()+ "&propertyvalues=" +task.getCC_ALIAS()
				  + "&" + "propertyvalues=" +task.getTK_TASKID()+ "&propertyvalues=" +task.getTK_PID()
				  + "&" + "propertyvalues=" +task.getTK_DISP_RUNSTATE()+ "&propertyvalues=" +task.getCC_RUNMODE()
				  + "&" + "propertyvalues=" +task.getTK_START_TIME()+ "&propertyvalues=" +task.getTK_END_TIME()
				  + "&" + "propertyvalues=" +task.getTK_STATUS()+ "&propertyvalues=" +task.getCG_ALIAS()
				  + "&" + "propertyvalues=" +task.getTK_PARENT_TASKNUM()+ "&propertyvalues=" +task.getCC_INCARN_NO()
				  + "&" + "propertyvalues=" +task.getTK_LABEL()+ "&propertyvalues=" +task.getTK_TASKTYPE()
				  + "&" + "propertyvalues=" +task.getTK_PING_TIME());
	  }
	  else if( customeventtype.equals("SiebelSession")){
		  session = new SiebelSession(line);
		  setComment(session.toString().replaceAll("\\s", "%20"));
		  summary = "SiebelSession-Task ID:"+session.getTK_TASKID()+ ":" +session.getTK_DISP_RUNSTATE().replaceAll("\\s", "%20");
		  details = session.toString();
		  setComponent(session.getCC_ALIAS());
		  // Uses the same positional pairing as the task branch, with session properties; the 15
		  // names and 15 values must stay in matching order.
		  setEventParameters("propertynames=SV_NAME&propertynames=CC_ALIAS&propertynames=TK_TASKID&propertynames="
				  + "TK_PID&propertynames=TK_DISP_RUNSTATE&propertynames=TK_IDLE_STATE&propertynames=TK_HUNG_STATE&"
				  + "propertynames=DB_SESSION_ID&propertynames=OM_LOGIN&propertynames=CG_ALIAS&propertynames=OM_BUSSVC&"
				  + "propertynames=OM_VIEW&propertynames=OM_APPLET&propertynames=TK_PING_TIME&propertynames=OM_BUSCOMP&"
				  + "propertyvalues=" +session.getSV_NAME()+ "&propertyvalues=" +session.getCC_ALIAS()
				  + "&" + "propertyvalues=" +session.getTK_TASKID()+ "&propertyvalues=" +session.getTK_PID()
				  + "&" + "propertyvalues=" +session.getTK_DISP_RUNSTATE()+ "&propertyvalues=" +session.getTK_IDLE_STATE()
				  + "&" + "propertyvalues=" +session.getTK_HUNG_STATE()+ "&propertyvalues=" +session.getDB_SESSION_ID()
				  + "&" + "propertyvalues=" +session.getOM_LOGIN()+ "&propertyvalues=" +session.getCG_ALIAS()
				  + "&" + "propertyvalues=" +session.getOM_BUSSVC()+ "&propertyvalues=" +session.getOM_VIEW()
				  + "&" + "propertyvalues=" +session.getOM_APPLET()+ "&propertyvalues=" +session.getTK_PING_TIME()
				  + "&" + "propertyvalues=" +session.getOM_BUSCOMP());
	  
	  }
  }
  
  
public String getSummary() { return summary; }
  
  
  public void setSummary(String summary) { this.summary = summary; }
  
  
  /**
   * Checks are case-sensitive substring tests taken in order, and the first hit wins. For example,
   * Exited with error gives ERROR, Paused gives WARN, and Running or Completed gives INFO. An
   * unlisted state such as Stopping, or a lowercase running, falls through to WARN, as does having
   * neither a task nor a session.
   */
  public String getSeverity()
  {
    if (task != null) {
      if ( (task.getTK_DISP_RUNSTATE().contains("Exited with error")) ||
    		  (task.getTK_DISP_RUNSTATE().contains("Killed")) ) {
    	  severity = "ERROR";
      }
      else if (
    		  task.getTK_DISP_RUNSTATE().contains("Paused") ||
    		  task.getTK_DISP_RUNSTATE().contains("Killed")
    		  ) {
    	  severity = "WARN";
      }
      else if (
    		  task.getTK_DISP_RUNSTATE().contains("Running") ||
				  task.getTK_DISP_RUNSTATE().contains("Completed") ||
    		  task.getTK_DISP_RUNSTATE().contains("Initializing")
    		  ) {
    	  severity = "INFO";
      }
      else {
          severity = "WARN";
      }
    } else if (session != null) {
        if ( (session.getTK_DISP_RUNSTATE().contains("Exited with error")) ||
      		  (session.getTK_DISP_RUNSTATE().contains("Killed")) ) {
      	  severity = "ERROR";
        }
        else if (
      		  session.getTK_DISP_RUNSTATE().contains("Paused") ||
      		  session.getTK_DISP_RUNSTATE().contains("Killed")
      		  ) {
      	  severity = "WARN";
        }
        else if (
      		  session.getTK_DISP_RUNSTATE().contains("Completed") ||
      		  session.getTK_DISP_RUNSTATE().contains("Running") ||
      		  session.getTK_DISP_RUNSTATE().contains("Initializing")
      		  ) {
      	  severity = "INFO";
        }
        else {
            severity = "WARN";
        }
      } else {
          severity = "WARN";
      }
  
   return severity;
  }
  
  
  /**
          * @param severity
          *            the severity to set
          */
  public void setSeverity(String severity) { this.severity = severity; }
  
  
  /**
          * @return the details
          */
  public String getDetails() { return details; }
  
  
  /**
          * @return the customeventtype
          */
  public String getCustomeventtype() { return customeventtype; }
  
  
  /**
          * @param customeventtype
          *            the customeventtype to set
          */
  public void setCustomeventtype(String customeventtype)
  {
    this.customeventtype = customeventtype;
  }
  
  
  /**
   * Reads the severity field directly without calling getSeverity, so it shows the last stored
   * value, and it prints the details text after the summary= label.
   */
  public String toString()
  {
    StringBuilder bud = new StringBuilder();
    bud.append("SiebelCustomEvent [ summary=");
    bud.append(details);
    bud.append(", severity=");
    bud.append(severity);
    bud.append(", customeventtype=");
    bud.append(customeventtype);
    bud.append("]");
    return bud.toString();
  }


public String getComment() {
	return comment;
}


public void setComment(String comment) {
	this.comment = comment;
}


/**
 * Whitespace is escaped first, then each =& becomes =NA&. For example,
 * propertyvalues=&propertyvalues=x becomes propertyvalues=NA&propertyvalues=x. A value of one
 * space becomes %20 rather than NA, and a blank last value has no following & so it stays empty.
 */
public String getEventParameters() {
	// empty values are reported as NA
    return eventParameters.replaceAll("\\s", "%20").replaceAll("=&", "=NA&");
}


public void setEventParameters(String eventParameters) {
	this.eventParameters = eventParameters;
	
}


public String getComponent() {
	return component;
}


public void setComponent(String component) {
	this.component = component;
}
}
