/*
 * Shows a mixed list of immunizations, screenings and a no-immunizations notice in one
 * RecyclerView adapter. getItemViewType maps each item's class to a view type: 0 for an
 * immunization, 1 for a screening, and 2 for anything else, null included. onCreateViewHolder
 * inflates the matching holder. bindViewHolder binds immunizations through the shared title, icon,
 * external-data and inline-education setters, while screenings bind through their own
 * ScreeningViewHolder. The text helpers produce text only for Immunization items and return empty
 * strings for every other item.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;
import java.util.List;

public class ImmunizationsAdapter extends HealthSummaryAdapter {

    public ImmunizationsAdapter(Context context, List items) {
        super(context, items);
    }

    public void onBindViewHolder(HealthSummaryViewHolder holder, final int position) {
        bindViewHolder(holder, position);
    }

    @Override
    public void bindViewHolder(HealthSummaryViewHolder holder, final int position) {

        // A null item returns here. A notice item matches neither branch below, so its holder
        // stays as inflated.
        HealthSummaryItem item = (HealthSummaryItem) items.get(position);
        if (item == null) {
            return;
        }

        if (item instanceof Immunization) {
            Immunization immunization = (Immunization) item;
            // The name is the title and the joined dates are the subtitle; the same name is passed
            // to setExternalData as well.
            holder.setTitle(this.getNote(immunization), getDatesText(immunization), getDescription(immunization));

            holder.setHealthSummaryIcon(getCellStyle(immunization), getAppContext());
            holder.setExternalData(this.getDetailText(immunization), this.isHighlighted(immunization), this.getExtraList(immunization), this.getNote(immunization), context);

            if (getAppContext() instanceof IComponentHost && getAppContext() instanceof FragmentActivity) {
                holder.setInlineEducation(immunization.getInlineEducationSource(), getPatientContext(), (IComponentHost) getAppContext(), (FragmentActivity) getAppContext());
            }
        }
        else if (item instanceof Screening) {
            // The ScreeningViewHolder cast holds because getItemViewType returns 1 for screenings,
            // and type 1 makes onCreateViewHolder build a ScreeningViewHolder.
            Screening screening = (Screening) item;
            ((ScreeningViewHolder) holder).bind(screening, context);
        }

    }

    @Override
    protected String getDescription(Object item) {
        return getDescription((HealthSummaryItem) item);
    }

    @Override
    public int getItemViewType(int position) {
        HealthSummaryItem item = (HealthSummaryItem) items.get(position);
        if (item != null) {
            if (item instanceof Immunization) {
                return 0;
            }
            if (item instanceof Screening) {
                return 1;
            }
        }
        // Null items and NoImmunizationsNoticeItem fall through to 2, which gets the notice
        // layout; these numbers must match the switch in onCreateViewHolder.
        return 2;
    }

    @Override
    public HealthSummaryViewHolder onCreateViewHolder (ViewGroup parent,int viewType){

        switch (viewType) {
            case 0:
                // Immunizations use the base adapter's standard holder.
                return super.onCreateViewHolder(parent, viewType);
            case 1:
                View screeningView = LayoutInflater.from(context).inflate(R.layout.wp_hsu_screening, parent,false);
                return new ScreeningViewHolder(screeningView);
            default:
                View view = LayoutInflater.from(context).inflate(R.layout.wp_hsu_no_immunizations_notice, parent,false);
                return new NoImmunizationsNoticeViewHolder(view);
        }
    }

    @Override
    protected String getSubtitle(Object item) {
        return getDatesText((HealthSummaryItem) item);
    }

    @Override
    protected String getTitle(Object item) {
        return getNote((HealthSummaryItem) item);
    }

    /**
     * Formats each date and puts the primary list separator only between dates, so two dates give
     * the first date, the separator, then the second. Non-immunizations and immunizations without
     * dates yield an empty string.
     */
    protected String getDatesText(HealthSummaryItem item) {
        String datesText = "";
        if (item != null && item instanceof Immunization) {
            Immunization immunization = (Immunization) item;
            if (immunization.getDates().size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(DateUtil.formatDate(context, (Date) immunization.getDates().get(0)));
                for (int index = 1; index < immunization.getDates().size(); index++) {
                    sb.append(CustomStrings.getString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
                    sb.append(DateUtil.formatDate(context, (Date) immunization.getDates().get(index)));
                }
                datesText = sb.toString();
            }
        }
        return datesText;
    }

    /**
     * Empty for non-immunizations or a missing name.
     */
    protected String getNote(HealthSummaryItem item) {
        String note = "";
        if (item != null && item instanceof Immunization) {
            Immunization immunization = (Immunization) item;
            if (immunization.getName() != null) {
                note = immunization.getName();
            }
        }
        return note;
    }

    @Override
    public int getItemCount() {
        // Counts every item, screenings and the notice included, since all of them share this one
        // list.
        return items.size();
    }

    /**
     * Accessibility text: the name, then the dates and the base adapter's detail text, each on a
     * new line only when it is non-blank.
     */
    protected String getDescription(HealthSummaryItem item) {
        String note = getNote(item);
        String dates = getDatesText(item);
        String organization = getDetailText(item);

        if (!StringUtils.isBlank(dates)) {
            note += "\n" + dates;
        }

        if (!StringUtils.isBlank(organization)) {
            note += "\n" + organization;
        }

        return note;
    }
}
