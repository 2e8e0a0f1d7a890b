/*
 * Models the signed-in account as Gson reads it from the login response, and answers the session
 * interfaces from that data. Year-by-year feature bitmasks and the ticket string arrive as plain
 * numeric and text fields. Transient lazy properties turn them into enum sets and a SessionTicket
 * on first read. Token requests join the username, ticket value and encryption method. Nickname,
 * photo and color updates go to the first patient record before the person itself.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.graphics.Bitmap
import com.brivitra.patientengagement.authentication.models.SessionTicket
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.utilities.ErrorUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.google.gson.annotations.SerializedName
import java.util.EnumSet

open class MyChartUser : MyChartPerson(), IPEUser, IPEPatientIndex {

    enum class TicketEncryptionMethod(val value: Int) {
        /**
         * Gson matches these serialized values rather than the constant names, so JSON values 1
         * and 2 map to the constants.
         */
        @SerializedName("1")
        NO_ENCRYPTION(1),
        @SerializedName("2")
        AES128_ENCRYPTION(2);

        companion object {
            /**
             * Unknown numbers fall back to no encryption, e.g. getEnum(3) returns NO_ENCRYPTION.
             */
            fun getEnum(value: Int) = entries.firstOrNull { it.value == value } ?: NO_ENCRYPTION
        }
    }

    @SerializedName("AllowedHosts") var allowedHosts : List<String> = ArrayList()
    /**
     * Passed to SessionTicket when the lazy ticket is built; changing it afterwards does not reach
     * a ticket that already exists.
     */
    @SerializedName("Method") internal var selectedEncryptionMethod: TicketEncryptionMethod = TicketEncryptionMethod.NO_ENCRYPTION
    @delegate:Transient
    val available2011Features: EnumSet<EpicServicesAvailable2011> by lazy {
        EpicServicesAvailable2011.toEnumSet(
            _available2011Features
        )
    }
    @delegate:Transient
    val available2012Features: EnumSet<EpicServicesAvailable2012> by lazy {
        EpicServicesAvailable2012.toEnumSet(
            _available2012Features
        )
    }
    @delegate:Transient
    val available2013Features: EnumSet<EpicServicesAvailable2013> by lazy {
        EpicServicesAvailable2013.toEnumSet(
            _available2013Features
        )
    }
    @delegate:Transient
    val available2014Features: EnumSet<EpicServicesAvailable2014> by lazy {
        EpicServicesAvailable2014.toEnumSet(
            _available2014Features
        )
    }
    @delegate:Transient
    val available2015Features: EnumSet<EpicServicesAvailable2015> by lazy {
        EpicServicesAvailable2015.toEnumSet(
            _available2015Features
        )
    }
    @delegate:Transient
    val available2016Features: EnumSet<EpicServicesAvailable2016> by lazy {
        EpicServicesAvailable2016.toEnumSet(
            _available2016Features
        )
    }
    @delegate:Transient
    val available2017Features: EnumSet<EpicServicesAvailable2017> by lazy {
        EpicServicesAvailable2017.toEnumSet(
            _available2017Features
        )
    }
    @delegate:Transient
    val available2018Features: EnumSet<EpicServicesAvailable2018> by lazy {
        EpicServicesAvailable2018.toEnumSet(
            _available2018Features
        )
    }
    @delegate:Transient
    val available2019Features: EnumSet<EpicServicesAvailable2019> by lazy {
        EpicServicesAvailable2019.toEnumSet(
            _available2019Features
        )
    }
    @delegate:Transient
    val available2020Features: EnumSet<EpicServicesAvailable2020> by lazy {
        EpicServicesAvailable2020.toEnumSet(
            _available2020Features
        )
    }
    @delegate:Transient
    val available2021Features: EnumSet<EpicServicesAvailable2021> by lazy {
        EpicServicesAvailable2021.toEnumSet(
            _available2021Features
        )
    }
    @delegate:Transient
    val available2022Features: EnumSet<EpicServicesAvailable2022> by lazy {
        EpicServicesAvailable2022.toEnumSet(
            _available2022Features
        )
    }
    @delegate:Transient
    val available2023Features: EnumSet<EpicServicesAvailable2023> by lazy {
        EpicServicesAvailable2023.toEnumSet(
            _available2023Features
        )
    }
    @delegate:Transient
    val available2024Features: EnumSet<EpicServicesAvailable2024> by lazy {
        EpicServicesAvailable2024.toEnumSet(
            _available2024Features
        )
    }
    @delegate:Transient
    val available2025Features: EnumSet<EpicServicesAvailable2025> by lazy {
        EpicServicesAvailable2025.toEnumSet(
            _available2025Features
        )
    }

    @JvmField @SerializedName("AuthUsername") var username: String = ""
    @SerializedName("IsCareCompanionProxy") private var isInED: Boolean = false
    @SerializedName("IsRestrictedToProxySubject") private var isRestrictedToProxySubjectAccess: Boolean = false
    /**
     * The private setter leaves Gson's reflection as the only writer from outside this class.
     */
    @SerializedName("IsCareCompanionEnrolled") var isCareCompanionEnrolled: Boolean = false
        private set
    @SerializedName("IsPatient") var isPatient: Boolean = false
    @SerializedName("IsAdmitted") private var isAdmitted: Boolean = false
    @SerializedName("NowContextID") private var nowContextId: String? = null
    /**
     * Raw numeric values behind the lazy feature sets above; they stay 0 when the JSON omits the
     * key.
     */
    @SerializedName("Available2011Features") private var _available2011Features: Long = 0
    @SerializedName("Available2012Features") private var _available2012Features: Long = 0
    @SerializedName("Available2013Features") private var _available2013Features: Long = 0
    @SerializedName("Available2014Features") private var _available2014Features: Long = 0
    @SerializedName("Available2015Features") private var _available2015Features: Long = 0
    @SerializedName("Available2016Features") private var _available2016Features: Long = 0
    @SerializedName("Available2017Features") private var _available2017Features: Long = 0
    @SerializedName("Available2018Features") private var _available2018Features: Long = 0
    @SerializedName("Available2019Features") private var _available2019Features: Long = 0
    @SerializedName("Available2020Features") private var _available2020Features: Long = 0
    @SerializedName("Available2021Features") private var _available2021Features: Long = 0
    @SerializedName("Available2022Features") private var _available2022Features: Long = 0
    @SerializedName("Available2023Features") private var _available2023Features: Long = 0
    @SerializedName("Available2024Features") private var _available2024Features: Long = 0
    @SerializedName("Available2025Features") private var _available2025Features: Long = 0
    @SerializedName("BannerLogoFileName") var bannerLogoFileName: String? = null
    /**
     * Sets the Java getter name to isLaunchedForTheUserContext.
     */
    @get:JvmName("isLaunchedForTheUserContext")
    @SerializedName("LaunchedForTheUserContext") var launchedForTheUserContext: Boolean = false
    @SerializedName("SSOUsernameForCache") var ssoUsernameForCache: String? = null
    @SerializedName("MyChartBrandingConfigurationUrl") var myChartBrandingConfigurationUrl: String? = null

    /**
     * Only the first entry serves as the patient, and only while isPatient is true.
     */
    var patientData: MutableList<MyChartPatient> = ArrayList()

    /**
     * Without this flag, the ticket getter below would read ticket from inside its own lazy
     * initializer and recurse.
     */
    private var ticketIsInitializing: Boolean = false
    @delegate:Transient
    val ticket: SessionTicket? by lazy {
        try {
            ticketIsInitializing = true
            StringUtils.nullIfBlank(unencryptedTicketValue)?.let {
                SessionTicket(it, selectedEncryptionMethod)
            }
        } finally {
            // The finally block clears the flag even if SessionTicket throws, so later reads go
            // back to the ticket.
            ticketIsInitializing = false
        }
    }

    // While the ticket is being built the raw deserialized value is read; afterwards the ticket is the source.
    @SerializedName("Ticket") private var unencryptedTicketValue: String? = null
        get() = if (ticketIsInitializing) field else ticket?.unencryptedValue
        set(value) {
            // Reading ticket here builds it if it does not exist yet, and the flag makes the
            // initializer see this new value; an existing ticket is updated instead.
            field = value
            ticket?.updateTicket(value)
        }


    /**
     * The patient is updated first, then this person, so both keep the same value; updateNickname
     * and updatePhoto follow the same order, and with no patient only the person changes.
     */
    override fun updateColorIndex(colorIndex: Int) {
        getPatient()?.updateColorIndex(colorIndex)
        super.updateColorIndex(colorIndex)
    }

    /**
     * Null when the Application component or its fallback locale is absent.
     */
    override fun getCommandLocaleString(): String? = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            ?.fallbackLocale?.tag

    /**
     * Empty string when the component lookup returns null.
     */
    override fun getDeviceID(): String = ComponentAPIProvider.getInstance().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.appBuildSuffix ?: ""

    override fun updateNickname(nickname: String?) {
        getPatient()?.updateNickname(nickname)
        super.updateNickname(nickname)
    }

    override fun updatePhoto(photo: Bitmap?) {
        getPatient()?.updatePhoto(photo)
        super.updatePhoto(photo)
    }

    /**
     * 0 means the account holder is the patient at index 0; -1 means there is no patient.
     */
    override fun getPatientIndex(): Int = if (isPatient) 0 else -1

    /**
     * A blank or missing patient name falls back to legalName, e.g. a patient name of " " yields
     * legalName.
     */
    override fun getFullname(): String = StringUtils.nullIfBlank(getPatient()?.getFullname()) ?: legalName

    /**
     * Null when isPatient is false or patientData is empty.
     */
    override fun getPatient(): IPEPatient? = if (isPatient) patientData.firstOrNull() else null

    override fun getToken(tokenType: TokenType): String {
        // With no ticket, every token type yields an empty string.
        if (ticket == null) { return "" }
        return when (tokenType) {
            // The format is username:ticket value:method number, e.g. user1 with ticket value abc
            // under AES128 gives user1:abc:2.
            TokenType.MyChart -> "$username:${ticket!!.value}:${ticket!!.encryptionMethod.value}"
            else -> ""
        }
    }

    override fun getUsername(): String = username

    override fun isRestrictedToProxySubjectAccess(): Boolean = isRestrictedToProxySubjectAccess

    /**
     * Always false; the stack trace is fetched and its result discarded.
     */
    override fun isTimeout(): Boolean = ErrorUtil.getCurrentStackTrace().run { false }

    override fun setToken(token: String, tokenType: TokenType) {
        // The token type is ignored. With no ticket the token is dropped, and the raw Ticket field
        // is left unchanged.
        ticket?.updateTicket(token)
    }
}
