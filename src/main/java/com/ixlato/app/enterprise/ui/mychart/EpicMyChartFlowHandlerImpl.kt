/*
 * Turns an incoming app link URI into a flow into MyChart, or null when no flow applies. Sign-up
 * paths are handled first, for anyone. Other links need a logged-in user. A bare dashboard path
 * opens the MyChart homepage, and any other link is resolved by the intent provider into a picker,
 * an intent or the homepage fallback.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.net.Uri

import com.ixlato.lib.login.EpicMyChartFlowHandler
import com.ixlato.lib.login.EpicMyChartFlowHandler.Companion.MyChartIntentFlow
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.picker.api.PickerRepository

class EpicMyChartFlowHandlerImpl(
    private val epicIntentProvider: EpicIntentProvider,
    private val epicRepository: EpicRepository,
    private val pickerRepository: PickerRepository
) : EpicMyChartFlowHandler {
    override fun getAuthenticatedEpicFlow(uri: Uri): Mvvm.Flow? {
        return when {
            // This is checked before the login state, so sign-up links work while logged out.
            isSignUp(uri) -> MyChartIntentFlow(epicIntentProvider.getPreloginSignUpIntent())
            epicRepository.isUserLoggedIn() -> {
                if (isDashboard(uri)) {
                    getEpicMyChartHome(epicIntentProvider)
                } else {
                    // The person is null when a family is selected and the account does not hold
                    // exactly one person. For example, a family with three persons gives null, a
                    // family with one gives the current person, and a non-family selection always
                    // gives the current person.
                    val person =
                        if (pickerRepository.isCurrentSelectionFamily() &&
                                epicRepository.getPersons().count() != 1
                        ) {
                            null
                        } else {
                            epicRepository.getCurrentPerson()
                        }
                    val result = epicIntentProvider.getDeepLinkIntentWithData(person, uri.toString())
                    when (result) {
                        is EpicIntentProvider.DeepLinkResult.Picker -> {
                            MyChartAppLink.pickerFlow(result)
                        }
                        is EpicIntentProvider.DeepLinkResult.DeepLinkIntent -> {
                            MyChartIntentFlow(result.result)
                        }
                        is EpicIntentProvider.DeepLinkResult.None -> {
                            // An unresolved link falls back to the homepage, which can itself be
                            // null.
                            getEpicMyChartHome(epicIntentProvider)
                        }
                        else -> null
                    }
                }
            }
            else -> null
        }
    }

    private fun getEpicMyChartHome(epicIntentProvider: EpicIntentProvider): Mvvm.Flow? {
        // Returns null when the provider holds no homepage intent, so callers may end up with no
        // flow.
        return epicIntentProvider.getHomepageIntent().item?.let { MyChartIntentFlow(it) }
    }

    /**
     * Only the first path segment is checked, so /sign_up/step2 also counts as sign-up.
     */
    private fun isSignUp(uri: Uri): Boolean = uri.pathSegments.firstOrNull() == "sign_up"

    /**
     * Only a single exact segment matches: /dashboard is true, while /dashboard/visits is false.
     */
    private fun isDashboard(uri: Uri): Boolean =
        uri.pathSegments.firstOrNull() == "dashboard" && uri.pathSegments.size == 1
}
