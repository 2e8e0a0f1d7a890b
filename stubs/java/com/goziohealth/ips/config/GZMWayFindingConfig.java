/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: the map data
 * folder and site regions for wayfinding. The stand-in keeps the site regions, the first of which
 * its positioning service reports the user on.
 */
package com.goziohealth.ips.config;

import java.util.List;

public class GZMWayFindingConfig {
  public final List<GZMSiteRegion> siteRegions;

  public GZMWayFindingConfig(String manifestPath, List<GZMSiteRegion> siteRegions) {
    this.siteRegions = siteRegions;
  }
}
