/*
 * Builds the card for one patient goal. newInstance stores the goal as a parcelable argument,
 * onCreate reads it back, and onCreateView inflates one of two layouts and fills in the reading,
 * the goal description and the progress date. getReadingText turns the first reading into display
 * text. formatBloodPressureAccessibility rewrites NN/NN values for the spoken content description
 * only. For blood pressure, weight and result component goals, a GoalLayoutListener keeps the
 * reading column to 35% of the row width, and when clinical info is unavailable onCreateView
 * builds nothing and returns null.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.clinical.ClinicalInfoService;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.clinical.Reading;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.fragments.BaseFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatientGoalFragment extends BaseFragment
{
    private Goal goal;

    /**
     * Returns null when there is no reading or its value is empty. Numeric goals show the raw
     * value. Other goals map the codes "0" to "4" to status strings: value "2", for example, gives
     * the improving text, and any other value falls back to the reading's value title.
     */
    private String getReadingText(Reading reading)
    {
        String readingText = null;
        if (reading != null && !TextHelper.isEmpty(reading.getValue())) {
            if (goal.getComplianceType() == Goal.ComplianceType.NUMERIC) {
                readingText = reading.getValue();
            }
            else if (goal.getComplianceType() != Goal.ComplianceType.NUMERIC && "0".equals(reading.getValue())) {
                readingText = getString(R.string.wp_fragment_pt_goals_not_on_track);
            }
            else if (goal.getComplianceType() != Goal.ComplianceType.NUMERIC && "1".equals(reading.getValue())) {
                readingText = getString(R.string.wp_fragment_pt_goals_on_track);
            }
            else if (goal.getComplianceType() != Goal.ComplianceType.NUMERIC && "2".equals(reading.getValue())) {
                readingText = getString(R.string.wp_fragment_pt_goals_improving);
            }
            else if (goal.getComplianceType() != Goal.ComplianceType.NUMERIC && "3".equals(reading.getValue())) {
                readingText = getString(R.string.wp_fragment_pt_goals_no_change);
            }
            else if (goal.getComplianceType() != Goal.ComplianceType.NUMERIC && "4".equals(reading.getValue())) {
                readingText = getString(R.string.wp_fragment_pt_goals_worsening);
            } else {
                readingText = reading.getValueTitle();
            }
        }
        return readingText;
    }

    /**
     * Finds each run of digits, a slash and more digits, such as "120/80". It splits the match
     * into "120" and "80" and swaps the first occurrence still in the result for the accessibility
     * string built from the two parts. The matcher scans the original input, so inserted text is
     * never scanned again, and input with no match comes back unchanged.
     */
    private String formatBloodPressureAccessibility(String input) {
        Pattern pattern = Pattern.compile("[0-9]+/[0-9]+");
        Matcher matcher = pattern.matcher(input);

        String result = input;

        while(matcher.find()) {
            String[] components = matcher.group().split("/");
            String accessibilityText = getContext().getString(R.string.wp_shared_bp_accessibility_text, components[0], components[1]);

            result = result.replaceFirst(matcher.group(), accessibilityText);
        }

        return result;
    }

    /**
     * Registered on the row root in onCreateView, so it reads that root's width on each layout
     * pass.
     */
    private class GoalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final LinearLayout itemRoot;
        private final TextView readingView;

        public GoalLayoutListener(LinearLayout itemRoot, TextView readingView) {
            this.itemRoot = itemRoot;
            this.readingView = readingView;
        }

        @Override
        public void onGlobalLayout() {
            // Caps the reading at 35% of the row width, e.g. 1000 px wide gives at most 350 px. It
            // runs on every layout pass; setMaxWidth asks for another layout, so it is called only
            // when the cap changes.
            int maxWidth = (int) (this.itemRoot.getWidth() * 0.35);
            if (this.readingView.getMaxWidth() != maxWidth) {
                this.readingView.setMaxWidth(maxWidth);
            }
        }
    };

    /**
     * Returns a new instance of PatientGoalFragment
     * @param goal The Goal
     * @return A new instance
     */
    public static PatientGoalFragment newInstance(Goal goal) {
        PatientGoalFragment fragment = new PatientGoalFragment();
        Bundle args = new Bundle();
        // onCreate reads the goal back under this same key, so the two strings must stay equal.
        args.putParcelable(".springboard.WPPatientGoalFragment#ARG_GOAL", goal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.goal = args.getParcelable(".springboard.WPPatientGoalFragment#ARG_GOAL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Stays null when clinical info is unavailable, and that null is what this method returns.
        View view = null;
        if (ClinicalInfoService.isClinicalInfoAvailable()) {
            Goal.GoalType goalType = goal.getGoalType();
            Reading reading = null;
            TextView readingView = null;
            // These three goal types use the row layout whose reading width GoalLayoutListener
            // caps. Every other type uses the vertical layout, which gets no listener.
            if (goalType == Goal.GoalType.BLOOD_PRESSURE ||
                    goalType == Goal.GoalType.WEIGHT ||
                    goalType == Goal.GoalType.RESULT_COMPONENT) {
                view = inflater.inflate(R.layout.wp_spr_patient_goals_item_fragment, container, false);

                LinearLayout itemRoot = (LinearLayout) view.findViewById(R.id.wp_fragment_pt_goals_item_root);
                readingView = (TextView) view.findViewById(R.id.wp_fragment_pt_goals_reading);
                ViewTreeObserver.OnGlobalLayoutListener listener = new GoalLayoutListener(itemRoot, readingView);
                itemRoot.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            } else {
                view = inflater.inflate(R.layout.wp_spr_patient_goals_vertical_item_fragment, container, false);
            }

            //Add information to the new item
            if (goal.getReadings().size() > 0) {
                reading = (Reading) goal.getReadings().get(0);
            } else {
                reading = null;
            }
            String readingText = getReadingText(reading);

            // Spoken status is empty when there is no reading text, a status phrase for
            // non-numeric goals and a last-reading phrase for numeric ones.
            String accessibilityStatusDescription;
            if (StringUtils.isBlank(readingText)) {
                accessibilityStatusDescription = "";
            } else if (this.goal.getComplianceType() != Goal.ComplianceType.NUMERIC) {
                accessibilityStatusDescription = this.getContext().getString(R.string.wp_springboard_goal_status, readingText);
            } else {
                accessibilityStatusDescription = this.getContext().getString(R.string.wp_springboard_goal_last_reading, readingText);
            }

            TextView reading_tv = (TextView) view.findViewById(R.id.wp_fragment_pt_goals_reading);
            // A compliant reading takes the theme's tint color, or keeps the layout's own color
            // when no theme is set. Every other case, including no reading at all, is drawn black.
            if (reading != null && readingText != null && Reading.ComplianceClassEnum.COMPLIANT.equals(reading.getComplianceClass())) {
                IPETheme theme = ContextProvider.getCurrentTheme();
                if (theme != null) {
                    reading_tv.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                }
            } else {
                reading_tv.setTextColor(getResources().getColor(R.color.wp_Black, null));
            }

            // Empty reading text shows the no-reading string instead, and formatForBidi is applied
            // to whichever text is shown.
            reading_tv.setText(StringUtils.formatForBidi( TextHelper.isEmpty(readingText) ? getString(R.string.wp_fragment_pt_goal_noreading) : readingText));

            String statusNoteText = this.goal.getDescription(this.getContext());
            TextView status_note_tv = (TextView) view.findViewById(R.id.wp_fragment_pt_goals_text);

            String progressDate = "";
            // A reading with a date gives the dated progress line. No reading, or a reading
            // without a date, gives the no-progress-yet string, and the same line is reused in the
            // content description.
            if(reading != null && reading.getDate() != null){
                String dateString = DateUtil.formatDateWithType(getContext(), reading.getDate(), DateUtil.DateFormatType.DATE);
                progressDate = getContext().getString(R.string.wp_springboard_goal_date,dateString);
            } else {
                progressDate = getContext().getString(R.string.wp_springboard_goal_no_progress_yet);
            }

            status_note_tv.setText(statusNoteText);
            TextView progessDate_tv = (TextView) view.findViewById(R.id.wp_fragment_pt_goals_date);
            progessDate_tv.setText(progressDate);

            // Spell out blood pressure values such as NN/NN for accessibility
            if (goalType == Goal.GoalType.BLOOD_PRESSURE) {
                // Runs after the visible texts are set, so only the spoken description gets the
                // spelled-out values while the screen still shows NN/NN.
                accessibilityStatusDescription = formatBloodPressureAccessibility(accessibilityStatusDescription);
                statusNoteText = formatBloodPressureAccessibility(statusNoteText);
            }

            // The whole card is read as one description that joins the status, the goal
            // description and the date line.
            view.setContentDescription(this.getContext().getString(R.string.wp_springboard_goal_accessibility_string, accessibilityStatusDescription, statusNoteText, progressDate));
        }
        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }
}
