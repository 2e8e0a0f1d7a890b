/*
 * Fills one medication-administration row of a list and wires its tap targets. bind sets every
 * part on each call: the divider, the hidden-medication icon and screen-reader text, the dose
 * line, the ordering provider, the status and the status provider. Each branch hides or clears
 * what it does not use, because RecyclerView reuses holders across rows. Taps go to the
 * ProviderClickListener: the ordering-provider area reports the ordering provider, and the whole
 * container reports the status provider. bindEducation is a separate call that shows the info
 * button only when inline education can be set up.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.MedAdminItemBinder;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

import java.util.List;

/**
 * View for a medication admin event
 */
public class MedAdminViewHolder extends RecyclerView.ViewHolder implements MedAdminItemBinder {
    private View rootView;
    private MyChartTextView medName;
    private MyChartTextView doseRouteFrequency;
    private View divider;
    private InlineEducationView infoButton;
    private ConstraintLayout container;
    private ConstraintLayout infoContainer;
    private ConstraintLayout providerDivider;
    private ImageView hiddenMedsIcon;
    private ConstraintLayout orderingProviderContainer;
    private MyChartTextView orderingProviderName;
    private ProviderImageView orderingProviderImage;
    private ImageView orderingProviderChevron;

    /**
     * Status views: statusIcon and statusText follow hasStatus, while statusProvider and its
     * chevron follow whether a status provider exists.
     */
    private ImageView statusIcon;
    private MyChartTextView statusText;
    private MyChartTextView statusProvider;
    private ImageView statusProviderChevron;

