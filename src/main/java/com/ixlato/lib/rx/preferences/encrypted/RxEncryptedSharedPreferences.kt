/*
 * Supplies subclasses with one lazily built SharedPreferences, encrypted when possible, and an
 * RxSharedPreferences wrapper over that same instance. On first read of preferences, a 256-bit GCM
 * keystore key is fetched or created and used to open the named file. Both lazies use NONE mode,
 * which does no locking, so first access is expected from one thread.
 */
package com.ixlato.lib.rx.preferences.encrypted

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme
import androidx.security.crypto.MasterKeys
import com.f2prateek.rx.preferences2.RxSharedPreferences
import timber.log.Timber

abstract class RxEncryptedSharedPreferences(
    private val context: Context,
    private val sharedPreferencesFileName: String
) {
    private val preferencesLazy = lazy(LazyThreadSafetyMode.NONE) {
        try {
            EncryptedSharedPreferences.create(
                sharedPreferencesFileName,
                preferencesKeyAlias,
                context,
                PrefKeyEncryptionScheme.AES256_SIV,
                PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Any Exception from key setup or file opening ends here, so callers still get a
            // usable private preferences file under the same name.
            Timber.e(e, "Error building encrypted shared prefs. Falling back to regular preferences")
            context.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE)
        }
    }

    /**
     * Reading preferences here forces preferencesLazy first, so the Rx wrapper always shares the
     * encrypted-or-fallback instance.
     */
    private val rxPreferencesLazy = lazy(LazyThreadSafetyMode.NONE) { RxSharedPreferences.create(preferences) }

    protected val preferences: SharedPreferences
        get() = preferencesLazy.value

    protected val rxPreferences: RxSharedPreferences
        get() = rxPreferencesLazy.value


    // Gets or creates the AES-256 GCM master key in the Android keystore
    private val preferencesKeyAlias: String
        get() {
            val advancedSpecBuilder = KeyGenParameterSpec.Builder(
                ADVANCED_SPEC_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
            advancedSpecBuilder.apply {
                setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                setKeySize(ADVANCED_SPEC_KEY_SIZE)
            }
            // getOrCreate reuses the keystore key under this alias if present, otherwise generates
            // it, and returns the alias.
            return MasterKeys.getOrCreate(advancedSpecBuilder.build())
        }

    companion object {
        private const val ADVANCED_SPEC_KEY_ALIAS = "master_key"
        private const val ADVANCED_SPEC_KEY_SIZE = 256
    }
}
