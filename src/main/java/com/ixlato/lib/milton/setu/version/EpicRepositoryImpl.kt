/*
 * Implements EpicRepository by forwarding to the Rx wrappers and static MyChart APIs. It converts
 * between the app's EpicWP wrapper types and the library's types with toMyChart and toBridge. The
 * stored Context is passed to every call that needs one, except logout, which takes the caller's
 * Activity. Alerts, FDI links and login settings come back as Single values, while person and user
 * lookups return synchronously.
 */
package com.ixlato.lib.milton.setu.version

import android.app.Activity
import android.content.Context

import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.milton.setu.authenication.EpicAuthenticationStatus
import com.ixlato.lib.milton.setu.authenication.EpicLoginResult
import com.ixlato.lib.milton.setu.version.alerts.BridgeAlertIdentifier
import com.ixlato.lib.milton.setu.version.alerts.RxEpicAlerts
import com.ixlato.lib.milton.setu.version.authentication.RxEpicAuthentication
import com.ixlato.lib.milton.setu.version.extensibility.RxEpicExtensibility
import com.ixlato.lib.milton.setu.version.person.RxEpicPersonManager
import com.ixlato.lib.milton.setu.version.user.RxEpicUserManager
import com.ixlato.lib.milton.setu.version.wrapper.toBridge
import com.ixlato.lib.milton.setu.version.wrapper.toMyChart
import com.ixlato.lib.milton.setu.wrapper.EpicWPAlert
import com.ixlato.lib.milton.setu.wrapper.EpicWPAppointment
import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson
import com.ixlato.lib.milton.setu.wrapper.EpicWPUser

import epic.mychart.android.library.api.classes.WPAPIAppointmentLocationManager
import epic.mychart.android.library.api.classes.WPAPIAuthentication
import epic.mychart.android.library.api.enums.WPAPIAccessResult

import io.reactivex.Observable
import io.reactivex.Single

class EpicRepositoryImpl(
    private val context: Context
) : EpicRepository {

    override fun getAlertsForPerson(person: EpicWPPerson): Single<List<EpicWPAlert>> =
        RxEpicAlerts.getAlertsForPatient(
            context = context,
            patient = person.patient.toMyChart()
        )

    override fun getAlertsForPeople(people: List<EpicWPPerson>): Single<List<EpicWPAlert>> =
        RxEpicAlerts.getAlertsForPatients(
            context,
            patients = people.map { person -> person.patient.toMyChart() }
        )

    /**
     * Keeps each alert, in input order, that matches at least one identifier type. The break stops
     * an alert from being added twice when several identifiers match it. For example, alerts A and
     * B with identifiers matching only B give [B]. Empty alerts or identifiers give an empty list.
     */
    override fun filterAlertsByIdentifiers(alerts: List<EpicWPAlert>, identifiers: List<String>): List<EpicWPAlert> =
        mutableListOf<EpicWPAlert>().apply {
            alerts.forEach { alert ->
                for (identifier in BridgeAlertIdentifier.fromIdentifiers(identifiers)) {
                    if (identifier.isType(alert)) {
                        this += alert
                        break
                    }
                }
            }
        }

    /**
     * Passes the FDI id as the url argument together with the context dictionary. The overload
     * below leaves the dictionary out.
     */
    override fun getFDILinkUrl(
        patient: EpicWPPerson,
        fdiID: String,
        contextDict: Map<String, String>
    ): Single<String> =
        RxEpicExtensibility.getFDILinkUrl(
            context,
            patient = patient.patient.toMyChart(),
            fdiID = fdiID,
            contextDict = contextDict
        )

    override fun getFDILinkUrl(patient: EpicWPPerson, fdiID: String): Single<String> =
        RxEpicExtensibility.getFDILinkUrl(
            context,
            patient = patient.patient.toMyChart(),
            fdiID = fdiID
        );

    override fun getCurrentPerson(): EpicWPPerson? = RxEpicPersonManager.getCurrentPerson()

    /**
     * The library's list is converted to wrapper types with toBridge, whereas getCurrentPerson
     * returns its value as is.
     */
    override fun getPersons(): List<EpicWPPerson> = RxEpicPersonManager.getPersons().toBridge()

    /**
     * forceMainThread is handed unchanged to the person manager.
     */
    override fun setCurrentPerson(person: EpicWPPerson, forceMainThread: Boolean) {
        RxEpicPersonManager.setCurrentPerson(context, person.toMyChart(), forceMainThread)
    }

    override fun getUser(): EpicWPUser? = RxEpicUserManager.getUser()

    override fun isUserLoggedIn(): Boolean = RxEpicUserManager.isLoggedIn()

    override fun getAuthenticationStatus(): EpicAuthenticationStatus = RxEpicUserManager.getAuthenticationStatus()

    /**
     * Uses the caller's Activity rather than the stored Context.
     */
    override fun logout(activity: Activity) {
        WPAPIAuthentication.logout(activity)
    }

    override fun isLoginByBiometricEnabled(): Single<Boolean> = RxEpicAuthentication.isBiometricEnabled(context)

    override fun isLoginPasscodeEnabled(): Single<Boolean> = RxEpicAuthentication.isPasscodeEnabled(context)

    /**
     * Takes only the first login result and fails with an error if the source completes without
     * emitting one.
     */
    private fun Observable<EpicLoginResult>.toSingleResult(): Single<EpicLoginResult> = take(1)
        .singleOrError()

    /**
     * Requests an update only when appointment monitoring access is ACCESS_ALLOWED. Otherwise
     * nothing happens and the callback is never invoked. The appointment, possibly null, is
     * converted with toBridge before it reaches the callback.
     */
    override fun enableHelloPatient(onDidFinishUpdate: ((EpicWPAppointment?) -> Unit)?) {
        WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context).takeIf { result ->
            result == WPAPIAccessResult.ACCESS_ALLOWED
        }?.also {
            WPAPIAppointmentLocationManager.requestUpdateForMonitoredAppointment(context) { appt ->
                onDidFinishUpdate?.invoke(appt?.toBridge())
            }
        }
    }
}
