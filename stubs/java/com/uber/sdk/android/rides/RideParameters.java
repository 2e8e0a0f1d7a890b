/*
 * Stand-in for the Uber Rides Android SDK, which no registry serves: the pickup and dropoff of a
 * ride. Only the latitudes are kept, as nothing else is read back.
 */
package com.uber.sdk.android.rides;

public final class RideParameters {
  private final Double pickupLatitude;
  private final Double dropoffLatitude;

  private RideParameters(Builder builder) {
    pickupLatitude = builder.pickupLatitude;
    dropoffLatitude = builder.dropoffLatitude;
  }

  public Double getPickupLatitude() {
    return pickupLatitude;
  }

  public Double getDropoffLatitude() {
    return dropoffLatitude;
  }

  public static final class Builder {
    private Double pickupLatitude;
    private Double dropoffLatitude;

    public Builder setPickupLocation(Double latitude, Double longitude, String nickname, String address) {
      pickupLatitude = latitude;
      return this;
    }

    public Builder setDropoffLocation(Double latitude, Double longitude, String nickname, String address) {
      dropoffLatitude = latitude;
      return this;
    }

    public RideParameters build() {
      return new RideParameters(this);
    }
  }
}
