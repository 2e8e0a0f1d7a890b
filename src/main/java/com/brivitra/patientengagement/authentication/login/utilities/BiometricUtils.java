package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.R;

import javax.crypto.Cipher;

import epic.mychart.android.library.utilities.RsaKeyStoreHelper;

/**
 * Biometric login: whether the device can do it, and the system prompt that unlocks the cipher
 * of the stored biometric token.
 */
public final class BiometricUtils {

    /** The outcome of a biometric prompt. */
    public interface IOnBiometricLogin {
        /** The enrolled biometrics changed, so the stored token's key is no longer usable. */
        void onBiometricsChanged();

        void onCancel();

        /** Too many failed attempts; biometrics are locked for now. */
        void onMaxAttempts();

        /** Biometrics are locked until the device is unlocked another way. */
        void onPermanentLockout();

        /** The user was recognized; the result holds the unlocked cipher. */
        void onSuccess(BiometricPrompt.AuthenticationResult result);
    }

    private BiometricUtils() {
    }

    /** @return true when the device has strong biometrics enrolled and usable. */
    public static boolean isBiometricAvailable(Context context) {
        return context != null && BiometricManager.from(context)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static void showBiometricPrompt(Fragment fragment, String title, IOnBiometricLogin listener, String orgId) {
        BiometricPrompt.CryptoObject cryptoObject = getCryptoObject(listener);
        if (cryptoObject != null) {
            new BiometricPrompt(fragment, ContextCompat.getMainExecutor(fragment.requireContext()), createCallback(listener))
                    .authenticate(createPromptInfo(fragment.requireContext(), title), cryptoObject);
        }
    }

    public static void showBiometricPrompt(FragmentActivity activity, String title, IOnBiometricLogin listener, String orgId) {
        BiometricPrompt.CryptoObject cryptoObject = getCryptoObject(listener);
        if (cryptoObject != null) {
            new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), createCallback(listener))
                    .authenticate(createPromptInfo(activity, title), cryptoObject);
        }
    }

    /** The cipher of the biometric token key; a key invalidated by new biometrics is reported to the listener. */
    private static BiometricPrompt.CryptoObject getCryptoObject(IOnBiometricLogin listener) {
        try {
            Cipher cipher = RsaKeyStoreHelper.getBiometricCipher();
            return new BiometricPrompt.CryptoObject(cipher);
        } catch (KeyPermanentlyInvalidatedException e) {
            listener.onBiometricsChanged();
            return null;
        }
    }

    private static BiometricPrompt.PromptInfo createPromptInfo(Context context, String title) {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setNegativeButtonText(context.getString(R.string.wp_generic_cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
    }

    private static BiometricPrompt.AuthenticationCallback createCallback(IOnBiometricLogin listener) {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                    listener.onMaxAttempts();
                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    listener.onPermanentLockout();
                } else {
                    listener.onCancel();
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                listener.onSuccess(result);
            }
        };
    }
}
