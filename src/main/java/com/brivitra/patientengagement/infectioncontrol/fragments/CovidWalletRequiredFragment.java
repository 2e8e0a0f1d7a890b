/*
 * Onboarding page that explains health wallets and SMART Health Cards and can link out to a wallet
 * resource. newInstance packs the patient context, navigation flags and link into the arguments.
 * onCreateView binds every view, falls back to the parent host's listener if none was set, and
 * calls initialize, which reads the arguments, sets the texts, applies the theme and configures
 * the link. It then sets up the navigation control from the flags. Next and back taps are
 * forwarded to the listener. initialize must run only after the views are bound, since each of its
 * steps uses view fields.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.onboarding.IOnboardingNavigationListener;
import com.brivitra.patientengagement.core.onboarding.IOnboardingPageFragmentListener;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingNavigationControlView;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidResourceLink;

/**
 * Represents the wallet export "what is needed to export" page fragment, which explains health wallets and SMART Health Cards
 */
public class CovidWalletRequiredFragment extends Fragment implements IOnboardingNavigationListener {
    /**
     * These defaults apply only when there is no arguments bundle; readArguments overwrites them
     * otherwise.
     */
    private boolean canGoBack = true;
    private boolean isLast = false;

    private PatientContext patientContext;
    private CovidResourceLink healthWalletLink;
    private ConstraintLayout vciContainer;
    private CoreButton vciLinkButton;
    private MyChartTextView requiredTextView;
    private MyChartTextView titleView;
    private MyChartTextView definitionTitleView;
    private MyChartTextView definitionTextView;
    private MyChartTextView smartHealthCardTitleView;
    private MyChartTextView smartHealthCardTextView;

    private OnboardingNavigationControlView navigationControl;
    private IOnboardingPageFragmentListener listener;
    private View rootView;

    /**
     * Creates a new instance of the fragment with the supplied arguments
     * @param patientContext The PatientContext
     * @param canGoBack      This flag controls whether we can go back on this fragment
     * @param isLast         This flag controls whether we are on the last fragment
     * @param healthWalletLink The VCI health wallet link
     * @return A new instance of this fragment
     */
    public static CovidWalletRequiredFragment newInstance(
            PatientContext patientContext,
            boolean canGoBack,
            boolean isLast,
            CovidResourceLink healthWalletLink
    ) {
        CovidWalletRequiredFragment fragment = new CovidWalletRequiredFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in readArguments.
        args.putParcelable("Onboarding_PatientContext", patientContext);
        args.putBoolean("Onboarding_CanGoBack", canGoBack);
        args.putBoolean("Onboarding_IsLast", isLast);
        args.putSerializable(".infectioncontrol.CovidWalletRequiredFragment.KEY_HEALTH_WALLET_LINK", healthWalletLink);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A listener set here before view creation takes precedence; onCreateView looks up the
     * parent's listener only while this is still null.
     */
    public void setListener(IOnboardingPageFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNextButtonTapped() {
        // With no listener, navigation taps do nothing.
        if (listener != null) {
            if (isLast) {
                // On the last page, next finishes the flow instead of advancing.
                listener.finish(false);
            } else {
                listener.next();
            }
        }
    }

    @Override
    public void onBackButtonTapped() {
        if (listener != null) {
            listener.previous();
        }
    }

    /**
     * getBoolean returns false for a missing key, so a bundle without Onboarding_CanGoBack
     * disables back, unlike the field default of true.
     */
    public void readArguments() {
        Bundle args = getArguments();

        if (args != null) {
            patientContext = args.getParcelable("Onboarding_PatientContext");
            canGoBack = args.getBoolean("Onboarding_CanGoBack");
            isLast = args.getBoolean("Onboarding_IsLast");
            healthWalletLink = (CovidResourceLink) args.getSerializable(".infectioncontrol.CovidWalletRequiredFragment.KEY_HEALTH_WALLET_LINK");
        }
    }

    protected void applyTheme() {
        // When no theme is available, the method returns early, leaving both the background and
        // the arrow icon unchanged.
        IPETheme theme = ContextProvider.getCurrentTheme();

        if (theme == null) {
            return;
        }

        rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        // If in RTL, rotate the VCI link button arrow
        if (LocaleUtil.isRightToLeft(getContext())) {
            // A 180-degree rotation about the centre keeps the image within the same bounds. For
            // example, a 48x32 bitmap pivots at (24, 16), and the ARGB_8888 copy keeps
            // transparency.
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.curved_arrow);
            Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rotatedBitmap);
            canvas.rotate(180, originalBitmap.getWidth() / 2f, originalBitmap.getHeight() / 2f);
            canvas.drawBitmap(originalBitmap, 0, 0, null);
            BitmapDrawable rotatedDrawable = new BitmapDrawable(getResources(), rotatedBitmap);
            vciLinkButton.setIcon(rotatedDrawable);
        }
    }

