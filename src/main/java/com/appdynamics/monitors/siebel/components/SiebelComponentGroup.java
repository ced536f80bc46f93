/*
 * Holds one row of component-group status parsed from a pipe-separated line, with the server name
 * in the last column. It also converts run-state and enable-state text to numeric codes. Rows that
 * cannot be parsed keep the "error" and -1 defaults, and the codes come from whatever string is
 * passed in.
 */
package com.appdynamics.monitors.siebel.components;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiebelComponentGroup {
	
	/*
	 * Parses one '|'-separated row of "list component groups" output:
	 * CG_ALIAS | CG_DISP_ENABLE_ST | CA_RUN_STATE | CG_NUM_COMPONENTS | SV_NAME
	 */

	private String SV_NAME = "error";
	private String CG_ALIAS  = "error";
	private String CG_DISP_ENABLE_ST  = "error";	
	private int  CG_NUM_COMPONENTS  = -1;	
	private String  CA_RUN_STATE  = "error";	
	private static final Logger logger  = LoggerFactory.getLogger(SiebelComponentGroup.class);

	public String getCG_DISP_ENABLE_ST() {
		return CG_DISP_ENABLE_ST;
	}

	public void setCG_DISP_ENABLE_ST(String cG_DISP_ENABLE_ST) {
		CG_DISP_ENABLE_ST = cG_DISP_ENABLE_ST;
	}

	public int getCG_NUM_COMPONENTS() {
		return CG_NUM_COMPONENTS;
	}

	public void setCG_NUM_COMPONENTS(int cG_NUM_COMPONENTS) {
		CG_NUM_COMPONENTS = cG_NUM_COMPONENTS;
	}

	public String getCA_RUN_STATE() {
		return CA_RUN_STATE;
	}

	public void setCA_RUN_STATE(String cA_RUN_STATE) {
		CA_RUN_STATE = cA_RUN_STATE;
	}

	public SiebelComponentGroup() {
		
	}
	
	public SiebelComponentGroup(String line) {
		
		// The -1 limit keeps trailing empty fields, so a row ending in an empty server name still
		// has five fields.
		String[] tab = line.split("\\|", -1);
		
		// A row needs five fields. Rows with fewer are logged and keep the defaults.
		if (tab.length>4) {
			
			CG_ALIAS   = tab[0].trim();
			CG_DISP_ENABLE_ST = tab[1].trim();
			CA_RUN_STATE = tab[2].trim();
			
			if (tab[3].trim().equals("") ){
				CG_NUM_COMPONENTS = 0;
			} else {
				// A blank count reads as 0; any other non-numeric text throws
				// NumberFormatException.
				CG_NUM_COMPONENTS = Integer.parseInt(tab[3].trim());
			}
											
			SV_NAME   = tab[4].trim();	
			
			
		} else {
		
			logger.error("failed to parse component group line " + line );
				
		}
			
	}
	
	public String getSV_NAME() {
		return SV_NAME;
	}

	public void setSV_NAME(String sV_NAME) {
		SV_NAME = sV_NAME;
	}
	
	/**
	 * First match wins. The part checks allow text on both sides and come before their plain
	 * forms. So "Partially Offline" gives 6, "Offline" gives 0, "Part Shutdown" gives 4 and
	 * "Shutdown" gives 3. There is no completed case, so "Completed" gives 99.
	 */
	public int getStateCode(String state) {
		
		if (state.toLowerCase().matches(".*online.*")) {
			return 2;
		} else if (state.toLowerCase().matches(".*running.*")) {
			return 1;
		} else if (state.toLowerCase().matches(".*part.*shutdown.*") ) {
			
			return 4;
		} else if (state.toLowerCase().matches(".*shutdown.*")) {
			return 3;
		} else if (state.toLowerCase().matches(".*part.*offline.*")) {
			return 6;
		} else if (state.toLowerCase().matches(".*offline.*")) {
			return 0;
		} else if (state.toLowerCase().matches(".*starting.*up.*")) {
			return 5;
		} else {
			return 99;
		}
		
	}
	
	/**
	 * Only the exact word enabled, in any letter case, gives 1; "Disabled" or a value with
	 * surrounding spaces gives 0.
	 */
	public int getenabledCode(String state) {
		
		if (state.toLowerCase().equals("enabled")) {
			return 1;
		} else
			return 0;
		
	}

	@Override
	public String toString() {

		return "SiebelComponent [SV_NAME=" + SV_NAME + ", CA_RUN_STATE=" + CA_RUN_STATE + ", CG_DISP_ENABLE_ST="
				+ CG_DISP_ENABLE_ST + ", CG_NUM_COMPONENTS=" + CG_NUM_COMPONENTS + "]";
	}

	public String getCG_ALIAS() {
		return CG_ALIAS;
	}

	public void setCG_ALIAS(String cG_ALIAS) {
		CG_ALIAS = cG_ALIAS;
	}
	

}
