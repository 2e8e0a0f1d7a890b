/*
 * Body of the request-an-appointment POST: the provider asked for and the patient's name, address,
 * email and phone, as the schedule form collected them.
 */
package com.ixlato.lib.providers.api.post

import com.squareup.moshi.Json

data class RequestApptPost(
    @Json(name = "provider_id") val providerId: String,
    @Json(name = "first_name") val firstName: String,
    @Json(name = "last_name") val lastName: String,
    @Json(name = "street") val street: String,
    @Json(name = "city") val city: String,
    @Json(name = "state") val state: String,
    @Json(name = "zip") val zip: String,
    @Json(name = "email") val email: String,
    @Json(name = "phone") val phone: String
)
