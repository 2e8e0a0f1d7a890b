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

    override fun getEpicPatient(): EpicWPPatient {
        // Builds a new patient wrapper on every call rather than caching one.
        return EpicWPPatientImpl(wpAlert.patient)
    }

    override fun getCount(): Int {
        return wpAlert.count
    }

    override fun getDisplayString(context: Context): String? {
        return wpAlert.getDisplayString(context)
    }
}
