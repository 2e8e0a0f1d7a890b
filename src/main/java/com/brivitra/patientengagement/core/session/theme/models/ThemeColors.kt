/*
 * Wraps the theme's color list and looks up a color value by its key.
 */
package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ThemeColors: Serializable {
    @SerializedName("Colors")
    private var colors: List<ThemeColor>? = null

    fun getValueForKey(key: String): String? {
        // The match is exact and case-sensitive. With duplicate keys the first wins, and a missing
        // list or key gives null.
        return colors?.find { it.getKey() == key }?.getValue()
    }
}
