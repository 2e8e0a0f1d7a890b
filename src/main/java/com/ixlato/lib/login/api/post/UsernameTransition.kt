/*
 * Request body holding the username, serialized by Moshi as user_name.
 */
package com.ixlato.lib.login.api.post

import com.squareup.moshi.Json

data class UsernameTransition(
    @Json(name = "user_name")
    private val username: String,
)
