/*
 * User whose patient-specific answers come from the session patient, and which judges its own
 * expiry from the time the object was created.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.utilities.AuthSession
import java.util.Date

class RestrictedAccessUser: MyChartUser() {

    //Amount of time in milliseconds that the session ticket is valid
    var ticketTimeout: Double = 0.0

    //Local timestamp noting when the current user object was created
    private var creationTimestamp: Date = Date()

    override fun getPatient(): MyChartPatient? {
        return AuthSession.patient
    }

    override fun isTimeout(): Boolean {
        // Expired once now exceeds creation plus ticketTimeout minus 1 ms. For example, created at
        // 1000 with a timeout of 60000, it is expired from 61000; left at 0.0, it counts as
        // expired immediately.
        return Date().time > creationTimestamp.time + ticketTimeout - 1
    }

    override fun getNickname(): String {
        // Falls back to the base nickname when no session patient is set.
        return patient?.nickname ?: super.getNickname()
    }

    override fun getNickname(context: Context?, preferRefusalName: Boolean): String {
        return patient?.getNickname(context, preferRefusalName) ?: super.getNickname(context, preferRefusalName)
    }

    /**
     * True only when a session patient exists and has the security point; with no patient, it is
     * false.
     */
    override fun hasSecurityPoint(feature: String): Boolean {
        patient?.let {
            if(it.hasSecurityPoint(feature)) {
                return true
            }
        }
        return false
    }

}
