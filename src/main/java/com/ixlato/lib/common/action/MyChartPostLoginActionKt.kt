/*
 * Lets a caller rewrite the URI of an internal app link, and reads the initial-screen flag from
 * any post-login action.
 */
package com.ixlato.lib.common.action

import android.net.Uri

fun CommonAction.modifyForPostLoginActionIfNeeded(
    postLoginActionBlock: (Uri) -> Uri
): CommonAction {
    if (this is CommonActionInternalAppLink) {
        // A null linkUri returns the action unchanged; otherwise a copy stores the rewritten URI
        // as its link string.
        return this.linkUri?.let { linkUri ->
            this.copy(
                link = postLoginActionBlock(linkUri).toString(),
            )
        } ?: this
    }
    return this
}

fun MyChartPostLoginAction.isInitialScreen(): Boolean =
    (this as? MyChartPostLoginAction.Gemini)?.isInitialScreen ?: false
