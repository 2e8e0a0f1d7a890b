/*
 * Stand-in for Google Pay's payments client (play-services-wallet is not served). There is no
 * payment service behind it, so it always answers that the device is not ready to pay.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
  final Wallet.WalletOptions options;

  PaymentsClient(Wallet.WalletOptions options) {
    this.options = options;
  }

  public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
    return Tasks.forResult(Boolean.FALSE);
  }
}
