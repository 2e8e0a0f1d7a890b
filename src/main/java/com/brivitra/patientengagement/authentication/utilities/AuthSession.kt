/*
 * Holds the restricted-access session state for the signed-in patient in one process-wide object.
 * createPatientContext builds the context, user, patient and organization from an authentication
 * response and the organization's phonebook entry, and clear resets them together with the theme.
 * Outside code can only change those four fields through these methods, while theme is publicly
 * writable.
 */
package com.brivitra.patientengagement.authentication.utilities

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.models.RestrictedAccessOrganization
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatient
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatientContext
import com.brivitra.patientengagement.authentication.models.RestrictedAccessUser
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils

object AuthSession {

    /**
     * Returns the object itself so Java callers can reach it through a static getter.
     */
    @JvmStatic
    val instance: AuthSession
        get() = this

    var patientContext: RestrictedAccessPatientContext? = null
        private set
    var user: RestrictedAccessUser? = null
        private set
    var patient: RestrictedAccessPatient? = null
        private set
    var organization: RestrictedAccessOrganization? = null
        private set
    var theme: IPETheme? = null

    fun createPatientContext(authResponse: AuthenticateResponse,
                             orgPhonebookEntry: IPEPhonebookEntry
    ): RestrictedAccessPatientContext? {
        // Both trailing arguments take the same account id from the user data.
        patientContext = RestrictedAccessPatientContext(orgPhonebookEntry.orgId,
                authResponse.userData.accountId, authResponse.userData.accountId)
        // The user data is round-tripped through JSON to map it onto the restricted access models
        authResponse.userData.let { userData ->
            user = GsonUtil.createGsonFor(userData.javaClass).let { gson -> gson.fromJson(gson.toJson(userData), RestrictedAccessUser::class.java) }
        }
        // The ticket timeout comes from the server data rather than the user data, so it is copied
        // onto the mapped user afterwards, and the copy is skipped if mapping yields null.
        user?.let { user ->
            user.ticketTimeout = authResponse.serverData.ticketTimeout.toDouble()
        }
        authResponse.userData.let { userData ->
            patient = GsonUtil.createGsonFor(userData.javaClass).let { gson -> gson.fromJson(gson.toJson(userData), RestrictedAccessPatient::class.java) }
        }
        // A null homeUrl, or one that nullIfBlank turns into null, falls back to the phonebook
        // entry's url.
        patient?.let { patient ->
            patient.homeUrl = StringUtils.nullIfBlank(patient.homeUrl) ?: orgPhonebookEntry.url
        }
        organization = RestrictedAccessOrganization(authResponse.userData, orgPhonebookEntry)
        // Returns the same context just stored in patientContext.
        return patientContext
    }

    /**
     * Also resets theme, which createPatientContext never sets.
     */
    fun clear(){
        patientContext = null
        user = null
        patient = null
        organization = null
        theme = null;
    }
}
