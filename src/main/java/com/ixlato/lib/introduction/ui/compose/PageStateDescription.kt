/*
 * Holds the fixed texts "On screen" and "Off screen" as compile-time constants.
 */
package com.ixlato.lib.introduction.ui.compose

object PageStateDescription {
    const val ON_SCREEN = "On screen"
    const val OFF_SCREEN = "Off screen"
}
