/*
 * Stand-in for the Uber Rides Android SDK, which no registry serves: the ride request button, here
 * a plain button labelled "Uber" that loads no ride information: loading reports an error.
 */
package com.uber.sdk.android.rides;

import android.content.Context;
import android.widget.Button;

import com.uber.sdk.android.core.Deeplink;
import com.uber.sdk.core.client.ServerTokenSession;

public class RideRequestButton extends Button {
  private RideParameters rideParameters;
  private ServerTokenSession session;
  private RideRequestButtonCallback callback;

  public RideRequestButton(Context context) {
    super(context);
    setText("Uber");
  }

  public RideParameters getRideParameters() {
    return rideParameters;
  }

  public void setRideParameters(RideParameters rideParameters) {
    this.rideParameters = rideParameters;
  }

  public ServerTokenSession getSession() {
    return session;
  }

  public void setSession(ServerTokenSession session) {
    this.session = session;
  }

  public RideRequestButtonCallback getCallback() {
    return callback;
  }

  public void setCallback(RideRequestButtonCallback callback) {
    this.callback = callback;
  }

  public void setDeeplinkFallback(Deeplink.Fallback fallback) {}

  public void loadRideInformation() {
    if (callback != null) {
      callback.onError(new UnsupportedOperationException("Uber ride information is not available"));
    }
  }
}
