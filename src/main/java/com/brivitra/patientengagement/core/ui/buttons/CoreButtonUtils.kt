package com.brivitra.patientengagement.core.ui.buttons

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * Simple class for storing static utility methods pertaining to the [CoreButton] control.
 */
class CoreButtonUtils {
    companion object {

        /**
         * Bind the given [iconView] and [buttonTextView] into the [containingLinearLayout].
         *
         * @param iconView ImageView of which to display in the [CoreButton], like a cell-image or leading icon.
         * @param containingLinearLayout The LinearLayout that is used for horizontal and vertical layout switching.
         * @param buttonOrientation The current orientation of the button, either [ButtonOrientation.HORIZONTAL]
         * or [ButtonOrientation.VERTICAL].
         * @param buttonTextView The inflated TextView representation of the button text.
         * @param putIconAfterText If this is true, the iconView will be displayed after the buttonTextView.
         * @param innerPadding Padding applied to the right if [putIconAfterText] is true, otherwise to the left,
         *                     for horizontally oriented buttons with icons. Applies to the bottom for vertically
         *                     oriented buttons with icons if [putIconAfterText] is true. Applies to the top if
         *                     [putIconAfterText] is false.
         */
        fun bindIconAndText(
            iconView: ImageLoaderImageView,
            containingLinearLayout: LinearLayout,
            buttonOrientation: ButtonOrientation,
            buttonTextView: TextView,
            putIconAfterText: Boolean,
            innerPadding: Int) {

            // Clearing first lets this be called repeatedly on the same layout without stacking
            // duplicates. It also avoids adding a view that still has this layout as its parent,
            // which would throw.
            containingLinearLayout.removeAllViews()

            // Child order decides where the icon goes: start or end when horizontal, top or bottom
            // when vertical.
            if (putIconAfterText) {
                containingLinearLayout.addView(buttonTextView)
                containingLinearLayout.addView(iconView)
            } else {
                containingLinearLayout.addView(iconView)
                containingLinearLayout.addView(buttonTextView)
            }

            // only pad the text when there is an icon beside it
            iconView.drawable?.let {
                applyTextPadding(buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
            }
        }

        /**
         * Apply [innerPadding] to the relevant side of the given [buttonTextView].
         *
         * @param buttonOrientation The current orientation of the button, either [ButtonOrientation.HORIZONTAL]
         * or [ButtonOrientation.VERTICAL].
         * @param buttonTextView The inflated TextView representation of the button text.
         * @param putIconAfterText If this is true, the iconView will be displayed after the buttonTextView.
         * @param innerPadding Padding applied to the right if [putIconAfterText] is true, otherwise to the left,
         *                     for horizontally oriented buttons with icons. Applies to the bottom for vertically
         *                     oriented buttons with icons if [putIconAfterText] is true. Applies to the top if
         *                     [putIconAfterText] is false.
         */
        fun applyTextPadding(
            buttonOrientation: ButtonOrientation,
            buttonTextView: TextView,
            putIconAfterText: Boolean,
            innerPadding: Int) {

            // setPadding overwrites every side, so only the side facing the icon keeps a nonzero
            // value and the other three become 0.
            if (buttonOrientation == ButtonOrientation.HORIZONTAL) {
                if (putIconAfterText) {
                    buttonTextView.setPadding(0, 0, innerPadding, 0)
                } else {
                    buttonTextView.setPadding(innerPadding, 0, 0, 0)
                }
            } else {
                if (putIconAfterText) {
                    buttonTextView.setPadding(0, 0, 0, innerPadding)
                } else {
                    buttonTextView.setPadding(0, innerPadding, 0, 0)
                }
            }
        }


        /**
         * Configure the button orientation for the inflated [CoreButton].
         * [buttonTextView]'s max lines will also change based on whether the [CoreButton]
         * is in horizontal or vertical orientation.
         *
         * @param containingLinearLayout The LinearLayout that is used for horizontal and vertical orientation switching.
         * @param buttonOrientation The current orientation of the button, either [ButtonOrientation.HORIZONTAL]
         * or [ButtonOrientation.VERTICAL].
         * @param buttonTextView The inflated TextView representation of the button text.
         * @param hasButtonIcon Whether or not the CoreButton is backed by a Drawable [CoreButton.icon].
         * @param putIconAfterText If this is true, the iconView will be displayed after the buttonTextView.
         * @param innerPadding Padding applied to the right if [putIconAfterText] is true, otherwise to the left,
         *                     for horizontally oriented buttons with icons. Applies to the bottom for vertically
         *                     oriented buttons with icons if [putIconAfterText] is true. Applies to the top if
         *                     [putIconAfterText] is false.
         */
        fun configureOrientation(
            containingLinearLayout: LinearLayout,
            buttonOrientation: ButtonOrientation,
            buttonTextView: TextView,
            hasButtonIcon: Boolean,
            putIconAfterText: Boolean,
            innerPadding: Int) {

            // Any value other than HORIZONTAL is treated as vertical.
            if (buttonOrientation == ButtonOrientation.HORIZONTAL) {
                containingLinearLayout.orientation = LinearLayout.HORIZONTAL
            } else {
                containingLinearLayout.orientation = LinearLayout.VERTICAL
            }

            // Without an icon, the text's padding is left as it was.
            if (hasButtonIcon) {
                applyTextPadding(buttonOrientation, buttonTextView, putIconAfterText, innerPadding)
            }

            // Horizontal buttons allow 2 lines of text, vertical ones 3.
            buttonTextView.maxLines = if (buttonOrientation == ButtonOrientation.HORIZONTAL) 2 else 3
        }

        /**
         * Hide the given [ProgressBar] from view.
         */
        fun hideLoadingIndicator(loadingIndicator: ProgressBar) {
            // Reset to indeterminate before hiding, so the spinner is indeterminate when shown
            // again.
            loadingIndicator.isIndeterminate = true
            loadingIndicator.visibility = View.GONE
        }

        /**
         * Replaces the sizing for this [ProgressBar] with the sizing of the given [View], so that the spinner
         * can take the place of that [View] at the same size.
         */
        fun matchSizeTo(loadingIndicator: ProgressBar, replacingView: View) {
            // This uses laid-out sizes, which are 0 before the replaced view's first layout.
            // Changing these fields does not itself request a layout.
            loadingIndicator.layoutParams.width = replacingView.width
            loadingIndicator.layoutParams.height = replacingView.height
        }

        /**
         * Checks [logStatementLock] and if unlocked, logs [message].
         */
        fun logIfEnabled(logStatementLock: Boolean, message: String) {
            // A true lock suppresses the message; false logs it at debug level under the
            // "CoreButton" tag.
            if (!logStatementLock) {
                Log.d("CoreButton", message)
            }
        }
    }
}
