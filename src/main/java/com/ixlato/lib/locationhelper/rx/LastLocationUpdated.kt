/*
 * Immutable latitude and longitude pair for a last-known location.
 */
package com.ixlato.lib.locationhelper.rx

data class LastLocationUpdated(val latitude:Double,val longitude:Double)
