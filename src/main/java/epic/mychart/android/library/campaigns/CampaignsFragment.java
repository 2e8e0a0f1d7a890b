/*
 * Shows care campaign cards in a vertical list built in code, one card per CampaignCard, with
 * buttons that audit the click through CampaignsService before opening a link or the detail
 * screen. The card list comes from the arguments on first creation and from saved state
 * afterwards, and is saved back, so dismissals survive recreation. refreshCampaigns, called from
 * outside, finds each card's campaign through the view tag and audits each visible card as seen at
 * most once per fragment instance. Dismissing a card removes it from both the list and the layout,
 * and the listener is told once none are left.
 */
package epic.mychart.android.library.campaigns;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.WPPatient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The springboard's care campaign cards: each shows its title and text, its info button (a hyperlink,
 * or the campaign's detail page), its hyperlink action button, and a dismiss button. Cards that come into view
 * are audited as seen once; when the last card is dismissed the listener is told.
 */
public class CampaignsFragment extends Fragment
{
    public interface OnAllCampaignsDismissedListener
    {
        void onAllCampaignsDismissed();
    }

    private static final String CAMPAIGNS_KEY = ".campaigns.CampaignsFragment#_campaigns";

    /**
     * The current cards: dismissals remove from this list, and it is what onSaveInstanceState
     * stores.
     */
    private ArrayList<CampaignCard> campaigns = new ArrayList<>();
    /**
     * Ids already audited as seen by this instance; the set is not saved, so a recreated fragment
     * can audit a card again.
     */
    private final Set<String> seenCampaignIds = new HashSet<>();
    private OnAllCampaignsDismissedListener listener;
    private LinearLayout cardsLayout;

    /**
     * The raw list is copied into the arguments bundle; its elements must be CampaignCard objects
     * for the bundle and the later reads to hold them.
     */
    public static CampaignsFragment newInstance(WPPatient patient, List campaigns)
    {
        CampaignsFragment fragment = new CampaignsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(CAMPAIGNS_KEY, new ArrayList<CampaignCard>(campaigns));
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnAllCampaignsDismissedListener(OnAllCampaignsDismissedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so cards dismissed before recreation
        // stay gone; if neither holds the list, campaigns keeps its empty default.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        if (state != null && state.getParcelableArrayList(CAMPAIGNS_KEY) != null)
        {
            campaigns = state.getParcelableArrayList(CAMPAIGNS_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(CAMPAIGNS_KEY, campaigns);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cards are rebuilt from campaigns on each view creation, in list order.
        cardsLayout = new LinearLayout(inflater.getContext());
        cardsLayout.setOrientation(LinearLayout.VERTICAL);
        for (CampaignCard campaign : campaigns)
        {
            cardsLayout.addView(createCardView(inflater, campaign));
        }
        return cardsLayout;
    }

    /**
     * Audits each card that is on screen and not yet audited as seen.
     */
    public void refreshCampaigns()
    {
        // Before onCreateView there is no layout and so nothing to audit.
        if (cardsLayout == null)
        {
            return;
        }
        for (int i = 0; i < cardsLayout.getChildCount(); i++)
        {
            View card = cardsLayout.getChildAt(i);
            CampaignCard campaign = (CampaignCard) card.getTag();
            // getLocalVisibleRect is true when any part of the card is on screen; Set.add returns
            // false for an id already present, so each campaign is audited as seen only once.
            if (card.getLocalVisibleRect(new Rect()) && seenCampaignIds.add(campaign.getCampaignId()))
            {
                CampaignsService.auditCampaign(campaign.getCampaignId(), CampaignsService.CampaignAuditAction.CARDSEEN);
            }
        }
    }

    private View createCardView(LayoutInflater inflater, CampaignCard campaign)
    {
        // 16 dp converted to pixels: at a density of 2.0 that is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout card = new LinearLayout(inflater.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(padding, padding, padding, padding);
        // The tag ties the view to its campaign for refreshCampaigns.
        card.setTag(campaign);

        TextView title = new TextView(inflater.getContext());
        title.setText(campaign.getTitle());
        title.setTypeface(null, Typeface.BOLD);
        card.addView(title);

        TextView text = new TextView(inflater.getContext());
        text.setText(campaign.getText());
        card.addView(text);

        CampaignButton infoButton = campaign.getInfoButton();
        // Hyperlink info buttons open their URL in an outside viewer, popup ones open
        // CampaignDetailActivity, and no info button or any other type adds no button.
        if (infoButton != null && infoButton.getInfoType() == CampaignButton.InfoButtonType.HYPERLINK)
        {
            card.addView(createButton(inflater, infoButton.getLabel(), v -> {
                CampaignsService.auditCampaign(campaign.getCampaignId(), CampaignsService.CampaignAuditAction.INFOLINKCLICK);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(infoButton.getDestinationUrl())));
            }));
        }
        else if (infoButton != null && infoButton.getInfoType() == CampaignButton.InfoButtonType.POPUP)
        {
            card.addView(createButton(inflater, infoButton.getLabel(), v -> {
                CampaignsService.auditCampaign(campaign.getCampaignId(), CampaignsService.CampaignAuditAction.INFOLINKCLICK);
                startActivity(CampaignDetailActivity.createIntent(getContext(), campaign));
            }));
        }

        CampaignButton actionButton = campaign.getActionButton();
        if (actionButton != null && actionButton.getActionType() == CampaignButton.ActionButtonType.HYPERLINK)
        {
            card.addView(createButton(inflater, actionButton.getLabel(), v -> {
                CampaignsService.auditCampaign(campaign.getCampaignId(), CampaignsService.CampaignAuditAction.ACTIONLINKCLICK);
                // The click date is set on the campaign object held in campaigns, so it is saved
                // along with the list.
                campaign.setActionLinkLastClickedDate(new Date());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionButton.getDestinationUrl())));
            }));
        }

        // Every card gets a dismiss button, whatever its other buttons.
        card.addView(createButton(inflater, getString(R.string.wp_campaign_dismiss), v -> dismiss(card, campaign)));
        return card;
    }

    private Button createButton(LayoutInflater inflater, String label, View.OnClickListener onClick)
    {
        Button button = new Button(inflater.getContext());
        button.setText(label);
        button.setOnClickListener(onClick);
        return button;
    }

    private void dismiss(View card, CampaignCard campaign)
    {
        // The service is told first, then the card leaves the list and the layout; the listener
        // fires only when the list becomes empty and a listener is set.
        CampaignsService.dismissCampaign(campaign.getCampaignId());
        campaigns.remove(campaign);
        cardsLayout.removeView(card);
        if (campaigns.isEmpty() && listener != null)
        {
            listener.onAllCampaignsDismissed();
        }
    }
}
