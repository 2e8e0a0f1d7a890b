/*
 * Models one-shot user alerts (snack bar, dialog and toast) as immutable values that render
 * themselves onto a View and later tear down the platform object they created. Each variant's show
 * uses the View for its Context, and the snack bar also uses it as its anchor. It resolves its
 * Text and Action labels against that Context and returns the live Snackbar, AlertDialog or Toast.
 * The caller keeps that handle and hands it back to remove on the same message, since no state is
 * held between the two calls. Text holds either a literal or a string resource id, with optional
 * format arguments, and turns it into a string only when a Context is supplied.
 */
package com.ixlato.lib.alert

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar

/**
 * An alert message representation.
 */
sealed class Alert<T> {

    /**
     * show returns the widget it created so the caller can later pass that exact object, or null
     * if nothing was kept, to remove on the same message.
     */
    abstract fun show(view: View): T?
    abstract fun remove(item: T?)

    /**
     * A snack-bar alert message representation.
     *
     * @param message the message to be displayed in the snack bar.
     * @param duration how long the snack bar is to be displayed.
     * @param action the label and listener to be associated with the snack-bar action.
     *
     * @see [DialogMessage]
     * @see [ToastMessage]
     */
    data class SnackbarMessage(
        val message: Text,
        val duration: Int = Snackbar.LENGTH_SHORT,
        val action: Action? = null
    ) : Alert<Snackbar>() {

        // These secondary constructors wrap a CharSequence or string resource id in Text and fill
        // in the short duration; @JvmOverloads also gives Java callers forms without the action
        // argument.
        @JvmOverloads
        constructor(
            message: CharSequence,
            action: Action? = null
        ) : this(Text.withString(message), Snackbar.LENGTH_SHORT, action)

        @JvmOverloads
        constructor(
            @StringRes messageResId: Int,
            action: Action? = null
        ) : this(Text.withResId(messageResId), Snackbar.LENGTH_SHORT, action)

        // Same wrapping as above but with an explicit duration, which is passed to Snackbar.make
        // unchanged.
        @JvmOverloads
        constructor(
            message: CharSequence,
            duration: Int,
            action: Action? = null
        ) : this(Text.withString(message), duration, action)

        @JvmOverloads
        constructor(
            @StringRes messageResId: Int,
            duration: Int,
            action: Action? = null
        ) : this(Text.withResId(messageResId), duration, action)

        override fun show(view: View): Snackbar {
            val context = view.context
            val snackBar = Snackbar.make(view, if (message.isNotEmpty) message.getText(context) else "", duration)
            action?.also {
                // The click's View argument is ignored, and a null listener leaves the button with
                // nothing extra to do beyond the Snackbar's own dismissal on action click.
                snackBar.setAction(it.label.getText(context)) { _ ->
                    it.listener?.invoke()
                }
            }
            // A Snackbar is built regardless, but only a non-empty message is shown; the object is
            // still returned so remove can be called on it uniformly.
            if (message.isNotEmpty) snackBar.show()
            return snackBar
        }

        override fun remove(item: Snackbar?) {
            // Dismisses only while the snack bar is visible or waiting in the queue; a null handle
            // or one already gone is a no-op.
            item?.takeIf { it.isShownOrQueued }?.dismiss()
        }
    }

