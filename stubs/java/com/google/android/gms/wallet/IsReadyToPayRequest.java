/*
 * Stand-in for Google Pay's readiness request (play-services-wallet is not served): the request's JSON.
 */
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
  private final String json;

  private IsReadyToPayRequest(String json) {
    this.json = json;
  }

  public static IsReadyToPayRequest fromJson(String json) {
    return new IsReadyToPayRequest(json);
  }
}
