/*
 * Holds a mutable list of SiebelProcess records; the getter hands back the field itself so callers
 * add to it in place, and toString joins each process's text with no separator.
 */
package com.appdynamics.monitors.siebel.components;

import java.util.ArrayList;

public class SiebelProcesses
{
        private ArrayList<SiebelProcess> siebelprocs = new ArrayList<>();

        public ArrayList<SiebelProcess> getSiebelProcesses() { return siebelprocs; }


        public void setSiebelProcesses(ArrayList<SiebelProcess> siebelprocs) { this.siebelprocs = siebelprocs; }


        
          public String toString()
          {
            StringBuilder bud = new StringBuilder();
            for (SiebelProcess proc : siebelprocs) {
              bud.append(proc.toString());
            }
            return bud.toString();
          }
        }
