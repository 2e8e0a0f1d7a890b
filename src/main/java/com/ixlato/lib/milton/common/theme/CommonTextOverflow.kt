/*
 * Pairs each API truncation key with the Compose TextOverflow it applies; DEFAULT is NONE, which
 * clips.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.ui.text.style.TextOverflow

enum class CommonTextOverflow(val apiKey: String, val textOverflow: TextOverflow) {
    NONE("none", TextOverflow.Clip),
    ELLIPSIS("ellipsis", TextOverflow.Ellipsis),
    ;

    companion object {
        val DEFAULT = NONE
    }
}
