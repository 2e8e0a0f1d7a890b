/*
 * Shows a yes/no dialog before a link leaves the app or before a file a page offers is downloaded.
 * newInstance puts the action, the URI and the download arguments into the fragment arguments, so
 * they come back when the fragment is recreated. Yes reports a confirmation; No, back or a tap
 * outside reports a cancel. Both go to the result listener that getResultListener picks.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;

/**
 * Asks before the user leaves the app for a link (another app or the browser) or before a file a
 * page offers is downloaded. The answer goes to the listener set on it, or else to its target
 * fragment when that is a Listener.
 */
public class ExternalJumpDialogFragment extends DialogFragment {

    /**
     * What happens when the user agrees.
     */
    public enum Action {
        /**
         * Picks the dialog message, and it is passed back on confirmation so the listener knows
         * what to do.
         */
        LAUNCH_APP,
        DOWNLOAD_FILE
    }

    /**
     * Told of the user's answer.
     */
    public interface Listener {
        void onExternalJumpConfirmed(@NonNull Action action, @Nullable Uri uri, @Nullable FileDownloadArgs fileDownloadArgs);

        /**
         * Has an empty default, so a listener that only cares about confirmation need not
         * implement it.
         */
        default void onExternalJumpCancelled(@Nullable Uri uri) {
        }
    }

    /**
     * Argument keys carry the class name as a prefix, so they cannot clash with other keys in the
     * same bundle.
     */
    private static final String KEY_ACTION = "ExternalJumpDialogFragment#KEY_ACTION";
    private static final String KEY_URI = "ExternalJumpDialogFragment#KEY_URI";
    private static final String KEY_DOWNLOAD_ARGS = "ExternalJumpDialogFragment#KEY_DOWNLOAD_ARGS";

    /**
     * Kept only in memory, not in the arguments: after the fragment is recreated it is null, and
     * the target fragment is asked instead.
     */
    @Nullable
    private Listener listener;

    public static ExternalJumpDialogFragment newInstance(@NonNull Action action, @Nullable Uri uri, @Nullable FileDownloadArgs downloadArgs) {
        ExternalJumpDialogFragment fragment = new ExternalJumpDialogFragment();
        Bundle args = new Bundle();
        // The action is stored by name and turned back with valueOf in onCreateDialog.
        args.putString(KEY_ACTION, action.name());
        args.putParcelable(KEY_URI, uri);
        args.putParcelable(KEY_DOWNLOAD_ARGS, downloadArgs);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // A missing action falls back to LAUNCH_APP; a name that matches no constant makes valueOf
        // throw.
        final Action action = Action.valueOf(args.getString(KEY_ACTION, Action.LAUNCH_APP.name()));
        final Uri uri = BundleCompat.getParcelable(args, KEY_URI, Uri.class);
        final FileDownloadArgs downloadArgs = BundleCompat.getParcelable(args, KEY_DOWNLOAD_ARGS, FileDownloadArgs.class);
        // A download shows a fixed prompt; leaving the app shows the link's address, or an empty
        // string when there is no URI.
        String message = action == Action.DOWNLOAD_FILE
                ? getString(R.string.wp_core_mychartweb_download_prompt)
                : getString(R.string.wp_core_mychartweb_opennewapp, uri != null ? uri.toString() : "");
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.wp_core_mychartweb_opennewapp_yes, (dialog, which) -> {
                    Listener target = getResultListener();
                    if (target != null) {
                        // A confirmation with no listener and no Listener target fragment is
                        // dropped silently.
                        target.onExternalJumpConfirmed(action, uri, downloadArgs);
                    }
                })
                .setNegativeButton(R.string.wp_core_mychartweb_opennewapp_no, (dialog, which) -> notifyCancelled(uri))
                .create();
    }

    /**
     * Runs for back or a tap outside the dialog. A button press closes the dialog without a
     * cancel, which is why the No button reports the cancel itself.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancelled(BundleCompat.getParcelable(requireArguments(), KEY_URI, Uri.class));
    }

    private void notifyCancelled(@Nullable Uri uri) {
        Listener target = getResultListener();
        if (target != null) {
            target.onExternalJumpCancelled(uri);
        }
    }

    /**
     * The listener set with setListener comes first; otherwise the target fragment is used if it
     * implements Listener, and else there is no listener.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    private Listener getResultListener() {
        if (listener != null) {
            return listener;
        }
        Fragment target = getTargetFragment();
        return target instanceof Listener ? (Listener) target : null;
    }
}
