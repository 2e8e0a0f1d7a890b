/*
 * Stores E1 remote config as JSON in encrypted shared preferences. syncValues is the only writer
 * of the config: it fetches, serializes and commits the config, then stamps the sync time. Readers
 * go through getRemoteConfigObservable, which emits on every change of the stored string.
 * getRemoteConfig takes the first value from it, falling back to RemoteConfig.DEFAULT. clear wipes
 * both the config and the sync time.
 */
package com.ixlato.lib.eone.remoteconfig

import android.content.Context
import com.ixlato.lib.eone.remoteconfig.api.RemoteConfigApiService
import com.ixlato.lib.eone.remoteconfig.data.RemoteConfig
import com.ixlato.lib.rx.preferences.encrypted.RxEncryptedSharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import timber.log.Timber

class EoneRemoteConfigImpl(
    context: Context,
    moshi: Moshi = REMOTE_CONFIG_MOSHI,
    private val apiService: RemoteConfigApiService
) : RxEncryptedSharedPreferences(context, PREFERENCES_NAME), EoneRemoteConfig {

    //******************************************************** Attributes *********************************************//

    private val configJsonAdapter: JsonAdapter<RemoteConfig> = moshi.adapter(RemoteConfig::class.java)

    //******************************************************** Companion **********************************************//

    companion object {
        private const val PREFERENCES_NAME = "e1_remote_config"
        private const val KEY_REMOTE_CONFIG = "remote_config"
        private const val KEY_LAST_SYNC = "last_sync_time"
    }


    //******************************************************** Implementation *****************************************//

    override fun syncValues(): Completable {
        // Fetch errors and write errors are logged and then swallowed by onErrorComplete. Callers
        // therefore always see completion and must check getLastSyncTimeMillis to learn whether a
        // sync succeeded.
        return apiService.getRemoteConfig()
            .map { config -> configJsonAdapter.toJson(config) }
            .map { json ->
                preferences.edit()
                    .putString(KEY_REMOTE_CONFIG, json)
                    .commit()
                // The time is stamped only after the JSON commit, so a nonzero time means a config
                // was stored.
                setLastSyncTimeMillis(System.currentTimeMillis())
            }
            .ignoreElement()
            .doOnError { Timber.e(it, "Error syncing E1 remote config") }
            .onErrorComplete()
    }

    override fun getRemoteConfigObservable(): Observable<RemoteConfig> {
        return rxPreferences.getString(KEY_REMOTE_CONFIG)
            .asObservable()
            .map { json ->
                if (json.isEmpty()) {
                    Timber.e("Error E1 remote config is not synced, returning defaults")
                    return@map RemoteConfig.DEFAULT
                }

                return@map configJsonAdapter.fromJson(json)
            }
    }

    override fun getRemoteConfig(): RemoteConfig {
        // Blocks the calling thread until the first emission.
        return getRemoteConfigObservable()
            .onErrorReturn {
                Timber.e(it, "Error getting remote config Observable")
                return@onErrorReturn RemoteConfig.DEFAULT
            }
            .blockingFirst()
    }

    override fun clear() {
        // Removes every key in this preferences file, including the sync time, so
        // getLastSyncTimeMillis returns 0 afterwards.
        preferences.edit()
            .clear()
            .commit()
    }

    override fun getLastSyncTimeMillis(): Long {
        // Returns 0 when no sync has ever been stored.
        return preferences.getLong(KEY_LAST_SYNC, 0L)
    }

    private fun setLastSyncTimeMillis(lastSyncTimeMillis: Long) {
        preferences.edit()
            .putLong(KEY_LAST_SYNC, lastSyncTimeMillis)
            .commit()
    }
}
