/*
 * Maps Allergy items onto the shared HealthSummaryAdapter hooks. Each Object-typed override casts
 * its item to Allergy and hands it to a typed helper, so the base adapter can ask for title,
 * subtitle, detail text, icon style, highlight flag and organization list without knowing the item
 * type. The title is the allergy name and the subtitle is its reactions joined with the primary
 * list separator. The detail text names the source organizations only for external allergies.
 * getDescription stitches name, type label, reactions and organizations into one newline-separated
 * string for accessibility.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.List;

/**
 * An adapter for the list displayed on the Allergies Health Summary utility page.
 */
public class AllergiesAdapter extends HealthSummaryAdapter {

    public AllergiesAdapter(Context context, List items) {
        super(context, items);
    }

    /**
     * Puts the primary list separator between reactions but never after the last one, so two
     * reactions give the first reaction, the separator, then the second. An empty reactions list
     * yields an empty string.
     */
    protected String getReactionsText(Allergy allergy) {
        String reactionText = "";
        if (allergy.getReactions().size() > 0) {

            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < allergy.getReactions().size(); index++) {
                sb.append((String) allergy.getReactions().get(index));
                if (index < allergy.getReactions().size() - 1) {
                    sb.append(CustomStrings.getString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
                }
            }

            reactionText = sb.toString();
        }
        return reactionText;
    }

    /**
     * Falls back to an empty string so the title and description never start from null.
     */
    protected String getName(Allergy allergy) {
        String name = "";
        if (allergy.getName() != null) {
            name = allergy.getName();
        }
        return name;
    }

    @Override
    protected String getDescription(Object item) {
        return getDescription((Allergy) item);
    }

    @Override
    protected void bindExtra(Object item, HealthSummaryViewHolder holder) {
        bindProvider((Allergy) item, holder);
    }

    @Override
    protected String getDetailText(Object item) {
        return getOrganizationText((Allergy) item);
    }

    @Override
    protected List getExtraList(Object item) {
        return getOrganizations((Allergy) item);
    }

    @Override
    protected int getCellStyle(Object item){
        return getIconResource((Allergy) item);
    }

    @Override
    protected boolean isHighlighted(Object item) {
        return isFromOrganization((Allergy) item);
    }

    @Override
    protected String getSubtitle(Object item) {
        return getReactionsText((Allergy) item);
    }

    @Override
    protected String getTitle(Object item) {
        return getName((Allergy) item);
    }

    /**
     * The name comes first, then each non-blank part (type label, formatted reactions label,
     * organization text) on its own line. A blank part adds no empty line, so an allergy with only
     * a name yields just the name.
     */
    protected String getDescription(Allergy allergy) {
        String name = getName(allergy);
        String reactions = getReactionsText(allergy);
        String type = getAccessibilityLabel(allergy);
        String organizations = getOrganizationText(allergy);

        if (!StringUtils.isBlank(type)) {
            name += "\n" + type;
        }
        if (!StringUtils.isBlank(reactions)) {
            name += "\n" + context.getString(R.string.wp_allergies_reactions_ax_label, reactions);
        }
        if (!StringUtils.isBlank(organizations)) {
            name += "\n" + organizations;
        }
        return name;
    }

    /**
     * Non-external allergies get no source text. With exactly one organization its name is used.
     * Any other count, zero included, is formatted into the multiple-organization string; for
     * example, 3 organizations put "3" into it. Either result is then wrapped in the "from"
     * string.
     */
    protected String getOrganizationText(Allergy allergy) {
        if (!allergy.isExternal()) {
            return "";
        }

        String organization;
        if (allergy.getOrganizationInfos().size() == 1) {
            organization = ((OrganizationInfo) allergy.getOrganizationInfos().get(0)).getOrganizationName();
        }
        else {
            organization = String.format(context.getString(R.string.wp_community_datasource_multiple_organization), String.valueOf(allergy.getOrganizationInfos().size()));
        }

        return String.format(context.getString(R.string.wp_community_datasource_from), organization);
    }

    protected List getOrganizations(Allergy allergy) {
        return allergy.getOrganizationInfos();
    }

    protected int getIconResource(Allergy allergy) {
        return allergy.getType().iconResource();
    }

    /**
     * A label resource of 0 means the type has no label, so an empty string is returned instead of
     * calling getString with that id.
     */
    protected String getAccessibilityLabel(Allergy allergy) {
        int labelResource = allergy.getType().accessibilityLabel();
        if (labelResource == 0) {
            return "";
        }

        return context.getString(labelResource);
    }

    protected boolean isFromOrganization(Allergy allergy) {
        return allergy.isExternal();
    }

    /**
     * Both casts below depend on this check; unless the app context is both a component host and a
     * FragmentActivity, no inline education is bound.
     */
    protected void bindProvider(Allergy allergy, HealthSummaryViewHolder holder) {
        if (getAppContext() instanceof IComponentHost && getAppContext() instanceof FragmentActivity) {
            holder.setInlineEducation(allergy.getInlineEducationSource(), getPatientContext(), (IComponentHost) getAppContext(), (FragmentActivity) getAppContext());
        }
    }
}
