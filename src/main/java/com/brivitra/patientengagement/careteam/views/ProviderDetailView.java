/*
 * Builds a standalone provider detail panel for an OutpatientProvider by inflating a layout and
 * filling in the photo, hidden marker, name, role, specialty, external organization rows, a
 * hide-restriction message and four action buttons. All setup happens in the constructor. getView
 * hands the inflated view to the caller, and setListener supplies the ProviderActionListener that
 * each wired button forwards to. Each button is either hidden with GONE or given a click handler,
 * based on provider flags and feature switches on the patient's organization. The listener must be
 * set before a visible button is clicked, because the click handlers call it directly.
 */
package com.brivitra.patientengagement.careteam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.careteam.models.OrganizationInfo;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderDetailView
{
    /**
     * Callbacks for the four actions, each receiving the provider this panel was built for.
     */
    public interface ProviderActionListener
    {
        void onMessage(OutpatientProvider provider);
        void onSchedule(OutpatientProvider provider);
        void onViewDetails(OutpatientProvider provider);
        void onHide(OutpatientProvider provider);
    }

    private final OutpatientProvider provider;
    private final View view;
    /**
     * Not final and unset until setListener is called. The click handlers read it at click time,
     * so it can be replaced after construction.
     */
    private ProviderActionListener listener;

    public ProviderDetailView(Context context, OutpatientProvider provider, PatientContext patientContext, boolean isInOurOrgList)
    {
        this.provider = provider;

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the caller attaches the returned view wherever it is shown.
        this.view = inflater.inflate(R.layout.wp_careteam_outpatient_providerdetail_fragment, null);

        ProviderImageView providerImage = view.findViewById(R.id.wp_fragment_pt_providers_photo);
        // The photo is shown only when ImageLoader allows an image for this provider and patient;
        // otherwise its space is collapsed.
        if (ImageLoader.canLoadImageForPatient(provider, patientContext))
        {
            providerImage.setProviderImage(provider, provider.getName(), patientContext);
        }
        else
        {
            providerImage.setVisibility(View.GONE);
        }

        ImageView eyeIcon = view.findViewById(R.id.wp_careteam_providerlist_item_hidden_provider_icon);

        // The eye icon marks a provider the patient has hidden from the care team.
        if (provider.isCareTeamHidden())
        {
            eyeIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            eyeIcon.setVisibility(View.GONE);
        }

        MyChartTextView nameTextView = view.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_name);
        nameTextView.setText(provider.getName());

        MyChartTextView roleTextView = view.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_role);
        // Role (from getRoleName) and specialty (from getRoleDisplayName) each collapse on their
        // own when blank.
        String role = provider.getRoleName(roleTextView.getContext());
        if (!StringUtils.isBlank(role))
        {
            roleTextView.setText(role);
        }
        else
        {
            roleTextView.setVisibility(View.GONE);
        }

        MyChartTextView speciltyTextView = view.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_specialty);
        String specialty = provider.getRoleDisplayName();
        if (!StringUtils.isBlank(specialty))
        {
            speciltyTextView.setText(specialty);
        }
        else
        {
            speciltyTextView.setVisibility(View.GONE);
        }

        // Only external-organization providers get the organization list and, when isInOurOrgList
        // is true, the message explaining hiding. The hide button itself is offered only to
        // non-external providers further down.
        if (provider.isExternalOrganization())
        {
            LinearLayout orgList = view.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_external_org_list);
            // Organization rows are built only when the array is non-null; the hide-message
            // branches below apply the same check before reading getOrganizations().length.
            if (provider.getOrganizations() != null)
            {
                for (OrganizationInfo organization : provider.getOrganizations())
                {
                    // Each row is inflated against orgList with attachToRoot false, so it takes
                    // orgList's layout params, and is then added explicitly. Its logo loads as a
                    // circular portrait, and its name is set in the Subtle ramp, aligned to the
                    // text start.
                    View orgRow = LayoutInflater.from(context).inflate(R.layout.wp_external_provider_row, orgList, false);
                    ImageView orgPortrait = orgRow.findViewById(R.id.wp_external_org_logo);
                    ImageLoader.loadCircularPortrait(context, organization, orgPortrait);
                    MyChartTextView orgName = orgRow.findViewById(R.id.wp_external_org_name);
                    orgName.setText(organization.getOrganizationName());
                    orgName.setFontRamp(FontRamp.Subtle);
                    orgName.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    orgList.addView(orgRow);
                }
            }

            if (isInOurOrgList)
            {
                // The text stays empty when hiding is disallowed and the message is suppressed.
                // The suppressed check below hides the view in that case, so the empty text is
                // never displayed.
                String cantHideProviderText = "";
                MyChartTextView cantHideMessage = view.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_cant_hide_provider);
                // Three cases pick the message: hiding not allowed (the organization does not
                // support it), provider already hidden (cannot unhide), or otherwise (cannot
                // hide). In each case the variant carrying an organization name is used only when
                // the provider has more than one organization, and it names the one returned by
                // getOrganization().
                if (!provider.isHideAllowed())
                {
                    if (!provider.isHideMessageSuppressed())
                    {
                        if (provider.getOrganizations() != null && provider.getOrganizations().length > 1)
                        {
                            cantHideProviderText = context.getResources().getString(R.string.wp_care_team_popup_org_not_support_hide_provider_with_org_name, provider.getOrganization().getOrganizationName());
                        }
                        else
                        {
                            cantHideProviderText = context.getResources().getString(R.string.wp_care_team_popup_org_not_support_hide_provider);
                        }
                    }
                }
                else if (provider.isCareTeamHidden())
                {
                    if (provider.getOrganizations() != null && provider.getOrganizations().length > 1)
                    {
                        cantHideProviderText = context.getResources().getString(R.string.wp_care_team_popup_cant_unhide_provider_with_org_name, provider.getOrganization().getOrganizationName());
                    }
                    else
                    {
                        cantHideProviderText = context.getResources().getString(R.string.wp_care_team_popup_cant_unhide_provider);
                    }
                }
                else
                {
                    if (provider.getOrganizations() != null && provider.getOrganizations().length > 1)
                    {
                        cantHideProviderText = context.getResources().getString(R.string.wp_care_team_popup_cant_hide_provider_with_org_name, provider.getOrganization().getOrganizationName());
                    }
                    else
                    {
                        cantHideProviderText = context.getResources().getString(R.string.wp_care_team_popup_cant_hide_provider);
                    }
                }
                if (!provider.isHideMessageSuppressed())
                {
                    cantHideMessage.setText(cantHideProviderText);
                    cantHideMessage.setVisibility(View.VISIBLE);
                }
                else
                {
                    cantHideMessage.setVisibility(View.GONE);
                }
            }
        }

        // The message button gets a click handler only when messaging is available and the
        // provider is either internal or the organization has H2G_ACTIONS. In every other case it
        // is GONE.
        CoreButton messageButton = view.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_messagebutton);
        if (provider.isMessageAvailable())
        {
            if (provider.isExternalOrganization() && !patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_ACTIONS))
            {
                messageButton.setVisibility(View.GONE);
            }
            else
            {
                messageButton.setOnClickListener(this::onMessageClick);
            }
        }
        else
        {
            messageButton.setVisibility(View.GONE);
        }

        CoreButton scheduleButton = view.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_schedulebutton);
        // Scheduling needs direct scheduling or appointment requests, a non-null organization with
        // CARETEAM_SCHEDULING, and new scheduling enabled on the provider. Because the first
        // condition guarantees one of the two flags, one label branch below always runs, with
        // direct scheduling taking precedence.
        if ((provider.isDirectScheduleAvailable() || provider.isRequestAppointmentAvailable()) &&
            patientContext.getOrganization() != null &&
            patientContext.getOrganization().isFeatureAvailable(SupportedFeature.CARETEAM_SCHEDULING) &&
            provider.isNewSchedulingEnabled())
        {
            if (provider.isDirectScheduleAvailable())
            {
                scheduleButton.setText(R.string.wp_care_team_popup_schedule_appointment);
            }
            else if (provider.isRequestAppointmentAvailable())
            {
                scheduleButton.setText(R.string.wp_care_team_popup_request_appointment);
            }

            // The label is set before this check, so an external provider without H2G_ACTIONS
            // still gets a label on a button that is then hidden.
            if (provider.isExternalOrganization() && !patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_ACTIONS))
            {
                scheduleButton.setVisibility(View.GONE);
            }
            else
            {
                scheduleButton.setOnClickListener(this::onScheduleClick);
            }
        }
        else
        {
            scheduleButton.setVisibility(View.GONE);
        }

        CoreButton viewDetailsButton = view.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_viewdetailsbutton);
        // View details requires both the MO_PROVIDER_DETAILS feature and the provider's own
        // permission.
        if (patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_PROVIDER_DETAILS) && provider.isViewDetailsAllowed())
        {
            viewDetailsButton.setOnClickListener(this::onViewDetailsClick);
        }
        else
        {
            viewDetailsButton.setVisibility(View.GONE);
        }

        CoreButton hideButton = view.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_hidebutton);
        // A hidden provider gets the unhide label with the open eye, and a visible one gets the
        // hide label with the crossed-out eye. Both use the same onHide callback, so the listener
        // receives no separate unhide signal.
        if (!provider.isExternalOrganization() && provider.isHideAllowed())
        {
            hideButton.setOnClickListener(this::onHideClick);
            if (provider.isCareTeamHidden())
            {
                hideButton.setText(R.string.wp_care_team_popup_unhide_provider);
                hideButton.setIcon(context.getResources().getDrawable(R.drawable.wp_eye));
            }
            else
            {
                hideButton.setText(R.string.wp_care_team_popup_hide_provider);
                hideButton.setIcon(context.getResources().getDrawable(R.drawable.wp_eye_crossed_out));
            }
        }
        else
        {
            hideButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each click handler ignores the clicked view and passes the stored provider to the listener.
     */
    private void onMessageClick(View view)
    {
        listener.onMessage(this.provider);
    }

    private void onScheduleClick(View view)
    {
        listener.onSchedule(this.provider);
    }

    private void onViewDetailsClick(View view)
    {
        listener.onViewDetails(this.provider);
    }

    private void onHideClick(View view)
    {
        listener.onHide(this.provider);
    }

    public View getView()
    {
        return view;
    }
    public void setListener(ProviderActionListener listener)
    {
        this.listener = listener;
    }
}
