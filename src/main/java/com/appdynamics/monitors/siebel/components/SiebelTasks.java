package com.appdynamics.monitors.siebel.components;

import java.util.ArrayList;

public class SiebelTasks {
	
	private ArrayList<SiebelTask> siebeltaks = new ArrayList<SiebelTask>();
	
	public SiebelTasks() {
	}

	/**
	 * Returns the live list, so adding or removing entries changes this holder.
	 */
	public ArrayList<SiebelTask> getSiebelTasks() {
		return siebeltaks;
	}

	public void setSiebelTasks(ArrayList<SiebelTask> siebeltaks) {
		this.siebeltaks = siebeltaks;
	}
	
	@Override
	public String toString(){
		StringBuilder bud=new StringBuilder();
      	 // Entries get no separator, and an empty list gives an empty string.
      	 for(SiebelTask task : siebeltaks ) {
      		 bud.append(task.toString());
      	 }            

      	return bud.toString();
      }
	

}
