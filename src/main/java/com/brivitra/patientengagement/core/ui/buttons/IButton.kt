package com.brivitra.patientengagement.core.ui.buttons

import android.widget.TextView

import androidx.annotation.ColorInt

import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

interface IButton {

    /**
     * Whether this [WPButton] is in a loading state or not.
     */
    var isLoading: Boolean

    /**
     * The orientation of this [WPButton].
     */
    var buttonOrientation: ButtonOrientation

    /**
     * Sets the priority of this [WPButton].
     */
    var buttonPriority: ButtonPriority

    /**
     * Sets the text displayed by this [WPButton] to the desired value.
     */
    var buttonText: String

    /**
     * The text size of the button text from this [WPButton].
     */
    var buttonTextSize: Float

    /**
     * The button text [TextView] of this [WPButton].
     */
    val buttonTextView: TextView

    /**
     * The tone of the button from this [WPButton].
     */
    var buttonTone: ButtonTone

    /**
     * Sets the corner radii of this [WPButton].
     */
    var cornerRadii: FloatArray

    /**
     * Sets the corner radius of this [WPButton].
     */
    var cornerRadius: Float

    /**
     * The icon color of this [WPButton].
     */
    var iconColor: Int?

    /**
     * The icon size of this [WPButton].
     */
    var iconSize: Int

    /**
     * The icon [ImageView] of this [WPButton].
     */
    val iconView: ImageLoaderImageView

    /**
     * Whether this [WPButton] should display the icon before the text or after.
     * Default is `false` (i.e.: before).
     */
    var putIconAfterText: Boolean

    /**
     * Returns true when the button text is ellipsized.
     */
    val textIsEllipsized: Boolean

    /**
     * Returns true when the button text is displayed on more than 1 line.
     */
    val textIsMultiline: Boolean

    /**
     * Whether this [WPButton] is disabled or not.
     */
    var isDisabled: Boolean

    /**
     * Sets the text color of this [WPButton]. Only applicable to specific [ButtonType]s.
     */
    var textColor: Int

    /**
     * Tint icon to iconColor based from a style.
     */
    fun tintIcon(shouldTintIcon: Boolean)

    /**
     * Locks or unlocks log statements of a [WPButton].
     */
    var logStatementLock: Boolean

    /**
     * Sets the [IPETheme] for this [WPButton].
     */
    var theme: IPETheme?

    /**
     * Sets the tone color of this [WPButton].
     */
    @get:ColorInt
    var toneColor: Int

}
