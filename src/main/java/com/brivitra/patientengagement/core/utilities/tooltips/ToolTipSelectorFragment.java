// The settings dialog that turns the debug tool tips on and off.
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

/**
 * Shows one checkbox per entry in the tool tip names array, whose order must match
 * ToolTipManager's tool indexes.
 */
public class ToolTipSelectorFragment extends DialogFragment {

    @NonNull
    public static ToolTipSelectorFragment newInstance() {
        return new ToolTipSelectorFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Reloads first so the boxes show the saved states, even if the preferences changed since
        // the last load.
        ToolTipManager.refreshToolTips(requireContext());
        String[] names = getResources().getStringArray(R.array.wp_core_tool_tip_names);
        // Each tick is saved at once through setToolState, with which as the tool index. OK only
        // closes the dialog, and there is nothing to undo.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.wp_core_tool_tips_title)
                .setMultiChoiceItems(names, ToolTipManager.getToolStates(),
                        (dialog, which, isChecked) -> ToolTipManager.setToolState(requireContext(), which, isChecked))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
