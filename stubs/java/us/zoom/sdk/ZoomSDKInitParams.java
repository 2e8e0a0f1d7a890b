/*
 * Stand-in for the Zoom Meeting SDK, which no registry serves: what initialize is given.
 */
package us.zoom.sdk;

public class ZoomSDKInitParams {
  public String jwtToken;
  public String domain;
}
