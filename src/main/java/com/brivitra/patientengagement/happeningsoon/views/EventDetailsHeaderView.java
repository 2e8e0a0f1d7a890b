package com.brivitra.patientengagement.happeningsoon.views;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.EventDetailsData;

/**
 * Class that represents the EventDetailsHeaderView, extended from Constraint Layout.
*/
public class EventDetailsHeaderView extends ConstraintLayout {

    /**
     * These four labels are looked up once by getViews and never reassigned, so bind expects the
     * inflated layout to contain all four ids.
     */
    private MyChartTextView titleLabel;
    private MyChartTextView creatingUserLabel;
    private MyChartTextView dayLabel;
    private MyChartTextView timeLabel;

    public EventDetailsHeaderView(Context context) {
        super(context);
        // Inflation has to come before getViews, which looks the labels up among the children this
        // call attaches.
        inflateLayout();
        getViews();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.event_details_header, this);
    }

    private void getViews() {
        titleLabel = findViewById(R.id.event_details_title_label);
        creatingUserLabel = findViewById(R.id.event_details_creating_user_label);
        dayLabel = findViewById(R.id.event_details_day_label);
        timeLabel = findViewById(R.id.event_details_time_label);
    }

    /**
     * Binds the event details using the theme of the current organization, if there is one.
     * @param data Class that holds all the details of each event item
     */
    public void bind(EventDetailsData data) {
        // The theme stays null when there is no organization context or organization, and
        // bindWithTheme then leaves the background as it is.
        IPETheme theme = null;
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        if (organizationContext != null) {
            IPEOrganization organization = organizationContext.getOrganization();
            if (organization != null) {
                theme = organization.getTheme();
            }
        }
        bindWithTheme(data, theme);
    }

    /**
     * Binds the event details with a given theme.
     * @param data Class that holds all the details of each event item
     * @param theme An IPETheme object to pull branded colors
     */
    public void bindWithTheme(EventDetailsData data, IPETheme theme) {
        // A null theme leaves the background untouched rather than resetting it.
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        Context context = getContext();
        String creatingUser = data.getCreatingUserText(context);
        // Setup labels
        if (!StringUtils.isBlank(creatingUser)) {
            creatingUserLabel.setText(data.getCreatingUserText(context));
            creatingUserLabel.setVisibility(VISIBLE);
        } else {
            creatingUserLabel.setVisibility(GONE);
        }
        titleLabel.setText(data.getTitle(context));
        dayLabel.setText(data.getDayText(context));
        String time = data.getTimeText(context);
        // Visibility is set on every bind, so a blank time hides the label even if an earlier bind
        // had shown it.
        if(!StringUtils.isBlank(time)) {
            timeLabel.setVisibility(VISIBLE);
            timeLabel.setText(time);
        } else {
            timeLabel.setVisibility(GONE);
        }

        //If the labels for the day and time match, hide the time label to prevent
        //repeating text.
        if(StringUtils.equalsNullSafe(dayLabel.getText().toString(),timeLabel.getText().toString())) {
            timeLabel.setVisibility(GONE);
        }
    }
}
