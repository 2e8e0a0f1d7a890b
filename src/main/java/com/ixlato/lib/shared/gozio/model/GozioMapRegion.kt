package com.ixlato.lib.shared.gozio.model

/*
 * Describes a map region with its location, radius, rotation and IPS availability.
 */
data class GozioMapRegion(
  val placeId: Int,
  val mapSiteId: Int,
  val latitude: Double,
  val longitude: Double,
  val radius: Float,
  val mapRotation: Float = 0f,
  val hasIps: Boolean = true,
  val hasOutdoorIps: Boolean = true,
)
