/*
 * Binds one row of the care team list for a CareTeamItem, with two kinds of content. An
 * EncounterSpecificListableProvider gets theme coloring, active or inactive styling and a featured
 * pin. An OutpatientProvider gets black text, a role display line, external-organization badges
 * and a hidden marker. Both paths collect short accessibility phrases as they go, and the end of
 * bind joins them with the name and role lines into the row's content description. showInactive,
 * fixed at construction, only affects active encounter providers.
 */
package com.brivitra.patientengagement.careteam.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.brivitra.patientengagement.careteam.models.CareTeamItem;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.OrganizationInfo;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderListViewHolder extends BaseListViewHolder
{
    private final ProviderImageView image;
    private final ImageView icon;
    private final ImageView hiddenIcon;
    private final MyChartTextView name;
    private final MyChartTextView roleLine1;
    private final MyChartTextView roleLine2;
    private final MyChartTextView inactiveStatus;
    private final MyChartTextView learnMore;
    /**
     * When true, active providers keep the inactive-status view visible with empty text instead of
     * collapsing it.
     */
    private final boolean showInactive;

    public ProviderListViewHolder(View itemView, boolean showInactive)
    {
        super(itemView);

        this.showInactive = showInactive;
        image = itemView.findViewById(R.id.wp_careteam_providerlist_item_image);
        icon = itemView.findViewById(R.id.wp_careteam_providerlist_item_icon);
        name = itemView.findViewById(R.id.wp_careteam_providerlist_item_name);
        roleLine1 = itemView.findViewById(R.id.wp_careteam_providerlist_item_role_line1);
        roleLine2 = itemView.findViewById(R.id.wp_careteam_providerlist_item_role_line2);
        inactiveStatus = itemView.findViewById(R.id.wp_careteam_providerlist_item_inactive_status);
        learnMore = itemView.findViewById(R.id.wp_careteam_providerlist_learn_more_button);
        hiddenIcon = itemView.findViewById(R.id.wp_careteam_providerlist_item_hidden_provider_icon);
    }

    /**
     * Appends the line followed by " \n" and skips null or empty lines, so missing parts leave no
     * blank entries in the spoken description.
     */
    private void appendLine(StringBuilder sb, String line)
    {
        if (sb == null)
        {
            return;
        }
        if (line == null || line.isEmpty())
        {
            return;
        }

        sb.append(line);
        sb.append(" \n");
    }

    @Override
    public void bind(Object data, PatientContext patientContext)
    {
        // Reset first because the holder is recycled; the icons become visible again only in
        // branches that fill them.
        icon.setVisibility(View.INVISIBLE);
        hiddenIcon.setVisibility(View.INVISIBLE);
        CareTeamItem item = null;

        if (data instanceof CareTeamItem)
        {
            item = (CareTeamItem)data;
        }
        // Data that is not a CareTeamItem returns after the icon reset, leaving the other views as
        // they were.
        if (item == null)
        {
            return;
        }

        String role1 = item.getRoleName(roleLine1.getContext());
        if (!StringUtils.isBlank(role1))
        {
            roleLine1.setText(role1);
        }
        else
        {
            roleLine1.setText("");
        }

        String learnMoreText = "";
        String featuredText = "";
        String inactiveText = "";
        String externalText = "";
        String hiddenText = "";

        if (item instanceof EncounterSpecificListableProvider)
        {
            EncounterSpecificListableProvider provider = (EncounterSpecificListableProvider) item;

            final int color = provider.getThemeColor(image.getContext());
            name.setTextColor(color);

            // A provider counts as active only when flagged active, as in the bio's member status;
            // the inactive date does not change it.
            boolean isActive = provider.isActive();
            // Made visible by default here; an active provider collapses it again unless
            // showInactive is set.
            inactiveStatus.setVisibility(View.VISIBLE);
            if (isActive)
            {
                roleLine1.setFontRamp(FontRamp.Body);
                inactiveStatus.setText("");
                if (!showInactive)
                {
                    inactiveStatus.setVisibility(View.GONE);
                }
            }
            else
            {
                // Inactive providers get the Subtle ramp, the inactive label and, below, 0.7 image
                // opacity. Active ones get Body and full opacity.
                roleLine1.setFontRamp(FontRamp.Subtle);
                inactiveStatus.setText(R.string.wp_care_team_member_inactive);
                inactiveText = inactiveStatus.getResources().getString(R.string.wp_care_team_member_inactive_accessibility);
            }
            roleLine2.setText("");
            roleLine2.setVisibility(View.GONE);

            image.loadProviderImage(provider, provider.getName(), patientContext, color, 3);

            float opacity = !isActive ? 0.7f : 1.0f;
            image.setAlpha(opacity);

            // The pin uses the same theme color as the name. For non-featured providers the icon
            // stays INVISIBLE from the reset at the top.
            if (provider.isFeatured())
            {
                Bitmap pinBitmap = BitmapFactory.decodeResource(icon.getResources(), R.drawable.wp_careteam_featured_provider_pin);
                CircularBitmapDrawable pinDrawable = new CircularBitmapDrawable(icon.getContext(), pinBitmap, ' ',
                        color, icon.getResources().getColor(R.color.wp_White), 2f);
                icon.setImageDrawable(pinDrawable);
                featuredText = icon.getResources().getString(R.string.wp_care_team_member_featured_accessibility);
                icon.setVisibility(View.VISIBLE);
            }

            // findViewById may have returned null for learnMore, in which case no learn-more label
            // is set or announced.
            if (learnMore != null)
            {
                learnMore.setText(R.string.wp_care_team_item_about_me_label);
                learnMoreText = learnMore.getResources().getString(R.string.wp_care_team_member_show_bio_accessibility);
            }
        }

        else if (item instanceof OutpatientProvider)
        {
            OutpatientProvider provider = (OutpatientProvider)item;

            int blackColor = name.getContext().getResources().getColor(R.color.wp_Black);
            name.setTextColor(blackColor);
            roleLine1.setFontRamp(FontRamp.Body);
            roleLine2.setFontRamp(FontRamp.Body);

            String role = provider.getRoleDisplayName();
            if (!StringUtils.isBlank(roleLine1.getText()))
            {
                roleLine2.setText(role);
            }
            else
            {
                roleLine1.setText(role);
                roleLine2.setText("");
            }

            inactiveStatus.setVisibility(View.GONE);

            image.setProviderImage(provider, provider.getName(), patientContext);
            // Opacity is reset to 1 because a recycled holder may have been dimmed for an inactive
            // encounter provider.
            image.setAlpha(1f);

            if (provider.isExternalOrganization())
            {
                OrganizationInfo[] organizations = provider.getOrganizations();
                // With an organizations array and org logos enabled, a single organization shows
                // its own logo, while several or none pass an empty OrganizationInfo to the
                // loader. Otherwise the generic external badge is used. The spoken phrase names
                // the organization only when there is exactly one.
                if (organizations != null && ImageLoader.isOrgLogoEnabled(ContextProvider.getInstance().getOrganizationContext()) )
                {
                    OrganizationInfo organizationInfo = organizations.length == 1 ? provider.getOrganization() : new OrganizationInfo();
                    ImageLoader.loadCircularPortrait(image.getContext(), organizationInfo, icon);
                }
                else
                {
                    icon.setImageDrawable(icon.getResources().getDrawable(R.drawable.wp_external_data_badge));
                }

                if (organizations != null && organizations.length == 1)
                {
                    externalText = icon.getResources().getString(R.string.wp_care_team_member_external_name_accessibility,
                            provider.getOrganization().getOrganizationName());
                }
                else
                {
                    externalText = icon.getResources().getString(R.string.wp_care_team_member_external_accessibility);
                }
                icon.setVisibility(View.VISIBLE);
            }

            if (provider.isCareTeamHidden())
            {
                hiddenIcon.setImageDrawable(hiddenIcon.getResources().getDrawable(R.drawable.wp_eye_crossed_out));
                hiddenIcon.setVisibility(View.VISIBLE);
                // Reuses the hidden icon's own content description as the spoken phrase.
                hiddenText = hiddenIcon.getContentDescription().toString();
            }

            if (learnMore != null)
            {
                learnMore.setText(R.string.wp_care_team_item_see_more_label);
                learnMoreText = learnMore.getResources().getString(R.string.wp_care_team_member_show_bio_accessibility);
            }
        }

        name.setText(item.getName());

        // The spoken description reads in this order: hidden marker, name, both role lines,
        // featured, inactive, external, learn more. For example, a row with only a name and one
        // role line produces "name \nrole \n".
        StringBuilder sb = new StringBuilder();
        appendLine(sb, hiddenText);
        appendLine(sb, item.getName());

        appendLine(sb, roleLine1.getText().toString());
        appendLine(sb, roleLine2.getText().toString());
        appendLine(sb, featuredText);
        appendLine(sb, inactiveText);
        appendLine(sb, externalText);
        appendLine(sb, learnMoreText);

        this.itemView.setContentDescription(sb);
    }
}