    public MedAdminViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        bindViews();
    }

    /**
     * Looks up every child view once, so bind only has to set content and visibility.
     */
    private void bindViews() {
        medName = rootView.findViewById(R.id.event_details_med_admin_med_name);
        doseRouteFrequency = rootView.findViewById(R.id.event_details_med_admin_dose_route_frequency);
        divider = rootView.findViewById(R.id.event_details_med_admin_divider_line);
        infoButton = rootView.findViewById(R.id.event_details_med_admin_info_button);
        infoContainer = rootView.findViewById(R.id.event_details_med_info_container);

        hiddenMedsIcon = rootView.findViewById(R.id.event_details_hidden_medications_icon);

        orderingProviderContainer = rootView.findViewById(R.id.event_details_med_admin_ordering_provider_container);
        orderingProviderName = rootView.findViewById(R.id.event_details_med_admin_ordering_provider_name);
        orderingProviderImage = rootView.findViewById(R.id.event_details_med_admin_ordering_provider_image);
        orderingProviderChevron = rootView.findViewById(R.id.event_details_med_admin_ordering_provider_chevron);
        providerDivider = rootView.findViewById(R.id.event_details_med_provider_divider);
        container = rootView.findViewById(R.id.event_details_med_admin_container);

        statusIcon = rootView.findViewById(R.id.event_details_med_admin_status_icon);
        statusText = rootView.findViewById(R.id.event_details_med_admin_status_text);
        statusProvider = rootView.findViewById(R.id.event_details_med_admin_status_provider);
        statusProviderChevron = rootView.findViewById(R.id.event_details_med_admin_status_provider_chevron);
    }

    /**
     * Bind inline education to this medication
     *
     * @param source           A source of IInlineEducationProviders
     * @param componentHost    A component host to use to load the education provider info
     * @param encounterContext Encounter for this medication
     * @param parentFragment   The fragment showing this view
     */
    public void bindEducation(IInlineEducationSource source, IComponentHost componentHost, EncounterContext encounterContext, Fragment parentFragment) {
        // When the education view reports that setup worked, a tap anywhere on the info container
        // launches the education. Otherwise the button is hidden.
        if (infoButton.setupInlineEducation(source, componentHost, encounterContext, encounterContext, parentFragment)) {
            infoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoButton.launchEducation();
                }
            });
            infoButton.setVisibility(View.VISIBLE);
        } else {
            infoButton.setVisibility(View.GONE);
        }
    }

    /**
     * showDivider is unboxed, so it must be non-null. eventDetails supplies the proxy names for
     * the hidden-medication text, and listener receives every provider tap from this row.
     */
    @Override
    public void bind(final InpatientMedAdminEventDetails.MedicationInstance medication, EncounterContext encounterContext, Boolean isFirst, IPETheme theme, final ProviderClickListener listener, Boolean showDivider, InpatientMedAdminEventDetails eventDetails) {

        if (showDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        medName.setText(medication.getName());
        // The hidden-medications text is built only for hidden medications; the else branch
        // clears the content description, so a recycled holder does not keep an old description.
        if (medication.isHidden()) {
            hiddenMedsIcon.setVisibility(View.VISIBLE);

            // let screen readers know, through the medication name, that part of this medication is hidden
            String accessibilityAction;
            // Proxy names come from the whole event, not the medication, so every hidden
            // medication in the event gets the same wording. With three names the string gets the
            // first name and "2".
            List proxies = eventDetails.getHiddenFromProxyNames();
            if (proxies != null && proxies.size() > 0) {
                switch (proxies.size()) {
                    case 1:
                        accessibilityAction = rootView.getContext().getString(R.string.wp_happening_soon_medication_hidden_from_one_proxy_accessibility, proxies.get(0));
                        break;
                    case 2:
                        accessibilityAction = rootView.getContext().getString(R.string.wp_happening_soon_medication_hidden_from_two_proxies_accessibility, proxies.get(0), proxies.get(1));
                        break;
                    default:
                        accessibilityAction = rootView.getContext().getString(R.string.wp_happening_soon_medication_hidden_from_more_than_two_proxies_accessibility, proxies.get(0), String.valueOf(proxies.size() - 1));
                        break;
                }
            } else {
                accessibilityAction = rootView.getContext().getString(R.string.wp_happening_soon_medications_hidden_all_accessibility);
            }
            // The description is the shown name, a comma, then that text, so a screen reader reads
            // both in one pass.
            medName.setContentDescription(medName.getText().toString() + ", " + accessibilityAction);
        } else {
            hiddenMedsIcon.setVisibility(View.GONE);
            medName.setContentDescription(null);
        }

        String doseRouteFrequencyString = medication.getDoseRouteFrequency();
        // A blank dose, route and frequency string hides the line. Its earlier text stays set but
        // is not shown.
        if (!StringUtils.isBlank(doseRouteFrequencyString)) {
            doseRouteFrequency.setText(doseRouteFrequencyString);
            doseRouteFrequency.setVisibility(View.VISIBLE);
        } else {
            doseRouteFrequency.setVisibility(View.GONE);
        }

        // The listener looks up the ordering provider from the captured medication when tapped, so
        // it reports the provider of the row bound last.
        View.OnClickListener orderingProviderClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProviderClicked(medication.getOrderingProvider());
            }
        };

        orderingProviderContainer.setOnClickListener(orderingProviderClick);

        // Tinted on every bind, whichever branch follows.
        TintHelper.tintImageView(orderingProviderChevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));

        final InpatientEventDetailsProvider orderingProvider = medication.getOrderingProvider();
        if (orderingProvider != null) {
            orderingProviderContainer.setVisibility(View.VISIBLE);
            orderingProviderImage.setProviderImage(orderingProvider,
                    orderingProvider.getName(), encounterContext);
            // The context is needed to format the ordered-by string resource with the provider's
            // name.
            if (rootView.getContext() != null) {
                orderingProviderName.setText(rootView.getContext().getString(R.string.wp_happening_soon_medications_ordered_by, orderingProvider.getName()));
            }
        } else {
            orderingProviderContainer.setVisibility(View.GONE);
        }

        // Tinted even when there is no status provider and the chevron ends up hidden.
        TintHelper.tintImageView(statusProviderChevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        // providerDivider is shown only while the status section is shown.
        if (medication.hasStatus()) {
            statusIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            providerDivider.setVisibility(View.VISIBLE);
            // The icon and text come from the medication itself. The text is also wrapped in a
            // status accessibility string for screen readers.
            statusIcon.setImageResource(medication.getStatusIconRes());
            String statusTextValue = medication.getStatusText(rootView.getContext());

            statusText.setText(statusTextValue);
            String accessibilityValue = rootView.getContext().getString(R.string.wp_happening_soon_acc_medication_status, statusTextValue);
            statusText.setContentDescription(accessibilityValue);
            // Colors change only with both a theme and a non-null status. COMPLETED uses the
            // positive button color for text and icon, and every other status uses the negative
            // color. Without a theme or status, no color is set here.
            if (theme != null && medication.getStatus() != null) {
                switch (medication.getStatus()) {
                    case COMPLETED:
                        statusText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                        TintHelper.tintImageView(statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                        break;
                    default:
                        statusText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                        TintHelper.tintImageView(statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                        break;
                }
            }
        } else {
            statusIcon.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            providerDivider.setVisibility(View.GONE);
        }

        // The status provider makes the whole container clickable; when absent, the listener
        // is removed.
        if (medication.getStatusProvider() != null) {
            // The visible text and the content description use different strings filled with the
            // same provider name.
            statusProvider.setText(rootView.getContext().getString(R.string.wp_happening_soon_task_details_documented_by, medication.getStatusProvider().getName()));
            statusProvider.setContentDescription(rootView.getContext().getString(R.string.wp_happening_soon_medication_status_set_by, medication.getStatusProvider().getName()));
            statusProvider.setVisibility(View.VISIBLE);
            statusProviderChevron.setVisibility(View.VISIBLE);
            View.OnClickListener statusProviderClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onProviderClicked(medication.getStatusProvider());
                }
            };
            // Taps on child views that have their own listeners, such as the ordering-provider
            // area, go to those listeners instead of this one.
            container.setOnClickListener(statusProviderClick);
        } else {
            statusProvider.setVisibility(View.GONE);
            statusProviderChevron.setVisibility(View.GONE);
            container.setOnClickListener(null);
        }
    }
}
