/*
 * Serves Zoom SDK settings from remote config, re-reading the config on every property access
 * instead of caching it.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import com.ixlato.lib.zoom.ZoomProvider

class ZoomProviderImpl(
    private val eoneRemoteConfig: EoneRemoteConfig
) : ZoomProvider {

    private val remoteConfig get() = eoneRemoteConfig.getRemoteConfig()
    override val sdkKey get() = remoteConfig.zoom?.key
    override val sdkSecret get() = remoteConfig.zoom?.secret
    /**
     * A null zoom section or subdomain yields "applications".
     */
    override val subdomain get() = remoteConfig.zoom?.subdomain ?: "applications"
}
