/*
 * Converts text sizes between lowercase API strings, the CommonTextSize enum and Compose sp units,
 * with defaults for null or unknown input.
 */
package com.ixlato.lib.milton.common.theme

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import timber.log.Timber

internal val CommonTextSize.toApi get() = name.lowercase()

internal fun String?.apiToTextSize(default: CommonTextSize = CommonTextSize.DEFAULT): CommonTextSize {
    return try {
        // Null resolves to the default's name; "large" becomes LARGE, while an unknown name throws
        // in valueOf and the default is returned.
        this?.uppercase().let {
            CommonTextSize.valueOf(it ?: default.name)
        }
    } catch (exception: Exception) {
        Timber.d(exception, "Error parsing out text size: $this defaulting to ${default.name}")
        default
    }
}

/**
 * A null size yields the default of 14.sp (SMALL); any other size becomes its value in sp, so
 * LARGE gives 20.sp.
 */
internal fun CommonTextSize?.toCompose(default: TextUnit = CommonTextSize.SMALL.value.sp): TextUnit {
    return when (this) {
        null -> default
        else -> {
            this.value.sp
        }
    }
}
