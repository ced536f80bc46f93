/*
 * Parses one pipe-delimited task line into named fields, turns its start and end timestamps into
 * epoch times and derives a duration from them. The constructor splits and trims like the session
 * parser, but with its own field order. It hands the two timestamp fields to the string setters
 * and sets the duration from the seconds they return, only when both are positive. A line with
 * fewer than fifteen fields is logged and keeps every default. A timestamp that cannot be parsed
 * throws ParseException out of the constructor.
 */
package com.appdynamics.monitors.siebel.components;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiebelTask {
	
	private String SV_NAME ="error";
	private String CC_ALIAS ="error";
	private String TK_TASKID ="error";
	private String TK_PID ="error";
	private String TK_DISP_RUNSTATE ="error";
	private String CC_RUNMODE ="error";
	/**
	 * Start and end stay -1 when their field is empty, so -1 in the stored millisecond value marks
	 * a missing time.
	 */
	private long TK_START_TIME=-1;
	private long TK_END_TIME=-1;
	private String TK_STATUS ="error";
	private String CG_ALIAS ="error";
	private String TK_PARENT_TASKNUM ="error";
	private String CC_INCARN_NO ="error";
	private String TK_LABEL ="error";
	private String TK_TASKTYPE="error";
	private int TK_PING_TIME=0;
	/**
	 * Duration is in seconds and stays 0 unless the constructor found both timestamps.
	 */
	private int TK_DURATION=0;
	
	private static final Logger logger = LoggerFactory.getLogger(SiebelTask.class);
	
	public SiebelTask () {
		
	}
	
	 public SiebelTask(String line) throws ParseException{
		 
		 String[] tab = line.split("\\|", -1);

		// A line needs fifteen fields; trailing blank fields are kept and count.
		if(tab.length > 14 ) {
			this.SV_NAME = tab[0].trim();
			this.CC_ALIAS = tab[1].trim();
			// The task id is third here and the group alias tenth, a different order from the
			// session line.
			this.TK_TASKID = tab[2].trim();
			this.TK_PID = tab[3].trim();
			this.TK_DISP_RUNSTATE = tab[4].trim();
			this.CC_RUNMODE = tab[5].trim();
			// The setters store milliseconds but return seconds; these local values feed the
			// duration check below, and an empty field returns 0.
			long start = this.setTK_START_TIME(tab[6].trim());
			long end = this.setTK_END_TIME(tab[7].trim());
			this.TK_STATUS = tab[8].trim();
			this.CG_ALIAS = tab[9].trim();
			this.TK_PARENT_TASKNUM = tab[10].trim();
			this.CC_INCARN_NO = tab[11].trim();
			this.TK_LABEL = tab[12].trim();
			this.TK_TASKTYPE = tab[13].trim();	
			
			// A blank ping field gives 0. Other text goes to Integer.parseInt, and a non-numeric
			// value throws NumberFormatException.
			if(tab[14].trim().equals("")) {
				this.TK_PING_TIME = 0;
			} else {
				this.TK_PING_TIME = Integer.parseInt(tab[14].trim());
			
			}
			
			// Both times must be present, because an empty field returns 0. Example: a start of
			// 10:00:00 and an end of 10:01:30 give seconds values 90 apart, so the duration is 90.
			// If the end precedes the start, the negative result is kept.
			if (start > 0 && end > 0 ) {
				// The int cast holds any difference up to about 68 years of seconds.
				this.setDuration((int) (end - start));
			}
			
		} else {
			logger.error("failed to parse tasks line " + line);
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

	public String getCC_RUNMODE() {
		return CC_RUNMODE;
	}

	public void setCC_RUNMODE(String cC_RUNMODE) {
		CC_RUNMODE = cC_RUNMODE;
	}

	public long getTK_START_TIME() {
		return TK_START_TIME;
	}

	
	/** Stores the start time in milliseconds and returns it in seconds, or 0 when empty. */
	public long setTK_START_TIME(String tK_START_TIME) throws ParseException {
		
		// The comparison is against exactly "", so the constructor's trim matters: a field of
		// spaces would otherwise reach parse and throw. Parsing uses the JVM's default time zone,
		// and SimpleDateFormat is lenient by default, so a minute of 75 rolls over rather than
		// failing.
		if(! tK_START_TIME.equals("")) {
	        Date date1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tK_START_TIME);
	        this.TK_START_TIME = date1.getTime();
	        return date1.getTime()/1000;
		} else {
			return 0;
		}
		
	}
	

	public long getTK_END_TIME() {
		return TK_END_TIME;
	}

	/** Stores the end time in milliseconds and returns it in seconds, or 0 when empty. */
	public long setTK_END_TIME(String tK_END_TIME) throws ParseException{
		
		// Follows the same rules as the start time: a new formatter on each call, the default time
		// zone and lenient parsing.
		if(! tK_END_TIME.equals("")) {
	        Date date1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tK_END_TIME);
	        this.TK_END_TIME = date1.getTime();
	        return date1.getTime()/1000;
		} else {
			return 0;
		}
	}

	public String getTK_STATUS() {
		return TK_STATUS;
	}

	public void setTK_STATUS(String tK_STATUS) {
		TK_STATUS = tK_STATUS;
	}

	public String getCG_ALIAS() {
		return CG_ALIAS;
	}

	public void setCG_ALIAS(String cG_ALIAS) {
		CG_ALIAS = cG_ALIAS;
	}

	public String getTK_PARENT_TASKNUM() {
		return TK_PARENT_TASKNUM;
	}

	public void setTK_PARENT_TASKNUM(String tK_PARENT_TASKNUM) {
		TK_PARENT_TASKNUM = tK_PARENT_TASKNUM;
	}

	public String getCC_INCARN_NO() {
		return CC_INCARN_NO;
	}

	public void setCC_INCARN_NO(String cC_INCARN_NO) {
		CC_INCARN_NO = cC_INCARN_NO;
	}

	public String getTK_LABEL() {
		return TK_LABEL;
	}

	public void setTK_LABEL(String tK_LABEL) {
		TK_LABEL = tK_LABEL;
	}

	public String getTK_TASKTYPE() {
		return TK_TASKTYPE;
	}

	public void setTK_TASKTYPE(String tK_TASKTYPE) {
		TK_TASKTYPE = tK_TASKTYPE;
	}
	
	public int getTK_PING_TIME() {
		return TK_PING_TIME;
	}

	public void setTK_PING_TIME(int tK_PING_TIME) {
		TK_PING_TIME = tK_PING_TIME;
	}

	/**
	 * Lists the line fields with both times in milliseconds; the duration is left out.
	 */
	@Override
	public String toString(){
       	return new StringBuilder().append("SiebelTask [SV_NAME=").append(SV_NAME).append(", CC_ALIAS=").append(CC_ALIAS)
				.append(", TK_TASKID=").append(TK_TASKID).append(", TK_PID=").append(TK_PID)
				.append(", TK_DISP_RUNSTATE=").append(TK_DISP_RUNSTATE).append(", CC_RUNMODE=")
				.append(CC_RUNMODE).append(", TK_START_TIME=").append(TK_START_TIME)
				.append(", TK_END_TIME=").append(TK_END_TIME).append(", TK_STATUS=").append(TK_STATUS)
				.append(", CG_ALIAS=").append(CG_ALIAS).append(", TK_PARENT_TASKNUM=").append(TK_PARENT_TASKNUM)
				.append(", CC_INCARN_NO=").append(CC_INCARN_NO).append(", TK_LABEL=").append(TK_LABEL)
				.append(", TK_TASKTYPE=").append(TK_TASKTYPE).append(",TK_PING_TIME=").append(TK_PING_TIME)
				.append("]").toString();
	}

	/**
	 * Returns seconds, not the milliseconds held in the start and end fields.
	 */
	public int getDuration() {
		return TK_DURATION;
	}

	public void setDuration(int duration) {
		this.TK_DURATION = duration;
	}

}