    /**
     * A dialog alert message representation.
     *
     * @param title the title of the dialog.
     * @param message the message to be displayed in the dialog.
     * @param positiveAction the label and listener to be associated with the positive action.
     * @param negativeAction the label and listener to be associated with the negative action.
     * @param neutralAction the label and listener to be associated with the neutral action.
     * @param cancelAction a listener to be invoked when the dialog is cancelled.
     * @param dismissAction a listener to be invoked when the dialog is dismissed.
     *
     * @see [ToastMessage]
     * @see [SnackbarMessage]
     */
    data class DialogMessage(
        val title: Text? = null,
        val message: Text,
        val positiveAction: Action? = null,
        val negativeAction: Action? = null,
        val neutralAction: Action? = null,
        val cancellable: Boolean = true,
        val cancelAction: (() -> Unit)? = null,
        val dismissAction: (() -> Unit)? = null
    ) : Alert<AlertDialog>() {

        override fun show(view: View): AlertDialog {
            val context = view.context
            // With cancellable false, back presses and outside touches do not cancel the dialog,
            // so cancelAction cannot fire from those.
            val builder = AlertDialog.Builder(context)
                .setMessage(message.getText(context))
                .setCancelable(cancellable)
            title?.also { builder.setTitle(it.getText(context)) }
            // AlertDialog closes itself after any button click, so a button press also triggers
            // dismissAction when one is set.
            positiveAction?.also { action ->
                builder.setPositiveButton(action.label.getText(context)) { _, _ ->
                    action.listener?.invoke()
                }
            }
            neutralAction?.also { action ->
                builder.setNeutralButton(action.label.getText(context)) { _, _ ->
                    action.listener?.invoke()
                }
            }
            negativeAction?.also { action ->
                builder.setNegativeButton(action.label.getText(context)) { _, _ ->
                    action.listener?.invoke()
                }
            }
            // A cancel is followed by a dismiss, so on back or outside touch both cancelAction and
            // dismissAction run, in that order.
            cancelAction?.also { action -> builder.setOnCancelListener { action() } }
            dismissAction?.also { action -> builder.setOnDismissListener { action() } }
            // builder.show() creates and displays the dialog in one step; unlike the toast and
            // snack bar there is no empty-message check here.
            return builder.show()
        }

        override fun remove(item: AlertDialog?) {
            // Dismisses unconditionally when a handle is given; null is ignored.
            item?.dismiss()
        }
    }

    /**
     * A toast alert message representation.
     *
     * @param message the message to be displayed in the toast.
     * @param duration how long the toast is to be displayed.
     * @param persistAfterActivity whether the toast should still be displayed after
     *                             navigating to another view or activity.
     *
     * @see [DialogMessage]
     * @see [SnackbarMessage]
     */
    data class ToastMessage(
        val message: Text,
        val duration: Int = Toast.LENGTH_SHORT,
        val persistAfterActivity: Boolean = false
    ) : Alert<Toast>() {

        @JvmOverloads
        constructor(
            message: CharSequence,
            duration: Int = Toast.LENGTH_SHORT,
            persistAfterActivity: Boolean = false
        ) : this(Text.withString(message), duration, persistAfterActivity)

        @JvmOverloads
        constructor(
            @StringRes messageResId: Int,
            duration: Int = Toast.LENGTH_SHORT,
            persistAfterActivity: Boolean = false
        ) : this(Text.withResId(messageResId), duration, persistAfterActivity)

        override fun show(view: View): Toast {
            // The application context is used both to resolve the text and to build the toast, so
            // the toast is not bound to the Activity that showed it.
            val context = if (persistAfterActivity) view.context.applicationContext else view.context
            val toast = Toast.makeText(context, if (message.isNotEmpty) message.getText(context) else "", duration)
            // As with the snack bar, an empty message yields a Toast object that is never shown
            // but is still returned for remove.
            if (message.isNotEmpty) toast.show()
            return toast
        }

        override fun remove(item: Toast?) {
            // A persistent toast is never cancelled here, so it runs its full duration even after
            // the caller leaves the screen.
            if (!persistAfterActivity) item?.cancel()
        }
    }

    /**
     * A view based alert message representation.
     *
     * @see [DialogMessage]
     * @see [SnackbarMessage]
     * @see [ToastMessage]
     */
    abstract class ViewMessage : Alert<View>()

