package com.ixlato.lib.shared.gozio.model

/**
 * Represents a single step in a wayfinding route with distance information.
 *
 * @property originalText The original instruction text of the step
 * @property distanceToDest Distance to final destination
 * @property distanceToNextStep Distance to next step
 * @property startMapBuildingId Building ID for segment start
 * @property startMapFloorId Floor ID for segment start
 * @property startMapKey Map key for segment start
 * @property endMapBuildingId Building ID for segment end
 * @property endMapFloorId Floor ID for segment end
 * @property endMapKey Map key for segment end
 */
data class WayfindingStepInfo(
  val originalText: String,
  val distanceToDest: Long,
  val distanceToNextStep: Long,
  val startMapBuildingId: Int,
  val startMapFloorId: Int,
  val startMapKey: String,
  val endMapBuildingId: Int,
  val endMapFloorId: Int,
  val endMapKey: String,
)
