/*
 * Shows a pager of goal cards with a row of dot indicators. newInstance stores the goals in the
 * arguments, and onCreate copies them into the goals list, reversed in right-to-left layouts.
 * onViewCreated hands that list to a GoalPagerAdapter and opens the page holding the first goal.
 * With two or more goals it also draws one dot per goal and keeps the dots and the indicator's
 * spoken page text, given as position and total counted from the first goal, in step with the
 * selected page.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PatientGoalsFragment extends BaseFragment
{
    /**
     * The goal information for this fragment.
     */
    private final ArrayList<Goal> goals = new ArrayList<>(5);

    /**
     * Read from the layout-direction resource in onCreate. It decides the goal order, the starting
     * page and how page positions map to the spoken count.
     */
    private boolean m_leftToRight;

    /**
     * Static bridge that the page change listener in onViewCreated calls.
     */
    static CharSequence getPageAccessibilityText(PatientGoalsFragment fragment, int position)
    {
        return fragment.getPageAccessibilityText(position);
    }

    /**
     * Formats the resource with a 1-based position counted from the first goal and the goal count,
     * for example (1, 3) for the first of three goals.
     */
    private CharSequence getPageAccessibilityText(int position)
    {
        return getContext().getString(R.string.wp_fragment_goals_accessibility, position, goals.size());
    }

    public static PatientGoalsFragment newInstance(Collection<Goal> goals)
    {
        PatientGoalsFragment fragment = new PatientGoalsFragment();
        Bundle args = new Bundle();
        // Copied into a new ArrayList because the bundle call takes an ArrayList, whatever
        // Collection the caller passes.
        args.putParcelableArrayList(".springboard.WPPatientGoalsFragment#goals", new ArrayList<>(goals));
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
        //  Goals are kept in reverse order for right-to-left layouts
        m_leftToRight = !getResources().getBoolean(R.bool.wp_is_right_to_left);

        // Filled only while empty, so a second onCreate on the same instance neither appends the
        // goals again nor reverses them back.
        if(this.goals.isEmpty()) {
            Bundle args = getArguments();
            if (args != null)
            {
                List<Goal> envelopes = args.getParcelableArrayList(".springboard.WPPatientGoalsFragment#goals");
                this.goals.addAll(envelopes);
                // For example, goals A, B, C become C, B, A. The pager starts on the last page,
                // which holds A, and moving to lower pages gives B and then C.
                if (!m_leftToRight) {
                    Collections.reverse(this.goals);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wp_spr_patient_goals_fragment, container, false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.wp_fragment_pt_goals_title);
        final ViewPager pager = view.findViewById(R.id.wp_fragment_pt_goals_pager);

        // Update theme
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            title.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            title.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        FragmentManager fragmentManager = this.getChildFragmentManager();
        final GoalPagerAdapter pageAdapter = new GoalPagerAdapter(fragmentManager, this.goals);
        pager.setAdapter(pageAdapter);

        // Starts on the page holding the first goal: page 0 left-to-right and the last page
        // right-to-left. With no goals, the right-to-left branch leaves the pager as it is.
        if (m_leftToRight) {
            pager.setCurrentItem(0, false);
        } else if (pageAdapter.getCount() > 0) {
            pager.setCurrentItem(pageAdapter.getCount() - 1, false);
        }
        //  Add dot indicators if there are > 1 goals to page through.
        if(this.goals.size() > 1) {
            final LinearLayout indicator = view.findViewById(R.id.wp_fragment_pt_goals_indicator);
            indicator.setVisibility(View.VISIBLE);
            final Resources r = getResources();
            // Dimensions are rounded to whole pixels for the layout params. Each dot is a square
            // dSide across with dMrgn on every side.
            final int dMrgn = Math.round(r.getDimension(R.dimen.wp_fragment_pt_goals_indicator_dot_margin));
            final int dSide = Math.round(r.getDimension(R.dimen.wp_fragment_pt_goals_indicator_dot_side));
            for(int i = 0; i < this.goals.size(); i++) {
                ImageView dot = new ImageView(this.getContext());
                ViewGroup.MarginLayoutParams lps = new LinearLayout.LayoutParams(dSide, dSide);
                lps.setMargins(dMrgn, dMrgn, dMrgn, dMrgn);
                dot.setLayoutParams(lps);
                // The filled dot marks the starting page, index 0 left-to-right or the last index
                // right-to-left, matching the setCurrentItem call above.
                dot.setImageResource(m_leftToRight && i == 0 || !m_leftToRight && i == this.goals.size() - 1
                        ? R.drawable.wp_dot_indicator_full_bk : R.drawable.wp_dot_indicator_empty_bk);
                if (theme != null) {
                    dot.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                }
                indicator.addView(dot);
            }
            // Both directions start on the first goal, so the initial text uses position 1.
            indicator.setContentDescription(this.getPageAccessibilityText(1));
            //  Sync the dot indicator as the PagerView is swiped.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageScrollStateChanged(int state) {}
                @Override
                public void onPageSelected(int position) {
                    indicator.setVisibility(View.VISIBLE);
                    for (int i = 0; i < indicator.getChildCount(); i++) {
                        // The dot is picked by adapter position, so dots follow list order. The
                        // description counts from the first goal, which in right-to-left is the
                        // last page.
                        if(i == position) {
                            ((ImageView) indicator.getChildAt(i)).setImageResource(R.drawable.wp_dot_indicator_full_bk);
                        } else {
                            ((ImageView) indicator.getChildAt(i)).setImageResource(R.drawable.wp_dot_indicator_empty_bk);
                        }
                    }
                    // For example, with 3 goals right-to-left, page 2 gives 3 - 2 = 1 and page 0
                    // gives 3, while left-to-right page 0 gives 1.
                    indicator.setContentDescription(PatientGoalsFragment.getPageAccessibilityText(PatientGoalsFragment.this,
                            m_leftToRight ? position + 1 : goals.size() - position));
                }
            });
        }
    }
}
