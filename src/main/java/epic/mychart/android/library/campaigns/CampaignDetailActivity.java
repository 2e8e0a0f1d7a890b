package epic.mychart.android.library.campaigns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * This activity displays the HTML body of a campaign.
 */
public class CampaignDetailActivity extends TitledMyChartActivity {

    private epic.mychart.android.library.campaigns.CampaignCard campaign;

    /**
     * @param context        A context to create the intent.
     * @param campaignToShow The campaign to show.
     * @return A new intent instance for showing the campaign.
     */
    public static Intent createIntent(Context context, epic.mychart.android.library.campaigns.CampaignCard campaignToShow) {
        Intent intent = new Intent(context, CampaignDetailActivity.class);

        if (campaignToShow != null) {
            intent.putExtra("epic.mychart.android.library.campaigns$campaign", campaignToShow);
        }

        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_spr_campaigns_info_activity;
    }

    @Override
    protected boolean restoreCustomInstance(Object savedInstanceState) {
        return false;
    }

    @Override
    protected void onActivityStateRestored(Bundle activityState) {

    }

    @Override
    protected void onLoadSucceeded() {

    }

    @Override
    protected void onLoadFailed() {

    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
        // onLoginCreate reads the campaign from the intent before this runs. A missing extra
        // throws here.
        setTitle(campaign.getTitle());
    }

    @Override
    protected void onSaveState(Bundle bundle) {

    }

    /**
     * The fragment's views are inflated by onStart, so handing it the campaign starts its detail
     * request only once they exist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ((epic.mychart.android.library.campaigns.CampaignDetailFragment) getSupportFragmentManager().findFragmentById(R.id.wp_campaign_detail_fragment)).setCampaign(campaign);
    }

    @Override
    protected void onLoginCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            campaign = getIntent().getParcelableExtra("epic.mychart.android.library.campaigns$campaign");
        }

        super.onLoginCreate(savedInstanceState);
    }
}
