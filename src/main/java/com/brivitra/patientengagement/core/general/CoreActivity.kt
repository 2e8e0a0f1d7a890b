/*
 * Base activity that attaches a context wrapped by the application component API and sets up
 * system bars before the normal creation flow runs. Subclasses inherit both steps, and the
 * unwrapped context stays available for code that needs it.
 */
package com.brivitra.patientengagement.core.general

import android.content.Context
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils

open class CoreActivity : AppCompatActivity() {
    /**
     * Null until attachBaseContext runs; it holds whatever the system passed in, not the wrapped
     * context.
     */
    var originalBaseContext: Context? = null

    /**
     * Keeps the original base context and attaches the context wrapped by the application component API,
     * falling back to the original when no wrapped context is available.
     */
    override fun attachBaseContext(newBase: Context?) {
        originalBaseContext = newBase
        val applicationAPI = ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        // A null newBase is passed through as null; if the API is absent or wrapContext returns
        // null, the unwrapped newBase is attached.
        super.attachBaseContext(newBase?.let { applicationAPI?.wrapContext(it) ?: newBase })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge and the status bar theme are applied before super.onCreate, ahead of
        // subclass content setup that follows their super call.
        if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
            enableEdgeToEdge()
        }
        SystemBarsUtils.applyStatusBarTheme(this, PEThemeProvider.resolveTheme())
        super.onCreate(savedInstanceState)
    }
}
