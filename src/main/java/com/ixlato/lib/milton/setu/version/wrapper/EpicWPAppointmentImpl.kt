/*
 * Exposes an IWPAppointment through the EpicWPAppointment interface. Scalar fields are forwarded
 * unchanged. The patient and the self-arrival mechanism are converted with toBridge, so callers
 * get wrapper types instead of library types.
 */
package com.ixlato.lib.milton.setu.version.wrapper

import com.ixlato.lib.milton.setu.version.toBridge
import com.ixlato.lib.milton.setu.wrapper.EpicWPAppointment
import com.ixlato.lib.milton.setu.wrapper.EpicWPAppointmentSelfArrivalMechanism
import com.ixlato.lib.milton.setu.wrapper.EpicWPPatient
import epic.mychart.android.library.api.interfaces.IWPAppointment
import java.util.Date

internal class EpicWPAppointmentImpl(val wpAppointment: IWPAppointment) : EpicWPAppointment {

    /**
     * Nullable, unlike the appointment start time, so callers must handle a missing arrival
     * window.
     */
    override fun getArrivalWindowStartTime(): Date? {
        return wpAppointment.arrivalWindowStartTime
    }

    override fun getDisplayTime(): Date? {
        return wpAppointment.displayTime
    }

    override fun getAppointmentStartTime(): Date {
        return wpAppointment.appointmentStartTime
    }

    override fun getCsn(): String {
        return wpAppointment.csn
    }

    override fun getEpicPatient(): EpicWPPatient {
        // Each call wraps the patient afresh, so repeated calls return distinct wrapper instances.
        return wpAppointment.patient.toBridge()
    }

    override fun getEpicSelfArrivalMechanism(): EpicWPAppointmentSelfArrivalMechanism {
        return wpAppointment.selfArrivalMechanism.toBridge()
    }
}
