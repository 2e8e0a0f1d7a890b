/*
 * Stand-in for the Lyft Android SDK, which no registry serves: the app's client settings.
 */
package com.lyft.networking;

public final class ApiConfig {
  private ApiConfig() {}

  public static final class Builder {
    public Builder setClientId(String clientId) {
      return this;
    }

    public Builder setClientToken(String clientToken) {
      return this;
    }

    public ApiConfig build() {
      return new ApiConfig();
    }
  }
}
