/*
 * Runs the full-screen MyChart Now screen on top of MyChartNowFragment. It inflates a layout with
 * a collapsing app bar, pull-to-refresh and close controls, colors them from the patient's now
 * context ID and the current theme, and moves the profile image between the header and the toolbar
 * as the bar scrolls. A refresh binds Now Info whose encounter matches the patient, and shows a
 * visit-ended dialog handled by ReturnHomeClickListener otherwise. Closing signs out of the
 * MyChartRef session and finishes the activity. When the view is destroyed, Now Info is fetched
 * again to update stored encounters and bedside context.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.brivitra.patientengagement.mychartnow.utilities.NowContextUtilities;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Full Screen fragment for MyChart Now
 */

public class MyChartNowFullscreenFragment extends MyChartNowFragment implements AppBarLayout.OnOffsetChangedListener, IComponentFragment {

    /**
     * Padded by the system bar insets in onApplyInsets.
     */
    private View rootView;
    private AppBarLayout appBarLayout;
    private MyChartTextView toolbarTitle;
    private ConstraintLayout toolbarContainer;
    private PersonImageView profileImage;
    private SwipeRefreshLayout swipeRefresh;
    private TextView closeActionView;
    private Button closeButton;
    private MyChartTextView homeDescText;
    private NestedScrollView scrollView;
    private View headerHolder;
    private View mainContent;

    /**
     * Set in onViewCreated only when a patient is present: white by default, or the organization
     * theme's background color. It ends the enter color animation and starts the return one, and
     * stays at the int default 0 when no patient was found.
     */
    private int brandedBackgroundColor;
    /**
     * Kept in fields so onDestroy can remove them from the activity window's shared-element
     * transitions.
     */
    private EnterTransitionListener enterTransitionListener;
    private ReturnTransitionListener returnTransitionListener;

    /**
     * Created enabled and registered against the view lifecycle in onViewCreated.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // getId() is the container id, so this closes the screen only while a fullscreen
            // fragment is the one shown in that container.
            if (requireActivity().getSupportFragmentManager().findFragmentById(getId()) instanceof MyChartNowFullscreenFragment) {
                MyChartNowFullscreenFragment.this.closeScreen();
            } else {
                // Disabling itself first lets the re-dispatched back press reach the next callback
                // instead of looping into this one. Nothing in this class enables it again.
                this.setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };

    /**
     * Uses an empty secondary deep link and no animation.
     */
    public static Fragment newInstance(PatientContext patientContext) {
        return newInstance(patientContext, "", false);
    }

