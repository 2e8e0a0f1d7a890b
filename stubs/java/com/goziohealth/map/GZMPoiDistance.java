/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: the distance
 * (feet) and travel time (seconds) of a route; a negative distance means no route.
 */
package com.goziohealth.map;

public class GZMPoiDistance {
  public final double distance;
  public final double duration;
  private final boolean fullyWalkable;

  public GZMPoiDistance(double distance, double duration, boolean fullyWalkable) {
    this.distance = distance;
    this.duration = duration;
    this.fullyWalkable = fullyWalkable;
  }

  public boolean isFullyWalkable() {
    return fullyWalkable;
  }
}
