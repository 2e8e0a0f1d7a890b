/*
 * Converts between IWPPatient and EpicWPPatient. A new wrapper is created on every toBridge call.
 */
package com.ixlato.lib.milton.setu.version.wrapper

import com.ixlato.lib.milton.setu.wrapper.EpicWPPatient
import epic.mychart.android.library.api.interfaces.IWPPatient

internal fun IWPPatient.toBridge(): EpicWPPatient {
    return EpicWPPatientImpl(this)
}
internal fun EpicWPPatient.toMyChart(): IWPPatient {
    // Rejects any EpicWPPatient not built by toBridge with IllegalStateException.
    return (this as? EpicWPPatientImpl)?.wpPatient
        ?: throw IllegalStateException("Unknown implementation of ${EpicWPPatient::class.java.simpleName}")
}
