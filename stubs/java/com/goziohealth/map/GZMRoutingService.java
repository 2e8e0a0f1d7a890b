/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: route lookups.
 * Without map data every lookup answers "no route" (a negative distance).
 */
package com.goziohealth.map;

import com.goziohealth.ips.GZMLocation;

public class GZMRoutingService {
  public void configure(int mapDataVersion, String manifestPath) {}

  public GZMPoiDistance getTravelInfo(GZMPlaceMapId to, GZMLocation from, Object options) {
    return noRoute();
  }

  public GZMPoiDistance getTravelInfo(double latitude, double longitude, GZMLocation from, Object options) {
    return noRoute();
  }

  private static GZMPoiDistance noRoute() {
    return new GZMPoiDistance(-1, -1, false);
  }
}
