/*
 * Shows a Compose screen with either a license agreement bundled as an HTML asset or a privacy
 * policy at the server base URL, picked by a Boolean intent extra. onCreate applies system bar
 * insets, reads that flag, builds both URLs and passes the chosen one, along with accept and
 * return callbacks, to showLegalContents. The application component API is looked up once when the
 * activity is constructed and may be null, in which case the privacy policy URL passed on is null
 * too.
 */
package com.brivitra.patientengagement.onboarding.views

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils.Companion.addEdgeToEdgePadding

/**
 * Screen a user can read to agree to the End-User License Agreement or privacy policy as a part of onboarding.
 */
class OnboardingEulaContentsView : CoreActivity() {
    /**
     * Stays false unless the intent says otherwise, so the license asset is the default.
     */
    private var usePrivacyPolicy = false
    private val applicationComponentAPI: IApplicationComponentAPI? =
        ComponentAPIProvider.getInstance().getComponentAPI(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SystemBarsUtils.applySystemBarInsets(this)

        // Bundle.getBoolean returns false for a missing key, so extras without USE_PRIVACY_URL
        // also select the license.
        if (intent.extras != null) {
            usePrivacyPolicy = intent.extras!!.getBoolean("USE_PRIVACY_URL")
        }
        val serverBaseUrl = applicationComponentAPI?.getServerBaseUrl()
        // Built even when the privacy policy is shown; the name from getEulaFileName gets an .html
        // suffix under the app's assets folder.
        val assetUrl = "file:///android_asset/${getEulaFileName()}.html"

        setContent {
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .addEdgeToEdgePadding(),
                color = MaterialTheme.colors.background
            ) {
                // The callbacks are references bound to this activity, so accepting either
                // document or going back runs on this instance.
                showLegalContents(
                    isPrivacyPolicy = usePrivacyPolicy,
                    legalUrl = if (usePrivacyPolicy) serverBaseUrl else assetUrl,
                    acceptEULAAction = ::acceptEULAFromContentView,
                    acceptPrivacyPolicyAction = ::acceptPrivacyPolicyFromContentView,
                    returnAction = ::returnFromEULAOrPrivacyPolicy
                )
            }
        }
    }
}
