/*
 * Holds a list of parsed tasks. The getter returns the live list for callers to fill, and toString
 * concatenates each task's text with no separator, giving an empty string for an empty list.
 */
package com.appdynamics.monitors.siebel.components;

import java.util.ArrayList;

public class SiebelTasks {
	
	private ArrayList<SiebelTask> siebeltasks = new ArrayList<SiebelTask>();
	
	public SiebelTasks() {
	}

	public ArrayList<SiebelTask> getSiebelTasks() {
		return siebeltasks;
	}

	public void setSiebelTasks(ArrayList<SiebelTask> siebeltasks) {
		this.siebeltasks = siebeltasks;
	}
	
	@Override
	public String toString(){
		StringBuilder bud=new StringBuilder();
      	 for(SiebelTask task : siebeltasks ) {
      		 bud.append(task.toString());
      	 }            

      	return bud.toString();
      }
	

}
