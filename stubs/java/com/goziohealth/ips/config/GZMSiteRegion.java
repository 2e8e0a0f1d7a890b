/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: a site region to
 * position in, which the stand-in does not keep.
 */
package com.goziohealth.ips.config;

public class GZMSiteRegion {
  public GZMSiteRegion(int siteId, boolean hasIps, double latitude, double longitude, float radius,
      boolean hasOutdoorIps, float rotation, GZMSiteFiducial fiducial) {}
}
