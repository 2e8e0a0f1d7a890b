package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings
import com.google.gson.annotations.SerializedName

/**
 * Every field is filled by Gson from the server response and stays null when its key is absent.
 * The private setters keep the fields read-only from outside.
 */
class GetLoginInformationResponse {
    @SerializedName("Features")
    var features: List<LoginFeature>? = null
        private set

    @SerializedName("Methods")
    var methods: List<LoginMethod>? = null
        private set

    @SerializedName("SupportFeatures")
    var supportFeatures: List<LoginFeature>? = null
        private set

    @SerializedName("Banner")
    var banner: Banner? = null
        private set

    /**
     * The list of theme settings available for this organization.
     * 
     * Use [getThemeSettings] to retrieve a specific theme configuration.
     */
    @SerializedName("ThemeSettings")
    var themeSettings: List<ThemeSettings>? = null
        private set
    
    /**
     * Retrieves theme settings by name, falling back to the "default" theme.
     * 
     * @param themeName The name of the theme to retrieve (defaults to "default")
     * @return The theme settings if found, null otherwise
     */
    fun getThemeSettings(themeName: String = "default"): ThemeSettings? {
        // Name matching ignores case. If nothing matches, the "default" entry is used; null
        // results when the list is null or has neither name.
        return themeSettings?.find { it.getName().equals(themeName, ignoreCase = true) }
            ?: themeSettings?.find { it.getName().equals("default", ignoreCase = true) }
    }
    
    /**
     * Checks if theme settings are available.
     * 
     * @return true if the ThemeSettings list is present and not empty, false otherwise
     */
    fun hasThemeData(): Boolean = !themeSettings.isNullOrEmpty()
}
