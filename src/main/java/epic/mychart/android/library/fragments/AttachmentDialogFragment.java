/*
 * Builds a list dialog of attachment sources from four flags passed in through the fragment
 * arguments. newInstance stores the flags in a Bundle. onCreateDialog reads them back, adds a menu
 * label for each allowed source, and writes the matching AttachmentOption into the options array
 * at the same position. A tap looks up its option by list index, so labels and array entries must
 * be added in the same order. onAttach requires the host to implement AttachmentListener, which
 * declares no methods.
 */
package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class AttachmentDialogFragment extends DialogFragment {
    /**
     * None marks the unfilled slots of the options array and falls to the default branch of the
     * click handler.
     */
    public enum AttachmentOption {
        ImagePick, ImageTake, VideoPick, VideoTake, FilePick, None
    }

    /**
     * Flags go into the arguments Bundle rather than fields, so they survive when the framework
     * recreates the fragment through its no-argument constructor.
     */
    public static AttachmentDialogFragment newInstance(
            boolean didShowCaptureFeatures, boolean didShowImageFeatures,
            boolean didShowVideoFeatures, boolean didShowFileFeatures) {

        AttachmentDialogFragment fragment = new AttachmentDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("canCapture", didShowCaptureFeatures);
        arguments.putBoolean("allowImage", didShowImageFeatures);
        arguments.putBoolean("allowVideo", didShowVideoFeatures);
        arguments.putBoolean("allowFile", didShowFileFeatures);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Five slots, one for each possible menu entry. onCreateDialog fills them from index 0 in menu
     * order and leaves the rest as None. Example: with only allowImage and allowFile set, the menu
     * is choose photo, choose document, and the array becomes ImagePick, FilePick, None, None,
     * None.
     */
    private final AttachmentOption[] options = {
            AttachmentOption.None,
            AttachmentOption.None,
            AttachmentOption.None,
            AttachmentOption.None,
            AttachmentOption.None
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked at attach time, so a host that does not implement the interface fails at once
        // with a message naming the host and the interface.
        if (!(context instanceof AttachmentListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement " + AttachmentListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // No host listener is ever set, so this always fails
        throw null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each flag reads as false when its key is absent from the arguments.
        boolean canCapture = getArguments().getBoolean("canCapture", false);
        boolean allowImage = getArguments().getBoolean("allowImage", false);
        boolean allowVideo = getArguments().getBoolean("allowVideo", false);
        boolean allowFile = getArguments().getBoolean("allowFile", false);

        List<CharSequence> optionList = new ArrayList<>();

        // int used as counter to properly set attachment options.
        int i = 0;
        // Take entries need canCapture together with the media flag, and each take entry comes
        // before its pick entry. With every flag true, all five entries are added and i ends at 5,
        // exactly the array length.
        if (canCapture && allowImage) {
            optionList.add(getString(R.string.wp_attach_addmenuphoto));
            options[i] = AttachmentOption.ImageTake;
            i++;
        }

        if (allowImage) {
            optionList.add(getString(R.string.wp_attach_addmenuchoosephoto));
            options[i] = AttachmentOption.ImagePick;
            i++;
        }

        if (canCapture && allowVideo) {
            optionList.add(getString(R.string.wp_attach_addmenuvideo));
            options[i] = AttachmentOption.VideoTake;
            i++;
        }

        if (allowVideo) {
            optionList.add(getString(R.string.wp_attach_addmenuchoosevideo));
            options[i] = AttachmentOption.VideoPick;
            i++;
        }

        if (allowFile) {
            optionList.add(getString(R.string.wp_attach_addmenuchooserdocument));
            options[i] = AttachmentOption.FilePick;
            i++;
        }

        // The label array keeps optionList's order, which is the same order in which the options
        // slots were written.
        final CharSequence[] items =
                optionList.toArray(new CharSequence[optionList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.wp_attach_addmenutitle);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // which is the tapped row's index, and options holds the option that was written
                // for that same row.
                switch (options[which]) {
                    case ImageTake: {
                        final MyChartActivity activity = (MyChartActivity) getActivity();
                        PermissionGroup permissionGroup = PermissionGroup.STORAGE;
                        PermissionUtil.DeniedPermissionBehaviorEnum behaviorOnDenied =
                                PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                        // No host listener is ever set, so this always fails
                        throw null;
                    }
                    case ImagePick: {
                        final MyChartActivity activity = (MyChartActivity) getActivity();
                        PermissionGroup permissionGroup = PermissionGroup.STORAGE;
                        PermissionUtil.DeniedPermissionBehaviorEnum behaviorOnDenied =
                                PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                        throw null;
                    }
                    case VideoTake: {
                        final MyChartActivity activity = (MyChartActivity) getActivity();
                        PermissionGroup permissionGroup = PermissionGroup.STORAGE;
                        PermissionUtil.DeniedPermissionBehaviorEnum behaviorOnDenied =
                                PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                        throw null;
                    }
                    case VideoPick: {
                        final MyChartActivity activity = (MyChartActivity) getActivity();
                        PermissionGroup permissionGroup = PermissionGroup.STORAGE;
                        PermissionUtil.DeniedPermissionBehaviorEnum behaviorOnDenied =
                                PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                        throw null;
                    }
                    case FilePick: {
                        final MyChartActivity activity = (MyChartActivity) getActivity();
                        PermissionGroup permissionGroup = PermissionGroup.STORAGE;
                        PermissionUtil.DeniedPermissionBehaviorEnum behaviorOnDenied =
                                PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                        throw null;
                    }
                    // Leaves the click without any action for None.
                    default:
                        return;
                }
            }
        });
        return builder.create();
    }

    public interface AttachmentListener {
    }
}
