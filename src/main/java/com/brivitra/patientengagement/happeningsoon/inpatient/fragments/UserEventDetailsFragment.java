/*
 * Shows the details of one inpatient user event: a header built from the event itself and a body
 * text fetched from the web service. newInstance stores the encounter context and event in the
 * arguments, and onViewCreated reads them, binds the header at once and calls loadDetails. A
 * successful response is kept in the details field and displayed by showLoadedDetails. An empty
 * response or a service error goes to showLoadError, which lets the host handle it before showing
 * the generic error label. The host stored in onAttach must be set before any of these run.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonWebService;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientUserEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientUserEventDetails;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderView;

public class UserEventDetailsFragment extends Fragment {

    private IComponentHost host;
    private EncounterContext encounterContext;
    private InpatientEvent event;
    /**
     * Filled only by a successful response; showBody reads it, so it must be set before showBody
     * runs.
     */
    private InpatientUserEventDetails details;

    // views

    private EventDetailsHeaderView eventHeader;
    private MyChartTextView bodyText;
    private View loadingIndicator;
    private MyChartTextView errorLabel;

    /**
     * Same argument scheme as the task details fragment, but with its own key strings, which must
     * match the ones read in onViewCreated.
     */
    public static Fragment newInstance(EncounterContext encounterContext, InpatientEvent event) {
        Fragment fragment = new UserEventDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(".happeningSoon.UserEventDetailsFragment#EncounterContext", encounterContext);
        args.putParcelable(".happeningSoon.UserEventDetailsFragment#Event", event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("UserEventDetailsFragment requires a component host");
        }
        host = (IComponentHost)context;
        // The title is set here on attach and again in onResume, so it comes back when the
        // fragment returns to the foreground.
        host.showTitle(context.getString(R.string.wp_happening_soon_details_view_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_user_event_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            if (getContext() != null) {
                host.showTitle(getContext().getString(R.string.wp_happening_soon_details_view_title));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            encounterContext = args.getParcelable(".happeningSoon.UserEventDetailsFragment#EncounterContext");
            event = args.getParcelable(".happeningSoon.UserEventDetailsFragment#Event");
            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(
                        encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
        // A new header view is made each time the view is created, and removeAllViews clears the
        // container first so only one header is shown. It is bound from the passed event, so it
        // appears before the details request finishes.
        eventHeader = new EventDetailsHeaderView(getContext());
        LinearLayout header = (LinearLayout)view.findViewById(R.id.event_details_user_event_details_header);
        header.removeAllViews();
        header.addView(eventHeader);
        eventHeader.bind(event);

        bodyText = (MyChartTextView)view.findViewById(R.id.event_details_user_event_body_text);

        loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        errorLabel = (MyChartTextView)view.findViewById(R.id.timeline_event_details_error_label);

        loadDetails();
    }

    private void loadDetails() {
        showLoadingIndicator();

        // Requests the details only when the encounter and event are present, using the
        // encounter's identifier and secondary identifier with the event id.
        if (encounterContext.getEncounter() != null && event != null) {
            String csn = encounterContext.getEncounter().getIdentifier();
            String empi = encounterContext.getEncounter().getSecondaryIdentifier();

            HappeningSoonWebService.getInstance()
                    .getInpatientUserEventDetails(encounterContext, csn, empi, event.getEventId())
                    .setCompleteListener(new OnWebServiceCompleteListener<GetInpatientUserEventDetailsResponse>() {

                        @Override
                        public void onWebServiceComplete(
                                GetInpatientUserEventDetailsResponse details) {
                            // A null response, or one without details, is handled like a service
                            // error; on both paths the error is shown only while the fragment
                            // still has a context.
                            if (details != null && details.getDetails() != null) {
                                // Qualified with the outer class because the callback parameter is
                                // also named details.
                                UserEventDetailsFragment.this.details = details.getDetails();
                                showLoadedDetails();
                            } else {
                                if (getContext() != null) {
                                    showLoadError();
                                }
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            if (getContext() != null) {
                                showLoadError();
                            }
                        }
                    })
                    .run();
        }
    }

    private void showLoadedDetails() {
        hideLoadingIndicator();
        hideErrorLabel();
        showBody();
    }

    private void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Hides the indicator first; the fragment shows its own generic server error label only when
     * the host's handleFatalError returns false.
     */
    private void showLoadError() {
        hideLoadingIndicator();
        if (!host.handleFatalError(null)) {
            showServerError();
        }
    }

    private void showServerError() {
        errorLabel.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
        }
    }

    /**
     * Body text that StringUtils.isBlank reports as blank hides the body view entirely; otherwise
     * the text is shown on a white background and made visible.
     */
    private void showBody() {
        final String ds = details.getBodyText();
        if (StringUtils.isBlank(ds)) {
            bodyText.setVisibility(View.GONE);
        } else {
            bodyText.setText(ds);
            bodyText.setBackgroundColor(getResources().getColor(R.color.wp_White));
            bodyText.setVisibility(View.VISIBLE);
        }
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }
}