    /**
     * readArguments runs first because setupVciLink depends on healthWalletLink; the later steps
     * write to views bound in onCreateView.
     */
    public void initialize() {
        this.readArguments();
        this.bindText();
        this.applyTheme();
        this.setupVciLink();
    }

    private void setupVciLink() {
        // A missing link, blank title or blank URL hides the whole container. For example, the
        // title "Wallets" with a blank URL shows nothing.
        if (healthWalletLink == null || StringUtils.isBlank(healthWalletLink.getTitle()) || StringUtils.isBlank(healthWalletLink.getUrl())) {
            vciContainer.setVisibility(View.GONE);
            return;
        }

        String vciTitle = healthWalletLink.getTitle();
        vciLinkButton.setText(vciTitle);
        vciLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the field when the button is tapped, not when the listener
                // is set up.
                WebUtil.openUrl(getActivity(), healthWalletLink.getUrl());
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.covid_onboarding_wallet_required_fragment, container, false);
        titleView = rootView.findViewById(R.id.covid_onboarding_wallet_required_title);
        vciContainer = rootView.findViewById(R.id.covid_onboarding_wallet_required_vci_container);
        vciLinkButton = rootView.findViewById(R.id.covid_onboarding_wallet_required_vci_link);
        requiredTextView = rootView.findViewById(R.id.covid_onboarding_wallet_required_text);
        definitionTitleView = rootView.findViewById(R.id.covid_onboarding_wallet_required_definition_title);
        definitionTextView = rootView.findViewById(R.id.covid_onboarding_wallet_required_definition_text);
        smartHealthCardTitleView = rootView.findViewById(R.id.covid_onboarding_smart_health_card_required_definition_title);
        smartHealthCardTextView = rootView.findViewById(R.id.covid_onboarding_smart_health_card_required_definition_text);
        navigationControl = rootView.findViewById(R.id.covid_onboarding_wallet_required_control);

        // The fallback applies only when this page sits inside an OnboardingHostFragment.
        if (listener == null && getParentFragment() instanceof OnboardingHostFragment) {
            setListener(((OnboardingHostFragment) getParentFragment()).getPageListener());
        }

        this.initialize();
        // Set up after initialize so that patientContext from the arguments is available; passing
        // this routes the control's taps to the callbacks above.
        navigationControl.setUp(patientContext, this);
        navigationControl.setPrimaryButton(this.getPrimaryButtonType());

        // The next button's title follows isLast; the wallet onboarding flow creates this page
        // with isLast false, so it shows the next title.
        if (this.isLast) {
            navigationControl.setNextTitle(this.getCompleteTitle());
        } else {
            navigationControl.setNextTitle(this.getNextTitle());
        }

        // The back button is shown unless canGoBack is false.
        if (!canGoBack) {
            navigationControl.hideBackButton();
        }

        return rootView;
    }

    protected void bindText() {
        titleView.setText(getString(R.string.wp_infection_control_wallet_export_required_title));
        requiredTextView.setText(getString(R.string.wp_infection_control_wallet_export_required_description));
        definitionTitleView.setText(getString(R.string.wp_infection_control_wallet_export_definition_title));
        definitionTextView.setText(getString(R.string.wp_infection_control_wallet_export_definition_text));
        smartHealthCardTitleView.setText(getString(R.string.wp_infection_control_smart_health_card_definition_title));
        smartHealthCardTextView.setText(getString(R.string.wp_infection_control_smart_health_card_definition_text));
        // Requests a new layout pass because the changed texts can alter view sizes.
        rootView.requestLayout();
    }

    public void onCloseClicked() {

    }

    /**
     * Skip taps have no effect on this page.
     */
    @Override
    public void onSkipButtonTapped() {

    }

    /**
     * Overridable hooks; subclasses can change the primary button type and the next and complete
     * titles.
     */
    protected OnboardingNavigationControlView.OnboardingNavButtonType getPrimaryButtonType() {
        return OnboardingNavigationControlView.OnboardingNavButtonType.NEXT;
    }

    protected String getNextTitle() {
        return getResources().getString(R.string.wp_core_onboarding_next);
    }

    protected String getCompleteTitle() {
        return getResources().getString(R.string.wp_core_onboarding_complete);
    }
}
