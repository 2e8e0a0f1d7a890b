/*
 * Stand-in for the Uber Rides Android SDK, which no registry serves: where a ride request goes when
 * the Uber app is missing.
 */
package com.uber.sdk.android.core;

public interface Deeplink {
  enum Fallback { MOBILE_WEB }
}
