/*
 * Stand-in for the Uber Rides Android SDK, which no registry serves: a session for ride estimates.
 */
package com.uber.sdk.core.client;

public class ServerTokenSession {
  public ServerTokenSession(SessionConfiguration configuration) {}
}
