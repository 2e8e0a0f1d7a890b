/*
 * Contract for syncing, reading, observing and clearing E1 remote config, plus the time of the
 * last successful sync.
 */
package com.ixlato.lib.eone.remoteconfig

import com.ixlato.lib.eone.remoteconfig.data.RemoteConfig
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

interface EoneRemoteConfig {

    @CheckReturnValue
    fun syncValues(): Completable

    fun getRemoteConfig(): RemoteConfig

    @CheckReturnValue
    fun getRemoteConfigObservable(): Observable<RemoteConfig>

    fun clear()

    fun getLastSyncTimeMillis(): Long
}
