/*
 * Parses one pipe-separated server record into its name, group, id, host, two state texts and a
 * start time, which is reformatted on the way in. The string fields default to error and the start
 * time to empty, and they keep those values when the line has too few columns. getStateCode and
 * getStateCode_ru map a state text to a numeric code by ordered pattern tests. The second variant
 * recognises the running and shutdown states by Cyrillic words, while its other patterns stay
 * English.
 */
package com.appdynamics.monitors.siebel.components;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

	public class SiebelServer {
		  /**
		   * error marks a field never filled from a line; a full line overwrites it with the
		   * trimmed column, even when blank.
		   */
		  private String SBLSRVR_NAME = "error";
		  private String SBLSRVR_GROUP_NAME = "error";
		  private String SV_SRVRID = "error";
		  private String HOST_NAME = "error";
		  private String SV_DISP_STATE = "error";
		  private String SBLSRVR_STATE = "error";
		  private String START_TIME = "";
		  private static final Logger logger = LoggerFactory.getLogger(SiebelServer.class);
		  
		  public SiebelServer() {}
		  
		  /**
		   * Expects 7 pipe-separated fields; a line with fewer is logged and keeps the defaults.
		   * Trailing blank fields are kept, so "s|g|1|h|Running|Running|" with a blank start time
		   * yields 7 entries and leaves START_TIME empty.
		   */
		  public SiebelServer(String line) throws ParseException
		  {
		          String[] tab = line.split("\\|", -1);
		          // Columns past index 6 are ignored, so extra trailing fields do not cause
		          // rejection.
		          if (tab.length > 6)
		          {
		            SBLSRVR_NAME = tab[0].trim();
		            SBLSRVR_GROUP_NAME = tab[1].trim();
		            SV_SRVRID = tab[2].trim();
		            HOST_NAME = tab[3].trim();
		            SV_DISP_STATE = tab[4].trim();
		            SBLSRVR_STATE = tab[5].trim();
		            // Goes through the setter so the start time is parsed and reformatted. A
		            // non-blank value that SimpleDateFormat cannot read throws ParseException out
		            // of the constructor after the other six fields are set. The returned epoch
		            // milliseconds are discarded.
		            setSTART_TIME(tab[6].trim());
		          }
		          else {
		            logger.error("failed to parse server line " + line);
		          }
		        }
		  
		        
		  public String getSBLSRVR_NAME() { return SBLSRVR_NAME; }
		  
		  
		  public void setSBLSRVR_NAME(String sBLSRVR_NAME) { SBLSRVR_NAME = sBLSRVR_NAME; }
		  
		  
		  
		  public String getSBLSRVR_GROUP_NAME() { return SBLSRVR_GROUP_NAME; }
		  
		  
		  public void setSBLSRVR_GROUP_NAME(String sBLSRVR_GROUP_NAME) { SBLSRVR_GROUP_NAME = sBLSRVR_GROUP_NAME; }
		  
		  
		  
		  public String getSV_SRVRID() { return SV_SRVRID; }
		  
		  
		  public void setSV_SRVRID(String sV_SRVRID) { SV_SRVRID = sV_SRVRID; }
		  
		  
		  
		  public String getHOST_NAME() { return HOST_NAME; }
		  
		  
		  public void setHOST_NAME(String hOST_NAME) { HOST_NAME = hOST_NAME; }
		  
		  
		  
		  public String getSV_DISP_STATE() { return SV_DISP_STATE; }
		  
		  
		  public void setSV_DISP_STATE(String sV_DISP_STATE) { SV_DISP_STATE = sV_DISP_STATE; }
		  
		  
		  
		  public String getSBLSRVR_STATE() { return SBLSRVR_STATE; }
		  
		  
		  public void setSBLSRVR_STATE(String sBLSRVR_STATE) { SBLSRVR_STATE = sBLSRVR_STATE; }
		  
		  
		  
		  public String getSTART_TIME() { return START_TIME; }
		  
		  
		  /**
		   * Reads the text as yyyy-MM-dd HH:mm:ss in the JVM default time zone. It stores the
		   * result as ISO-style text with milliseconds and a numeric offset such as +0000, and
		   * returns the instant in epoch milliseconds. A blank value returns 0 and leaves
		   * START_TIME unchanged. The parser is lenient by default, so out-of-range parts roll
		   * over instead of failing.
		   */
		  public long setSTART_TIME(String sTART_TIME) throws ParseException
		  {
		          if (!sTART_TIME.equals("")) {
		            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sTART_TIME);
		            
		            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
		            
		            START_TIME = sdf.format(date1);
		            return date1.getTime();
		          }
		          return 0L;
		        }
		  
		  
		  public String toString()
		  {
		          StringBuilder bud = new StringBuilder();
		          bud.append("SiebelServer [SBLSRVR_NAME=");
		          bud.append(SBLSRVR_NAME.trim());
		          bud.append(", SBLSRVR_GROUP_NAME=");
		          bud.append(SBLSRVR_GROUP_NAME);
		          bud.append(", SV_SRVRID=");
		          bud.append(SV_SRVRID);
		          bud.append(", HOST_NAME=");
		          bud.append(HOST_NAME);
		          bud.append(", SV_DISP_STATE=");
		          bud.append(SV_DISP_STATE);
		          bud.append(", SBLSRVR_STATE=");
		          bud.append(SBLSRVR_STATE);
		          bud.append(", START_TIME=");
		          bud.append(START_TIME);
		          bud.append("]");
		          return bud.toString();
		        }
		  /**
		   * Patterns are tested on the lowercased text in order, and the first match wins.
		   * Starting up gives 2, Running 1, Shutting down 3, Shutdown 4, Not Available 0,
		   * Connection failed 5, Handshake failed 6, Server Manager Login Failed 7, Disconnected
		   * 8, and anything else 99. Starting up is tested first, so a text holding both starting
		   * up and running yields 2.
		   */
		  public int getStateCode (String state) {
			// Starting up
			if (state.toLowerCase().matches(".*starting.*up.*")) { return (2); }
			// Running
			if (state.toLowerCase().matches(".*running.*")) { return (1); }
			// Shutting down
			else if (state.toLowerCase().matches(".*shutting.*down.*")) { return (3); }
			// Shutdown
			else if (state.toLowerCase().matches(".*shutdown.*")) { return (4); }
			// Not Available
			else if (state.toLowerCase().matches(".*not.*available.*")) { return (0); }
			// Connection failed
			else if (state.toLowerCase().matches(".*connect.*failed.*")) { return (5); }
			// Handshake failed
			else if (state.toLowerCase().matches(".*handshake.*failed.*")) { return (6); }
			// Server Manager Login Failed
			else if (state.toLowerCase().matches(".*login.*failed.*")) { return (7); }
			// Disconnected
			else if (state.toLowerCase().matches(".*disconnected.*")) { return (8); }
			// Unknown
			return (99);
		}
		  /**
		   * Uses the same codes and order as getStateCode, but codes 1 and 4 come only from the
		   * Cyrillic words, so English Running or Shutdown texts fall through to 99 here.
		   */
		  public int getStateCode_ru (String state) {
				// Starting up
				if (state.toLowerCase().matches(".*starting.*up.*")) { return (2); }
				// Running
				if (state.toLowerCase().matches(".*выполняется.*")) { return (1); }
				// Shutting down
				else if (state.toLowerCase().matches(".*shutting.*down.*")) { return (3); }
				// Shutdown
				else if (state.toLowerCase().matches(".*остановлен.*")) { return (4); }
				// Not Available
				else if (state.toLowerCase().matches(".*not.*available.*")) { return (0); }
				// Connection failed
				else if (state.toLowerCase().matches(".*connect.*failed.*")) { return (5); }
				// Handshake failed
				else if (state.toLowerCase().matches(".*handshake.*failed.*")) { return (6); }
				// Server Manager Login Failed
				else if (state.toLowerCase().matches(".*login.*failed.*")) { return (7); }
				// Disconnected
				else if (state.toLowerCase().matches(".*disconnected.*")) { return (8); }
				// Unknown
				return (99);
			}
		  public static void main(String[] args) {
			  
		  }
	}
