/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: a place on the
 * map by site, building, floor and key.
 */
package com.goziohealth.map;

public class GZMPlaceMapId {
  public final int siteId;
  public final int buildingId;
  public final int floorId;
  public final String key;

  public GZMPlaceMapId(int siteId, int buildingId, int floorId, String key) {
    this.siteId = siteId;
    this.buildingId = buildingId;
    this.floorId = floorId;
    this.key = key;
  }
}
