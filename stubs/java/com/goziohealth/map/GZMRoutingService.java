/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: route lookups.
 * Without map data it places every place of a site at the site's map origin: a place on the
 * position's site is reached by a walkable route as long as the straight line from the position to
 * that origin (in feet, walked at 4.4 ft/s); a place on another site, or a lookup by coordinates,
 * answers "no route" (a negative distance).
 */
package com.goziohealth.map;

import com.goziohealth.ips.GZMLocation;

public class GZMRoutingService {
  private static final double WALKING_FEET_PER_SECOND = 4.4;

  public void configure(int mapDataVersion, String manifestPath) {}

  public GZMPoiDistance getTravelInfo(GZMPlaceMapId to, GZMLocation from, Object options) {
    if (to.siteId != from.siteId) {
      return noRoute();
    }
    double distance = Math.hypot(from.x, from.y);
    return new GZMPoiDistance(distance, distance / WALKING_FEET_PER_SECOND, true);
  }

  public GZMPoiDistance getTravelInfo(double latitude, double longitude, GZMLocation from, Object options) {
    return noRoute();
  }

  private static GZMPoiDistance noRoute() {
    return new GZMPoiDistance(-1, -1, false);
  }
}
