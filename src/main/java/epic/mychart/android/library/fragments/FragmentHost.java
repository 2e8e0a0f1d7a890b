package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment that shows the AlertDialog its builder makes, so the dialog survives
 * configuration changes with its host, and tells a listener when it is cancelled or dismissed.
 */
public class FragmentHost extends DialogFragment {

    /** Told when the hosted dialog is cancelled or dismissed. */
    public interface DialogDismissListener {
        default void onCancel(DialogInterface dialog) {
        }

        void onDismiss(DialogInterface dialog);
    }

    @Nullable
    private AlertDialog.Builder builder;
    @Nullable
    private DialogDismissListener dismissListener;

    public static FragmentHost newInstance() {
        return new FragmentHost();
    }

    public void setBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public void setDialogBuilder(AlertDialog.Builder builder) {
        setBuilder(builder);
    }

    public void setDismissListener(@Nullable DialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (builder == null) {
            // Recreated by the system without a builder: nothing to show.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null) {
            dismissListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
