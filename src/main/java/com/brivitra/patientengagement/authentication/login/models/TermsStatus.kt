/*
 * Terms display states, which Gson matches on the numeric values 0 to 3.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

enum class TermsStatus(val value: Int) {
    @SerializedName("0") DoNotShow(0),
    @SerializedName("1") NewTerms(1),
    @SerializedName("2") UpdatedTerms(2),
    @SerializedName("3") ProxyDisclaimerOnly(3);

    companion object {
        /**
         * Unknown values default to NewTerms, e.g. getEnum(9).
         */
        fun getEnum(value: Int) = entries.firstOrNull { it.value == value } ?: NewTerms
    }
}
