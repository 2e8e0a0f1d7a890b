/*
 * Reads the Coffey health library's base domain and API password from remote config. The config is
 * resolved from the Koin root scope on first use, so both getters share one EoneRemoteConfig
 * instance. The library's host is an outside server: a "health_library_host" setting in the
 * "outside_hosts" preferences points it elsewhere (the stand-in in runs and tests).
 */
package com.ixlato.app.enterprise.providers

import android.content.Context
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import com.ixlato.lib.library.coffey.HealthLibraryCoffeyProvider
import org.koin.core.Koin
import org.koin.mp.KoinPlatformTools

class HealthLibraryCoffeyProviderImpl : HealthLibraryCoffeyProvider {

    private val koin: Koin = getKoin()
    private val mode: LazyThreadSafetyMode = KoinPlatformTools.defaultLazyMode()
    /**
     * This is resolved on first access with Koin's default lazy mode, not at construction.
     * EoneRemoteConfig must therefore be registered in the root scope before either getter is
     * first called, or the lookup fails.
     */
    private val remoteConfig: EoneRemoteConfig by lazy(mode) { koin.get() }


    /**
     * Both getters return an empty string when the coffey section of the remote config is absent.
     */
    override val baseDomain: String
        get() = remoteConfig.getRemoteConfig().coffey?.baseDomain ?: ""

    override val apiPassword: String
        get() = remoteConfig.getRemoteConfig().coffey?.apiPassword ?: ""

    override val baseUrl: String
        get() = koin.get<Context>().getSharedPreferences("outside_hosts", Context.MODE_PRIVATE)
            .getString("health_library_host", null)?.let { "$it/v1/HealthLibrary/$baseDomain/" } ?: super.baseUrl
}
