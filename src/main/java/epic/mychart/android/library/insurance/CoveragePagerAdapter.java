package epic.mychart.android.library.insurance;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter for viewing coverage details for a user.
 */
public class CoveragePagerAdapter extends FragmentPagerAdapter {

    /**
     * Both values are handed unchanged to the one fragment this adapter creates.
     */
    private final String coverageId;
    private final String coverageIdCard;

    /**
     * Constructor for the tab pager adapter.
     *
     * @param fm The fragment manager to create the adapter.
     * @param coverageId The ID of the coverage to retrieve details for.
     * @param idCard The optional card to render in the ID card view.
     */
    public CoveragePagerAdapter(FragmentManager fm, String coverageId, String idCard) {
        super(fm);
        this.coverageId = coverageId;
        coverageIdCard = idCard;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Fragment getItem(int pos) {
        // The position is ignored because there is only one page.
        return IdCardFragment.newInstance(coverageId, coverageIdCard);
    }
}
