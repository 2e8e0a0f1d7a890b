/*
 * Rx bus event that carries the user's location for centering the map.
 */
package com.ixlato.lib.gozio.rxbus

import com.goziohealth.ips.GZMLocation

data class GozioSdkCenterOnMe(val userLocation: GZMLocation)
