/*
 * Parses one pipe-separated process record into typed fields: two names, three task counts, three
 * page figures, an enabled flag, a run state and a socket count. When the line has too few
 * columns, the fields keep their declared defaults of -1, false, empty and error. Inside a full
 * line, a blank numeric or flag column becomes 0 or false, so a -1 count marks a rejected line
 * rather than an empty value. getenabledCode and getStateCode turn text into numeric codes; they
 * work on the argument passed in, not on the parsed fields.
 */
package com.appdynamics.monitors.siebel.components;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiebelProcess {
	private String SV_NAME = "";
	private String CC_ALIAS = "";
	/**
	 * -1 is the unparsed marker; the string constructor replaces it with 0 for a blank column or
	 * with the parsed number.
	 */
	private int TK_NUM_NORMAL_TASKS = -1;
	private int TK_NUM_SUBTASK_TASKS = -1;
	private int TK_NUM_HIDDEN_TASKS = -1;
	private float PROC_VM_FREE_PAGES = -1;
	private float PROC_VM_USED_PAGES = -1;
	private float PROC_PH_USED_PAGES = -1;
	private Boolean TK_IS_PROC_ENABLED = false;
	/**
	 * Stays error only when the line was rejected; a full line copies column 9 trimmed, even when
	 * blank.
	 */
	private String TK_DISP_RUNSTATE = "error";
	private long TK_SOCKETS = -1;
	private static final Logger logger = LoggerFactory.getLogger(SiebelProcess.class);

                public SiebelProcess() {

                }

                /**
                 * Expects 11 pipe-separated fields: name, alias, three task counts, three page
                 * figures, enabled flag, run state, sockets. A line with fewer is logged and
                 * keeps the defaults. Trailing blank fields are kept, so
                 * "a|b|1|0|0|1|2|3|true|Running|" yields 11 entries. A non-numeric count throws
                 * NumberFormatException.
                 */
                public SiebelProcess(String line) {
                	String[] tab = line.split("\\|", -1);
                	// Columns past index 10 are ignored, so extra trailing fields do not cause
                	// rejection.
                	if (tab.length > 10) {
	        SV_NAME = tab[0].trim();
	        CC_ALIAS = tab[1].trim();
	        if (tab[2].trim().equals("")) {
	        	TK_NUM_NORMAL_TASKS = 0;
	        } else {
	        	TK_NUM_NORMAL_TASKS = Integer.parseInt(tab[2].trim());
	        }
	        if (tab[3].trim().equals("")) {
	        	TK_NUM_SUBTASK_TASKS = 0;
	        } else {
	        	TK_NUM_SUBTASK_TASKS = Integer.parseInt(tab[3].trim());
	        }
	        if (tab[4].trim().equals("")) {
	        	TK_NUM_HIDDEN_TASKS = 0;
	        } else {
	        	TK_NUM_HIDDEN_TASKS = Integer.parseInt(tab[4].trim());
	        }
	        if (tab[5].trim().equals("")) {
	        	PROC_VM_FREE_PAGES = 0;
	        } else {
	        	// Float.parseFloat also accepts forms such as 1.5e3 or a trailing f, and throws
	        	// NumberFormatException for other text.
	        	PROC_VM_FREE_PAGES = Float.parseFloat(tab[5].trim());
	        }
	        if (tab[6].trim().equals("")) {
	        	PROC_VM_USED_PAGES = 0;
	        } else {
	        	PROC_VM_USED_PAGES = Float.parseFloat(tab[6].trim());
	        }
	        if (tab[7].trim().equals("")) {
	        	PROC_PH_USED_PAGES = 0;
	        } else {
	        	PROC_PH_USED_PAGES = Float.parseFloat(tab[7].trim());
	        }
	        if (tab[8].trim().equals("")) {
	        	TK_IS_PROC_ENABLED = false;
	        } else {
	        	// Boolean.parseBoolean gives true only for true in any letter case; other text,
	        	// such as yes or 1, gives false without an error.
	        	TK_IS_PROC_ENABLED = Boolean.parseBoolean(tab[8].trim());
	        }
	        TK_DISP_RUNSTATE = tab[9].trim();
	        if (tab[10].trim().equals("")) {
	        	TK_SOCKETS = 0;
	        } else {
	        	// Although the field is a long, the column is read with Integer.parseInt, so a
	        	// socket count above 2147483647 throws NumberFormatException.
	        	TK_SOCKETS = Integer.parseInt(tab[10].trim());
	        }
      } else {
        logger.error("failed to parse process line " + line);
      }
    }

	public String getSV_NAME() {
		return SV_NAME;
	}

	public void setSV_NAME(String sV_NAME) {
		SV_NAME = sV_NAME;
	}

	public String getCC_ALIAS() {
		return CC_ALIAS;
	}

	public void setCC_ALIAS(String cC_ALIAS) {
		CC_ALIAS = cC_ALIAS;
	}

	public int getTK_NUM_NORMAL_TASKS() {
		return TK_NUM_NORMAL_TASKS;
	}


	public void setTK_NUM_NORMAL_TASKS(int tK_NUM_NORMAL_TASKS) {
		TK_NUM_NORMAL_TASKS = tK_NUM_NORMAL_TASKS;
	}


	public int getTK_NUM_SUBTASK_TASKS() {
		return TK_NUM_SUBTASK_TASKS;
	}


	public void setTK_NUM_SUBTASK_TASKS(int tK_NUM_SUBTASK_TASKS) {
		TK_NUM_SUBTASK_TASKS = tK_NUM_SUBTASK_TASKS;
	}


	public int getTK_NUM_HIDDEN_TASKS() {
		return TK_NUM_HIDDEN_TASKS;
	}


	public void setTK_NUM_HIDDEN_TASKS(int tK_NUM_HIDDEN_TASKS) {
		TK_NUM_HIDDEN_TASKS = tK_NUM_HIDDEN_TASKS;
	}


	public float getPROC_VM_FREE_PAGES() {
		return PROC_VM_FREE_PAGES;
	}


	public void setPROC_VM_FREE_PAGES(float pROC_VM_FREE_PAGES) {
		PROC_VM_FREE_PAGES = pROC_VM_FREE_PAGES;
	}


	public float getPROC_VM_USED_PAGES() {
		return PROC_VM_USED_PAGES;
	}

	public void setPROC_VM_USED_PAGES(float pROC_VM_USED_PAGES) {
		PROC_VM_USED_PAGES = pROC_VM_USED_PAGES;
	}


	public float getPROC_PH_USED_PAGES() {
		return PROC_PH_USED_PAGES;
	}


	public void setPROC_PH_USED_PAGES(float pROC_PH_USED_PAGES) {
		PROC_PH_USED_PAGES = pROC_PH_USED_PAGES;
	}


	public boolean getTK_IS_PROC_ENABLED() {
		return TK_IS_PROC_ENABLED;
	}


	public void setTK_IS_PROC_ENABLED(boolean tK_IS_PROC_ENABLED) {
		TK_IS_PROC_ENABLED = tK_IS_PROC_ENABLED;
	}


	public String getTK_DISP_RUNSTATE() {
		return TK_DISP_RUNSTATE;
	}


	public void setTK_DISP_RUNSTATE(String tK_DISP_RUNSTATE) {
		TK_DISP_RUNSTATE = tK_DISP_RUNSTATE;
	}


	public long getTK_SOCKETS() {
		return TK_SOCKETS;
	}


	public void setTK_SOCKETS(int tK_SOCKETS) {
		TK_SOCKETS = tK_SOCKETS;
	}


	public String toString() {
		StringBuilder bud = new StringBuilder();
		bud.append("SiebelProcess");
		bud.append(" [SV_NAME=");
		bud.append(SV_NAME);
		bud.append(", CC_ALIAS=");
		bud.append(CC_ALIAS);
		bud.append(", TK_NUM_NORMAL_TASKS=");
		bud.append(TK_NUM_NORMAL_TASKS);
		bud.append(", TK_NUM_SUBTASK_TASKS=");
		bud.append(TK_NUM_SUBTASK_TASKS);
		bud.append(", TK_NUM_HIDDEN_TASKS=");
		bud.append(TK_NUM_HIDDEN_TASKS);
		bud.append(", PROC_VM_FREE_PAGES=");
		bud.append(PROC_VM_FREE_PAGES);
		bud.append(", PROC_VM_USED_PAGES=");
		bud.append(PROC_VM_USED_PAGES);
		bud.append(", PROC_PH_USED_PAGES=");
		bud.append(PROC_PH_USED_PAGES);
		bud.append(", TK_IS_PROC_ENABLED=");
		bud.append(TK_IS_PROC_ENABLED);
		bud.append(", TK_DISP_RUNSTATE=");
		bud.append(TK_DISP_RUNSTATE);
		bud.append(", TK_SOCKETS=");
		bud.append(TK_SOCKETS);
		bud.append("]");
		return bud.toString();
	}
	
	/**
	 * Returns 1 when the argument equals true ignoring case, else 0. It does not read the
	 * TK_IS_PROC_ENABLED field, and a null argument throws NullPointerException.
	 */
	public int getenabledCode (String enabled) {
		if (enabled.toLowerCase().equals("true")) { return(1); } else { return(0); }
	}
	/**
	 * The lowercased state is tested against each pattern in turn, and the first match wins.
	 * Running gives 1, Paused 2, Stopping 3, Completed 0, Exited with error 4, Killed 5 and
	 * anything else 99. Because . does not match a line break, a state containing a newline falls
	 * through to 99.
	 */
	public int getStateCode (String state) {
		// Running
		if (state.toLowerCase().matches(".*running.*")) { return (1); }
		// Paused
		else if (state.toLowerCase().matches(".*paused.*")) { return (2); }
		// Stopping
		else if (state.toLowerCase().matches(".*stopping.*")) { return (3); }
		// Completed
		else if (state.toLowerCase().matches(".*completed.*")) { return (0); }
		// Exited with error
		else if (state.toLowerCase().matches(".*exited.*with.*error.*")) { return (4); }
		// Killed
		else if (state.toLowerCase().matches(".*killed.*")) { return (5); }
		
		// Unknown
		return (99);
	}

}
