/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: what the
 * positioning service is asked to do.
 */
package com.goziohealth.ips.service

import com.goziohealth.ips.config.GZMWayFindingConfig

sealed class GZMServiceMode {
    object Off : GZMServiceMode()
    class WayFinding(val config: GZMWayFindingConfig) : GZMServiceMode()
}
