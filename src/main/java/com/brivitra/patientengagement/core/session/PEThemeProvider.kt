/*
 * Picks the app's current theme from a chain of fallback sources and exposes it to Compose code.
 * Inside a Compose preview it supplies the preview theme instead.
 */
package com.brivitra.patientengagement.core.session

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalInspectionMode
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.component.util.getAuthenticationComponentAPI
import com.brivitra.patientengagement.core.compose.PreviewTheme

/**
 * A provider for the current theme in the application. Provides the preview theme
 * when running in a Compose preview.
 */
object PEThemeProvider {

    @JvmStatic
    fun resolveTheme(): IPETheme? {
        // Sources are tried in order: the context provider's theme, then the authentication
        // component's pre-login theme, then the application component's current theme. The first
        // non-null one wins.
        var theme = ContextProvider.getTheme()
        if (theme == null) {
            val authComponentAPI = getAuthenticationComponentAPI()
            theme = authComponentAPI?.currentPreLoginTheme
            if (theme == null) {
                val applicationComponentAPI = getApplicationComponentAPI()
                theme = applicationComponentAPI?.currentTheme
            }
        }
        return theme
    }

    private val isComposePreview: Boolean
        @Composable get() = LocalInspectionMode.current

    @Composable
    fun getCurrentTheme(): IPETheme = currentTheme

    val currentTheme: IPETheme
        /**
         * The JVM name keeps this getter from clashing with the getCurrentTheme() function above.
         */
        @JvmName("currentThemeValue") @Composable get() = if (this.isComposePreview) {
            PreviewTheme
        } else {
            // Throws NullPointerException when none of the three sources yields a theme.
            resolveTheme()!!
        }
}
