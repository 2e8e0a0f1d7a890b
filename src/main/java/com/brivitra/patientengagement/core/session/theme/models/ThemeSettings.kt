/*
 * Top-level theme model read from JSON, holding a name, assets, colors and a list of named styles.
 * The asset and color providers each read their own part of it, and the override screen builds or
 * edits its style list.
 */
package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ThemeSettings: Serializable {
    @SerializedName("Name")
    private var name: String = ""

    @SerializedName("Assets")
    private var assets: ThemeAssets? = null

    @SerializedName("Colors")
    private var colors: ThemeColors? = null

    @SerializedName("Styles")
    private var styles: List<ThemeStyle> = listOf()

    fun getAssets(): ThemeAssets? {
        return assets
    }

    fun getColors(): ThemeColors? {
        return colors
    }

    fun getName(): String {
        return name
    }

    fun getStyle(styleName: String): ThemeStyle? {
        for (style in styles) {
            // The name match ignores case and returns the first hit, so "fonth1" finds "FontH1";
            // with no match the result is null.
            if (style.getName().equals(styleName, ignoreCase = true)) {
                return style
            }
        }
        return null
    }

    fun getStyles(): List<ThemeStyle> {
        return styles
    }

    fun setStyles(styles: List<ThemeStyle>) {
        this.styles = styles
    }
}
