/*
 * Pages through a list of goals, one PatientGoalFragment per goal; the list is held by reference,
 * so the page count follows its current size.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import epic.mychart.android.library.clinical.Goal;

import java.util.List;

public class GoalPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Goal> goals;

    public GoalPagerAdapter(FragmentManager fm, List<Goal> list) {
        super(fm);
        goals = list;
    }

    @Override
    public int getCount() {
        return goals.size();
    }

    @Override
    public Fragment getItem(int pos) {
        return PatientGoalFragment.newInstance(goals.get(pos));
    }
}
