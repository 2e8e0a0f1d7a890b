/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: one step of a
 * route, as the stand-in map view gives them for the route it navigates.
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
