/*
 * Shows a modal prompt that asks for an accessor name before a share token is requested, and
 * reports the result to one registered listener. onCreateDialog builds the alert. The two lambdas
 * it hands to the builder forward clicks to onConfirmClicked and onCancelClicked. A show listener
 * tints both buttons from the current theme. onStart then matches the Request button's enabled
 * state to the text field, attaches a watcher that keeps them matched, limits input with a
 * character-set filter, and focuses the field with the soft keyboard. Confirming passes the
 * entered text to onConfirmTokenRequest, while the Cancel button and cancelling the dialog both
 * end in onCancelTokenRequest.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class RequestTokenAlertFragment extends DialogFragment {
    /**
     * This is not stored in the fragment arguments, so an instance recreated through the
     * no-argument constructor has it null until setListener runs again, and then both outcomes are
     * dropped.
     */
    private RequestTokenAlertListener listener;

    /**
     * The field is read at click time, and when the dialog or field cannot be found the listener
     * gets an empty string rather than null.
     */
    private void onConfirmClicked(DialogInterface dialogInterface, int i) {
        EditText editText = getAlertEditText();
        String accessorName = editText != null ? editText.getText().toString() : "";

        if (listener != null) {
            listener.onConfirmTokenRequest(accessorName);
        }
    }

    /**
     * SHOW_IMPLICIT only asks the system for the keyboard. The alert message text is also
     * announced through accessibility so screen-reader users hear the prompt.
     */
    private void showKeyboard(EditText editText) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        editText.announceForAccessibility(
                getContext().getString(R.string.wp_share_everywhere_alert_message));
    }

    /**
     * This runs from the show listener because the alert's buttons exist only once it is shown.
     * Each button is still null-checked. With no theme, the default button colors stay.
     */
    private void applyButtonTint(AlertDialog alertDialog) {
        IPETheme theme = ContextProvider.getTheme();

        if (theme == null) {
            return;
        }

        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        TextView positiveTextView = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveTextView != null) {
            positiveTextView.setTextColor(tintColor);
        }
        TextView negativeTextView = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeTextView != null){
            negativeTextView.setTextColor(tintColor);
        }
    }

    private void onDialogShown(AlertDialog alertDialog, DialogInterface dialogInterface) {
        applyButtonTint(alertDialog);
    }

    /**
     * This returns null only when no dialog exists. The field is found by id inside the custom
     * view and unwrapped through getEditText.
     */
    private EditText getAlertEditText() {
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog == null) {
            return null;
        }
        MyChartEditTextView theEditText = alertDialog.findViewById(R.id.wp_share_everywhere_alert_edittext);
        return theEditText.getEditText();
    }

    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onCancelTokenRequest();
        }
    }

    /**
     * This is null before onCreateDialog has produced a dialog and after it is gone, which is why
     * every caller checks it.
     */
    private Button getPositiveButton() {
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog == null) {
            return null;
        } else {
            return alertDialog.getButton(Dialog.BUTTON_POSITIVE);
        }
    }

    /**
     * No arguments are stored, so the caller must supply the listener through setListener after
     * creating the instance.
     */
    public static RequestTokenAlertFragment newInstance() {
        RequestTokenAlertFragment fragment = new RequestTokenAlertFragment();
        return fragment;
    }

    private void addTextWatcher() {
        EditText editText = getAlertEditText();
        if (editText == null) {
            return;
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This is re-evaluated after every edit. Typing into an empty field enables
                // Request, and deleting back to blank disables it again.
                boolean enabled = !StringUtils.isBlank(editable);
                Button positiveButton = getPositiveButton();
                if (positiveButton != null) {
                    positiveButton.setEnabled(enabled);
                }
            }
        });
        // setFilters replaces any filters already on the field with this single character-set
        // filter.
        editText.setFilters(new InputFilter[] { new CharacterSetInputFilter(getContext()) } );
        // The field background is tinted only when a theme is present, the same condition
        // applyButtonTint uses.
        if (ContextProvider.getTheme() != null) {
            UiUtil.tintDrawable(getContext(), editText.getBackground());
        }
    }

    public void setListener(RequestTokenAlertListener listener) {
        this.listener = listener;
    }

    /**
     * This handles cancellation of the dialog itself, such as a back press, which does not pass
     * through onCancelClicked.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onCancelTokenRequest();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.x(R.layout.wp_sew2_request_token_alert_fragment);
        builder.s(R.string.wp_share_everywhere_alert_button_request,
            (dialogInterface, i) -> this.onConfirmClicked(dialogInterface, i));
        builder.l(R.string.wp_share_everywhere_alert_button_cancel,
            (dialogInterface, i) -> this.onCancelClicked(dialogInterface, i));

        final AlertDialog alertDialog = builder.a();
        // The lambda captures alertDialog so that applyButtonTint can reach its buttons once they
        // exist.
        alertDialog.setOnShowListener(dialogInterface -> this.onDialogShown(alertDialog, dialogInterface));
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after the dialog's views exist, so the button and edit text can be found;
        // Request is enabled only while the field holds non-blank text.
        Button positiveButton = getPositiveButton();
        if (positiveButton != null) {
            EditText currentEditText = getAlertEditText();
            positiveButton.setEnabled(currentEditText != null
                    && !StringUtils.isBlank(currentEditText.getText()));
        }
        addTextWatcher();

        final EditText editText = getAlertEditText();
        if (editText != null) {
            editText.requestFocus();
            // Posting to the field's message queue delays the keyboard request until after the
            // current pass, when the focused field is attached and can accept input.
            editText.post(() -> this.showKeyboard(editText));
        }
    }

    /**
     * The owner implements these callbacks. The confirm callback carries the entered name, which
     * is empty when the field could not be found.
     */
    public interface RequestTokenAlertListener {
        void onConfirmTokenRequest(String accessorName);
        void onCancelTokenRequest();
    }
}
