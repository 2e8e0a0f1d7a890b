/*
 * Holds a theme's asset fields, which Gson maps from the JSON keys named in each annotation. Every
 * field is nullable and stays null when its key is absent, so callers such as ThemeAssetProvider
 * supply their own fallbacks.
 */
package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ThemeAssets: Serializable {

    @SerializedName("BaseImageDirectory")
    private var baseImageDirectory: String? = null

    @SerializedName("WebsiteUrl")
    private var websiteUrl: String? = null

    @SerializedName("HeaderBackgroundImage")
    private var headerBackgroundImage: String? = null

    @SerializedName("HasAcordexLicense")
    private var hasAcordexLicense: Boolean? = null

    fun getBaseImageDirectory(): String? {
        return baseImageDirectory
    }

    fun getHasAcordexLicense(): Boolean? {
        return hasAcordexLicense
    }

    fun getHeaderBackgroundImage(): String? {
        return headerBackgroundImage
    }

    fun getWebsiteUrl(): String? {
        return websiteUrl
    }
}
