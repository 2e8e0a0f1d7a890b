// Asks Google Pay whether the device can pay with a card, for web pages that offer a digital wallet.
package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mychartweb.IGooglePayListener;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

public class GooglePayUtil {

    /** Google Pay API request: API version 2.0, card payments by the usual networks. */
    private static final String IS_READY_TO_PAY_REQUEST = "{\"apiVersion\":2,\"apiVersionMinor\":0,"
            + "\"allowedPaymentMethods\":[{\"type\":\"CARD\",\"parameters\":{"
            + "\"allowedAuthMethods\":[\"PAN_ONLY\",\"CRYPTOGRAM_3DS\"],"
            + "\"allowedCardNetworks\":[\"AMEX\",\"DISCOVER\",\"MASTERCARD\",\"VISA\"]}}]}";

    /**
     * Reports to the listener whether Google Pay is ready to pay on this device; a failed check
     * counts as not supported.
     */
    public static void checkDigitalWalletSupport(@Nullable Activity activity, @Nullable IGooglePayListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        PaymentsClient client = Wallet.getPaymentsClient(activity,
                new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build());
        client.isReadyToPay(IsReadyToPayRequest.fromJson(IS_READY_TO_PAY_REQUEST))
                .addOnCompleteListener(task -> listener.onDigitalWalletSupportChecked(
                        task.isSuccessful() && Boolean.TRUE.equals(task.getResult())));
    }
}
