/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: one step of a
 * route. The stand-in map finds no routes, so it gives none; tests may build one and set its
 * fields.
 */
package com.goziohealth.map;

public class GZMNavStepInfo {
  public int index;
  public int iconId;
  public int iconIndex;
  public String title;
  public String text;
  public long distanceToDestination;
  public long distanceToNextStep;
  public int startMapBuildingId;
  public int startMapFloorId;
  public String startMapKey;
  public int endMapBuildingId;
  public int endMapFloorId;
  public String endMapKey;
}
