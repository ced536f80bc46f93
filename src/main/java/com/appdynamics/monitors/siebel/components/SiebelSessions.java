/*
 * Holds a list of parsed sessions. The getter returns the live list, so callers add to it
 * directly. toString joins each session's text with no separator and gives an empty string for an
 * empty list.
 */
package com.appdynamics.monitors.siebel.components;

import java.util.ArrayList;

public class SiebelSessions {
	
	private ArrayList<SiebelSession> siebelsessions = new ArrayList<SiebelSession>();
	
	public SiebelSessions() {
		
	}

	public ArrayList<SiebelSession> getSiebelSession() {
		return siebelsessions;
	}

	public void setSiebelSessions(ArrayList<SiebelSession> siebelsessions) {
		this.siebelsessions = siebelsessions;
	}
	
	@Override
	public String toString(){
		StringBuilder bud=new StringBuilder();
      	 for(SiebelSession task : siebelsessions ) {
      		 bud.append(task.toString());
      	 }            

      	return bud.toString();
      }
	
		
}
