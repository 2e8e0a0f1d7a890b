/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: a position fix.
 * The stand-in positioning service reports one at its site region's centre.
 */
package com.goziohealth.ips;

import java.io.Serializable;

public class GZMLocation implements Serializable {
  private static final long serialVersionUID = 1L;

  public int siteId;
  public int buildingId;
  public int floorId;
  public double x;
  public double y;
  public float accuracy;
  public float heading;
  public long timeStamp;
  public Region region = Region.UNKNOWN;
  public boolean validIPS;
  public boolean offSite;
  public Double coreLatitude;
  public Double coreLongitude;

  public boolean isOffSite() {
    return offSite;
  }

  public enum Region { UNKNOWN }
}
