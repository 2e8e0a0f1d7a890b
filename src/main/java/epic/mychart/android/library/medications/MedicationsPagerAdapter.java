/*
 * Feeds a pager one MedicationsFragment per CommunityMedication, in list order, with every page
 * sharing the same failed-organization list.
 */
package epic.mychart.android.library.medications;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MedicationsPagerAdapter extends FragmentPagerAdapter
{
    private List communityMedications;
    private List failedOrganizations;

    public MedicationsPagerAdapter(FragmentManager fm, List medications, List failedOrganizations)
    {
        super(fm);

        communityMedications = medications;
        this.failedOrganizations = failedOrganizations;
    }

    @Override
    public int getCount()
    {
        return communityMedications.size();
    }

    @Override
    public Fragment getItem(int i)
    {
        CommunityMedication med = (CommunityMedication)communityMedications.get(i);
        // The page count becomes the fragment's tab size, so with more than one page an empty list
        // gets the per-organization wording.
        int size = getCount();

        return MedicationsFragment.newInstance(med, size, failedOrganizations);
    }
}
