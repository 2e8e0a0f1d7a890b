/*
 * Patient record filled from JSON through Gson field names, adding proxy, admission, enrollment
 * and context values to MyChartPerson. Several values live in private fields and are exposed only
 * through the IPEPatient overrides, and the access expiry is parsed lazily from an ISO string.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.alerts.IPEAlert
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.ErrorUtil
import com.google.gson.annotations.SerializedName
import java.util.Date

open class MyChartPatient : MyChartPerson(), IPEPatient {

    @SerializedName("IsCareCompanionEnrolled")
    var isCareCompanionEnrolled = false

    @SerializedName("IsCareCompanionProxy")
    private var isInEDValue = false

    override fun isInED(): Boolean = isInEDValue

    @SerializedName("IsSelfProxy")
    var isSelfProxy = false

    @SerializedName("IsAdmitted")
    private var isAdmittedValue = false

    override fun isAdmitted(): Boolean = isAdmittedValue

    @SerializedName("Status")
    var proxyRelationshipStatusString: String? = null

    @SerializedName("RelationshipID")
    var relationshipID: String? = null

    @SerializedName("InternalPatientID")
    var internalPatientID: String? = null

    @SerializedName("NeedsDataFromHomeDeployment")
    var needsDataFromHomeDeployment = false

    @SerializedName("NowContextID")
    private var nowContextId: String? = null

    override fun getNowContextId(): String? = nowContextId

    /**
     * Lets the context id read from JSON be replaced after deserialization; getNowContextId
     * returns whatever was set last.
     */
    override fun setNowContextId(pAdtCsn: String?) {
        nowContextId = pAdtCsn
    }

    @SerializedName("LaunchedForThisContext")
    var isContextForRedeemedOauthToken = false

    @SerializedName("TillDateISO")
    private var tillDateISO: String? = null

    /**
     * The transient delegate stays out of serialization; the date is parsed on first read and then
     * cached, with a null string passed on as empty.
     */
    @delegate:Transient
    val accessExpirationDate: Date? by lazy {
        DateUtil.parseIsoDate(tillDateISO ?: "")
    }

    /** The patient's record id on the server: the account id. */
    override fun getWprid(): String = identifier

    /**
     * Alerts are not supported on this type: the call is reported and a new empty list is
     * returned.
     */
    override fun getAlerts(): List<IPEAlert> {
        ErrorUtil.reportUnsupportedCall()
        return ArrayList()
    }
}
