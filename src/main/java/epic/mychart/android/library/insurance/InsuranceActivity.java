/*
 * Lists the user's insurance coverages as tappable cards, each of which opens
 * CoverageDetailsActivity. onLoadFailed starts fetchCoverages. With exactly one coverage it goes
 * on to fetch that coverage's ID card, opens the details screen with the card HTML and finishes
 * itself. Otherwise onLoadSucceeded shows either the empty message or one row per coverage.
 * Coverages and the ID card are carried across recreation only through the SavedState object from
 * buildRetainedState, which restoreCustomInstance reads back. Nothing is written to the state
 * bundle.
 */
package epic.mychart.android.library.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ViewHelper;

import java.util.List;

/**
 * Loads the coverages for the user and displays attributes for those coverages.
 */
public class InsuranceActivity extends TitledMyChartActivity {

    private View rootView;
    private View containerView;
    private TextView noCoveragesView;
    private LinearLayout coveragesList;
    private View loadingView;

    private List coverages;
    private IdCardResponse idCard;

    /**
     * Set once a fetch has returned coverages. Together with restored, it decides hasRequiredData.
     */
    private boolean needsRefresh;
    private boolean restored;
    /**
     * Set once onLoadSucceeded has built the views, and reported by isDataLoaded.
     */
    private boolean dataLoaded;

    @Override
    protected boolean restoreCustomInstance(Object savedState) {
        if (savedState != null) {
            SavedState state = (SavedState)savedState;
            coverages = state.getCoverages();
            idCard = state.getIdCard();
            restored = true;
        }

        return restored;
    }

    @Override
    protected void onActivityStateRestored(Bundle savedState) {

    }

    @Override
    protected void onLoadSucceeded() {
        loadingView.setVisibility(View.GONE);
        // coverages must already be set, by a fetch or a restore, before this runs.
        if (coverages.isEmpty()) {
            noCoveragesView.setVisibility(View.VISIBLE);
        } else {
            containerView.setVisibility(View.VISIBLE);
            // Rows are appended to whatever coveragesList already holds.
            addCoverageRows();
        }

        dataLoaded = true;
    }

    @Override
    protected void onLoadFailed() {
        fetchCoverages();
    }

    @Override
    protected boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    protected boolean hasRequiredData() {
        return needsRefresh || restored;
    }

    @Override
    protected Object buildRetainedState() {
        SavedState savedState = new SavedState();
        savedState.setCoverages(coverages);
        savedState.setIdCard(idCard);
        return savedState;
    }

    @Override
    protected void onInitialize() {
        setTitle(BaseFeatureType.INSURANCE_LEGACY.getName(this));

        rootView = findViewById(R.id.wp_insuranceRoot);
        containerView = findViewById(R.id.wp_insurance_container);
        noCoveragesView = (TextView)findViewById(R.id.wp_noCoveragesView);
        coveragesList = (LinearLayout)findViewById(R.id.wp_coveragesList);
        loadingView = findViewById(R.id.wp_loading_dialog);

        // With no current theme, the layout's own backgrounds are kept.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            int bgColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
            rootView.setBackgroundColor(bgColor);
            containerView.setBackgroundColor(bgColor);
            loadingView.setBackgroundColor(bgColor);
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_ins_insurance;
    }

    private void addCoverageRows() {
        LayoutInflater inflater = getLayoutInflater();
        for (final Coverage coverage : (List<Coverage>)coverages) {
            // Inflating with attachToRoot false gives the card the list's layout params, while
            // addView below does the attaching.
            CardView coverageCard = (CardView)inflater.inflate(R.layout.wp_ins_coverage_row, coveragesList, false);
            ((TextView)coverageCard.findViewById(R.id.wp_coverageName)).setText(coverage.getDisplayName());
            ((TextView)coverageCard.findViewById(R.id.wp_memberNumber)).setText(String.format(getString(R.string.wp_insurance_memberId), coverage.getMemberId()));
            coverageCard.setOnClickListener(new View.OnClickListener() { // onClick
                @Override
                public void onClick(View v) {
                    ViewHelper.animateScaleUp(v);
                    // A tap passes no ID card, so the details screen fetches the card itself.
                    startCoverageDetails(coverage, null);
                }});

            coveragesList.addView(coverageCard);
        }
    }

    private void startCoverageDetails(Coverage coverage, IdCardResponse idCard) {
        Intent intent = new Intent(this, CoverageDetailsActivity.class);
        intent.putExtra("epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID", coverage.getCoverageId());
        // Without a card no HTML extra is added, so CoverageDetailsActivity reads null for it and
        // IdCardFragment requests the card.
        if (idCard != null) {
            // We may have already loaded the ID card, so pass it in.
            intent.putExtra("epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID_CARD", idCard.getHtmlString());
        }

        startActivity(intent);
    }

    private void fetchCoverages() {
        InsuranceApi.fetchCoverages(new InsuranceApi.CoveragesCallback() {
            @Override
            public void onError(WebServiceResult result) {
                handleServiceResponse(result, true);
            }

            @Override
            public void onCoveragesLoaded(CoveragesResponse response) {
                coverages = response.getCoverages();
                needsRefresh = true;

                // Example: when one coverage is returned, the list screen is skipped entirely.
                // Zero, or two or more, go to onLoadSucceeded, where zero shows the no-coverages
                // message.
                if (coverages.size() == 1) {
                    // For single-coverage users, go directly to the ID card
                    fetchIdCard();
                } else {
                    onLoadSucceeded();
                }
            }
        });
    }

    private void fetchIdCard() {
        // Only called when the list holds exactly one coverage, so index 0 is that coverage.
        InsuranceApi.fetchIdCard(((Coverage)coverages.get(0)).getCoverageId(), new InsuranceApi.IdCardCallback() {
            @Override
            public void onError(WebServiceResult result) {
                handleServiceResponse(result, true);
            }

            @Override
            public void onIdCardLoaded(IdCardResponse response) {
                idCard = response;
                startCoverageDetails(((Coverage)coverages.get(0)), idCard);
                // Finishing removes the list screen, so Back from the details screen does not
                // return to a one-item list.
                finish();
            }
        });
    }

    /**
     * Bundles the coverage list and the ID card response into the single object returned by
     * buildRetainedState.
     */
    private class SavedState {
        private List coverages;
        private IdCardResponse idCard;

        public List getCoverages() {
            return coverages;
        }

        public void setCoverages(List coverages) {
            this.coverages = coverages;
        }

        public IdCardResponse getIdCard() {
            return idCard;
        }

        public void setIdCard(IdCardResponse idCard) {
            this.idCard = idCard;
        }
    }
}
