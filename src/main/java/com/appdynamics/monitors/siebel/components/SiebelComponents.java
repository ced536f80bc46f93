/*
 * Wraps a list of components; toString joins each component's text with no separator, and the
 * setter keeps the list it is given rather than a copy.
 */
package com.appdynamics.monitors.siebel.components;

import java.util.ArrayList;

public class SiebelComponents {

	private ArrayList<SiebelComponent> siebelcomponents = new ArrayList<SiebelComponent>();
		
	 public ArrayList<SiebelComponent> getSiebelComponents() {
	        return this.siebelcomponents;
	    }
	 
	 public void setSiebelComponents(ArrayList<SiebelComponent> siebelcomponents) {
	      this.siebelcomponents = siebelcomponents;
	    }
	 
	 @Override
		public String toString() {
		 
		StringBuilder bud = new StringBuilder();
		 
		for (SiebelComponent comp : siebelcomponents) {
			
			bud.append(comp.toString());
			
			
		}
		
		return bud.toString();
		
	 }
	
}
