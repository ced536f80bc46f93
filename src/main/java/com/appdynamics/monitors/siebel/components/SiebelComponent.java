/*
 * Holds one row of component status parsed from a pipe-separated line and maps state text to
 * numeric codes. The line constructor fills the fields from fixed column positions, while the
 * no-argument constructor and the setters let callers build or adjust a record by hand.
 * getStateCode classifies whatever state string it is given through a series of ordered pattern
 * checks.
 */
package com.appdynamics.monitors.siebel.components;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiebelComponent {

/*
 * Parses one '|'-separated row of "list components" output:
 * SV_NAME | CC_ALIAS | CG_ALIAS | CP_DISP_RUN_STATE | CP_NUM_RUN_TASKS | CP_MAX_TASKS | CP_ACTV_MTS_PROCS | CP_MAX_MTS_PROCS
 * Empty numeric columns are read as 0.
 */
	
	
	private String SV_NAME = "error";
	/**
	 * These "error" and -1 defaults remain when a row has fewer than eight fields.
	 */
	private String CC_ALIAS  = "error";	
	private String CG_ALIAS  = "error";	
	private String CP_DISP_RUN_STATE  = "error";
	private int  CP_NUM_RUN_TASKS  = -1;
	private int   CP_MAX_TASKS = -1;
	private int  CP_ACTV_MTS_PROCS  = -1;
	private int  CP_MAX_MTS_PROCS  = -1;
	private static final Logger logger  = LoggerFactory.getLogger(SiebelComponent.class);

	
		
	public SiebelComponent() {
		
	}
	
	public SiebelComponent(String line) {
		
		// The -1 limit keeps trailing empty fields. "S1|CompA|GrpA|Online|3|20||" yields eight
		// fields, so the last two counts become 0; the default split would drop them and leave six
		// fields.
		String[] tab = line.split("\\|", -1);
		
		// Fields after the eighth are ignored.
		if (tab.length>7) {
			
			SV_NAME = tab[0].trim();
			CC_ALIAS  = tab[1].trim();	
			CG_ALIAS   = tab[2].trim();	
			CP_DISP_RUN_STATE   = tab[3].trim();
			
			if (tab[4].trim().equals("")) {
				CP_NUM_RUN_TASKS = 0;
			} else {
				// A count that is neither blank nor numeric throws NumberFormatException out of
				// the constructor.
				CP_NUM_RUN_TASKS  = Integer.parseInt(tab[4].trim());
			}
			
			if (tab[5].trim().equals("")) {
				CP_MAX_TASKS = 0;
			} else {
			    CP_MAX_TASKS = Integer.parseInt(tab[5].trim());
			}
			
			if (tab[6].trim().equals("")) {
				CP_ACTV_MTS_PROCS = 0;
			} else {
			    CP_ACTV_MTS_PROCS = Integer.parseInt(tab[6].trim());
			}
			
			if (tab[7].trim().equals("")) {
				CP_MAX_MTS_PROCS = 0;
			} else {
			    CP_MAX_MTS_PROCS = Integer.parseInt(tab[7].trim());
			}
		
		} else {
			
			logger.error("failed to parse component line " + line );
			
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

	public String getCP_DISP_RUN_STATE() {
		return CP_DISP_RUN_STATE;
	}

	public void setCP_DISP_RUN_STATE(String cP_DISP_RUN_STATE) {
		CP_DISP_RUN_STATE = cP_DISP_RUN_STATE;
	}

	public int getCP_NUM_RUN_TASKS() {
		return CP_NUM_RUN_TASKS;
	}

	public void setCP_NUM_RUN_TASKS(int cP_NUM_RUN_TASKS) {
		CP_NUM_RUN_TASKS = cP_NUM_RUN_TASKS;
	}

	public int getCP_MAX_TASKS() {
		return CP_MAX_TASKS;
	}

	public void setCP_MAX_TASKS(int cP_MAX_TASKS) {
		CP_MAX_TASKS = cP_MAX_TASKS;
	}

	public int getCP_ACTV_MTS_PROCS() {
		return CP_ACTV_MTS_PROCS;
	}

	public void setCP_ACTV_MTS_PROCS(int cP_ACTV_MTS_PROCS) {
		CP_ACTV_MTS_PROCS = cP_ACTV_MTS_PROCS;
	}

	public int getCP_MAX_MTS_PROCS() {
		return CP_MAX_MTS_PROCS;
	}

	public void setCP_MAX_MTS_PROCS(int cP_MAX_MTS_PROCS) {
		CP_MAX_MTS_PROCS = cP_MAX_MTS_PROCS;
	}
	
	/**
	 * Checks run in order and the first match wins; matches needs the whole lowercased string to
	 * fit, so the .* wrappers allow extra text. The part-shutdown test must come before the plain
	 * shutdown test, which would otherwise give 3, and it has no wrappers, so the text must start
	 * with part and end with shutdown. Codes: online 2, running 1, part shutdown 4, shutdown 3,
	 * offline 0, starting up or completed 5, and 99 for anything else, such as "Shutting Down". A
	 * null state throws NullPointerException.
	 */
	public int getStateCode(String state) {
		
		if (state.toLowerCase().matches(".*online.*")) {
			return 2;
		} else if (state.toLowerCase().matches(".*running.*")) {
			return 1;
		} else if (state.toLowerCase().matches("part.*shutdown")) {
			return 4;
		} else if (state.toLowerCase().matches(".*shutdown.*")) {
			return 3;
		} else if (state.toLowerCase().matches(".*offline.*")) {
			return 0;
		} else if (state.toLowerCase().matches(".*starting.*up.*")) {
			return 5;
		} else if (state.toLowerCase().matches(".*completed.*")) {
			return 5;
		} else {
			return 99;
		}
		
	}

	@Override
	public String toString() {
		
		return "SiebelComponent [SV_NAME=" + SV_NAME + ", CC_ALIAS=" + CC_ALIAS + ", CP_DISP_RUN_STATE="
				+ CP_DISP_RUN_STATE + ", CP_NUM_RUN_TASKS=" + CP_NUM_RUN_TASKS + ", CP_MAX_TASKS=" + CP_MAX_TASKS
				+ ", CP_ACTV_MTS_PROCS=" + CP_ACTV_MTS_PROCS + ", CP_MAX_MTS_PROCS=" + CP_MAX_MTS_PROCS + "]";

	}

	
	public String getCG_ALIAS() {
		return CG_ALIAS;
	}

	public void setCG_ALIAS(String cG_ALIAS) {
		CG_ALIAS = cG_ALIAS;
	}

}
