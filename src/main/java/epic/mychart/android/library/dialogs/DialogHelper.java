/*
 * Every public helper here is an overload that only renames a call or fills in defaults, and all
 * of them end in the private show(). show() builds one MyChartDialogBuilder dialog and sends its
 * button taps and its dismissal to either a two-button ButtonListener or a one-button
 * DismissListener. The resource-id overloads turn ids into strings first, with 0 becoming null, so
 * blank texts are handled in one place. Nothing is kept between calls; each call builds and shows
 * a new dialog on the given context.
 */
package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

/**
 * Shows the library's alerts and confirmations. Every form comes down to one dialog with a
 * title and message (either may be left out: an empty text or resource 0), up to two buttons
 * and a listener. Listener methods are named in several ways by their callers; each default
 * hands on to the other name, and the last one does nothing.
 */
public final class DialogHelper {

    /** Told which button of a two-button dialog was tapped, and when the dialog goes away. */
    public interface ButtonListener {
        /**
         * show() calls only this method for the positive button. The default forwards to
         * onPositiveButtonClick, so an implementer may override either name; the second name is
         * reached only through this default.
         */
        default void onPositiveClick(DialogInterface dialog, int which) {
            onPositiveButtonClick(dialog, which);
        }

        default void onPositiveButtonClick(DialogInterface dialog, int which) {
        }

        /**
         * Reached from the negative button, which show() adds only when this listener is passed
         * together with a non-blank negative text.
         */
        default void onNegativeClick(DialogInterface dialog, int which) {
            onNegativeButtonClick(dialog, which);
        }

        default void onNegativeButtonClick(DialogInterface dialog, int which) {
        }

        /**
         * Runs on every dismissal: after a button tap, and also after a back press or an outside
         * tap when the dialog is cancelable.
         */
        default void onDismiss(DialogInterface dialog) {
        }
    }

    /** A ButtonListener under the name some callers use. */
    public interface DialogListener extends ButtonListener {
    }

    /** Told when the button of a one-button dialog is tapped, and when the dialog goes away. */
    public interface DismissListener {
        /**
         * show() calls this entry point. The defaults chain onButtonClick to onClick to
         * onPositiveClick, so overriding any one of the three catches the tap, and the earliest
         * overridden link in the chain wins.
         */
        default void onButtonClick(DialogInterface dialog, int which) {
            onClick(dialog, which);
        }

        default void onClick(DialogInterface dialog, int which) {
            onPositiveClick(dialog, which);
        }

        default void onPositiveClick(DialogInterface dialog, int which) {
        }

        /**
         * Reached only when no ButtonListener was passed, because show() prefers the
         * ButtonListener for both the tap and the dismissal.
         */
        default void onDismiss(DialogInterface dialog) {
        }
    }

    /**
     * Holds only static helpers, so no instances are made.
     */
    private DialogHelper() {
    }

    //region One-button alerts

    public static void showAlert(Context context, @Nullable String title, @Nullable String message) {
        // Null button text and no listeners: the button reads OK, and tapping it only closes the
        // dialog.
        show(context, title, message, null, null, true, null, null);
    }

    public static void showAlert(Context context, @StringRes int titleId, @StringRes int messageId,
                                 @StringRes int buttonId, @Nullable DismissListener listener) {
        // Each id of 0 becomes null through text(), so a 0 title or message leaves that part out,
        // and a 0 button gives OK.
        show(context, text(context, titleId), text(context, messageId), text(context, buttonId), null, true, null, listener);
    }

    public static void showAlertDialog(Context context, @Nullable String title, @Nullable String message) {
        showAlert(context, title, message);
    }

    public static void showAlertDialog(Context context, @StringRes int titleId, @StringRes int messageId) {
        showAlert(context, titleId, messageId, 0, null);
    }

    public static void showAlertFromResources(Context context, @StringRes int titleId, @StringRes int messageId) {
        showAlert(context, titleId, messageId, 0, null);
    }

    public static void showOkDialog(Context context, @StringRes int titleId, @StringRes int messageId) {
        showAlert(context, titleId, messageId, 0, null);
    }

    public static void showTitledAlert(Context context, @Nullable String title, @Nullable String message) {
        showAlert(context, title, message);
    }

