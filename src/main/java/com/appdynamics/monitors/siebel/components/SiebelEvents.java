/*
 * Holds a mutable list of SiebelEvent records; the getter returns the field itself so callers fill
 * it in place, and toString concatenates each event's text with no separator.
 */
package com.appdynamics.monitors.siebel.components;

import java.util.ArrayList;

public class SiebelEvents {
  private ArrayList<SiebelEvent> siebelcustomevents = new ArrayList<>();

  public ArrayList<SiebelEvent> getSiebelEvents() { return siebelcustomevents; }


  public void setSiebelEvents(ArrayList<SiebelEvent> siebelcustomevents) { this.siebelcustomevents = siebelcustomevents; }


  public String toString()
  {
    StringBuilder bud = new StringBuilder();
    for (SiebelEvent customevent : siebelcustomevents) {
      bud.append(customevent.toString());
    }
    return bud.toString();
  }
}
