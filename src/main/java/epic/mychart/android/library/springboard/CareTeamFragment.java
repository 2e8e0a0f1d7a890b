/*
 * Shows the patient's care team as a horizontal row of provider tiles, each with a photo, a name
 * and a badge for providers from outside organizations, with the tiles animated in one after
 * another. newInstance packs the providers and the names of organizations that failed into the
 * arguments. onCreate unpacks them into the two instance lists, dropping providers hidden from the
 * care team, and onCreateView builds one tile per remaining provider. Tapping a tile opens a
 * provider detail dialog, the error icon opens a dialog listing the failed organizations, and the
 * manage-all control sends the nearest component host to the full provider list.
 */
package epic.mychart.android.library.springboard;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.careteam.fragments.ProviderListFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedcontrol.OrganizationInfoDialog;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CareTeamFragment extends BaseFragment {
    /**
     * Providers to display, filled from the arguments in onCreate after hidden providers are
     * removed; its size also sets the tile width and decides whether the empty label shows.
     */
    private final ArrayList<Provider> providers = new ArrayList(4);
    /**
     * Names of organizations whose care team data failed; a non-empty list makes the error icon
     * visible and becomes the content of the organization info dialog.
     */
    private final List<String> failedOrgs = new ArrayList<>();

    /**
     * Checks the parent fragment first and then the context, so a hosting fragment takes
     * precedence over the activity; returns null when neither implements IComponentHost.
     */
    private IComponentHost findComponentHost() {
        IComponentHost host = null;
        if (getParentFragment() instanceof IComponentHost) {
            host = (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            host = (IComponentHost) getContext();
        }

        return host;
    }

    /**
     * Both collections are copied into ArrayLists so they can go into the Bundle; the keys written
     * here must match the ones read in onCreate, or the fragment opens with no providers.
     */
    public static CareTeamFragment newInstance(Collection<Provider> providerList, List<String> failedOrgs) {
        CareTeamFragment fragment = new CareTeamFragment();

        Bundle args = new Bundle();
        ArrayList<Provider> providers = new ArrayList<>(providerList);
        ArrayList failedOrgsToSend = new ArrayList<>(failedOrgs);
        args.putParcelableArrayList("." + "springboard.WPPatientCareTeamFragment#_careTeam", providers);
        args.putParcelableArrayList("." + "springboard.WPPatientCareTeamFragment#_failedOrgs", failedOrgsToSend);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shows the failed organization names under the care team popup title, using the activity's
     * support fragment manager.
     */
    private void showOrganizationInfo(View view) {
        String title = getString(R.string.wp_community_ct_popup_title);
        OrganizationInfoDialog organizationInfoPopup = OrganizationInfoDialog.newInstance(failedOrgs, title);
        organizationInfoPopup.show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    /**
     * The host found at tap time is handed to the detail dialog together with the provider; it may
     * be null when neither parent fragment nor context is a component host.
     */
    private void showProviderDetail(Provider provider, View view) {
        ProviderDetailFragment providerDetailFragment = ProviderDetailFragment.newInstanceWithHost(provider, findComponentHost());
        providerDetailFragment.show(getFragmentManager(), "." + "springboard.WPPatientCareTeamFragment#providerDetailFragment");
    }

    /**
     * The icon is tinted with the header text color only when a theme exists, and it becomes
     * visible and clickable only when at least one organization failed; otherwise it keeps the
     * visibility set by the layout.
     */
    private void bindErrorIcon(View view) {
        ImageView orgsErrorIcon = (ImageView) view.findViewById(R.id.wp_pt_providers_h2g_error_icon);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            orgsErrorIcon.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        // show organization errors
        if (failedOrgs.size() > 0) {
            orgsErrorIcon.setVisibility(View.VISIBLE);
            orgsErrorIcon.setOnClickListener(v -> showOrganizationInfo(v));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are unpacked only while the list is empty, so a repeat onCreate on the same
        // instance does not add the same providers twice.
        if (providers.isEmpty()) {
            Bundle bundle = getArguments();

            if (bundle != null) {
                Collection<Parcelable> bundleProviders = bundle.getParcelableArrayList("." + "springboard.WPPatientCareTeamFragment#_careTeam");
                List bundleErrorOrgs = bundle.getParcelableArrayList("." + "springboard.WPPatientCareTeamFragment#_failedOrgs");

                // Relies on the care team entry being present, which newInstance always writes;
                // each element is cast back to Provider.
                for (Parcelable p : bundleProviders) {
                    Provider provider = (Provider) p;
                    if (!provider.isCareTeamHidden()) {
                        providers.add(provider);
                    }
                }

                // Cleared before refilling so error names are not duplicated when this block runs
                // again.
                failedOrgs.clear();

                if (bundleErrorOrgs != null && bundleErrorOrgs.size() > 0) {
                    for (Object p : bundleErrorOrgs) {
                        failedOrgs.add((String) p);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a valid session no view is created, and none of the binding below runs.
        if (!ActivityUtils.hasValidSession()) {
            return null;
        }
        View root = inflater.inflate(R.layout.wp_spr_patient_providers_fragment, container, false);

        LinearLayout providersRoot = (LinearLayout) root.findViewById(R.id.wp_fragment_pt_providers_root);
        HorizontalScrollView scrollView = (HorizontalScrollView) root.findViewById(R.id.wp_fragment_pt_providers_scroll);
        TextView titleView = (TextView) root.findViewById(R.id.wp_fragment_pt_providers_title);

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            titleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            int color = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            titleView.setBackgroundColor(color);
        }

        // The organization error icon is wired only for users with this feature; for others it
        // stays as the layout defines it.
        boolean hasHappyTogether = WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER);

        if (hasHappyTogether) {
            bindErrorIcon(root);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float minWidth = getResources().getDimension(R.dimen.wp_fragment_careteam_itemminwidth);
        // All tiles share one width, rounded to whole pixels, computed from the screen width, the
        // minimum item width and the number of providers.
        int itemWidth = Math.round(ViewHelper.computeStepSize(metrics.widthPixels, minWidth, providers.size(), false));

        int num = 0;

        for (Provider provider : providers) {
            // Inflated against the row without attaching, so the entry gets layout params of the
            // row's type and its width can be set before addView.
            LinearLayout entry = (LinearLayout) inflater.inflate(R.layout.wp_spr_patient_providers_item_fragment, providersRoot, false);
            ViewGroup.LayoutParams params = entry.getLayoutParams();
            params.width = itemWidth;

            ProviderImageView photo = (ProviderImageView) entry.findViewById(R.id.wp_fragment_pt_providers_photo);
            photo.setProvider(provider, provider.getName());

            TextView name = (TextView) entry.findViewById(R.id.wp_fragment_pt_providers_name);
            name.setText(provider.getName());

            ImageView localIcon = (ImageView) entry.findViewById(R.id.wp_fragment_provider_external_data_badge);
            // The badge is shown for every external provider; a logo is loaded into it only when
            // the provider has an organization list and CommunityUtil allows logos. With exactly
            // one organization the provider's own organization is used, otherwise an empty
            // OrganizationInfo is passed.
            if (provider.isExternalOrganization()) {
                List<OrganizationInfo> orgIdsAsListForSingleProvider = provider.getOrgInfo();

                if(orgIdsAsListForSingleProvider != null) {
                    if (CommunityUtil.shouldUseOrgLogo(ContextProvider.getInstance().getCurrentContext())) {
                        OrganizationInfo orgInfo = (orgIdsAsListForSingleProvider.size() == 1) ? provider.getOrganization() : new OrganizationInfo();
                        CommunityUtil.loadOrgLogo(getContext(), orgInfo, localIcon);
                    }
                }
                localIcon.setVisibility(View.VISIBLE);
            }

            int duration = getResources().getInteger(R.integer.wp_main_animationduration);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_boop);
            // Staggers the tiles in 50 ms steps: the first starts at 0, the third (num 2) at 100
            // ms, the fifth at 200 ms.
            int offset = num * 50;
            anim.setStartOffset(offset);
            // A tension of 2 makes the boop animation run past its end value and settle back.
            anim.setInterpolator(new OvershootInterpolator(2f));

            Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_fade_in);
            fadeInAnim.setStartOffset(offset);
            fadeInAnim.setDuration(duration);

            Animation appearAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
            appearAnim.setDuration(duration);
            appearAnim.setStartOffset(offset);

            // false keeps each child's own interpolator, so the overshoot applies only to the boop
            // and the fade keeps its own timing.
            AnimationSet animSet = new AnimationSet(false);
            animSet.addAnimation(anim);
            animSet.addAnimation(fadeInAnim);

            // setAnimation schedules the animation to run when the view is next drawn, so the
            // tiles animate as soon as the row appears.
            photo.setAnimation(animSet);
            name.setAnimation(appearAnim);

            // The lambda captures this iteration's provider, so each tile opens its own detail.
            entry.setOnClickListener(v -> showProviderDetail(provider, v));

            providersRoot.addView(entry);
            ++num;
        }

        // Only the empty-state label changes here; the row stays in place but holds no tiles.
        if (providers.size() == 0) {
            TextView noCareTeamLabel = (TextView) root.findViewById(R.id.wp_careteam_widget_no_member_label);
            noCareTeamLabel.setVisibility(View.VISIBLE);
        }

        View manageAll = root.findViewById(R.id.wp_careteam_widget_manage_all_view);

        // All manage-all handling is skipped when the inflated layout has no such view.
        if (manageAll != null) {

            if (theme != null) {
                // Do the same tinting for the Manage All button IF we have a valid theme
                int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                ImageView manageAllIcon = (ImageView) root.findViewById(R.id.wp_careteam_widget_manage_all_icon);
                manageAllIcon.setColorFilter(tintColor);
                TextView manageAllLabel = (TextView) root.findViewById(R.id.wp_careteam_widget_manage_all_label);
                manageAllLabel.setTextColor(tintColor);
            }

            manageAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PatientContext patientContext = WPUser.getCurrentPatientContext();
                    // Both a current patient context and a component host are required at click
                    // time; the host is looked up again rather than cached, so it reflects the
                    // fragment's current parent or context.
                    if (patientContext != null && findComponentHost() != null) {
                        ProviderListFragment fragment = ProviderListFragment.newInstance(patientContext, false,
                                getString(com.brivitra.patientengagement.careteam.R.string.wp_care_team_activity_title));
                        findComponentHost().navigateTo(fragment, NavigationType.NEW_WORKFLOW);
                    }
                }
            });
        }

        return root;
    }
}
