/*
 * Supplies rideshare client credentials by reading the first emitted remote configuration and
 * mapping one nested field, with an empty string when that section or field is absent.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import com.ixlato.lib.rideshare.RideshareProvider
import io.reactivex.Single

class RideshareProviderImpl(
    private val remoteConfig: EoneRemoteConfig
) : RideshareProvider {

    override fun getLyftClientId(): Single<String> {
        // firstOrError takes only the first configuration emitted, so later updates are ignored,
        // and an empty stream ends the Single with an error.
        return remoteConfig.getRemoteConfigObservable()
            .map { it.lyft?.clientId ?: "" }
            .firstOrError()
    }

    override fun getLyftClientToken(): Single<String> {
        return remoteConfig.getRemoteConfigObservable()
            .map { it.lyft?.clientToken ?: "" }
            .firstOrError()
    }

    override fun getUberClientId(): Single<String> {
        return remoteConfig.getRemoteConfigObservable()
            .map { it.uber?.clientId ?: "" }
            .firstOrError()
    }

}
