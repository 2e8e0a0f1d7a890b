/*
 * Shows a campaign's body in a WebView. After the layout is inflated, setCampaign stores the card
 * and requests its detail from CampaignsService. The callback then hides the loading view and
 * either shows the returned HTML or, on error, hides the WebView as well.
 */
package epic.mychart.android.library.campaigns;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Keep;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.BaseFragment;

/**
 * Shows the details of a particular campaign card in a webview.
 */
@Keep
public class CampaignDetailFragment extends BaseFragment {
    private CampaignCard _campaign;
    private View _loadingView;
    private WebView _campaignTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.wp_spr_campaigns_info_fragment, viewGroup, false);

        _loadingView = view.findViewById(R.id.wp_campaign_info_loading);
        _campaignTextView = (WebView) view.findViewById(R.id.wp_campaign_info_text);

        return view;
    }

    /**
     * Must run after onCreateView, since the load callbacks touch the views found there; each call
     * starts a new request.
     */
    public void setCampaign(CampaignCard campaign) {
        _campaign = campaign;
        loadCampaignDetails();
    }

    private void loadCampaignDetails() {
        CampaignsService.getCampaignDetail(_campaign.getCampaignId(), new CampaignsService.CampaignDetailListener() {
            @Override
            public void onError() {
                _loadingView.setVisibility(View.GONE);
                _campaignTextView.setVisibility(View.GONE);
            }

            @Override
            public void onDetailLoaded(String detail) {
                _loadingView.setVisibility(View.GONE);
                _campaignTextView.setVisibility(View.VISIBLE);
                // The HTML string is rendered directly from memory, with no base URL.
                _campaignTextView.loadDataWithBaseURL(null, detail, "text/html", "UTF-8", null);
            }
        });
    }
}
