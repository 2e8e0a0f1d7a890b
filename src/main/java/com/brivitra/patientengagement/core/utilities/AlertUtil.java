package com.brivitra.patientengagement.core.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;

/**
 * <p>Common sets of alerts used in WP.</p>
 * <p>There are a few ways to create an alert with this class:
 * <ul>
 *     <li>One liner: {@link #createAlert(Context, IPETheme, CharSequence, CharSequence, Boolean)}</li>
 *     <li>Multi line: {@link AlertUtil.AlertDialogFragment#newInstance(Context, IPETheme, CharSequence, CharSequence, Boolean, Boolean)}</li>
 * </ul>
 * </p>
 */
public class AlertUtil {

	/*
		Creating Alerts: One Line.

		Use this class's static methods when you just need a quick alert to display a message.
	 */

    /**
     * Creates an AlertDialogFragment that you can run "show" on to show to the user.
     * @param context context
     * @param theme The theme of your alert.  Use the organization's theme for organization alerts,
     *              or the app's theme for application alerts.
     * @param title The title of the alert dialog
     * @param body The body of the alert dialog
     * @param enableDismiss The dismissibility of the alert dialog (if false, cannot be dismissed by clicking outside the dialog)
     */
    public static AlertDialogFragment createAlert(Context context, IPETheme theme, CharSequence title, CharSequence body, Boolean enableDismiss) {
        // Same as createAlertWithOptions with alwaysUseLtr false, so RTL layouts still get
        // right-to-left message text.
        return createAlertWithOptions(context, theme, title, body, enableDismiss, false);
    }

    /**
     * Same as {@link #createAlert}.
     */
    public static AlertDialogFragment makeAlert(Context context, IPETheme theme, CharSequence title, CharSequence body, Boolean enableDismiss) {
        return createAlert(context, theme, title, body, enableDismiss);
    }

    /**
     * Creates an AlertDialogFragment that you can run "show" on to show to the user.
     * @param context context
     * @param theme The theme of your alert.  Use the organization's theme for organization alerts,
     *              or the app's theme for application alerts.
     * @param title The title of the alert dialog
     * @param body The body of the alert dialog
     * @param enableDismiss The dismissibility of the alert dialog (if false, cannot be dismissed by clicking outside the dialog)
     * @param alwaysUseLtr If true, the alert will displayed LTR, regardless of layout direction
     */
    public static AlertDialogFragment createAlertWithOptions(Context context, IPETheme theme, CharSequence title, CharSequence body, Boolean enableDismiss, Boolean alwaysUseLtr) {
        // enableDismiss and alwaysUseLtr are Boolean but are unboxed in newInstance, so passing
        // null throws a NullPointerException.
        return AlertDialogFragment.newInstance(context, theme, title, body, enableDismiss, alwaysUseLtr);
    }

