/*
 * Maps HealthIssue items onto the HealthSummaryAdapter hooks by casting each Object item and
 * handing it to a typed helper. The title is the issue name and the subtitle is a "noted" label
 * holding the formatted date noted. The detail text names the source organizations only for
 * external issues. getDescription joins name, noted text and organization text with newlines for
 * accessibility. Inline education is bound only when the app context is both a component host and
 * a FragmentActivity.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;

/**
 * An adapter for the list displayed on the Health Issues Health Summary utility page.
 */
public class HealthIssuesAdapter extends HealthSummaryAdapter {

    public HealthIssuesAdapter(Context context, List items) {
        super(context, items);

    }

    @Override
    protected String getDescription(Object item) {
        return getDescription((HealthIssue) item);
    }

    @Override
    protected void bindExtra(Object item, HealthSummaryViewHolder holder) {
        bindProvider((HealthIssue) item, holder);
    }

    @Override
    protected String getDetailText(Object item) {
        return getOrganizationText((HealthIssue) item);
    }

    @Override
    protected List getExtraList(Object item) {
        return getOrganizations((HealthIssue) item);
    }

    @Override
    protected boolean isHighlighted(Object item) {
        return isFromOrganization((HealthIssue) item);
    }

    @Override
    protected String getSubtitle(Object item) {
        return getNotedDateText((HealthIssue) item);
    }

    @Override
    protected String getTitle(Object item) {
        return getDescriptionText((HealthIssue) item);
    }

    /**
     * Returns empty when there is no noted date, which also keeps that line out of the
     * description.
     */
    protected String getNotedDateText(HealthIssue issue) {
        String text = "";

        if (issue.getDateNoted() != null) {
            text = context.getResources().getString(R.string.wp_healthissues_notedlabel, DateUtil.formatDate(context, issue.getDateNoted()));
        }

        return text;
    }

    protected String getDescriptionText(HealthIssue issue) {
        String description = "";
        if (issue.getName() != null) {
            description = issue.getName();
        }
        return description;
    }

    /**
     * The name comes first; the noted-date and organization lines follow, each after a newline,
     * only when they are non-blank.
     */
    protected String getDescription(HealthIssue issue) {
        String descriptionText = getDescriptionText(issue);
        String notedDateText = getNotedDateText(issue);
        String orgText = getOrganizationText(issue);

        if (!StringUtils.isBlank(notedDateText)) {
            descriptionText += "\n" + notedDateText;
        }
        if (!StringUtils.isBlank(orgText)) {
            descriptionText += "\n" + orgText;
        }
        return descriptionText;
    }

    /**
     * Empty for non-external issues. One organization gives its name; any other count, zero
     * included, goes into the multiple-organization string. Either result is wrapped in the "from"
     * string.
     */
    protected String getOrganizationText(HealthIssue healthIssue) {
        if (!healthIssue.isExternal()) {
            return "";
        }

        String organization;
        if (healthIssue.getOrganizationInfos().size() == 1) {
            organization = ((OrganizationInfo) healthIssue.getOrganizationInfos().get(0)).getOrganizationName();
        }
        else {
            organization = String.format(context.getString(R.string.wp_community_datasource_multiple_organization), String.valueOf(healthIssue.getOrganizationInfos().size()));
        }

        return String.format(context.getString(R.string.wp_community_datasource_from), organization);
    }

    protected List getOrganizations(HealthIssue healthIssue) {
        return healthIssue.getOrganizationInfos();
    }

    protected boolean isFromOrganization(HealthIssue healthIssue) {
        return healthIssue.isExternal();
    }

    protected void bindProvider(HealthIssue healthIssue, HealthSummaryViewHolder holder) {
        if (getAppContext() instanceof IComponentHost && getAppContext() instanceof FragmentActivity) {
            // Called just before the education source is read and only on this path, so it runs
            // only when inline education is bound.
            healthIssue.selectPrimaryCode();
            holder.setInlineEducation(healthIssue.getInlineEducationSource(), getPatientContext(), (IComponentHost) getAppContext(), (FragmentActivity) getAppContext());
        }
    }
}
