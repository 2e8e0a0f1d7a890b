/*
 * Shows a cancelable dialog that lists organizations, each row with a logo and a name, and reports
 * the tapped organization to a registered listener. newInstance packs the list and the title into
 * the fragment arguments, and onCreate reads them back, so they come back whenever the fragment is
 * recreated. onCreateDialog then builds one row per list entry. The listener lives only in a
 * field, so it must be set again through setListener after recreation; until then, taps do
 * nothing. Tapping a row does not close the dialog.
 */
package epic.mychart.android.library.community;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that prompts the user to choose from a list of organizations/data sources
 * **/
public class CommunityDataSourceDialog extends DialogFragment {
    // Callback for when an organization is selected
    public interface OnOrganizationSelectedListener {
        /**
         * Called when an organization is selected
         * @param item The organization that was selected
         */
        void onOrganizationSelected(@Nullable OrganizationInfo item);
    }

    /**
     * Kept only in memory, not in the arguments; while it is null, row taps are ignored.
     */
    private OnOrganizationSelectedListener listener;
    private static final String ARG_ORGINFO = "ARG_ORGINFO";
    private static final String ARG_TITLE = "ARG_TITLE";
    /**
     * Filled from the arguments in onCreate; onCreateDialog calls size() on it without a null
     * check, so arguments must have been set through newInstance before the dialog is built.
     */
    private List organizations;
    private String title;

    /**
     * Create a new instance of {@link CommunityDataSourceDialog}
     * @param organizations A list of all possible organizations to show in the dialog (must be an {@link ArrayList} since it is stored as a Parcelable list)
     * @return {@link CommunityDataSourceDialog}
     */
    public static CommunityDataSourceDialog newInstance(@NonNull List organizations,
                                                        @Nullable String title) {

        Bundle args = new Bundle();
        // The cast throws ClassCastException for any List that is not an ArrayList; storing the
        // list as Parcelables in the arguments lets it be restored with the fragment.
        args.putParcelableArrayList(ARG_ORGINFO, (ArrayList) organizations);
        // A null title is stored as is and later shows as empty text in the title view.
        args.putString(ARG_TITLE, title);
        CommunityDataSourceDialog allergyDialog = new CommunityDataSourceDialog();
        allergyDialog.setArguments(args);

        return allergyDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Read in onCreate so that both the list and the title are in place before
            // onCreateDialog builds the views.
            this.organizations = args.getParcelableArrayList(ARG_ORGINFO);
            this.title = args.getString(ARG_TITLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated with a null root because the dialog, not a parent view, holds this layout;
        // getActivity() is used directly, so this runs only while the fragment is attached.
        View view = getActivity().getLayoutInflater().inflate(R.layout.wp_h2g_datasource_fragment, null);

        TextView titleTextView = view.findViewById(R.id.wp_community_datasource_title);
        titleTextView.setText(title);

        ViewGroup viewGroup = view.findViewById(R.id.wp_community_datasource_listroot);

        //Add an item view for every element in the list of organization.
        for (int i = 0; i < organizations.size(); i++) {

            //Add data source's logo and name to the respective layout
            LinearLayout itemView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wp_h2g_datasource_item, viewGroup, false);
            // The row's position is stored as its tag so the click handler can find the
            // organization that was tapped; with three organizations, the rows carry tags 0, 1 and
            // 2.
            itemView.setTag(i);

            ImageView logo = itemView.findViewById(R.id.wp_community_datasource_logo);
            CommunityUtil.loadOrgLogo(getContext(), (OrganizationInfo) organizations.get(i), logo);

            TextView orgName = itemView.findViewById(R.id.wp_community_datasource_name);
            orgName.setText(((OrganizationInfo) organizations.get(i)).getOrganizationName());

            // Set an OnClickListener for each item to call the listener and pass in the clicked variable
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is read at click time rather than when the row is built, so a
                    // listener set after the dialog is shown still receives taps.
                    OnOrganizationSelectedListener listener =
                            CommunityDataSourceDialog.this.listener;
                    if (listener != null) {
                        // The Integer tag is unboxed back to the row's position, so get returns
                        // the same entry that filled this row.
                        listener.onOrganizationSelected((OrganizationInfo) organizations.get((int) view.getTag()));
                    }
                }
            });
            // Add the layout to the parent view group
            viewGroup.addView(itemView);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only dismisses the dialog; the listener is not called, so no selection is
                // reported.
                dialog.dismiss();
            }
        });
        builder.setView(view);
        AlertDialog dialog = builder.create();

        return dialog;
    }

    /**
     * Set up the callback variable which gets called when an organization has been selected.
     * @param listener The callback function that will be called
     */
    public void setListener(OnOrganizationSelectedListener listener) {
        this.listener = listener;
    }
}
