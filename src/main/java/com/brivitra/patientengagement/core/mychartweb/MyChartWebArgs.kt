package com.brivitra.patientengagement.core.mychartweb

import android.os.Parcelable
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.OrganizationContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext
import kotlinx.parcelize.Parcelize

/**
 * What a MyChartWebViewFragment opens: the MyChart web activity (mode) to sign into, for which
 * user, patient (and encounter), with which extra query parameters, at which organization.
 */
@Parcelize
class MyChartWebArgs @JvmOverloads constructor(
    private val userContext: UserContext,
    private val patientContext: PatientContext?,
    private val encounterContext: EncounterContext?,
    private val relPath: String,
    private var parameters: List<Parameter>?,
    private val organizationInfo: PEOrganizationInfo = PEOrganizationInfo(),
    private val organizationContext: OrganizationContext? = null,
    private var title: String? = null,
) : Parcelable {

    @JvmOverloads
    constructor(
        userContext: UserContext,
        patientContext: PatientContext?,
        relPath: String,
        parameters: List<Parameter>?,
        organizationInfo: PEOrganizationInfo = PEOrganizationInfo(),
    ) : this(userContext, patientContext, null, relPath, parameters, organizationInfo)

    fun getUserContext(): UserContext = userContext

    fun getUser(): UserContext = userContext

    fun getPatientContext(): PatientContext? = patientContext

    /**
     * Set only for an organization-level session (no user's login token).
     */
    fun getOrganizationContext(): OrganizationContext? = organizationContext

    /**
     * The web activity (mode) the session lands on, sent as the login token's target.
     */
    fun getTarget(): String = relPath

    fun getWebActivity(): String = relPath

    fun getParameters(): List<Parameter>? = parameters

    fun addParameter(parameter: Parameter) {
        parameters = (parameters ?: emptyList()) + parameter
    }

    fun getOrganizationInfo(): PEOrganizationInfo = organizationInfo

    fun getTitle(): String? = title

    fun setTitle(title: String?) {
        this.title = title
    }
}
