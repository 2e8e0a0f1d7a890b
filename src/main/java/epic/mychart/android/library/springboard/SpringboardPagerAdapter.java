/*
 * Pager adapter whose page count is fixed when it is built. Each page is a new springboard
 * fragment created for index i from the current user's patient list. FragmentStatePagerAdapter
 * asks for pages on demand and keeps only the saved state of pages it drops.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import epic.mychart.android.library.general.WPUser;

public class SpringboardPagerAdapter extends FragmentStatePagerAdapter
{
    private int pageCount;
    
    public SpringboardPagerAdapter(int appCount, FragmentManager fm)
    {
        super(fm);
        pageCount = appCount;
    }
    
    @Override
    public int getCount()
    {
        return pageCount;
    }

    @Override
    public Fragment getItem(int i)
    {
        WPUser patientList = WPUser.getCurrentUserOrNew();

        return PatientSpringboardFragment.newInstance(patientList.getPatientAt(i));
    }
}
