/*
 * Central access to the signed-in session: users, the persons they can act for, the current
 * person, alerts, billing links, login settings and logout. Network-style lookups return RxJava
 * Single values, so work and errors reach the caller only through a subscription.
 * EpicIdleTimeoutActivity depends on logout, which it calls with itself as soon as it is created.
 */
package com.ixlato.lib.milton.setu

import android.app.Activity

import com.ixlato.lib.milton.setu.authenication.EpicAuthenticationStatus
import com.ixlato.lib.milton.setu.wrapper.EpicWPAlert
import com.ixlato.lib.milton.setu.wrapper.EpicWPAppointment
import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson
import com.ixlato.lib.milton.setu.wrapper.EpicWPUser

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface EpicRepository {

    /**
     * All persons available to the signed-in user; one of them is the current person below.
     */
    fun getPersons(): List<EpicWPPerson>

    fun getUser(): EpicWPUser?
    /**
     * The person that person-scoped calls act on until setCurrentPerson changes it.
     */
    fun getCurrentPerson(): EpicWPPerson?

    /**
     * A simple check; getAuthenticationStatus gives the detailed state.
     */
    fun isUserLoggedIn(): Boolean

    fun getAuthenticationStatus(): EpicAuthenticationStatus
    /**
     * forceMainThread defaults to true, so callers get the main-thread behaviour unless they pass
     * false.
     */
    fun setCurrentPerson(person: EpicWPPerson, forceMainThread: Boolean = true): Unit

    /**
     * The single-person form; the list form below gathers alerts for several people into one flat
     * list.
     */
    fun getAlertsForPerson(person: EpicWPPerson): Single<List<EpicWPAlert>>
    fun getAlertsForPeople(people: List<EpicWPPerson>): Single<List<EpicWPAlert>>

    /**
     * gets the FDI(financial data interface) Link url
     * @param [patient] = person
     * @param [fdiID] = claimID: String,
     */
    @CheckReturnValue
    fun getFDILinkUrl(patient: EpicWPPerson, fdiID: String): Single<String>

    /**
     * gets the FDI(financial data interface) Link url for ties to deeper detail fo patients billing
     * @param [patient] = person
     * @param [fdiID] = claimID: String,
     * @param [contextDict] = optional a dic containtaining context data to pass to fdi request
     */
    @CheckReturnValue
    fun getFDILinkUrl(patient: EpicWPPerson, fdiID: String, contextDict: Map<String,String>): Single<String>


    /***
     * form a list of alerts to a list of alerts trasformed by the desired identifiers provided
     * @param alerts teh list of alerts to be transfirmed
     * @param identifiers teh list of identifer strings
     */
    fun filterAlertsByIdentifiers(alerts: List<EpicWPAlert>, identifiers: List<String>): List<EpicWPAlert>

    /**
     * The callback is optional; when given, it receives the EpicWPAppointment an update finished
     * for.
     */
    fun enableHelloPatient( onDidFinishUpdate: ((EpicWPAppointment?) -> Unit)? = null)

    /**
     * return a single of boolean to return whether or not if the user has passcode enabled
     */
    @CheckReturnValue
    fun isLoginPasscodeEnabled(): Single<Boolean>

    /**
     * return a single of boolean to return whether or not if the user has biometric login enabled
     */
    @CheckReturnValue
    fun isLoginByBiometricEnabled(): Single<Boolean>

    /**
     * fires a logout event for epic
     * @param activity the current activity the library is currently being used in
     */
    @CheckReturnValue
    fun logout(activity: Activity): Unit
}
