/*
 * Stand-in for the Zoom Meeting SDK, which no registry serves: told the result of initialize.
 */
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
  void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);

  void onZoomAuthIdentityExpired();
}