    public static void showMessage(Context context, @Nullable String message) {
        // A null title makes show() leave the title out, so only the message shows.
        showAlert(context, null, message);
    }

    public static void showMessage(Context context, @Nullable String title, @Nullable String message) {
        showAlert(context, title, message);
    }

    public static void showMessage(Context context, @StringRes int messageId, @Nullable DismissListener listener) {
        // Title and button ids of 0 give no title and an OK button; the listener hears the tap and
        // the dismissal.
        showAlert(context, 0, messageId, 0, listener);
    }

    public static void showMessageDialog(Context context, @Nullable String message) {
        showAlert(context, null, message);
    }

    public static void showMessageDialog(Context context, @Nullable String title, @Nullable String message) {
        showAlert(context, title, message);
    }

    public static void showInfo(Context context, @Nullable String message) {
        showAlert(context, null, message);
    }

    public static void showDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                  @StringRes int buttonId, @Nullable DismissListener listener) {
        showAlert(context, titleId, messageId, buttonId, listener);
    }

    public static void showDismissDialog(Context context, @Nullable String title, @Nullable String message,
                                         @Nullable String buttonText, @Nullable DismissListener listener) {
        // Same as the resource form, but with the texts already resolved; a blank buttonText still
        // becomes OK.
        show(context, title, message, buttonText, null, true, null, listener);
    }

    public static void showDismissDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                         @StringRes int buttonId, @Nullable DismissListener listener) {
        showAlert(context, titleId, messageId, buttonId, listener);
    }
    //endregion

    //region Errors

    public static void showErrorDialog(Context context, @Nullable String message) {
        // The title is always the generic failure text from resources; only the message comes from
        // the caller.
        showAlert(context, context.getString(R.string.wp_generic_failure_title), message);
    }

    public static void showErrorDialog(Context context, @Nullable String title, @Nullable String message) {
        showAlert(context, title, message);
    }

    public static void showErrorAlert(Context context, @StringRes int messageId) {
        showAlert(context, R.string.wp_generic_failure_title, messageId, 0, null);
    }

    public static void showErrorMessage(Context context, @StringRes int messageId) {
        showErrorAlert(context, messageId);
    }
    //endregion

    //region Two-button confirmations

    public static void showConfirmDialog(Context context, @Nullable String title, @Nullable String message,
                                         @Nullable String positive, @Nullable String negative,
                                         @Nullable ButtonListener listener) {
        // Always cancelable. With a null listener no negative button appears, whatever negative
        // holds, because show() needs both the listener and the text.
        show(context, title, message, positive, negative, true, listener, null);
    }

    public static void showConfirmDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                         @StringRes int positiveId, @StringRes int negativeId,
                                         @Nullable ButtonListener listener) {
        // Passes cancelable as true, so a back press or an outside tap closes the dialog.
        showConfirmDialog(context, titleId, messageId, positiveId, negativeId, true, listener);
    }

    /** Resource 0 for a button gives the default (OK or Cancel). */
    public static void showConfirmDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                         @StringRes int positiveId, @StringRes int negativeId, boolean cancelable,
                                         @Nullable ButtonListener listener) {
        // The two buttons default differently. A 0 positiveId becomes null, which show() turns
        // into OK. A 0 negativeId is resolved here to the generic Cancel text, so that button
        // still shows when a listener is given.
        show(context, text(context, titleId), text(context, messageId), text(context, positiveId),
                negativeId == 0 ? context.getString(R.string.wp_generic_cancel) : context.getString(negativeId),
                cancelable, listener, null);
    }

    public static void showConfirmation(Context context, @StringRes int titleId, @StringRes int messageId,
                                        @StringRes int positiveId, @StringRes int negativeId,
                                        @Nullable ButtonListener listener) {
        showConfirmDialog(context, titleId, messageId, positiveId, negativeId, listener);
    }

    public static void showConfirmationDialog(Context context, @Nullable String title, @Nullable String message,
                                              @Nullable String positive, @Nullable String negative,
                                              @Nullable ButtonListener listener) {
        showConfirmDialog(context, title, message, positive, negative, listener);
    }

    public static void showTextConfirmation(Context context, @Nullable String title, @Nullable String message,
                                            @Nullable String positive, @Nullable String negative,
                                            @Nullable ButtonListener listener) {
        showConfirmDialog(context, title, message, positive, negative, listener);
    }

    public static void showTwoButtonDialog(Context context, @Nullable String title, @Nullable String message,
                                           @Nullable String positive, @Nullable String negative,
                                           @Nullable ButtonListener listener) {
        showConfirmDialog(context, title, message, positive, negative, listener);
    }

    public static void showAlertDialog(Context context, @Nullable String title, @Nullable String message,
                                       @Nullable String positive, @Nullable String negative,
                                       @Nullable ButtonListener listener) {
        showConfirmDialog(context, title, message, positive, negative, listener);
    }

    public static void showAlertDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                       @StringRes int positiveId, @StringRes int negativeId,
                                       @Nullable ButtonListener listener) {
        showConfirmDialog(context, titleId, messageId, positiveId, negativeId, listener);
    }

    public static void showDialog(Context context, @Nullable String title, @Nullable String message,
                                  @Nullable String positive, @Nullable String negative,
                                  @Nullable ButtonListener listener) {
        showConfirmDialog(context, title, message, positive, negative, listener);
    }

    public static void showDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                  @StringRes int positiveId, @StringRes int negativeId, boolean cancelable,
                                  @Nullable ButtonListener listener) {
        showConfirmDialog(context, titleId, messageId, positiveId, negativeId, cancelable, listener);
    }

    public static void showYesNoDialog(Context context, @StringRes int titleId, @StringRes int messageId,
                                       @StringRes int yesId, @StringRes int noId, @Nullable DialogListener listener) {
        // A DialogListener is a ButtonListener, so it goes down the same two-button path
        // unchanged.
        showConfirmDialog(context, titleId, messageId, yesId, noId, listener);
    }
    //endregion

    @Nullable
    private static String text(Context context, @StringRes int id) {
        // 0 means no resource, which lets callers skip a part without a real id; any other id must
        // name an existing string.
        return id == 0 ? null : context.getString(id);
    }

    private static boolean isBlank(@Nullable String text) {
        // Whitespace-only text counts as blank; for example, "  " hides a title just as null does.
        return text == null || text.trim().isEmpty();
    }

    /**
     * The one dialog: a blank title or message is left out; a blank positive button becomes OK;
     * the negative button is shown only with a two-button listener or a negative text.
     */
    private static void show(Context context, @Nullable String title, @Nullable String message,
                             @Nullable String positive, @Nullable String negative, boolean cancelable,
                             @Nullable ButtonListener buttonListener, @Nullable DismissListener dismissListener) {
        // show() never enables the overlay, so this builder acts as a plain AlertDialog builder
        // here.
        AlertDialog.Builder builder = new MyChartDialogBuilder(context);
        if (!isBlank(title)) {
            builder.setTitle(title);
        }
        if (!isBlank(message)) {
            builder.setMessage(message);
        }
        // When true, a back press or an outside tap closes the dialog without any button callback;
        // the dismiss callback below still runs.
        builder.setCancelable(cancelable);
        String positiveText = isBlank(positive) ? context.getString(R.string.wp_generic_ok) : positive;
        // Each public caller in this class passes at most one of the two listeners. If both were
        // given, only the ButtonListener would be told.
        builder.setPositiveButton(positiveText, (dialog, which) -> {
            if (buttonListener != null) {
                buttonListener.onPositiveClick(dialog, which);
            } else if (dismissListener != null) {
                dismissListener.onButtonClick(dialog, which);
            }
        });
        // Needs both the listener and the text. For example, texts "Yes" and "No" with a null
        // listener give only the Yes button.
        if (buttonListener != null && !isBlank(negative)) {
            builder.setNegativeButton(negative, buttonListener::onNegativeClick);
        }
        // Also runs after a button tap, because AlertDialog dismisses itself after a button click;
        // the listener hears the tap first, then onDismiss.
        builder.setOnDismissListener(dialog -> {
            if (buttonListener != null) {
                buttonListener.onDismiss(dialog);
            } else if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        });
        // Creates the dialog from the builder and displays it at once. The dialog is not kept, so
        // no caller can dismiss it from code.
        builder.show();
    }
}
