/*
 * Wraps a list of component groups and prints them as one string, appending each group's text with
 * no separator.
 */
package com.appdynamics.monitors.siebel.components;

import java.util.ArrayList;

public class SiebelComponentGroups {

	private ArrayList<SiebelComponentGroup> siebelcompgroups = new ArrayList<SiebelComponentGroup>();
		
	 public ArrayList<SiebelComponentGroup> getSiebelComponentGroups() {
	        return this.siebelcompgroups;
	    }
	 
	 /**
	  * Keeps the given list itself, so later changes to that list show here.
	  */
	 public void setSiebelComponentGroups(ArrayList<SiebelComponentGroup> siebelcompgroups) {
	      this.siebelcompgroups = siebelcompgroups;
	    }
	 
	 @Override
		public String toString() {
		 
		StringBuilder bud = new StringBuilder();
		 
		for (SiebelComponentGroup compgrp : siebelcompgroups) {
			
			bud.append(compgrp.toString());
			
			
		}
		
		return bud.toString();
		
	 }
	
}
