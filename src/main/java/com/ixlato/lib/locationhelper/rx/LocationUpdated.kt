/*
 * Immutable latitude and longitude pair for an updated location.
 */
package com.ixlato.lib.locationhelper.rx

data class LocationUpdated(val latitude:Double,val longitude:Double)
