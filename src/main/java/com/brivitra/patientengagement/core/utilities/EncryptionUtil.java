// Encryption helpers of the SDK: hashes for storage keys, AES-128 for session tickets and stored values.
package com.brivitra.patientengagement.core.utilities;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionUtil {

    public static final String HASH_ALGORITHM = "SHA-256";
    public static final int DEFAULT_MODE = Base64.NO_WRAP;

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_LENGTH = 16;
    private static final int IV_LENGTH = 16;

    /** The session-ticket key, as the build configures it (AES-128: its first 16 bytes). */
    public static final byte[] encryptionKey = Arrays.copyOf(BuildConfig.encodedKeyOne, KEY_LENGTH);

    /** The key of values the app stores on the device, as the build configures it. */
    public static final byte[] KEY = Arrays.copyOf(BuildConfig.encodedKeyTwo, KEY_LENGTH);

    private EncryptionUtil() {
    }

    /** Hex digest of the value's UTF-8 bytes, or null when the value is null or the algorithm is unknown. */
    @Nullable
    public static String hash(@Nullable String value, String algorithm) {
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 of the value's UTF-8 bytes with the given Base64 flags. */
    @Nullable
    public static String encode(@Nullable String value, int mode) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), mode);
    }

    @Nullable
    public static String encrypt(@Nullable String value) {
        return encrypt(value, KEY);
    }

    @Nullable
    public static String decrypt(@Nullable String value) {
        return decrypt(value, KEY);
    }

    /** AES-128 with a random IV put before the cipher text, all Base64; null when the value is null or it fails. */
    @Nullable
    public static String encrypt(@Nullable String value, byte[] key) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.encodeToString(result, DEFAULT_MODE);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reverses encrypt; null when the value is null or cannot be decrypted with the key. */
    @Nullable
    public static String decrypt(@Nullable String value, byte[] key) {
        if (value == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(value, DEFAULT_MODE);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
