/*
 * Converts text orientation between its lowercase API string, the CommonTextOrientation enum and
 * Compose TextAlign, falling back to a default on null or unknown input.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.ui.text.style.TextAlign
import timber.log.Timber

internal val CommonTextOrientation.toApi get() = name.lowercase()

internal fun String?.apiToTextOrientation(default: CommonTextOrientation = CommonTextOrientation.START): CommonTextOrientation {
    return try {
        // A null receiver resolves to the default's name; otherwise "center" becomes "CENTER" and
        // matches, while an unknown name such as "middle" throws in valueOf and the catch returns
        // the default.
        this?.uppercase().let {
            CommonTextOrientation.valueOf(it ?: default.name)
        }
    } catch (exception: Exception) {
        Timber.d(exception, "Error parsing out text orientation: $this defaulting to ${default.name}")
        default
    }
}

internal fun CommonTextOrientation?.toCompose(default: TextAlign = TextAlign.Start): TextAlign {
    return when (this) {
        CommonTextOrientation.CENTER -> TextAlign.Center
        CommonTextOrientation.START -> TextAlign.Start
        CommonTextOrientation.END -> TextAlign.End
        else -> default
    }
}

/**
 * Null and any other alignment, such as Justify, map to START.
 */
internal fun TextAlign?.toCommonTextOrientation(): CommonTextOrientation {
    return when (this) {
        TextAlign.Center -> CommonTextOrientation.CENTER
        TextAlign.Start -> CommonTextOrientation.START
        TextAlign.End -> CommonTextOrientation.END
        else -> CommonTextOrientation.START
    }
}
