// The dialog that lists where shown information comes from (the organizations linked through Happy Together), with their logos and link errors.
package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.ArrayList;
import java.util.List;

public class H2GDataSourceFragment extends DialogFragment {

    /** The link status of an organization whose data came in (0 is not yet linked). */
    private static final int LINK_STATUS_SUCCESS = 1;

    /**
     * Argument keys. onCreateDialog reads every setting back from the arguments, so a recreated
     * dialog is built the same way.
     */
    private static final String ARG_ORGS = "H2GDataSourceFragment.ARG_ORGS";
    private static final String ARG_TITLE = "H2GDataSourceFragment.ARG_TITLE";
    private static final String ARG_SHOW_LOGOS = "H2GDataSourceFragment.ARG_SHOW_LOGOS";
    private static final String ARG_SHOW_LINK_ERRORS = "H2GDataSourceFragment.ARG_SHOW_LINK_ERRORS";
    private static final String ARG_CANCELABLE = "H2GDataSourceFragment.ARG_CANCELABLE";

    @NonNull
    public static H2GDataSourceFragment newInstance(@NonNull List<PEOrganizationInfo> organizations, @Nullable String title, boolean showLogos) {
        // Defaults: link errors are hidden and the dialog is cancelable.
        return newInstance(organizations, title, showLogos, false, true);
    }

    @NonNull
    public static H2GDataSourceFragment newInstance(@NonNull List<PEOrganizationInfo> organizations, @Nullable String title,
                                                    boolean showLogos, boolean showLinkErrors) {
        // The dialog is cancelable by default.
        return newInstance(organizations, title, showLogos, showLinkErrors, true);
    }

    /**
     * @param showLogos      load each organization's logo beside its name
     * @param showLinkErrors mark the organizations whose data could not be had
     * @param cancelable     whether a tap outside or back closes the dialog
     */
    @NonNull
    public static H2GDataSourceFragment newInstance(@NonNull List<PEOrganizationInfo> organizations, @Nullable String title,
                                                    boolean showLogos, boolean showLinkErrors, boolean cancelable) {
        H2GDataSourceFragment fragment = new H2GDataSourceFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because the bundle takes only that list type; the caller's list
        // object itself is not kept.
        args.putParcelableArrayList(ARG_ORGS, new ArrayList<>(organizations));
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_SHOW_LOGOS, showLogos);
        args.putBoolean(ARG_SHOW_LINK_ERRORS, showLinkErrors);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws when there are no arguments, so the fragment must be made
        // through a newInstance.
        Bundle args = requireArguments();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        // Inflated with no parent because the AlertDialog hosts the view.
        View view = inflater.inflate(R.layout.wp_h2g_datasource_fragment, null);
        TextView title = view.findViewById(R.id.wp_community_datasource_title);
        title.setText(args.getString(ARG_TITLE));

        ViewGroup listRoot = view.findViewById(R.id.wp_community_datasource_listroot);
        ArrayList<PEOrganizationInfo> organizations = args.getParcelableArrayList(ARG_ORGS);
        // Without a list, the dialog shows just the title and the OK button.
        if (organizations != null) {
            for (PEOrganizationInfo organization : organizations) {
                // Each entry is inflated against listRoot to get its layout params but is not
                // attached yet; it is added below once filled.
                View entry = inflater.inflate(R.layout.wp_h2g_datasource_item, listRoot, false);
                ImageView logo = entry.findViewById(R.id.wp_community_datasource_logo);
                if (args.getBoolean(ARG_SHOW_LOGOS)) {
                    // ImageLoader fills the logo view from the organization.
                    ImageLoader.loadOrganizationLogo(requireContext(), organization, logo);
                } else {
                    logo.setVisibility(View.GONE);
                }
                ((TextView) entry.findViewById(R.id.wp_community_datasource_name)).setText(organization.getOrganizationName());
                // Any status other than 1, including 0 (not yet linked), counts as an error.
                boolean hasLinkError = organization.getLinkStatus() != LINK_STATUS_SUCCESS;
                entry.findViewById(R.id.wp_community_datasource_error_indicator)
                        .setVisibility(args.getBoolean(ARG_SHOW_LINK_ERRORS) && hasLinkError ? View.VISIBLE : View.GONE);
                listRoot.addView(entry);
            }
        }

        // Defaults to true when the key is missing.
        boolean cancelable = args.getBoolean(ARG_CANCELABLE, true);
        // Set on the fragment rather than the dialog; DialogFragment applies it to the dialog it
        // shows, which covers both back presses and outside taps.
        setCancelable(cancelable);
        // OK only dismisses; the dialog has no other button.
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
