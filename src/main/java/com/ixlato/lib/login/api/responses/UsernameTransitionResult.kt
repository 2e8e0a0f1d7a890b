/*
 * Response to the username submission; its action may be absent.
 */
package com.ixlato.lib.login.api.responses

import com.ixlato.lib.common.action.CommonAction

data class UsernameTransitionResult(
    val commonAction: CommonAction?,
)
