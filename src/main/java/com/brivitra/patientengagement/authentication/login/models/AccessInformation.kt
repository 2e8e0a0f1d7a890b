package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

/**
 * The features an organization has enabled or disabled
 */
class AccessInformation {

    /**
     * Returns enabledFeatures
     */
    @SerializedName("EnabledFeatures")
    var enabledFeatures: List<String> = listOf()

    /**
     * Returns disabledFeatures
     */
    @SerializedName("DisabledFeatures")
    val disabledFeatures: List<String> = listOf()

    /**
     * Returns AllowRxRefill or not
     */
    @SerializedName("AllowRxRefill")
    var isAllowRxRefill = false
        /**
         * Only deserialization or code inside this class can change this flag.
         */
        private set

    /**
     * Returns featureDisabled or not
     */
    fun featureDisabled(featureString: String): Boolean {
        // Matching ignores case, so "Billing" and "BILLING" count as the same feature. An empty
        // list always gives false.
        for (feature in disabledFeatures) {
            if (feature.equals(featureString, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns featureEnabled or not
     */
    fun featureEnabled(featureString: String): Boolean {
        // A feature missing from both lists is neither enabled nor disabled, so callers must check
        // both methods.
        for (feature in enabledFeatures) {
            if (feature.equals(featureString, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

}
