/*
 * Wraps an IWPAppointment and unwraps it again. The round trip returns the same underlying object.
 */
package com.ixlato.lib.milton.setu.version.wrapper

import com.ixlato.lib.milton.setu.wrapper.EpicWPAppointment
import epic.mychart.android.library.api.interfaces.IWPAppointment

internal fun IWPAppointment.toBridge(): EpicWPAppointment {
    return EpicWPAppointmentImpl(this)
}

internal fun EpicWPAppointment.toMyChart(): IWPAppointment {
    // Only EpicWPAppointmentImpl carries an IWPAppointment, so any other implementation throws
    // IllegalStateException.
    return (this as? EpicWPAppointmentImpl)?.wpAppointment
        ?: throw IllegalStateException("Unknown implementation of ${EpicWPAppointment::class.java.simpleName}")
}