    /**
     * The values go into the fragment arguments under the keys that getSecondaryDeepLinkUrl reads,
     * so they are restored along with the fragment.
     */
    public static Fragment newInstance(PatientContext patientContext, String secondaryDeepLinkUrl, boolean isAnimated) {
        Fragment fragment = new MyChartNowFullscreenFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("MyChartNowFragment.KEY_PATIENT_CONTEXT", patientContext);
        bundle.putString("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL", secondaryDeepLinkUrl);
        bundle.putBoolean("MyChartNowFragment.KEY_IS_ANIMATED", isAnimated);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Refreshes the Now Info for the current patient context if it is stale; otherwise stops the refresh indicator.
     */
    private void refreshNowInfo() {
        PatientContext patientContext = getPatientContext();
        IPEPatient patient = null;
        if (patientContext != null) {
            patient = patientContext.getPatient();
        }
        // Needs both the context and its patient. With either one missing, only the spinner is
        // stopped.
        if (patientContext != null && patient != null) {
            MyChartNowComponentAPI nowAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartNow,
                    MyChartNowComponentAPI.class);

            if (nowAPI == null) {
                // Falls back to a fresh API instance when the provider has none registered.
                nowAPI = new MyChartNowComponentAPI();
            }

            if(nowAPI.isStale(patientContext)) {
                // The patient is captured when the refresh starts, so onNowInfoLoaded compares the
                // response against this patient rather than whatever the context holds later.
                final IPEPatient finalPatient = patient;
                nowAPI.fetchNowInfo(patientContext, nowInfo -> onNowInfoLoaded(finalPatient, patientContext, nowInfo), this::onNowInfoError);
            } else {
                if(swipeRefresh!= null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        } else {
            if(swipeRefresh!= null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    private void applyProfileImageLayoutParams(ViewGroup.LayoutParams layoutParams) {
        profileImage.setLayoutParams(layoutParams);
    }

    /**
     * This feature is invoked when the Now Info object loaded and processed. It checks the state of the information and if needed, displays an alert pop up to user about ending of visit
     * or complete the refresh.
     *
     * @param patient the patient the refresh was started for.
     * @param patientContext binding patient context
     * @param nowInfo Now info object.
     */
    private void onNowInfoLoaded(IPEPatient patient, PatientContext patientContext, NowInfo nowInfo) {
        // A response that arrives after the fragment has left its activity is dropped.
        if (!isAdded()) {
            return;
        }

        // Binds only when an encounter exists and its now context ID equals the patient's. A null
        // encounter or a different ID, for example after the visit was discharged, leads to the
        // visit-ended dialog instead.
        if (nowInfo.getEncounter() != null && nowInfo.getEncounter().getNowContextId().equals(patient.getNowContextId())) {
            bindNowInfo(nowInfo);
            if(swipeRefresh!= null) {
                swipeRefresh.setRefreshing(false);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The dialog can't be cancelled by back or by an outside touch, so only the
            // return-home button dismisses it.
            builder.setCancelable(false);
            // Uses the text for the patient's context type, falling back to NowContextID.None when
            // none resolves.
            NowContextID nowContextId = resolveNowContextId(patientContext);
            if (nowContextId != null) {
                builder.setTitle(nowContextId.getVisitEndedTitleText(getContext()));
                builder.setMessage(nowContextId.getVisitEndedDetailsText(getContext()));
            } else {
                builder.setTitle(NowContextID.None.getVisitEndedTitleText(getContext()));
                builder.setMessage(NowContextID.None.getVisitEndedDetailsText(getContext()));
            }
            builder.setPositiveButton(getString(R.string.wp_now_return_home), new ReturnHomeClickListener(this));
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Returns close button description text based on nowcontexid
     * @param patientContext The patient context.
     * @return String close button description
     */
    private String getEncounterCloseDescription(PatientContext patientContext) {
        // Falls back to the None text so the description is never left to a null context ID.
        NowContextID nowContextId = resolveNowContextId(patientContext);
        if (nowContextId != null) {
            return nowContextId.getEncounterCloseButtonDescription(getContext(), patientContext);
        } else {
            return NowContextID.None.getEncounterCloseButtonDescription(getContext(), patientContext);
        }
    }

    /**
     * Stops the refresh indicator when loading the Now Info fails.
     *
     * @param e the failure
     */
    private void onNowInfoError(WebServiceFailedException e) {
        if(swipeRefresh!= null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * gets nulable NowContextId based on patient context
     * @param patientContext
     * @return null if the context or its patient is missing. Otherwise the NowContextID of the patient
     */
    private NowContextID resolveNowContextId(PatientContext patientContext) {
        if (patientContext == null)
            return null;
        if (patientContext.getPatient() == null)
            return null;
        // getValueFromString may also yield null, which callers handle like a missing patient.
        return NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
    }

    /**
     * Handler for end MyChartRef session
     */
    private void endMyChartRefSession() {
        IMyChartRefComponentAPI componentApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI.class);
        if (componentApi != null) {
            componentApi.signOut(getContext());
        }
    }

    private void closeScreen() {
        //close session
        endMyChartRefSession();
        if (appBarLayout != null) {
            // Resets the app bar to expanded without animation before the activity finishes.
            appBarLayout.setExpanded(true, false);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    void bindNowInfo(NowInfo nowInfo) {
        // With no encounter, the patient's now context ID is cleared and the MyChartRef session is
        // signed out. The host title is reset, and base binding, the close controls and the deep
        // link are all skipped.
        if (nowInfo.getEncounter() == null) {
            getPatientContext().getPatient().setNowContextId(null);
            // End MyChart Ref Session if Patient's now context ID is not available
            IMyChartRefComponentAPI componentApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey
                            .MyChartRef,
                    IMyChartRefComponentAPI.class);
            if (componentApi != null) {
                componentApi.signOut(getContext());
            }
            if (getComponentHost() != null) {
                getComponentHost().setTitleResource(this.getId());
            }
            return;
        }

        // The base class binds the encounter content before the close controls are revealed.
        super.bindNowInfo(nowInfo);

        // The close controls start hidden in onViewCreated and become visible only once an
        // encounter has been bound.
        if (closeButton != null && homeDescText != null) {
            closeButton.setVisibility(View.VISIBLE);
            homeDescText.setVisibility(View.VISIBLE);
            closeActionView.setVisibility(View.VISIBLE);
        }

        // Runs after binding, so the deep link is only followed once an encounter is shown.
        handleSecondaryDeepLink();
    }

    /**
     * Gets secondary deep link that will get processed once its navigated to MyChart Now
     *
     * @return secondary deep link.
     */
    String getSecondaryDeepLinkUrl() {
        // Returns null when there are no arguments or after handleSecondaryDeepLink has removed
        // the key.
        if (getArguments() != null && getArguments().containsKey("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL")) {
            return getArguments().getString("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL");
        }
        return null;
    }

    /**
     * Handles secondary deep link
     */
    private void handleSecondaryDeepLink() {
        if (!StringUtils.isBlank(getSecondaryDeepLinkUrl())) {
            IDeepLinkComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager,
                    IDeepLinkComponentAPI.class);
            if (api != null) {
                Map<DeepLinkParam, String> extraParams = new HashMap<>();
                if (getPatientContext() != null && getPatientContext().getPatient() != null) {
                    // Passes the patient's identifier as WprId when a patient is known.
                    extraParams.put(DeepLinkParam.WprId, getPatientContext().getPatient().getIdentifier());
                }

                Set<DeepLinkOption> deepLinkOption = new HashSet<>();
                deepLinkOption.add(DeepLinkOption.SwitchPersonContext);//switch to secondary person context.

                // The URL is handled with the SwitchPersonContext option so the link opens in the
                // secondary person's context.
                api.handleUrlWithFilter(getContext(), getSecondaryDeepLinkUrl(), extraParams, deepLinkOption);
            }
            // The key is removed whether or not the deep link API exists, so later binds, such as
            // a refresh, don't follow the link again. The arguments are non-null here because a
            // non-blank URL was read from them.
            getArguments().remove("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL");
        }
    }

    @Override
    public void onHostDetached() {

    }

    @Override
    public boolean isReadyToUnload() {
        // Always reports that this fragment is not ready to unload.
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Does nothing until onViewCreated has found all the views that the animation touches.
        if (this.appBarLayout == null || toolbarTitle == null || profileImage == null || toolbarContainer == null || headerHolder == null) {
            return;
        }
        // i is 0 when fully expanded and minus the total scroll range when fully collapsed. With a
        // range of 200 and i = -50, the ratio is 0.25 and collapseOffsetRatio is 0.75.
        float verticalOffsetRatio = Math.abs((float) i) / appBarLayout.getTotalScrollRange();
        float collapseOffsetRatio = 1.0f - verticalOffsetRatio;

        Drawable toolbarDrawable = this.appBarLayout.getBackground();
        // The background becomes opaque by the halfway point. At ratio 0.25 the alpha is 0.5 × 255
        // = 127, and from 0.5 onward it is clamped to 255.
        float toolbarDrawableAlpha = verticalOffsetRatio * 2;
        toolbarDrawableAlpha = Math.min(toolbarDrawableAlpha, 1.0f);
        toolbarDrawable.setAlpha((int) (255.0f * toolbarDrawableAlpha));

        // The title fades in over the second half of the collapse and the header fades out over
        // the first half. At ratio 0.25 the title is at 0 and the header at 0.5; at 0.75 the title
        // is at 0.5 and the header at 0.
        toolbarTitle.setAlpha(Math.max(2 * verticalOffsetRatio - 1, 0));
        headerHolder.setAlpha(Math.max(2 * collapseOffsetRatio - 1, 0));

        View anchorView = null;
        float diffX = 0, diffY = 0;
        if (getContext() != null && getHeaderFragment() != null && getHeaderFragment().getAnchorView() != null) {
            anchorView = getHeaderFragment().getAnchorView();
            // Offsets the toolbar profile image toward the header's anchor view, scaled by
            // collapseOffsetRatio. It sits on the anchor when expanded and at its own place when
            // collapsed. The toolbar container's left edge is also subtracted.
            diffX = (anchorView.getLeft() - profileImage.getLeft() - toolbarContainer.getLeft()) * collapseOffsetRatio;
            diffY = (anchorView.getTop() - profileImage.getTop()) * collapseOffsetRatio;

            profileImage.setTranslationX(diffX);
            profileImage.setTranslationY(diffY);

            // The size is interpolated from the header size when expanded down to the toolbar size
            // when collapsed. With 80 px and 40 px at collapseOffsetRatio 0.5, diff is 20 and the
            // size is 60 px.
            float diff = collapseOffsetRatio * (getContext().getResources().getDimensionPixelSize(R.dimen.now_header_profile_image_size) -
                            getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size)
                    );
            int currentSize = (int) (diff + getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size));
            final ViewGroup.LayoutParams layoutParams = profileImage.getLayoutParams();
            layoutParams.width = currentSize;
            layoutParams.height = currentSize;
            // The new size is applied in a posted runnable instead of inside this offset callback.
            profileImage.post(() -> applyProfileImageLayoutParams(layoutParams));

            // Shifts the title left by the same amount the image grew, so the two don't overlap.
            toolbarTitle.setTranslationX(-diff);
        }

        // Fully expanded: only the header and its anchor show, and pull-to-refresh is allowed
        // again.
        if (i == 0) {
            toolbarTitle.setVisibility(View.INVISIBLE);
            profileImage.setVisibility(View.INVISIBLE);
            headerHolder.setVisibility(View.VISIBLE);
            if (anchorView != null) {
                anchorView.setVisibility(View.VISIBLE);
            }
            //Reset swipe refresh if toolbar is expanded
            if (swipeRefresh != null && !swipeRefresh.isEnabled()) {
                swipeRefresh.setEnabled(true);
            }
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            toolbarTitle.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            headerHolder.setVisibility(View.INVISIBLE);
            if (anchorView != null) {
                anchorView.setVisibility(View.INVISIBLE);
            }

            //Disable swipe refresh if toolbar is collapsed and not refreshing
            if (swipeRefresh != null && swipeRefresh.isEnabled() && !swipeRefresh.isRefreshing()) {
                swipeRefresh.setEnabled(false);
            }
        } else {
            // Partly collapsed: the header and the moving profile image both show, and the anchor
            // is hidden so the image stands in for it.
            toolbarTitle.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);
            headerHolder.setVisibility(View.VISIBLE);
            if (anchorView != null) {
                anchorView.setVisibility(View.INVISIBLE);
            }
            //Disable swipe refresh if toolbar is partly collapsed and not refreshing
            if (swipeRefresh != null && swipeRefresh.isEnabled() && !swipeRefresh.isRefreshing()) {
                swipeRefresh.setEnabled(false);
            }
        }
    }

    @Override
    public void onApplyInsets(WindowInsetsCompat insets, View originalPadding) {
        if (rootView != null) {
            // Pads the root by the system bar insets on every side; originalPadding is not used.
            rootView.setPadding(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
        }
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment take part in options menu callbacks.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.wp_mychart_now_fullscreen_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The window's transitions belong to the activity, so the listeners are detached here
        // instead of being left holding this fragment.
        if (getActivity() != null && getActivity().getWindow() != null) {
            if (enterTransitionListener != null) {
                getActivity().getWindow().getSharedElementEnterTransition().removeListener(enterTransitionListener);
                enterTransitionListener = null;
            }
            if (returnTransitionListener != null) {
                getActivity().getWindow().getSharedElementReturnTransition().removeListener(returnTransitionListener);
                returnTransitionListener = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Starts the exit context update before the base class tears the view down.
        updateContextOnExit();
        super.onDestroyView();
    }

    /**
     * Updates the context on exit
     */
    private void updateContextOnExit() {
        IApplicationComponentAPI appAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application,
                IApplicationComponentAPI.class);
        // Returns quietly when there is no application API, no user context or no patient context,
        // so nothing is fetched.
        if (appAPI == null) {
            return;
        }
        UserContext userContext = appAPI.getUserContext();
        if (userContext == null) {
            return;
        }
        PatientContext patientContext = getPatientContext();
        if (patientContext == null) {
            return;
        }

        MyChartNowComponentAPI nowAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartNow,
                MyChartNowComponentAPI.class);
        if (nowAPI == null) {
            nowAPI = new MyChartNowComponentAPI();
        }

        // The request and the stored result both use this fragment's patient context.
        nowAPI.fetchNowInfo(getPatientContext(), new OnWebServiceCompleteListener<NowInfo>() {
            @Override
            public void onWebServiceComplete(NowInfo nowInfo) {
                NowEncounter encounter = nowInfo.getEncounter();

                // Stores the returned encounter for the organization, user and patient before
                // looking up the matching bedside context.
                ContextProvider.getInstance().updateEncounters(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), Collections.singletonList(encounter));

                BedsideContext context = ContextProvider.getInstance().getBedsideContext(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), encounter);
                if (context == null) {
                    return;
                }

                // The reply can arrive after the fragment has left its activity. Without a
                // context, the stored encounters are still updated but the bedside context update
                // is skipped.
                if(getContext() != null && getContext().getApplicationContext() != null) {
                    NowContextUtilities.updateBedsideContext(getContext(), userContext, patientContext, context);
                }
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // Do nothing.
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        swipeRefresh = view.findViewById(R.id.wp_mychart_now_swipe_refresh_layout);
        scrollView = view.findViewById(R.id.wp_mychart_now_fullscreen_scrollview);
        headerHolder = view.findViewById(R.id.header_fragment_holder);
        mainContent = view.findViewById(R.id.wp_mychart_now_fullscreen_main_content);
        closeButton = view.findViewById(R.id.wp_mychart_now_fullscreen_close_button);
        homeDescText = view.findViewById(R.id.wp_now_home_desc);
        //Setup AppBarLayout
        appBarLayout = view.findViewById(R.id.wp_mychart_now_fullscreen_appBarLayout);
        toolbarTitle = (MyChartTextView) view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_title);
        profileImage = (PersonImageView) view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_profileImage);
        toolbarContainer = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_container);

        // Hides the activity's action bar because this layout supplies its own toolbar.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }

        Toolbar mToolbar = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar);
        // The close menu's action view becomes closeActionView further down.
        mToolbar.inflateMenu(R.menu.wp_mychart_now_close_menu);

        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
            // The app bar itself is ignored by accessibility, but its delegate still sees focus
            // events from its children.
            appBarLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            appBarLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    // When a child of the app bar gains accessibility focus, the bar is expanded
                    // and the scroll view moved to the top so the focused header item is on
                    // screen.
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        AppBarLayout tmpAppBarLayout = appBarLayout;
                        if (tmpAppBarLayout != null && scrollView != null) {
                            tmpAppBarLayout.setExpanded(true, false);
                            scrollView.fullScroll(View.FOCUS_UP);
                        }
                    }

                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }

        if (mainContent != null) {
            mainContent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mainContent.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    // When a child of the main content gains accessibility focus, the app bar
                    // collapses to give the content the screen.
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        if (appBarLayout != null) {
                            appBarLayout.setExpanded(false, false);
                        }
                    }

                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeScreen();
                }
            });

