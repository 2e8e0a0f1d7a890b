/*
 * Turns a CareTeamProviderList into one flat list for a RecyclerView, in which String entries are
 * section headers and every other entry is a provider. setProviderList rebuilds that list in up to
 * three sections: pinned providers, the displayed standard providers, and the remaining providers.
 * Pinned providers are removed from the later sections. getItemViewType and the grid span lookup
 * both tell headers from providers by checking for a String, so any change to the header type must
 * change both. Header text switches to a nickname variant when a proxy views the patient.
 */
package com.brivitra.patientengagement.careteam.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.CareTeamProviderList;
import com.brivitra.patientengagement.careteam.views.BaseListViewHolder;
import com.brivitra.patientengagement.careteam.views.ProviderListViewHolder;
import com.brivitra.patientengagement.careteam.views.SectionHeaderViewHolder;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProviderListAdapter extends RecyclerView.Adapter {
    /**
     * Headers use sectionViewType, which is never assigned and so stays 0; providers use 1.
     */
    private static int itemViewType = 1;
    private static int sectionViewType;
    private final PatientContext patientContext;
    private final View.OnClickListener itemClickListener;
    private final Context context;

    private CareTeamProviderList providerList;
    private List displayItems;
    private GridLayoutManager gridLayoutManager;

    public ProviderListAdapter(
            PatientContext patientContext,
            View.OnClickListener itemClickListener,
            RecyclerView.LayoutManager layoutManager,
            Context context) {

        this.patientContext = patientContext;
        this.itemClickListener = itemClickListener;
        displayItems = new ArrayList();
        this.context = context;
        gridLayoutManager = null;
        if (layoutManager instanceof GridLayoutManager) {
            gridLayoutManager = (GridLayoutManager) layoutManager;
        }
    }

    /**
     * The lookup reads the displayItems field when asked, so it follows later rebuilds. With it,
     * headers span the full grid width and providers take one cell.
     */
    private void configureSpanSize() {
        if (gridLayoutManager != null && providerList != null) {
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (providerList != null && displayItems.get(position) instanceof String) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * The proxy string is used only when a proxy is viewing and the patient has a non-blank
     * nickname, which is passed as the format argument. Otherwise the plain string is used.
     */
    private String getHeaderString(int proxyID, int wpID) {
        boolean hasNickname = false;
        String patientNickname = null;
        if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            patientNickname = patientContext.getPatient().getNickname();
            hasNickname = !StringUtils.isBlank(patientNickname);
        }

        if (hasNickname) {
            return context.getString(proxyID, patientNickname);
        } else {
            return context.getString(wpID);
        }
    }

    private String getAddedViaRtlsHeader() {
        return getHeaderString(R.string.wp_care_team_list_providers_added_via_rtls_header_proxy, R.string.wp_care_team_list_providers_added_via_rtls_header);
    }

    private String getInRoomHeader() {
        return getHeaderString(R.string.wp_care_team_list_providers_currently_in_room_header_proxy, R.string.wp_care_team_list_providers_currently_in_room_header);
    }

    private String getStandardCareTeamHeader() {
        return getHeaderString(R.string.wp_care_team_list_providers_standard_care_team_header_proxy, R.string.wp_care_team_list_providers_standard_care_team_header);
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (displayItems.get(position) instanceof String) {
            return sectionViewType;
        } else {
            return itemViewType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseListViewHolder) holder, position);
    }

    public void setProviderList(CareTeamProviderList providerList) {
        this.providerList = providerList;

        // A new list replaces the old one, so a list taken earlier from getDisplayItems is no
        // longer updated.
        displayItems = new ArrayList();

        if (this.providerList == null) {
            notifyDataSetChanged();
            return;
        }

        // Example: pinned [A], displayed [A, B], other [C] gives in-room header, A, standard
        // header, B, RTLS header, C.
        ArrayList pinnedProviders = providerList.getPinnedProviders();
        ArrayList otherProviders = providerList.excludePinned(providerList.getDisplayedProviders());
        ArrayList filteredProviders = providerList.excludePinned(providerList.getOtherProviders());

        boolean isPinnedEmpty = pinnedProviders.isEmpty();
        boolean isOtherEmpty = otherProviders.isEmpty();
        boolean isFilteredEmpty = filteredProviders.isEmpty();

        if (!isPinnedEmpty) {
            displayItems.add(getInRoomHeader());
            displayItems.addAll(pinnedProviders);
        }

        if (!isOtherEmpty) {
            // The standard header is shown only when another section is shown. Displayed [B] alone
            // yields just B with no header.
            if (!isPinnedEmpty || !isFilteredEmpty) {
                displayItems.add(getStandardCareTeamHeader());
            }

            displayItems.addAll(otherProviders);
        }

        if (!isFilteredEmpty) {
            displayItems.add(getAddedViaRtlsHeader());
            displayItems.addAll(filteredProviders);
        }

        // Span sizes are reset after every rebuild so a grid layout keeps headers full width.
        if (gridLayoutManager != null) {
            configureSpanSize();
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List getDisplayItems() {
        return this.displayItems;
    }

    public void bindItem(BaseListViewHolder holder, int position) {
        holder.bind(displayItems.get(position), patientContext);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == sectionViewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_sectionheader, parent, false);
            return new SectionHeaderViewHolder(itemView);
        } else if (viewType == itemViewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerlist_item, parent, false);
            // The same click listener is attached to every provider row; it is not attached to
            // header rows.
            itemView.setOnClickListener(itemClickListener);

            // The showAll flag is read when the holder is created. Holders created before a later
            // change to showAll keep the old value, and with no list set the flag defaults to
            // true.
            if (providerList != null) {
                return new ProviderListViewHolder(itemView, providerList.isShowAll());
            }

            return new ProviderListViewHolder(itemView, true);
        } else {
            throw new IllegalArgumentException("Unexpected viewType parameter");
        }
    }
}
