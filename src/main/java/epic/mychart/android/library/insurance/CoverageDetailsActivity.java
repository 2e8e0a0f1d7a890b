/*
 * Shows one coverage's ID card in a single-page ViewPager. The coverage ID and the optional card
 * HTML arrive as intent extras from InsuranceActivity. The ID is written to and read back from the
 * state bundle under "coverageId", while the HTML goes through buildRetainedState into
 * restoreCustomInstance. Building the adapter sets pagerReady, which isDataLoaded reports.
 */
package epic.mychart.android.library.insurance;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Displays the details for a single coverage for a user.
 */
public class CoverageDetailsActivity extends TitledMyChartActivity {

    private String coverageId;
    private String coverageIdCard;
    private boolean pagerReady;

    @Override
    protected boolean restoreCustomInstance(Object savedData) {
        boolean restored = false;
        if (savedData != null) {
            // The retained object is the card HTML string returned by buildRetainedState, so this
            // cast depends on the two staying in step.
            coverageIdCard = (String)savedData;
            restored = true;
        }

        return restored;
    }

    @Override
    protected void onActivityStateRestored(Bundle savedState) {
        coverageId = savedState.getString("coverageId");
    }

    @Override
    protected void onLoadSucceeded() {
        CoveragePagerAdapter adapter = new CoveragePagerAdapter(getSupportFragmentManager(), coverageId, coverageIdCard);
        ViewPager pager = (ViewPager) findViewById(R.id.wp_coverageDetailsPager);
        pager.setAdapter(adapter);
        pagerReady = true;
    }

    @Override
    protected void onLoadFailed() {
        Intent intent = getIntent();
        // These keys must match the extras written by InsuranceActivity.startCoverageDetails. The
        // card extra is absent unless a card was already fetched, which leaves coverageIdCard null
        // so that IdCardFragment requests the card itself.
        coverageId = intent.getStringExtra("epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID");
        coverageIdCard = intent.getStringExtra("epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID_CARD");

        onLoadSucceeded();
    }

    @Override
    protected boolean isDataLoaded() {
        return pagerReady;
    }

    @Override
    protected boolean hasRequiredData() {
        return coverageId != null;
    }

    @Override
    protected Object buildRetainedState() {
        return coverageIdCard;
    }

    @Override
    protected void onInitialize() {
        setTitle(BaseFeatureType.INSURANCE_LEGACY.getName(this));
    }

    @Override
    protected void onSaveState(Bundle outState) {
        outState.putString("coverageId", coverageId);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_ins_coverage_details;
    }
}
