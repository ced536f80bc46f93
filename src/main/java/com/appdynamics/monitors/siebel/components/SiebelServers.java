/*
 * Holds a mutable list of SiebelServer records; the getter returns the field itself so callers
 * fill it in place, and toString concatenates every server's text with no separator.
 */
package com.appdynamics.monitors.siebel.components;

import java.util.ArrayList;

	public class SiebelServers {
		  private ArrayList<SiebelServer> siebelservers = new ArrayList<>();

		  public ArrayList<SiebelServer> getSiebelServers() { return siebelservers; }


		  public void setSiebelServers(ArrayList<SiebelServer> siebelservers) { this.siebelservers = siebelservers; }


		  public String toString()
		  {
		    StringBuilder bud = new StringBuilder();
		    for (SiebelServer server : siebelservers) {
		      bud.append(server.toString());
		    }
		    return bud.toString();
		  }
		}
