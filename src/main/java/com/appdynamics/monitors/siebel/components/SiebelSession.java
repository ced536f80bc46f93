/*
 * Turns one pipe-delimited session line into fifteen named fields, each readable and writable
 * through its own getter and setter. The line constructor splits on pipes, trims each field and
 * copies the first fifteen by position. Any field past the fifteenth is ignored, and a shorter
 * line leaves every field at its default. Ping time is the only field converted to a number. The
 * start, end and duration fields are never filled from a line and change only through their
 * setters.
 */
package com.appdynamics.monitors.siebel.components;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiebelSession {
		
	/**
	 * Every text field starts as "error", so a line too short to parse yields an object whose text
	 * getters return that marker rather than null.
	 */
	private String SV_NAME = "error";
	private String CC_ALIAS = "error";
	private String TK_TASKID = "error";
	private String TK_PID = "error";
	private String TK_DISP_RUNSTATE = "error";
	private String TK_IDLE_STATE = "error";	
	private String TK_HUNG_STATE = "error";
	private String DB_SESSION_ID = "error";
	private String OM_LOGIN = "error";
	private String CG_ALIAS = "error";
	private String OM_BUSSVC = "error";
	private String OM_VIEW = "error";
	private String OM_APPLET = "error";
	/**
	 * Ping time defaults to 0, the same value a blank ping field produces, so a missing value and
	 * an empty one look alike.
	 */
	private int TK_PING_TIME = 0;
	private String OM_BUSCOMP = "error";	
	
	/**
	 * With no initializer, the start and end times read as 0 until their setters are called.
	 */
	private long TK_START_TIME ;
	private long TK_END_TIME ;
	/**
	 * Duration starts at -1 here, unlike the task class, where it starts at 0.
	 */
	private int TK_DURATION =-1;
	
	private static final Logger logger = LoggerFactory.getLogger(SiebelSession.class);
	
	public  SiebelSession () {
		
	}
	
	/**
	 * Each field is trimmed, so " srv1 " becomes "srv1"; a field of only spaces becomes the empty
	 * string, not "error".
	 */
	public SiebelSession(String line) throws ParseException {
		// The pipe is escaped because split takes a regular expression. The -1 limit keeps trailing
		// empty fields.
		String[] tab = line.split("\\|", -1);
		
		// A line needs fifteen fields, up to tab[14].
		if(tab.length > 14 ) {
			// Fields are taken strictly by position, so an extra pipe early in the line shifts
			// every later value one place.
			this.SV_NAME = tab[0].trim();
			this.CC_ALIAS = tab[1].trim();
			// The group alias sits at tab[2] here, ahead of the task id; the task line puts it at
			// tab[9].
			this.CG_ALIAS = tab[2].trim();
			this.TK_TASKID = tab[3].trim();
			this.TK_PID = tab[4].trim();
			this.TK_DISP_RUNSTATE = tab[5].trim();
			this.TK_IDLE_STATE = tab[6].trim(); 

			// A blank ping field gives 0. Any other text goes to Integer.parseInt, which throws an
			// unchecked NumberFormatException for input such as "n/a", so the constructor fails
			// instead of logging.
			if(tab[7].trim().equals("")) {
				this.TK_PING_TIME = 0;
			} else {
				this.TK_PING_TIME = Integer.parseInt(tab[7].trim());
			}
			
			this.TK_HUNG_STATE = tab[8].trim();
			this.DB_SESSION_ID = tab[9].trim();
			this.OM_LOGIN = tab[10].trim();
			this.OM_BUSSVC = tab[11].trim();
			this.OM_VIEW = tab[12].trim();
			this.OM_APPLET = tab[13].trim();
			this.OM_BUSCOMP = tab[14].trim();	
			
		} else {
			// A line with fewer fields is only logged, and every field keeps its default.
			logger.error("failed to parse session line " + line);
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

	public String getTK_TASKID() {
		return TK_TASKID;
	}

	public void setTK_TASKID(String tK_TASKID) {
		TK_TASKID = tK_TASKID;
	}

	public String getTK_PID() {
		return TK_PID;
	}

	public void setTK_PID(String tK_PID) {
		TK_PID = tK_PID;
	}

	public String getTK_DISP_RUNSTATE() {
		return TK_DISP_RUNSTATE;
	}

	public void setTK_DISP_RUNSTATE(String tK_DISP_RUNSTATE) {
		TK_DISP_RUNSTATE = tK_DISP_RUNSTATE;
	}

	public String getTK_IDLE_STATE() {
		return TK_IDLE_STATE;
	}

	public void setTK_IDLE_STATE(String tK_IDLE_STATE) {
		TK_IDLE_STATE = tK_IDLE_STATE;
	}

	public String getTK_HUNG_STATE() {
		return TK_HUNG_STATE;
	}

	public void setTK_HUNG_STATE(String tK_HUNG_STATE) {
		TK_HUNG_STATE = tK_HUNG_STATE;
	}

	public String getDB_SESSION_ID() {
		return DB_SESSION_ID;
	}

	public void setDB_SESSION_ID(String dB_SESSION_ID) {
		DB_SESSION_ID = dB_SESSION_ID;
	}

	public String getOM_LOGIN() {
		return OM_LOGIN;
	}

	public void setOM_LOGIN(String oM_LOGIN) {
		OM_LOGIN = oM_LOGIN;
	}

	public String getOM_BUSSVC() {
		return OM_BUSSVC;
	}

	public void setOM_BUSSVC(String oM_BUSSVC) {
		OM_BUSSVC = oM_BUSSVC;
	}

	public String getOM_VIEW() {
		return OM_VIEW;
	}

	public void setOM_VIEW(String oM_VIEW) {
		OM_VIEW = oM_VIEW;
	}

	public String getOM_APPLET() {
		return OM_APPLET;
	}

	public void setOM_APPLET(String oM_APPLET) {
		OM_APPLET = oM_APPLET;
	}
	
	public int getTK_PING_TIME() {
		return TK_PING_TIME;
	}

	public void setTK_PING_TIME(int tK_PING_TIME) {
		TK_PING_TIME = tK_PING_TIME;
	}

	public String getOM_BUSCOMP() {
		return OM_BUSCOMP;
	}

	public void setOM_BUSCOMP(String oM_BUSCOMP) {
		OM_BUSCOMP = oM_BUSCOMP;
	}

	public String getCG_ALIAS() {
		return CG_ALIAS;
	}

	public void setCG_ALIAS(String cG_ALIAS) {
		CG_ALIAS = cG_ALIAS;
	}

	/**
	 * Lists the fifteen line fields with ping time last; the start, end and duration values are
	 * left out.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("SiebelSession [SV_NAME=").append(SV_NAME).append(", CC_ALIAS=")
				.append(CC_ALIAS).append(", TK_TASKID=").append(TK_TASKID).append(", TK_PID=").append(TK_PID)
				.append(", TK_DISP_RUNSTATE=").append(TK_DISP_RUNSTATE).append(", TK_IDLE_STATE=")
				.append(TK_IDLE_STATE).append(", TK_HUNG_STATE=").append(TK_HUNG_STATE)
				.append(", DB_SESSION_ID=").append(DB_SESSION_ID).append(", OM_LOGIN=").append(OM_LOGIN)
				.append(", CG_ALIAS=").append(CG_ALIAS).append(", OM_BUSSVC=").append(OM_BUSSVC)
				.append(", OM_VIEW=").append(OM_VIEW).append(", OM_APPLET=").append(OM_APPLET).append(", OM_BUSCOMP=")
				.append(OM_BUSCOMP).append(",TK_PING_TIME=").append(TK_PING_TIME).append("]").toString();
	}

	public long getTK_START_TIME() {
		return TK_START_TIME;
	}

	public void setTK_START_TIME(long tK_START_TIME) {
		TK_START_TIME = tK_START_TIME;
	}

	public long getTK_END_TIME() {
		return TK_END_TIME;
	}

	public void setTK_END_TIME(long tK_END_TIME) {
		TK_END_TIME = tK_END_TIME;
	}

	public int getTK_DURATION() {
		return TK_DURATION;
	}

	public void setTK_DURATION(int tK_DURATION) {
		TK_DURATION = tK_DURATION;
	}
	
}
