/*
 * Adapts an IWPAlert to the EpicWPAlert interface by forwarding each call, so callers never touch
 * the library type directly.
 */
package com.ixlato.lib.milton.setu.version.wrapper

import android.content.Context
import com.ixlato.lib.milton.setu.wrapper.EpicWPAlert
import com.ixlato.lib.milton.setu.wrapper.EpicWPPatient
import epic.mychart.android.library.api.alerts.IWPAlert

internal class EpicWPAlertImpl(val wpAlert: IWPAlert) : EpicWPAlert {

    // Builds a new patient wrapper on every read rather than caching one.
    override val epicPatient: EpicWPPatient
        get() = EpicWPPatientImpl(wpAlert.patient)

    override val count: Int
        get() = wpAlert.count

    override fun getDisplayString(context: Context): String {
        return wpAlert.getDisplayString(context)
    }
}
