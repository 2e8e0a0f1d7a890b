// The hospital stay's schedule: the encounter's events (GetInpatientEvents) on a timeline, grouped by day, past
// events greyed. Tapping an event opens its details over the host.
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonWebService;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.views.EventTimelineViewHolder;

import java.util.Date;
import java.util.List;

/**
 * The schedule loads from onViewCreated, so each time the view is recreated the events are
 * requested again.
 */
public class HappeningSoonFragment extends Fragment {
    private static final String ENCOUNTER_CONTEXT = ".happeningSoon.HappeningSoonFragment#EncounterContext";

    private EncounterContext encounterContext;
    private LinearLayout timeline;
    private View loadingIndicator;
    private MyChartTextView messageLabel;

    public static Fragment newInstance(EncounterContext encounterContext) {
        Fragment fragment = new HappeningSoonFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTER_CONTEXT, encounterContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_happening_soon_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read here rather than in onAttach, so encounterContext stays null
        // until the view exists.
        encounterContext = requireArguments().getParcelable(ENCOUNTER_CONTEXT);
        timeline = view.findViewById(R.id.wp_happening_soon_timeline);
        loadingIndicator = view.findViewById(R.id.wp_happening_soon_loading_indicator);
        messageLabel = view.findViewById(R.id.wp_happening_soon_message);
        loadEvents();
    }

    private void loadEvents() {
        // Without an encounter nothing loads, the loading indicator keeps whatever visibility the
        // layout gives it, and no message appears.
        if (encounterContext == null || encounterContext.getEncounter() == null) {
            return;
        }
        loadingIndicator.setVisibility(View.VISIBLE);
        HappeningSoonWebService.getInstance()
                .getInpatientEvents(encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getSecondaryIdentifier())
                .setCompleteListener(response -> {
                    // The callbacks can arrive after the view is destroyed; returning early keeps
                    // them from touching views that are no longer shown.
                    if (getView() == null) {
                        return;
                    }
                    loadingIndicator.setVisibility(View.GONE);
                    // A null response, a null list and an empty list all show the same no-events
                    // message instead of an empty timeline.
                    if (response == null || response.getEvents() == null || response.getEvents().isEmpty()) {
                        showMessage(getString(R.string.wp_happening_soon_no_events));
                    } else {
                        showEvents(response.getEvents());
                    }
                })
                .setErrorListener(e -> {
                    if (getView() == null) {
                        return;
                    }
                    loadingIndicator.setVisibility(View.GONE);
                    IComponentHost host = getComponentHost();
                    // The host gets the first chance to handle the error, and the generic
                    // server-error text shows only when there is no host or the host returns
                    // false.
                    if (host == null || !host.handleWebServiceError(e)) {
                        showMessage(getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
                    }
                })
                .run();
    }

    /**
     * Once shown, the label stays visible, because nothing in this class hides it again.
     */
    private void showMessage(String message) {
        messageLabel.setText(message);
        messageLabel.setVisibility(View.VISIBLE);
    }

    /** One timeline row an event, in the server's order; each day's first row names the day. */
    private void showEvents(List<InpatientEvent> events) {
        timeline.removeAllViews();
        // The organization's theme is read once here and used for every row, so the context must
        // carry an organization.
        IPETheme theme = encounterContext.getOrganization().getTheme();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The current time is taken once before the loop, so every row is judged as past or not
        // against the same instant.
        Date now = new Date();
        for (int i = 0; i < events.size(); i++) {
            final InpatientEvent event = events.get(i);
            String day = event.getDayText(getContext());
            // Grouping compares only neighbouring rows, so events of one day split by another day
            // start two groups; for the days Mon, Mon, Tue, row 0 is first but not last, row 1 is
            // last but not first, and row 2 is both.
            boolean firstOfDay = i == 0 || !StringUtils.equalsNullSafe(day, events.get(i - 1).getDayText(getContext()));
            boolean lastOfDay = i == events.size() - 1 || !StringUtils.equalsNullSafe(day, events.get(i + 1).getDayText(getContext()));
            Date start = event.getStartInstant();
            // An event without a start time is never shown as past.
            boolean isPast = start != null && start.before(now);

            View row = inflater.inflate(R.layout.wp_happening_soon_timeline_row, timeline, false);
            EventTimelineViewHolder holder = new EventTimelineViewHolder(row);
            holder.bind(event, isPast, theme, firstOfDay, lastOfDay, day, ViewGroup.LayoutParams.WRAP_CONTENT, encounterContext);
            row.setOnClickListener(v -> openEvent(event));
            timeline.addView(row);
        }
    }

    /** Each kind of event opens its own details. */
    private void openEvent(InpatientEvent event) {
        IComponentHost host = getComponentHost();
        // Nothing opens when there is no host or when the event has no type.
        if (host == null || event.getEventType() == null) {
            return;
        }
        switch (event.getEventType()) {
            case APPOINTMENT:
            case HOV_APPOINTMENT:
            // Surgeries share the appointment details screen, and event types not listed here open
            // nothing.
            case SURGERY:
                host.navigateTo(AppointmentDetailsFragment.newInstance(encounterContext, event), NavigationType.INFORMATION_POPOVER);
                break;
            case TASK:
                host.navigateTo(TaskDetailsFragment.newInstance(encounterContext, event), NavigationType.INFORMATION_POPOVER);
                break;
            case USER_EVENT:
                host.navigateTo(UserEventDetailsFragment.newInstance(encounterContext, event), NavigationType.INFORMATION_POPOVER);
                break;
        }
    }

    private IComponentHost getComponentHost() {
        // A parent fragment that is a host takes precedence over the activity, so the schedule can
        // sit inside a hosting fragment.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }
}
