/*
 * Stand-in for Google Pay's Wallet entry point (play-services-wallet is not served): hands out the
 * payments client for the given options.
 */
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

  public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
    return new PaymentsClient(options);
  }

  /** The options a payments client is made with: the environment it pays in. */
  public static final class WalletOptions {
    final int environment;

    WalletOptions(int environment) {
      this.environment = environment;
    }

    public static final class Builder {
      private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;

      public Builder setEnvironment(int environment) {
        this.environment = environment;
        return this;
      }

      public WalletOptions build() {
        return new WalletOptions(environment);
      }
    }
  }
}
