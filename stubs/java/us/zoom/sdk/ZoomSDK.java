/*
 * Stand-in for the Zoom Meeting SDK, which no registry serves: the SDK entry point. It never
 * becomes initialized: initialize answers unauthorised through the listener, on the main thread,
 * and there is no meeting service or settings helper to use.
 */
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ZoomSDK {
  /** The result code the caller reads as an authentication failure with key or secret. */
  private static final int AUTH_FAILED = 6;
  /** The auto-login result the caller reads as "SDK not initialized". */
  private static final int NOT_INITIALIZED = 1;
  private static final ZoomSDK INSTANCE = new ZoomSDK();

  private ZoomSDK() {}

  public static ZoomSDK getInstance() {
    return INSTANCE;
  }

  public boolean isInitialized() {
    return false;
  }

  public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onZoomSDKInitializeResult(AUTH_FAILED, 0));
  }

  public int tryAutoLoginZoom() {
    return NOT_INITIALIZED;
  }

  public MeetingService getMeetingService() {
    return null;
  }

  public MeetingSettingsHelper getMeetingSettingsHelper() {
    return null;
  }
}
