/*
 * Ride launch options, each with the lowercase string reported as launch_type.
 */
package com.ixlato.lib.rideshare.ui

enum class RideSelectType(val rawValue: String) {
  UBER("uber"), LYFT("lyft"), MAPS("maps")
}
