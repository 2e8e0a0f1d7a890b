/*
 * Gson model holding a single Success flag read from the JSON response.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

data class ExemptUserFromSecondaryValidationResponse(@SerializedName("Success") val success : Boolean)
