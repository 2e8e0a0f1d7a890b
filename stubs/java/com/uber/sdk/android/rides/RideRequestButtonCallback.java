/*
 * Stand-in for the Uber Rides Android SDK, which no registry serves: told whether the ride request
 * button could load ride information.
 */
package com.uber.sdk.android.rides;

import com.uber.sdk.rides.client.error.ApiError;

public interface RideRequestButtonCallback {
  void onRideInformationLoaded();

  void onError(ApiError apiError);

  void onError(Throwable throwable);
}
