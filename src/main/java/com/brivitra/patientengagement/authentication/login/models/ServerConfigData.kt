/*
 * Holds server-wide configuration read by Gson: locale settings, feature flags, host lists and
 * terms status. It also holds timeouts that are stored in minutes but returned in milliseconds.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

class ServerConfigData {
    @SerializedName("IsFinlandEnv") var isFinlandEnv: Boolean = false
    @SerializedName("ReadOnlyServer") var readOnlyServer: Boolean = false
    @SerializedName("IsUsingBluetoothBeacons") var isUsingBluetoothBeacons: Boolean = false
    @SerializedName("ShowNonProductionWarning") var showNonProductionWarning: Boolean = false
    @SerializedName("AllowedLocales") var allowedLocales: List<String>? = null
    @SerializedName("ServerPrimaryLocale") var serverPrimaryLocale: String? = null
    @SerializedName("DefaultLocale") var defaultLocale: String? = null
    @SerializedName("RequiresCopyrightLink") var requiresCopyrightLink: Boolean = false
    // Stored in minutes, read in milliseconds
    @SerializedName("DeviceTimeout") var deviceTimeout: Long = 0
        get() = field * 1000 * 60
    /**
     * E.g. a stored 20 reads as 20 * 1000 * 60 = 1,200,000. Assign minutes, since a millisecond
     * value would be multiplied again.
     */
    @SerializedName("TicketTimeout") var ticketTimeout: Long = 0
        get() = field * 1000 * 60
    @SerializedName("EducationContentSourceFlags") var educationContentSourceFlags: List<String> = ArrayList()
    @SerializedName("AllowedHosts") var allowedHosts: List<String> = ArrayList()
    /**
     * NewTerms stays when the JSON has no ShowTerms key.
     */
    @SerializedName("ShowTerms")
    var showTerms: TermsStatus = TermsStatus.NewTerms

}
