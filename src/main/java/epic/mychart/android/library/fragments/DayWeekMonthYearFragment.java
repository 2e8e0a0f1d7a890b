/*
 * Builds a row of four equal-width tab buttons in code and keeps one display position marked as
 * selected. A tap marks that tab and, if the hosting activity implements DayWeekMonthYearListener,
 * tells it which range was chosen. The starting range travels by enum name in the fragment
 * arguments, so it is still there when the fragment is recreated.
 */
package epic.mychart.android.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;

/**
 * A row of day / week / month / year tabs; the selected range is reported to the hosting activity.
 * Tab positions follow the display order (mirrored for right to left).
 */
public class DayWeekMonthYearFragment extends Fragment {

    public interface DayWeekMonthYearListener {
        void onDayWeekMonthYearSelected(DayWeekMonthYear dayWeekMonthYear);
    }

    private static final String ARG_RANGE = "epic.mychart.android.library.fragments.DayWeekMonthYearFragment#ARG_RANGE";
    private static final int[] LABEL_IDS = {
            R.string.wp_day_week_month_year_tab_day_lite,
            R.string.wp_day_week_month_year_tab_week_lite,
            R.string.wp_day_week_month_year_tab_month_lite,
            R.string.wp_day_week_month_year_tab_year_lite,
    };

    private final Button[] tabs = new Button[LABEL_IDS.length];
    private boolean rightToLeft;
    private int position;

    public static DayWeekMonthYearFragment newInstance(DayWeekMonthYear selected) {
        DayWeekMonthYearFragment fragment = new DayWeekMonthYearFragment();
        Bundle args = new Bundle();
        // Stored by name, then read back with valueOf in onCreateView.
        args.putString(ARG_RANGE, selected.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rightToLeft = LocaleUtil.isRightToLeft(getContext());
        // Turns the chosen range into a display position, with the layout direction passed to
        // getPosition.
        position = DayWeekMonthYear.valueOf(requireArguments().getString(ARG_RANGE)).getPosition(rightToLeft);
        LinearLayout tabRow = new LinearLayout(getContext());
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i] = (Button) inflater.inflate(R.layout.wp_day_week_month_year_button, tabRow, false);
            // Looks up the range shown at display slot i and indexes LABEL_IDS by that range's
            // position with mirroring off, so LABEL_IDS stays in day, week, month, year order in
            // either layout direction.
            tabs[i].setText(LABEL_IDS[DayWeekMonthYear.get(i, rightToLeft).getPosition(false)]);
            tabs[i].setOnClickListener(v -> {
                setPosition(index);
                if (getActivity() instanceof DayWeekMonthYearListener) {
                    ((DayWeekMonthYearListener) getActivity()).onDayWeekMonthYearSelected(DayWeekMonthYear.get(index, rightToLeft));
                }
            });
            // A width of 0 with weight 1 gives each tab an equal share of the row.
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setPosition(position);
        return tabRow;
    }

    /** Marks the tab at this display position as the selected one. */
    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < tabs.length; i++) {
            // Guards calls made before onCreateView, while the buttons are still null; the
            // position is kept and applied once the view is built.
            if (tabs[i] != null) {
                tabs[i].setSelected(i == position);
            }
        }
    }
}
