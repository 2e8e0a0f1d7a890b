/*
 * Stand-in for the Lyft Android SDK, which no registry serves: the pickup and dropoff of a ride,
 * which a button that loads nothing does not keep.
 */
package com.lyft.lyftbutton;

public final class RideParams {
  private RideParams() {}

  public static final class Builder {
    public Builder setPickupLocation(double latitude, double longitude) {
      return this;
    }

    public Builder setPickupAddress(String address) {
      return this;
    }

    public Builder setDropoffLocation(double latitude, double longitude) {
      return this;
    }

    public Builder setDropoffAddress(String address) {
      return this;
    }

    public RideParams build() {
      return new RideParams();
    }
  }
}
