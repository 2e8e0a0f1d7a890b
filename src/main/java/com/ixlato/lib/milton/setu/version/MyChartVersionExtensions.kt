/*
 * Extension functions that translate the MyChart library's enums and errors into the app's own
 * bridge types and back, and answer simple status checks. Each mapping is a direct one-to-one
 * match on constants of the same name, so each toBridge and toMyChart pair round-trips without
 * loss.
 */
package com.ixlato.lib.milton.setu.version

import android.content.Intent

import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.milton.setu.EpicThrowable
import com.ixlato.lib.milton.setu.authenication.EpicAuthenticationStatus
import com.ixlato.lib.milton.setu.version.wrapper.EpicWPPatientImpl
import com.ixlato.lib.milton.setu.wrapper.EpicWPAppointmentSelfArrivalMechanism
import com.ixlato.lib.milton.setu.wrapper.WPErrorTypeWrapper

import epic.mychart.android.library.api.classes.WPAPIError
import epic.mychart.android.library.api.enums.WPAPIAccessResult
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.enums.WPAPIErrorType
import epic.mychart.android.library.api.interfaces.IWPPatient

/**
 * Both full and limited authentication count as logged in, and only NOT_AUTHENTICATED yields
 * false.
 */
fun WPAPIAuthenticationStatus.isLoggedIn() =
    this == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED || this == WPAPIAuthenticationStatus.LIMITED_AUTHENTICATION

/**
 * The receiver is nullable, so a null result returns false, as does any value other than
 * ACCESS_ALLOWED.
 */
fun WPAPIAccessResult?.hasAccess() =
    this == WPAPIAccessResult.ACCESS_ALLOWED

/**
 * Wraps the receiver intent, which may be null, only when access is allowed; for example,
 * ACCESS_ALLOWED with an intent yields that intent, and any other result gives an empty optional.
 */
fun Intent?.hasAccess(access: WPAPIAccessResult): DhOptional<Intent> =
    if (access.hasAccess()) DhOptional(this) else DhOptional(null)

/**
 * A null error still builds a throwable, with message, cause and error type all null; the patient
 * is wrapped in EpicWPPatientImpl only when one is given.
 */
fun WPAPIError?.toEpicThrowable(patient: IWPPatient?) = EpicThrowable(
    errorMessage = this?.message,
    errorCause = this?.exception,
    errorType = this?.errorType?.toWrapper(),
    patient = patient?.let { EpicWPPatientImpl(it) }
)

/**
 * This is an exhaustive when with no else branch, so a new library constant causes a compile error
 * here instead of falling through to a default.
 */
fun WPAPIErrorType.toWrapper() = when (this) {
    WPAPIErrorType.GENERIC_FAILURE -> WPErrorTypeWrapper.GENERIC_FAILURE
    WPAPIErrorType.MISSING_SECURITY -> WPErrorTypeWrapper.MISSING_SECURITY
    WPAPIErrorType.MISSING_SERVER_UPDATE -> WPErrorTypeWrapper.MISSING_SERVER_UPDATE
    WPAPIErrorType.NOT_AUTHENTICATED -> WPErrorTypeWrapper.NOT_AUTHENTICATED
}

fun WPAPIAuthenticationStatus.toBridge() = when (this) {
    WPAPIAuthenticationStatus.FULLY_AUTHENTICATED -> EpicAuthenticationStatus.FULLY_AUTHENTICATED
    WPAPIAuthenticationStatus.LIMITED_AUTHENTICATION -> EpicAuthenticationStatus.LIMITED_AUTHENTICATION
    WPAPIAuthenticationStatus.NOT_AUTHENTICATED -> EpicAuthenticationStatus.NOT_AUTHENTICATED
}

fun EpicAuthenticationStatus.toMyChart() = when (this) {
    EpicAuthenticationStatus.FULLY_AUTHENTICATED -> WPAPIAuthenticationStatus.FULLY_AUTHENTICATED
    EpicAuthenticationStatus.LIMITED_AUTHENTICATION -> WPAPIAuthenticationStatus.LIMITED_AUTHENTICATION
    EpicAuthenticationStatus.NOT_AUTHENTICATED -> WPAPIAuthenticationStatus.NOT_AUTHENTICATED
}

/**
 * This must stay the inverse of toMyChart below, mapping each constant to the one of the same
 * name.
 */
fun WPAPIAppointmentSelfArrivalMechanism.toBridge() = when (this) {
    WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION -> EpicWPAppointmentSelfArrivalMechanism.GEOLOCATION
    WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS -> EpicWPAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS
    WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED -> EpicWPAppointmentSelfArrivalMechanism.USER_INITIATED
}

fun EpicWPAppointmentSelfArrivalMechanism.toMyChart() = when (this) {
    EpicWPAppointmentSelfArrivalMechanism.GEOLOCATION -> WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION
    EpicWPAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS -> WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS
    EpicWPAppointmentSelfArrivalMechanism.USER_INITIATED -> WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED
}
