/*
 * Describes a patient's appointment with an optional csn and times, a required self-arrival
 * mechanism, and a nested status enum of ERROR, SIGNED_IN or CHECKED_IN.
 */
package com.ixlato.lib.milton.setu.wrapper

import java.util.Date

interface EpicWPAppointment {
    val epicPatient: EpicWPPatient
    val csn: String?
    val appointmentStartTime: Date?
    val displayTime: Date?
    val arrivalWindowStartTime: Date?
    val epicSelfArrivalMechanism: EpicWPAppointmentSelfArrivalMechanism

    enum class WPAppointmentArrivalStatus {
        ERROR, SIGNED_IN, CHECKED_IN
    }
}
