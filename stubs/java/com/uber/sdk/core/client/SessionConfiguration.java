/*
 * Stand-in for the Uber Rides Android SDK, which no registry serves: the app's client settings.
 */
package com.uber.sdk.core.client;

public final class SessionConfiguration {
  private SessionConfiguration() {}

  public static final class Builder {
    public Builder setClientId(String clientId) {
      return this;
    }

    public SessionConfiguration build() {
      return new SessionConfiguration();
    }
  }
}
