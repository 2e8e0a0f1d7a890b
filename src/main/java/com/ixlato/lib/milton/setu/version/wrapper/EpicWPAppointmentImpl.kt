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
    override val arrivalWindowStartTime: Date?
        get() = wpAppointment.arrivalWindowStartTime

    override val displayTime: Date?
        get() = wpAppointment.displayTime

    override val appointmentStartTime: Date?
        get() = wpAppointment.appointmentStartTime

    override val csn: String?
        get() = wpAppointment.csn

    // Each read wraps the patient afresh, so repeated reads return distinct wrapper instances.
    override val epicPatient: EpicWPPatient
        get() = wpAppointment.patient.toBridge()

    override val epicSelfArrivalMechanism: EpicWPAppointmentSelfArrivalMechanism
        get() = wpAppointment.selfArrivalMechanism.toBridge()
}
