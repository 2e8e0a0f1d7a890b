// Popup that lists organizations by name under a title (where data came from, or which could not be reached).
package epic.mychart.android.library.sharedcontrol;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment whose content lives only in its argument bundle, so the list and title are
 * rebuilt from the arguments when the system recreates the fragment.
 */
public class OrganizationInfoDialog extends DialogFragment {

    private static final String ARG_ORGANIZATIONS = "OrganizationInfoDialog#ARG_ORGANIZATIONS";
    private static final String ARG_TITLE = "OrganizationInfoDialog#ARG_TITLE";

    /**
     * Accepts a raw list and casts each element to OrganizationInfo, so any other element type
     * throws ClassCastException here; a null list yields an empty one.
     */
    public static OrganizationInfoDialog newInstance(@Nullable List organizations, @Nullable String title) {
        Bundle args = new Bundle();
        ArrayList<OrganizationInfo> list = new ArrayList<>();
        if (organizations != null) {
            for (Object organization : organizations) {
                list.add((OrganizationInfo) organization);
            }
        }
        args.putParcelableArrayList(ARG_ORGANIZATIONS, list);
        args.putString(ARG_TITLE, title);
        OrganizationInfoDialog dialog = new OrganizationInfoDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The same popup for the organizations a record's external data came from; such lists show the
     * same way.
     */
    public static OrganizationInfoDialog newInstance(@Nullable List<OrganizationInfo> organizations, @Nullable String title, boolean isExternalData) {
        return newInstance((List) organizations, title);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when the fragment was created without
        // newInstance and so has no arguments.
        Bundle args = requireArguments();
        List<OrganizationInfo> organizations = args.getParcelableArrayList(ARG_ORGANIZATIONS);
        // A missing list yields zero names, so the dialog shows only its title and the OK button.
        String[] names = new String[organizations == null ? 0 : organizations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = organizations.get(i).getOrganizationName();
        }
        // The names are passed as items with no click listener, so picking one triggers no action
        // of this fragment; a null title leaves the dialog untitled.
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setItems(names, null)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .create();
    }
}