    /**
     * A text description.
     *
     * @param text the text string.
     * @param textResId the text resource id representing the text string.
     * @param args optional format arguments to be applied to the text string.
     */
    data class Text(
        val text: CharSequence? = null,
        @StringRes val textResId: Int = 0,
        val args: Array<out Any>? = null
    ) {

        /**
         * @return whether the [Text] is empty or not.
         */
        val isEmpty: Boolean
            get() = text == null && textResId == 0

        /**
         * @return whether the [Text] is not empty or not.
         */
        val isNotEmpty: Boolean
            get() = !isEmpty

        /**
         * Get the text represented by this object.
         *
         * @param context any context attached to a component.
         */
        fun getText(context: Context): CharSequence {
            // A literal text takes precedence over the resource id. For example,
            // withTextParams("%d items", 3) formats to "3 items" via String.format, and
            // withResIdParams(id, 3) goes through context.getString(id, 3).
            return if (args != null) {
                text?.run { String.format(toString(), *args) } ?: context.getString(textResId, *args)
            } else {
                // Without arguments the literal is returned as is, keeping any spans; otherwise
                // context.getText is used, which also keeps resource styling.
                text ?: context.getText(textResId)
            }
        }

        // Format arguments are compared by content.
        override fun equals(other: Any?): Boolean {
            // A custom equals is needed because the generated data-class equals would compare the
            // args arrays by reference.
            if (this === other) return true
            if (other !is Text) return false
            if (text != other.text) return false
            if (textResId != other.textResId) return false
            if (!args.contentEquals(other.args)) return false
            return true
        }

        /**
         * Mirrors equals by using contentHashCode for args, so equal Texts hash equally. For
         * example, null text, resId 5 and null args give (0 * 31 + 5) * 31 + 0 = 155.
         */
        override fun hashCode(): Int {
            var result = text?.hashCode() ?: 0
            result = 31 * result + textResId
            result = 31 * result + (args?.contentHashCode() ?: 0)
            return result
        }

        /**
         * EMPTY has null text and resource id 0, so its isEmpty is true and show skips displaying
         * it.
         */
        companion object {

            /**
             * A generic empty text constant.
             */
            @JvmField
            val EMPTY = Text()

            /**
             * A convenience function for passing in a text formatted string and a list of args.
             *
             * @param text the text formatted string.
             * @param args a list of formatting arguments.
             *
             * @return a [Text] object with both the text string and formatting arguments.
             */
            @JvmStatic
            fun withTextParams(text: CharSequence, vararg args: Any): Text {
                // The vararg array is stored directly as args, so getText formats the literal with
                // it.
                return Text(text, args = args)
            }

            /**
             * A convenience function for passing in a text resource id representing a text formatted
             * string and a list of args.
             *
             * @param text the text formatted string.
             * @param args a list of formatting arguments.
             *
             * @return a [Text] object with both the text resource id and formatting arguments.
             */
            @JvmStatic
            fun withResIdParams(@StringRes text: Int, vararg args: Any): Text {
                // Stores only the resource id and args, leaving text null, so getText resolves
                // through context.getString with the arguments.
                return Text(textResId = text, args = args)
            }

            /**
             * A convenience function for passing in a text string.
             *
             * @param text the text string.
             *
             * @return a [Text] object representing the text string.
             */
            @JvmStatic
            fun withString(text: CharSequence): Text {
                return Text(text)
            }

            /**
             * A convenience function for passing in a text resource id representing a text string.
             *
             * @param text the text resource id representing a text string.
             *
             * @return a [Text] object representing the text resource id.
             */
            @JvmStatic
            fun withResId(@StringRes text: Int): Text {
                return Text(textResId = text)
            }
        }
    }

    /**
     * An action to be taken.
     *
     * @param label the text label associated with the action.
     * @param listener the listener to be invoked as the action.
     */
    data class Action(
        val label: Text,
        val listener: (() -> Unit)? = null
    ) {

        /**
         * The Action constructors mirror Text's factories, wrapping a literal or resource id label
         * while the listener stays optional.
         */
        @JvmOverloads
        constructor(text: CharSequence, listener: (() -> Unit)? = null) : this(
            Text.withString(text),
            listener
        )

        @JvmOverloads
        constructor(@StringRes text: Int, listener: (() -> Unit)? = null) : this(
            Text.withResId(text),
            listener
        )

        /**
         * A listener for listening to interaction with some component.
         */
        fun interface OnInteractedListener {

            /**
             * Called when interaction with a component has occurred.
             */
            fun onInteraction()
        }
    }
}
