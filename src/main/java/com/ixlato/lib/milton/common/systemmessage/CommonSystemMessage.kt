/*
 * Holds a system message decoded from JSON by Moshi and turns it into an alert dialog. Each button
 * appears only when its text is non-empty. The raw button objects are private, and the public
 * button properties expose only their text.
 */
package com.ixlato.lib.milton.common.systemmessage

import android.os.Parcelable
import com.ixlato.lib.alert.Alert
import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode.NONE
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommonSystemMessage(
        @Json(name = "title") val title: String? = null,
        @Json(name = "description") val description: String? = null,
        @Json(name = "positive_button") private val _positiveButton: ButtonType? = null,
        @Json(name = "negative_button") private val _negativeButton: ButtonType? = null,
        @Json(name = "neutral_button") private val _neutralButton: ButtonType? = null,
) : Parcelable {

    /**
     * This is computed on first read without synchronization and is not parcelled, so after a
     * restore it is computed again from the parcelled raw button. An empty string becomes null, so
     * text "" gives no button.
     */
    @IgnoredOnParcel
    val positiveButton: String? by lazy(NONE) { _positiveButton?.text?.takeIf { it.isNotEmpty() } }

    @IgnoredOnParcel
    val negativeButton: String? by lazy(NONE) { _negativeButton?.text?.takeIf { it.isNotEmpty() } }

    @IgnoredOnParcel
    val neutralButton: String? by lazy(NONE) { _neutralButton?.text?.takeIf { it.isNotEmpty() } }

    fun createDialog(
            onPositive: (() -> Unit)? = null,
            onNeutral: (() -> Unit)? = null,
            onNegative: (() -> Unit)? = null,
    ): Alert.DialogMessage {
        // Each callback is attached only if its button text exists, so onNegative is dropped when
        // negative_button is missing or empty.
        return Alert.DialogMessage(
                title = Alert.Text(title),
                message = Alert.Text(description),
                positiveAction = positiveButton?.let { Alert.Action(it, onPositive) },
                negativeAction = negativeButton?.let { Alert.Action(it, onNegative) },
                neutralAction = neutralButton?.let { Alert.Action(it, onNeutral) },
                cancellable = true,
        )
    }

    @Parcelize
    data class ButtonType(
            @Json(name = "text") val text: String? = null,
    ) : Parcelable
}
