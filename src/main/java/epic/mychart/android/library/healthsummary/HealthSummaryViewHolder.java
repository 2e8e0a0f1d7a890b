/*
 * Binds one row of the health summary list, looking up its child views once in the constructor so
 * that each later bind only calls setters. The caller fills a row through setTitle,
 * setHealthSummaryIcon, setInlineEducation and setExternalData, each of which changes only its own
 * views. Most setters hide their views in the empty case, so a recycled holder does not show the
 * previous row's content. The organization dialog needs the passed Context to be a
 * FragmentActivity, because it is shown through that activity's support fragment manager.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedcontrol.OrganizationInfoDialog;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.List;

/**
 * Subclass of ViewHolder for use in a RecyclerView for the health summary page
 */
public class HealthSummaryViewHolder extends RecyclerView.ViewHolder {

    /**
     * Root of the row; setTitle puts the accessibility description here, so the whole cell is read
     * as one item rather than title and subtitle separately.
     */
    private View healthSummaryCell;

    private View titleContainer;
    private MyChartTextView titleView;
    private MyChartTextView subtitleView;
    private ImageView healthSummaryIcon;
    private ImageView externalDataIcon;
    private MyChartTextView externalDataText;

    /**
     * Public, so code outside this holder can reach the inline education view directly.
     */
    public InlineEducationView inlineEducationView;


    public HealthSummaryViewHolder(View itemView) {
        super(itemView);

        healthSummaryCell = itemView.findViewById(R.id.wp_health_summary_cell);

        titleContainer = itemView.findViewById(R.id.wp_title_container);
        titleView = (MyChartTextView)itemView.findViewById(R.id.wp_title_view);
        subtitleView = (MyChartTextView)itemView.findViewById(R.id.wp_subtitle_view);

        healthSummaryIcon = (ImageView)itemView.findViewById(R.id.wp_health_summary_icon);

        externalDataIcon = (ImageView)itemView.findViewById(R.id.wp_external_data_icon);
        externalDataText = (MyChartTextView)itemView.findViewById(R.id.wp_external_data_text);

         inlineEducationView = (InlineEducationView) itemView.findViewById(R.id.wp_inline_ed);
    }

    /**
     * Used as a method reference in setInlineEducation; the clicked view is ignored and the same
     * education view is toggled whichever view was tapped.
     */
    private void onInlineEducationClick(View view) {
        inlineEducationView.toggle();
    }

