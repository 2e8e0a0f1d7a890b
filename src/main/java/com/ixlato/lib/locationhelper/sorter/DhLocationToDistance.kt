/*
 * Pairs a DhLocationSortie with a distance that may be null.
 */
package com.ixlato.lib.locationhelper.sorter

data class DhLocationToDistance(val location : DhLocationSortie , val distance:Double?)
