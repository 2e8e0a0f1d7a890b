package com.brivitra.patientengagement.happeningsoon.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.EventDetailsData;

public class EventTimelineViewHolder extends RecyclerView.ViewHolder {
    private final View containerView;
    private ImageView iconView;
    private MyChartTextView nameLabel;
    private MyChartTextView timeLabel;
    private MyChartTextView sectionHeaderLabel;
    private ImageView dottedLine;
    private View timelineSeparator;


    public EventTimelineViewHolder(View itemView) {
        super(itemView);
        this.containerView = itemView;
        findViews();
    }
    /**
     * The result is in dp and never drops below 120. Font scales of 1 or less, or a missing
     * configuration, give exactly 120; a scale of 1.3 gives 156.
     */
    public static float getTimelineWidth(Context context) {
        Float defaultWidth = 120f;
        if (context == null || context.getResources() == null ||
                context.getResources().getConfiguration() == null || context.getResources().getConfiguration().fontScale <= 1) {
            return defaultWidth;
        }
        return defaultWidth*context.getResources().getConfiguration().fontScale;
    }

    /**
     * Assigns the fields with their views.
     */
    private void findViews() {
        iconView = (ImageView) containerView.findViewById(R.id.event_icon);
        nameLabel = (MyChartTextView) containerView.findViewById(R.id.name_label);
        timeLabel = (MyChartTextView) containerView.findViewById(R.id.time_label);
        sectionHeaderLabel = (MyChartTextView) containerView.findViewById(R.id.section_header_label);
        dottedLine = (ImageView) containerView.findViewById(R.id.dotted_line);
        timelineSeparator = containerView.findViewById(R.id.timeline_separator);
    }

    private void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }



    /**
     * Binds an event to this row and applies the given theme.
     * @param eventDetails Class that holds all the details of each event item
     * @param isEventPast Boolean flag to determine if the event is in the past or not.
     * @param theme An IPETheme object to pull branded colors from.
     * @param isLastOfPreviousSection Boolean indicating whether the section header label is shown
     * @param isLastPositionInSection Boolean indicating if this item is the last of the section header it belongs to
     * @param sectionHeaderText Localized String containing the text for the section header
     * @param rowHeight An Integer used as the height of the row
     * @param patientContext A PatientContext model that is used to get the patient for the event icon
    */
    public void bind(EventDetailsData eventDetails, Boolean isEventPast, IPETheme theme, Boolean isLastOfPreviousSection, Boolean isLastPositionInSection, String sectionHeaderText, int rowHeight, PatientContext patientContext) {
        // The row width comes from getTimelineWidth converted to pixels, while rowHeight is used
        // as given. The parent must accept LinearLayout params.
        Context context = containerView.getContext();

        //Apply dimension to entire row
        containerView.setLayoutParams(new LinearLayout.LayoutParams((int) UiUtil.convertDpToPixels(context, getTimelineWidth(context)), rowHeight));

        //Vertical Separator for end of line
        if(isLastPositionInSection) {
            // Unlike the header views, this method does not check the theme for null here or on
            // the dotted line, so callers must pass one.
            timelineSeparator.setVisibility(View.VISIBLE);
            timelineSeparator.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            // setBackgroundColor replaces the background drawable, so the alpha has to be set
            // after it.
            timelineSeparator.getBackground().setAlpha(51);  //setAlpha takes value from 0 to 255, we're going with 0.2 opacity.
        } else {
            timelineSeparator.setVisibility(View.GONE);
        }

        //Section Header Label
        sectionHeaderLabel.setText(sectionHeaderText);
        // INVISIBLE rather than GONE keeps the header's space, so rows with and without a header
        // stay aligned.
        if (isLastOfPreviousSection) {
            sectionHeaderLabel.setVisibility(View.VISIBLE);
        } else {
            sectionHeaderLabel.setVisibility(View.INVISIBLE);
        }

        //Event icon for the patient
        if(patientContext.getPatient() != null) {
            eventDetails.loadIcon(context, patientContext.getPatient(), this::setIcon);
        }

        //Set Name and Time Labels
        nameLabel.setText(eventDetails.getTitle(context));
        timeLabel.setText(eventDetails.getTimelineTimeText(context));
        dottedLine.setColorFilter(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));

        //Section specific handling
        if(isEventPast) {
            //Past events have a grey background.
            int backgroundColor = containerView.getResources().getColor(R.color.wp_Grey69, null);
            containerView.setBackgroundColor(backgroundColor);
            // As with the separator, the alpha must follow setBackgroundColor, because that call
            // replaces the drawable being faded.
            containerView.getBackground().setAlpha(25);  //setAlpha takes value from 0 to 255, we're going with 0.1 opacity.

            dottedLine.setImageDrawable(null);  //Past events show a solid line instead of the dashed drawable.
            dottedLine.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
            dottedLine.setAlpha(0.5f);

            nameLabel.setFontRamp(FontRamp.Subtle);
            timeLabel.setFontRamp(FontRamp.Subtle);

        } else {
            // Each branch resets the background, line drawable, line alpha and font ramps, so a
            // recycled row does not keep the other state's styling.
            int backgroundColor = containerView.getResources().getColor(R.color.wp_Clear, null);
            containerView.setBackgroundColor(backgroundColor);
            dottedLine.setImageDrawable( ResourcesCompat.getDrawable(containerView.getResources(), R.drawable.dashed_line, null));
            // The line background matches the clear row colour, so only the dashed drawable is
            // visible.
            dottedLine.setBackgroundColor(backgroundColor);
            dottedLine.setAlpha(1f);

            nameLabel.setFontRamp(FontRamp.Body);
            timeLabel.setFontRamp(FontRamp.Body);
        }
    }
}