    /**
     * The context is cast to FragmentActivity to reach its support fragment manager, so any other
     * kind of context throws ClassCastException here. The dialog gets the whole organization list
     * and is shown under the tag "OrganizationInfoPopup".
     */
    private static void showOrganizationInfoFromIcon(List<OrganizationInfo> externalOrgs, String category, Context context, View view){
        OrganizationInfoDialog.newInstance(externalOrgs, category, true)
                .show(((FragmentActivity) context).getSupportFragmentManager(), "OrganizationInfoPopup");
    }
    /**
     * Opens the same dialog as the icon handler, from a tap on the external data text.
     */
    private static void showOrganizationInfoFromText(List<OrganizationInfo> externalOrgs, String category, Context context, View view){
        OrganizationInfoDialog.newInstance(externalOrgs, category, true)
                .show(((FragmentActivity) context).getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    /**
     * Does nothing unless the user has the PROVIDER_PHOTOS feature and the layout contains the
     * icon; in that case the icon keeps whatever image and visibility it already had. Zero is
     * never a valid Android resource id, so passing 0 means there is no icon and the view is
     * hidden.
     */
    public void setHealthSummaryIcon(@DrawableRes int drawableId, Context context) {
        if (WPUser.hasFeature(EpicServicesAvailable2016.PROVIDER_PHOTOS) && healthSummaryIcon != null) {
            if (drawableId != 0) {
                healthSummaryIcon.setImageResource(drawableId);
                healthSummaryIcon.setVisibility(View.VISIBLE);
            } else {
                healthSummaryIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the inline education shown in this cell.
     **/
    public void setInlineEducation(IInlineEducationSource entry, PatientContext patientContext, IComponentHost componentHost, FragmentActivity lifecycleOwner) {
        // The view is hidden and its click handling removed when there is no education content,
        // so a recycled holder does not keep the previous binding's state.
        if (!entry.hasInlineEducation()) {
            inlineEducationView.setVisibility(View.GONE);
            titleContainer.setOnClickListener(null);
            inlineEducationView.setOnClickListener(null);
            return;
        }
        // bind reports whether content was bound; only on true is the view shown and a toggle
        // listener attached, and on false it is hidden.
        if (inlineEducationView.bind(entry, componentHost, patientContext, null, lifecycleOwner)) {
            View.OnClickListener onClickListener = this::onInlineEducationClick;
            // With touch exploration on, the listener goes on the education view itself instead of
            // the title container, so a screen reader user toggles it from its own focusable
            // element.
            if (!AccessibilityUtil.isTouchExplorationEnabled(lifecycleOwner)) {
                titleContainer.setOnClickListener(onClickListener);
            } else {
                inlineEducationView.setOnClickListener(onClickListener);
            }
            inlineEducationView.setVisibility(View.VISIBLE);
        } else {
            inlineEducationView.setVisibility(View.GONE);
        }
    }

    /**
     * Set the title of the Health Summary. If necessary, also set the subtitle.
     * @param title The title to be set.
     * @param subtitle The subtitle to be set.
     */
    public void setTitle(String title, String subtitle, String contentDescription){
        titleView.setText(title);
        subtitleView.setText(subtitle);

        // Hides the subtitle when TextHelper.isEmpty reports it empty, so the row does not keep a
        // blank line under the title.
        if(!TextHelper.isEmpty(subtitle)){
            subtitleView.setVisibility(View.VISIBLE);
        }else{
            subtitleView.setVisibility(View.GONE);
        }

        // Set on the whole cell rather than on the title view, so this caller-supplied text is
        // what a screen reader announces for the row.
        healthSummaryCell.setContentDescription(contentDescription);
    }

    public void setExternalData(String externalText, boolean showExternalTag, List<OrganizationInfo> externalOrgs, String category, Context context){
        //Show external data tag?
        if (showExternalTag){
            externalDataText.setText(externalText);
            externalDataText.setVisibility(View.VISIBLE);


            // Starts from an empty OrganizationInfo so the logo and label code below always have
            // an object. Only a list of exactly one organization is used: with zero or with two
            // organizations, the empty object goes to loadOrgLogo and the generic label is used.
            OrganizationInfo organizationInfo = new OrganizationInfo();
            if (externalOrgs != null && externalOrgs.size() == 1) {
                organizationInfo = externalOrgs.get(0);
            }

            //Show the organization logo when the server supports it
            if (WPUser.hasFeature(EpicServicesAvailable2024.SHOULD_USE_ORG_LOGO_CE)) {
                CommunityUtil.loadOrgLogo(context, organizationInfo, externalDataIcon);
            } else {
                externalDataIcon.setImageResource(R.drawable.wp_external_data);
            }
            externalDataIcon.setVisibility(View.VISIBLE);
            // A blank name, as with the empty default object, falls back to the label that names
            // no organization.
            if (!StringUtils.isBlank(organizationInfo.getOrganizationName())) {
                externalDataIcon.setContentDescription(context.getString(R.string.wp_community_outside_organization_name_label, organizationInfo.getOrganizationName()));
            } else {
                externalDataIcon.setContentDescription(context.getString(R.string.wp_community_outside_organization_label));
            }
            // Both listeners capture the original externalOrgs list, so the dialog shows every
            // organization even when the icon and label describe none of them.
            externalDataIcon.setOnClickListener(view -> showOrganizationInfoFromIcon(externalOrgs, category, context, view));
            externalDataText.setOnClickListener(view -> showOrganizationInfoFromText(externalOrgs, category, context, view));
        } else {
            // Clears the description so that a hidden icon in a recycled row does not keep the
            // previous row's organization name; the click listeners stay, but the views are gone.
            externalDataIcon.setContentDescription("");
            externalDataText.setVisibility(View.GONE);
            externalDataIcon.setVisibility(View.GONE);
        }
    }
}