            // Hidden until bindNowInfo finds an encounter.
            closeButton.setVisibility(View.GONE);
        }

        PatientContext patientContext = getPatientContext();

        // Set before any patient check; getEncounterCloseDescription falls back to the None text.
        homeDescText.setText(getEncounterCloseDescription(patientContext));

        MenuItem closeMenuItem = mToolbar.getMenu().findItem(R.id.wp_mychart_now_close_menu_item);
        closeActionView = (TextView) closeMenuItem.getActionView();

        if (closeActionView != null) {
            closeActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeScreen();
                }
            });
            // Hidden for the same reason as the close button until an encounter is bound.
            closeActionView.setVisibility(View.GONE);
        }

        if (patientContext != null && patientContext.getPatient() != null) {
            //Defaults
            brandedBackgroundColor = Color.WHITE;

            // Replaces the white default with the organization theme's background color when an
            // organization is set.
            if (patientContext.getOrganization() != null) {
                brandedBackgroundColor = patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            }

            if (profileImage != null) {
                // Draws the patient at 80 dp, with the pivot at the top-left corner to match the
                // left/top-based offsets in onOffsetChanged.
                profileImage.setPerson(patientContext.getPatient(), (int) UiUtil.dpToPx(getContext(), 80.0f));
                profileImage.setPivotX(0);
                profileImage.setPivotY(0);
            }

            // The header, status bar and toolbar colors and the toolbar title come from the
            // patient's context type. When none resolves, these keep their layout defaults.
            NowContextID nowContextId = NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
            if (nowContextId != null) {
                int headerColor = nowContextId.getHeaderBackgroundColor(getContext());
                int headerTextColor = nowContextId.getItemFeedHeaderTextColor(getContext());
                if (getActivity() instanceof AppCompatActivity) {
                    SystemBarsUtils.setActivityStatusBarColor((AppCompatActivity)getActivity(), headerColor);
                }

                mToolbar.setTitleTextColor(headerTextColor);
                mToolbar.setSubtitleTextColor(headerTextColor);
                if(closeActionView != null){
                    // This color is overwritten further down when a current theme exists.
                    closeActionView.setTextColor(brandedBackgroundColor);
                }
                if (appBarLayout != null) {
                    appBarLayout.setBackgroundColor(headerColor);
                }
                // The toolbar title is set only when the short description isn't blank.
                String closeText = nowContextId.getShortDescription(getContext(), patientContext).toString();
                if (toolbarTitle != null && !StringUtils.isBlank(closeText)) {
                    toolbarTitle.setText(closeText);
                    toolbarTitle.setTextColor(headerTextColor);
                }
            }
        }

        //Setup Animation
        if (getActivity() != null && getActivity().getWindow() != null) {
            //needed for return animations
            getActivity().getWindow().setSharedElementReturnTransition(getActivity().getWindow().getSharedElementEnterTransition().clone());

            // Both listeners go on the activity window's transitions and are removed again in
            // onDestroy.
            enterTransitionListener = new EnterTransitionListener();
            getActivity().getWindow().getSharedElementEnterTransition().addListener(enterTransitionListener);

            returnTransitionListener = new ReturnTransitionListener();
            getActivity().getWindow().getSharedElementReturnTransition().addListener(returnTransitionListener);
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        // The theme's neutral button colors override the earlier close text color for both close
        // controls.
        if (theme != null) {
            int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
            closeButton.setBackgroundColor(backgroundColor);
            UiUtil.setDrawableColor(closeActionView.getBackground(), backgroundColor);
            int buttonTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
            closeButton.setTextColor(buttonTextColor);
            closeActionView.setTextColor(buttonTextColor);
        }

        //Host specific customizations
        if (getComponentHost() != null) {
            // Hides the host's toolbar because this screen draws its own.
            getComponentHost().setToolbarVisible(false);
        }

        if (swipeRefresh != null) {
            //Shift the refresh indicator's start offset up by 5 pixels
            swipeRefresh.setProgressViewOffset(false, swipeRefresh.getProgressViewStartOffset() - 5, swipeRefresh.getProgressViewEndOffset());
            // A pull calls refreshNowInfo, which fetches only when the data is stale.
            swipeRefresh.setOnRefreshListener(this::refreshNowInfo);
        }

        // Tying the callback to the view lifecycle removes it when the view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

        // The base class runs only after every view field here has been assigned.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fades the main content and close action in from transparent and animates the root background
     * from white to the branded color while the shared element enters.
     */
    private class EnterTransitionListener implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
            if (MyChartNowFullscreenFragment.this.getView() != null) {
                if (mainContent != null && closeActionView != null) {
                    mainContent.setAlpha(0);
                    closeActionView.setAlpha(0);

                    mainContent.animate().alpha(1);
                    closeActionView.animate().alpha(1);

                    getView().setBackgroundColor(Color.WHITE);
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, brandedBackgroundColor);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            // Guards every frame, since the animation can outlive the view.
                            if (MyChartNowFullscreenFragment.this.getView() != null) {
                                MyChartNowFullscreenFragment.this.getView().setBackgroundColor((Integer) animator.getAnimatedValue());
                            }
                        }

                    });
                    colorAnimation.start();
                }
            }
        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {
            // Calls the base class's markStateSaved when the enter transition ends.
            markStateSaved();
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }

    /**
     * Mirrors the enter listener: content and close action fade out while the background goes from
     * the branded color back to white.
     */
    private class ReturnTransitionListener implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
            if (MyChartNowFullscreenFragment.this.getView() != null) {
                if (mainContent != null && closeActionView != null) {
                    mainContent.animate().alpha(0);
                    closeActionView.animate().alpha(0);

                    getView().setBackgroundColor(brandedBackgroundColor);
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), brandedBackgroundColor, Color.WHITE);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if (MyChartNowFullscreenFragment.this.getView() != null) {
                                MyChartNowFullscreenFragment.this.getView().setBackgroundColor((Integer) animator.getAnimatedValue());
                            }
                        }
                    });
                    colorAnimation.start();
                }
            }
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {

        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    }
}
