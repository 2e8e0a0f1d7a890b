/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: a site region to
 * position in. The stand-in keeps its site and its centre, where its positioning service puts the
 * user.
 */
package com.goziohealth.ips.config;

public class GZMSiteRegion {
  public final int siteId;
  public final double latitude;
  public final double longitude;

  public GZMSiteRegion(int siteId, boolean hasIps, double latitude, double longitude, float radius,
      boolean hasOutdoorIps, float rotation, GZMSiteFiducial fiducial) {
    this.siteId = siteId;
    this.latitude = latitude;
    this.longitude = longitude;
  }
}
