/*
 * Gson fills the mobile logout URL from the MobileLogoutUrl field; it stays null when that field
 * is absent.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

class GetOIDCFederatedLogoutResponse {
    @SerializedName("MobileLogoutUrl")
    var mobileLogoutUrl: String? = null
        private set
}