    /**
     * Creates an organization styled AlertDialogFragment that you can run "show" on to show to the user.
     * @param context context
     * @param organizationContext The organization context used for theming purposes
     * @param title The title of the alert dialog
     * @param body The body of the alert dialog
     * @param enableDismiss The dismissibility of the alert dialog (if false, cannot be dismissed by clicking outside the dialog)
     */
    public static AlertDialogFragment createOrganizationAlert(Context context, OrganizationContext organizationContext, CharSequence title, CharSequence body, Boolean enableDismiss) {
        // If either the organization context or its organization is null, the theme stays null and
        // the buttons keep the dialog's default colors.
        IPETheme theme = null;
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            theme = organizationContext.getOrganization().getTheme();
        }
        return createAlert(context, theme, title, body, enableDismiss);
    }

	/*
		Creating Alerts: Multi Line

		If you have a bit of a more complicated alert to show
	 */

    public static class AlertDialogFragment extends DialogFragment {
        /**
         * The listeners live only in fields, not in the arguments bundle. After the fragment is
         * recreated they are null, while the button titles stored in the arguments survive; an
         * alert that had any closes then (see onCreate).
         */
        private DialogInterface.OnClickListener buttonClickListener;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnClickListener negativeClickListener;
        private DialogInterface.OnClickListener positiveClickListener;
        private DialogInterface.OnClickListener neutralClickListener;

        private void onDialogShown(AlertDialog alertDialog, boolean alwaysUseLtrOption, DialogInterface dialogInterface) {
            // Colors are applied when the dialog is shown because getButton returns nothing until
            // the dialog has been created.
            applyButtonColors(alertDialog);


            // Only the message view is forced to RTL, even though the variable is named for the
            // title. The title follows the normal layout direction.
            if (getContext() != null && !alwaysUseLtrOption) {
                Resources resources = getContext().getResources();
                if (resources.getBoolean(R.bool.wp_is_right_to_left)) {
                    TextView tvTitle = alertDialog.findViewById(android.R.id.message);
                    if (tvTitle != null) {
                        tvTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
                    }
                }
            }
        }

        /**
         * Creates a new AlertDialogFragment instance.
         * @param context context
         * @param theme The WP theme to base this Alert on.  Use organization theme
         *              for organization Alerts, or app theme for app Alerts.
         * @param title The title of the alert
         * @param body The body of the alert
         * @param enableDismiss If false, the dialog cannot be dismissed
         * @param alwaysUseLtrOption If true, the dialog's content will remain LTR
         */
        static AlertDialogFragment newInstance(Context context, IPETheme theme, CharSequence title, CharSequence body, Boolean enableDismiss, Boolean alwaysUseLtrOption) {
            // Title, body, the LTR flag and colors go into the arguments bundle so they survive
            // fragment recreation.
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putCharSequence("title", title);
            args.putCharSequence("message", body);
            args.putBoolean("alwaysInLTR", alwaysUseLtrOption);
            // With no theme, no color keys are stored. They then read back as 0, and
            // applyButtonColors treats 0 as leave the default.
            if (theme != null) {
                int buttonColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
                args.putInt("buttonColor", buttonColor);
                // Positive and neutral buttons share the tint color; only the negative button uses
                // the negative text color.
                args.putInt("positiveButtonColor", buttonColor);
                args.putInt("neutralButtonColor", buttonColor);
                args.putInt("negativeButtonColor", theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
            }
            fragment.setArguments(args);
            // setCancelable(false) blocks both back-press and outside-touch dismissal.
            fragment.setCancelable(enableDismiss);
            return fragment;
        }

        private void applyButtonColors(AlertDialog alertDialog) {
            // Without arguments there are no colors to read, so the buttons keep their defaults.
            if (getArguments() == null) {
                return;
            }
            // A missing key reads as 0, which is why each color below is applied only when it is
            // non-zero. A genuine fully transparent black also reads as 0 and is skipped.
            int buttonColor = getArguments().getInt("buttonColor");
            int positiveColor = getArguments().getInt("positiveButtonColor");
            int negativeColor = getArguments().getInt("negativeButtonColor");
            int neutralColor = getArguments().getInt("neutralButtonColor");
            // The OK button and the positive button share the BUTTON_POSITIVE slot. The generic
            // button color is applied first and the positive color then overrides it.
            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null && buttonColor != 0) {
                button.setTextColor(buttonColor);
            }
            button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null && positiveColor != 0) {
                button.setTextColor(positiveColor);
            }
            button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (button != null && negativeColor != 0) {
                button.setTextColor(negativeColor);
            }
            button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (button != null && neutralColor != 0) {
                button.setTextColor(neutralColor);
            }
        }

        /**
         * Sets the "OK" button of the AlertDialogFragment.  This button clicks simply dismiss the dialog unless
         * you provide a different dismiss listener.
         *
         * @param context context used to get the resId string, pass Activity for most use cases
         * @param listener the listener run when the ok button is clicked
         */
        public void setOkButton(Context context, DialogInterface.OnClickListener listener) {
            // The label is resolved from the passed context at call time and stored as a plain
            // string in the arguments.
            final String ok = context.getString(R.string.wp_generic_ok);
            setButton(ok, listener);
        }

        /**
         * Called on back-press or outside touch, when the fragment is cancelable; not called for
         * button clicks.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }

        /**
         * An alert restored after its fragment was recreated has lost the listeners it had, so it
         * is closed rather than shown with buttons that would only dismiss it.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null && savedInstanceState.getBoolean("hadListeners")) {
                dismiss();
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean("hadListeners", buttonClickListener != null || positiveClickListener != null
                    || negativeClickListener != null || neutralClickListener != null || cancelListener != null);
        }


        /**
         * Handles constructing the view for the Alert.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getActivity() must be non-null here, since the fragment is attached when the dialog
            // is created.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Without arguments this builds a dialog with no title, message or buttons.
            if (getArguments() == null) {
                return builder.create();
            }

            CharSequence title = getArguments().getCharSequence("title");
            CharSequence message = getArguments().getCharSequence("message");
            String buttonTitle = getArguments().getString("buttonTitle");
            String pButtonTitle = getArguments().getString("positiveButtonTitle");
            String nButtonTitle = getArguments().getString("negativeButtonTitle");
            String neutralButtonTitle = getArguments().getString("neutralButtonTitle");
            boolean alwaysUseLtrOption = getArguments().getBoolean("alwaysInLTR");

            builder.setTitle(title)
                    .setMessage(message);

            // OK button
            if (!StringUtils.isBlank(buttonTitle)) {
                // A null listener lets the button just dismiss the dialog.
                builder.setPositiveButton(buttonTitle, buttonClickListener);
            }

            // positive button
            if (!StringUtils.isBlank(pButtonTitle)) {
                builder.setPositiveButton(pButtonTitle, positiveClickListener);
            }

            // negative button
            if (!StringUtils.isBlank(nButtonTitle)) {
                builder.setNegativeButton(nButtonTitle, negativeClickListener);
            }

            // neutral button
            if (!StringUtils.isBlank(neutralButtonTitle)) {
                builder.setNeutralButton(neutralButtonTitle, neutralClickListener);
            }

            final AlertDialog alertDialog = builder.create();

            // The show listener replaces any show listener set earlier. It applies colors and text
            // direction at display time.
            alertDialog.setOnShowListener(dialogInterface -> AlertDialogFragment.this.onDialogShown(alertDialog, alwaysUseLtrOption, dialogInterface));

            return alertDialog;
        }

        /**
         * Sets the "OK" button of the AlertDialogFragment.  This button clicks simply dismiss the dialog unless
         * you provide a different dismiss listener.
         *
         * @param buttonTitle the title of the button
         * @param listener the listener run when the ok button is clicked
         */
        public void setButton(String buttonTitle, DialogInterface.OnClickListener listener) {
            // Titles are stored only when arguments exist. On a fragment built without
            // newInstance, the title is dropped while the listener is still kept.
            if (getArguments() != null) {
                // Must be called before the dialog is created. onCreateDialog reads the title only
                // once.
                getArguments().putString("buttonTitle", buttonTitle);
            }
            buttonClickListener = listener;
        }

        /**
         * Sets the listener for when the alert is cancelled by the user.  This can occur when clicking the back button.
         *
         * @param listener the listener run when the dialog is cancelled
         */
        public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
        }

        /**
         * Sets the text and listener for the Negative button of the AlertDialogFragment.
         *
         * @param negativeButtonTitle the title of the button
         * @param listener the listener run when the negative button is clicked
         */
        public void setNegativeButton(String negativeButtonTitle, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString("negativeButtonTitle", negativeButtonTitle);
            }
            negativeClickListener = listener;
        }

        /**
         * Sets the text and listener for the Neutral button of the AlertDialogFragment.
         *
         * @param neutralButtonTitle the title of the button
         * @param listener the listener run when the neutral button is clicked
         */
        public void setNeutralButton(String neutralButtonTitle, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString("neutralButtonTitle", neutralButtonTitle);
            }
            neutralClickListener = listener;
        }

        /**
         * Sets the text and listener for the Positive button of the AlertDialogFragment.
         *
         * @param positiveButtonTitle the title of the button
         * @param listener the listener run when the positive button is clicked
         */
        public void setPositiveButton(String positiveButtonTitle, DialogInterface.OnClickListener listener) {
            if (getArguments() != null) {
                getArguments().putString("positiveButtonTitle", positiveButtonTitle);
            }
            positiveClickListener = listener;
        }


    }




}
