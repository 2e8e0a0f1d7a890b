package com.brivitra.patientengagement.core.utilities.file;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The {@link DialogFragment} allowing the user to select between the allowed file chooser types.
 * The user's actions will be reported to a target fragment or an activity implementing
 * {@link FileUtil.FileChooserTypeSelectionListener}.
 */
public class FileChooserTypeSelectionDialogFragment extends DialogFragment {

    /**
     * The key string does not match the class name; existing saved instance arguments are read
     * back under this exact value, so renaming it loses the allowed types after recreation.
     */
    private static final String ALLOWED_TYPES_KEY
            = "FileChooserChooserDialogFragment.ALLOWED_TYPES_KEY";

    /**
     * Instantiates a new file chooser type selection dialog.  The hosting activity must implement
     * {@link FileUtil.FileChooserTypeSelectionListener} to receive the user's choice.
     *
     * @param allowedTypes allowed file chooser types
     * @return a new instance of {@code FileChooserTypeSelectionDialogFragment}.
     */
    public static FileChooserTypeSelectionDialogFragment newInstance(
            Set<FileChooserType> allowedTypes) {
        Bundle bundle = new Bundle();

        // store the allowed types as a bundle
        ArrayList<Integer> integerTypes = new ArrayList<>();
        // Bundles cannot hold enums directly, so each type is stored as its integer value and
        // mapped back with fromValue when the dialog is built.
        for (FileChooserType type : allowedTypes) {
            integerTypes.add(type.getValue());
        }
        bundle.putIntegerArrayList(ALLOWED_TYPES_KEY, integerTypes);

        // Arguments go through setArguments rather than a constructor so the framework can
        // recreate the fragment with its no-argument constructor and still find the allowed types.
        FileChooserTypeSelectionDialogFragment dialog = new FileChooserTypeSelectionDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Instantiates a new file chooser type selection dialog with a target fragment. The target fragment
     * must implement {@link FileUtil.FileChooserTypeSelectionListener}.
     *
     * @param allowedTypes allowed file chooser types
     * @param target Fragment that implements {@code FileChooserTypeSelectionListener} to report actions to.
     * @return a new instance of {@code FileChooserTypeSelectionDialogFragment}.
     */
    public static FileChooserTypeSelectionDialogFragment newInstanceWithTarget(
            Set<FileChooserType> allowedTypes, Fragment target) {
        FileChooserTypeSelectionDialogFragment dialog = newInstance(allowedTypes);
        // The request code 0 is unused; results are delivered through direct listener calls, not
        // through onActivityResult.
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    /**
     * Sends notification to the listener that the user canceled type selection.
     */
    private void notifyUserCanceled() {
        // lets target fragment handle result as preference
        if (getTargetListener() != null) {
            ((FileUtil.FileChooserTypeSelectionListener) getTargetListener()).onUserCanceledTypeSelection();
        } else if (getActivityListener() != null) {
            ((FileUtil.FileChooserTypeSelectionListener) getActivityListener()).onUserCanceledTypeSelection();
        }
    }

    /**
     * Notifies the listener that a type was chosen.
     *
     * @param type Type of chooser the user chose.
     */
    private void notifyTypeChosen(FileChooserType type) {
        // lets target fragment handle result as preference
        if (getTargetListener() != null) {
            // The target fragment wins over the activity when both implement the listener, so a
            // fragment-hosted flow never reports to its activity.
            FileUtil.proceedWithChosenTypeFragment(getTargetListener(), type);
        } else if (getActivityListener() != null) {
            FileUtil.proceedWithChosenTypeActivity(getActivityListener(), type);
        }
    }

    /**
     * Called when the user has opted to cancel the file chooser.
     *
     * @param fragment The {@link FileChooserTypeSelectionDialogFragment} instance.
     */
    static void cancelSelection(FileChooserTypeSelectionDialogFragment fragment) {
        // Static entry point so the anonymous click listeners can notify through the fragment
        // instance they captured.
        fragment.notifyUserCanceled();
    }

    /**
     * Called when the user has chosen a file chooser type to use.
     *
     * @param fragment The {@link FileChooserTypeSelectionDialogFragment} instance.
     * @param type The file chooser type that the user chose.
     */
    static void chooseType(FileChooserTypeSelectionDialogFragment fragment, FileChooserType type) {
        fragment.notifyTypeChosen(type);
    }

    /**
     * @return This fragment's parent {@link FragmentActivity} if it implements the {@link
     * FileUtil.FileChooserTypeSelectionListener} interface, otherwise {@code null}.
     */
    private FragmentActivity getActivityListener() {
        FragmentActivity activity = getActivity();
        // Returns null rather than throwing when the activity does not implement the listener, in
        // which case notifications are silently dropped.
        return activity instanceof FileUtil.FileChooserTypeSelectionListener ? activity : null;
    }

    /**
     * @return the allowed types intended for display in this dialog.  This list will be empty
     * if none are set.
     */
    private List<FileChooserType> getAllowedTypes() {
        List<FileChooserType> types = new ArrayList<>();

        // pull the integer list from the bundle
        if (getArguments() != null) {
            List<Integer> integerTypes = getArguments().getIntegerArrayList(ALLOWED_TYPES_KEY);

            // Convert the list of integers into the correct enumerated types
            if (integerTypes != null) {
                // Sorting by integer value gives a stable display order regardless of the Set's
                // iteration order; the click handler relies on this same list to map a position
                // back to a type.
                Collections.sort(integerTypes);
                for (Integer typeNumber : integerTypes) {
                    // Unknown integers, for example from a changed enum, are skipped, so the list
                    // can be shorter than the stored one.
                    FileChooserType type = FileChooserType.fromValue(typeNumber);
                    if (type != null) {
                        types.add(type);
                    }
                }
            }
        }


        return types;
    }

    /**
     * @return This fragment's {@link Fragment} target if it implements the {@link
     * FileUtil.FileChooserTypeSelectionListener} interface, otherwise {@code null}.
     */
    private Fragment getTargetListener() {
        Fragment fragment = getTargetFragment();
        // A target that does not implement the listener is treated as absent and the activity is
        // tried instead.
        return fragment instanceof FileUtil.FileChooserTypeSelectionListener ? fragment : null;
    }

    /**
     * Back press cancels the dialog; the listener must hear about it or the caller's flow never
     * finishes.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyUserCanceled();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle sis) {
        // set up the dialog options
        final List<FileChooserType> allowedTypes = getAllowedTypes();
        List<String> choices = new ArrayList<>();
        for (FileChooserType choice : allowedTypes) {
            choices.add(getString(choice.getButtonText()));
        }

        // Create the alert dialog
        final CharSequence[] items = choices.toArray(new CharSequence[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wp_core_filechooser_attachmenttitle);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Guards against a position outside the list so a stray index never throws.
                if (which >= 0 && which < allowedTypes.size()) {
                    FileChooserType type = allowedTypes.get(which);
                    chooseType(FileChooserTypeSelectionDialogFragment.this, type);
                }
            }
        });
        builder.setNegativeButton(R.string.wp_generic_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The explicit cancel button reports the same way as back press, so both
                        // end in onUserCanceledTypeSelection.
                        cancelSelection(FileChooserTypeSelectionDialogFragment.this);
                    }
                });

        // Return the completed dialog
        // We do not want to allow a cancel if the user clicks outside the dialog
        Dialog dialog = builder.create();
        // Only touches outside are blocked; back still cancels and reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
