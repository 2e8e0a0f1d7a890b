/*
 * Wraps the callback-based alert queries in RxJava Singles. Each call passes an
 * AlertsCallbackEmitter to the library, whose callbacks end the Single, and the received list is
 * then converted with toBridge.
 */
package com.ixlato.lib.milton.setu.version.alerts

import android.content.Context

import com.ixlato.lib.milton.setu.version.toEpicThrowable
import com.ixlato.lib.milton.setu.version.wrapper.toBridge
import com.ixlato.lib.milton.setu.wrapper.EpicWPAlert

import epic.mychart.android.library.api.alerts.IWPAlert
import epic.mychart.android.library.api.alerts.WPAPIAlerts
import epic.mychart.android.library.api.classes.WPAPIError
import epic.mychart.android.library.api.interfaces.IWPPatient

import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * Access to proprietary Epic Alerts.
 */
object RxEpicAlerts {
    /**
     * Gets the alerts for the given [patient].
     */
    fun getAlertsForPatient(context: Context, patient: IWPPatient): Single<List<EpicWPAlert>> =
        Single.create<List<IWPAlert>> {
            // Catches exceptions thrown synchronously by the library call so they reach the
            // subscriber as an error instead of escaping create.
            try {
                WPAPIAlerts.getAlertsForPatient(
                    context,
                    patient,
                    AlertsCallbackEmitter(it)
                )
            } catch (e: Exception) {
                it.onError(e)
            }
        }.map { it.toBridge() }

    /**
     * Gets the alerts for the given [patients].
     */
    fun getAlertsForPatients(context: Context, patients: List<IWPPatient>): Single<List<EpicWPAlert>> =
        Single.create<List<IWPAlert>> {
            // Same pattern as the single-patient query, with one callback covering the whole
            // patient list.
            try {
                WPAPIAlerts.getAlertsForPatients(context, patients, AlertsCallbackEmitter(it))
            } catch (e: Exception) {
                it.onError(e)
            }
        }.map { it.toBridge() }

    class AlertsCallbackEmitter(
        private val singleEmitter: SingleEmitter<List<IWPAlert>>
    ) : WPAPIAlerts.IWPAlertsCallback {
        override fun onAlertsReceived(alerts: List<IWPAlert>?) {
            // A null list is treated as no alerts, so subscribers always receive a list.
            singleEmitter.onSuccess(alerts ?: emptyList())
        }

        override fun onAlertsFailed(patient: IWPPatient?, error: WPAPIError) {
            // The failing patient, which may be null, is passed into the converted error.
            singleEmitter.onError(error.toEpicThrowable(patient))
        }
    }
}
