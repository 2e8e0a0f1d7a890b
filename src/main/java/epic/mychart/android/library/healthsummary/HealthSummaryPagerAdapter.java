/*
 * Page adapter that builds one fragment for each enabled HealthSummaryType, in the order
 * getOrderedValues returns for the given layout direction. All fragments are created up front in
 * the constructor. Page positions map straight onto that list, so disabled types leave no gaps.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class HealthSummaryPagerAdapter extends FragmentPagerAdapter {

    /**
     * The capacity of 3 is only a sizing hint; the list holds however many types are enabled.
     */
    private final List fragments = new ArrayList<>(3);

    public HealthSummaryPagerAdapter(@NonNull Context context, FragmentManager fm, boolean isRTL) {
        super(fm);
        for (HealthSummaryType healthSummaryType : HealthSummaryType.getOrderedValues(isRTL)) {
            if (healthSummaryType.isEnabled()) {
                fragments.add(healthSummaryType.makeFragment(context));
            }
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment)fragments.get(position);
    }
}
