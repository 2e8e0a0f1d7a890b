package com.brivitra.patientengagement.core.deeplink

import android.content.Context
import java.io.Serializable

/**
 * Interface that defines an object that is capable of showing an alert for a deeplink.
 */
interface IDeepLinkAlertProvider : Serializable {

    /**
     * Displays an alert for the given deeplink. This method is used for Deeplinks which should display an alert to the user
     * when the Deeplink is loaded.
     *
     * @param context The calling context
     * @param deepLink The deeplink requesting this alert
     */
    fun showAlert(context: Context,deepLink: IDeepLink)
}
