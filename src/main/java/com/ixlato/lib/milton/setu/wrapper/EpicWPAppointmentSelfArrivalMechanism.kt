/*
 * Lists the values an appointment's epicSelfArrivalMechanism can take.
 */
package com.ixlato.lib.milton.setu.wrapper

enum class EpicWPAppointmentSelfArrivalMechanism {
    GEOLOCATION, BLUETOOTH_BEACONS, USER_INITIATED
}
