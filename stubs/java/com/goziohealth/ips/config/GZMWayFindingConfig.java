/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: the map data
 * folder and site regions for wayfinding, which the stand-in does not keep.
 */
package com.goziohealth.ips.config;

import java.util.List;

public class GZMWayFindingConfig {
  public GZMWayFindingConfig(String manifestPath, List<GZMSiteRegion> siteRegions) {}
}
