/*
 * Names the map control an icon stands for, which is passed to click handlers.
 */
package com.ixlato.lib.gozio.ui.sharedcompose.mapicon

enum class GozioMapIconType {
    Indoor,
    Outdoor,
    Floors,
    CenterOnMe,
    Parking,
    NavVoice,
    NavDefault,
}
