/*
 * Wraps the Android keystore to create, read and delete RSA key pairs, and to encrypt with a
 * stored public key and decrypt with its private key. The keystore and key pair generator are kept
 * in two static fields, created on first use and reused by every later call. Each keystore method
 * calls load(null) before reading entries. A key pair is made once per alias with createKeyPair;
 * getBiometricCipher then returns a decrypt cipher for the fixed biometric alias, which
 * decryptWithCipher uses to decrypt.
 */
package epic.mychart.android.library.utilities;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class RsaKeyStoreHelper {
    /**
     * Shared cache filled by getKeyStore and also assigned in createKeyPair; getBiometricCipher,
     * getPublicKey and decryptWithPrivateKey read it through getKeyStore, but deleteKey opens its
     * own instance.
     */
    private static KeyStore keyStore;
    private static KeyPairGenerator keyPairGenerator;

    /**
     * Takes the public key from the certificate stored under the alias and rebuilds it from its
     * X.509 encoding; a missing alias gives a null certificate, and the NullPointerException that
     * follows is wrapped like any other failure.
     */
    public static PublicKey getPublicKey(String keyName) throws Exception {
        try {
            KeyStore keystore = getKeyStore();
            keystore.load(null);
            Certificate cert = keystore.getCertificate(keyName);
            KeyFactory keyFactory = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
            return keyFactory.generatePublic(new X509EncodedKeySpec(cert.getPublicKey().getEncoded()));
        } catch (Exception e) {
            throw new Exception("Failed to access public key for " + keyName, e);
        }
    }

    public static Cipher getBiometricCipher() throws KeyPermanentlyInvalidatedException {
        try {
            try {
                KeyStore keystore = getKeyStore();
                keystore.load(null);

                // The cast means an alias holding a non-private-key entry fails with
                // ClassCastException, which is wrapped as a general error; only a missing entry
                // becomes an empty Optional.
                Optional<PrivateKey> privateKeyOptional = Optional.ofNullable((KeyStore.PrivateKeyEntry) keystore.getEntry("MyChart_BiometricTokenKey", null))
                        .map(KeyStore.PrivateKeyEntry::getPrivateKey);

                if (privateKeyOptional.isPresent()) {
                    Cipher cipher = createRsaCipher();
                    cipher.init(Cipher.DECRYPT_MODE, privateKeyOptional.get());
                    return cipher;
                } else {
                    // A missing key is reported like an invalidated one, so callers handle both
                    // through one exception type and the cleanup below.
                    throw new KeyPermanentlyInvalidatedException("Private Key missing");
                }
            } catch (KeyPermanentlyInvalidatedException e) {
                // Removes the unusable key before rethrowing so a later createKeyPair does not
                // return early on the existing alias and can generate a fresh pair.
                deleteKey("MyChart_BiometricTokenKey");
                throw e;
            } catch (Exception e) {
                throw new Exception("Unable to retrieve biometric login cipher", e);
            }
        } catch (Throwable t) {
            // Rethrows any throwable unchanged through sneakyThrow, so wrapped checked exceptions
            // escape even though the method declares only KeyPermanentlyInvalidatedException.
            throw sneakyThrow(t);
        }
    }

    /**
     * Creates a keypair entry with an alias specified by {@code keyName}
     * @throws Exception if the keypair fails to get generated
     */
    public static void createKeyPair(String keyName, boolean isBiometricsSupported) {
        try {
            try {
                keyStore = getKeyStore();
                keyStore.load(null);

                // An existing alias is kept as is, so a different isBiometricsSupported value has
                // no effect on a key already created under that name.
                if (keyStore.containsAlias(keyName)) {
                    return;
                }

                keyPairGenerator = getKeyPairGenerator();

                KeyGenParameterSpec.Builder keyPairSpecBuilder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setKeySize(2048);

                keyPairSpecBuilder.setInvalidatedByBiometricEnrollment(isBiometricsSupported);

                // When true, the private key can only be used after the user authenticates, and
                // enrolling a new biometric makes it permanently unusable.
                keyPairSpecBuilder.setUserAuthenticationRequired(isBiometricsSupported);

                keyPairGenerator.initialize(keyPairSpecBuilder.build());
                keyPairGenerator.generateKeyPair();
            } catch (Exception e) {
                throw new Exception("Failed to create keypair " + keyName, e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static byte[] decryptWithPrivateKey(String keyName, byte[] typedPassword) throws Exception {
        try {
            Cipher cipher = createRsaCipher();
            KeyStore keystore = getKeyStore();
            keystore.load(null);

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keystore.getEntry(keyName, null);

            if ( privateKeyEntry == null) {
                // A missing key yields null rather than an exception, so callers must check for
                // null separately from decryption failures.
                return null;
            }

            cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            return cipher.doFinal(typedPassword);
        } catch (Exception e) {
            throw new Exception("Unable to decrypt using " + keyName + " private key", e);
        }
    }

    /**
     * The cipher must already be initialized for decryption, for example by getBiometricCipher;
     * keyName appears only in the error message.
     */
    public static byte[] decryptWithCipher(String keyName, byte[] typedPassword, Cipher cipher) throws Exception {
        try {
            return cipher.doFinal(typedPassword);
        } catch (Exception e) {
            throw new Exception("Unable to decrypt using " + keyName + " private key", e);
        }
    }

    private static Cipher createRsaCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Used for both directions; encryption then passes explicit OAEP parameters, while
        // decryption relies on the provider's defaults for this transformation.
        return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_RSA + "/"
            + KeyProperties.BLOCK_MODE_ECB + "/"
            + "OAEPWithSHA-256AndMGF1Padding");
    }

    public static void deleteKey(String keyName) throws Exception {
        KeyStore keystore;
        try {
            keystore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new Exception("Failed to get instance of KeyStore", e);
        }

        try {
            keystore.load(null);
        } catch (Exception e) {
            throw new Exception("Failed to load KeyStore", e);
        }

        // A KeyStoreException from deleteEntry is swallowed, so this method throws only when the
        // keystore cannot be obtained or loaded.
        try {
            keystore.deleteEntry(keyName);
        } catch (KeyStoreException e) {
            // Deletion failures are ignored.
        }
    }

    public static byte[] encryptWithPublicKey(String keyName, byte[] data) throws Exception {
        try {
            Cipher cipher = createRsaCipher();

            PublicKey publicKey = getPublicKey(keyName);
            // OAEP here uses SHA-256 for the main digest and SHA-1 inside MGF1.
            MGF1ParameterSpec mgf1ParameterSpec = new MGF1ParameterSpec("SHA-1");
            //OAEP params for 256
            OAEPParameterSpec oaepParameterSpec = new OAEPParameterSpec("SHA-256", "MGF1", mgf1ParameterSpec, PSource.PSpecified.DEFAULT);

            cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParameterSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new Exception("Unable to encrypt using " + keyName + " public key", e);
        }
    }

    private static KeyPairGenerator getKeyPairGenerator() throws Exception {
        if (keyPairGenerator != null) {
            return keyPairGenerator;
        }

        try {
            keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        } catch (Exception e) {
            throw new Exception("Failed to get an instance of KeyPairGenerator", e);
        }

        return keyPairGenerator;
    }

    public static KeyStore getKeyStore() throws Exception {
        if (keyStore != null) {
            return keyStore;
        }

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new Exception("Failed to get instance of KeyStore", e);
        }

        return keyStore;
    }

    // Rethrows any throwable without the compiler requiring it to be declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to a type variable is erased at run time, so the original throwable
        // is thrown as is; the declared RuntimeException return lets callers write throw for flow
        // analysis.
        throw (T) thrown;
    }
}
