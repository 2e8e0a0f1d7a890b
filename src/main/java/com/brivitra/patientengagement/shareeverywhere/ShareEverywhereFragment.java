/*
 * Hosts the sharing screen: a description, an optional organization disclaimer, a how-to video
 * card and a button that requests a share token. Tapping the button disables it and opens
 * RequestTokenAlertFragment as a child dialog. Confirming shows a loading dialog and runs the
 * token web request from ShareTokenServiceProvider. On success the button fades out and a
 * ShareEverywhereTokenFragment card is added; when the card is dismissed or expires it animates
 * out and is removed, and the button returns. On cancel or failure the button is only re-enabled,
 * and the bottom padding of the scroll content follows the button's visibility.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AnimationUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Date;

/**
 * Fragment to serve as the entry point for Share Everywhere
 */
@Keep
public class ShareEverywhereFragment extends Fragment
    implements RequestTokenAlertFragment.RequestTokenAlertListener, ShareEverywhereTokenFragment.ShareTokenListener,
    Observer<VideoResponse> {

    /**
     * This is the arguments key that getInstance writes the patient context under and
     * getPatientContext reads it back from.
     */
    private static final String KEY_PATIENT_CONTEXT = "ShareEverywhereFragment_PatientContext";
    /**
     * The token card is added under this tag so that removeShareTokenFragment can find it in the
     * child fragment manager.
     */
    private static final String TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN =
        ".shareeverywhere.ShareEverywhereFragment#TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN";
    private static final String TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT =
        ".shareeverywhere.ShareEverywhereFragment#TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT";
    private LinearLayout _scrollViewContent;
    private NestedScrollView _scrollView;
    private CoreButton _requestShareTokenButton;
    /**
     * This is set in onAttach only when the attached context implements IComponentHost, so it can
     * stay null and most uses check it first.
     */
    private IComponentHost _componentHost;
    private VideoCardView _videoCardView;

    public ShareEverywhereFragment() {
    }

    /**
     * Dismissal and expiry restore the same state: the card is removed and the button is shown and
     * enabled again.
     */
    @Override
    public void onShareTokenDismissed(String accessorName) {
        removeShareTokenFragment();
        setRequestShareTokenButtonVisible(true);
        _requestShareTokenButton.setEnabled(true);
    }

    @Override
    public void onShareTokenExpired(String accessorName) {
        removeShareTokenFragment();
        setRequestShareTokenButtonVisible(true);
        _requestShareTokenButton.setEnabled(true);
    }

    /**
     * The card gets this fragment as its listener, so dismissal and expiry come back through
     * onShareTokenDismissed and onShareTokenExpired.
     */
    private void addShareTokenFragment(String token, Date expireDate, String accessorName) {
        FragmentTransaction transaction = getChildFragmentManager().q();
        transaction.setCustomAnimations(R.anim.wp_in_bottom, 0);

        ShareEverywhereTokenFragment fragment =
            ShareEverywhereTokenFragment.newInstance(token, expireDate, accessorName, getPatientContext());
        if (fragment != null) {
            fragment.setListener(this);
            transaction.c(R.id.wp_share_everywhere_token_fragment_container, fragment,
                TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN);
        }

        if (!transaction.r()) {
            transaction.l();
        }

        // The posted task runs on a later pass of the message queue, after the new card has a
        // height. Progress is hidden only when the content is taller than the scroll view. For
        // example, measured 800 minus child 1000 gives -200, so setProgressVisible(false) runs,
        // while a 600-high child leaves progress unchanged.
        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                _scrollView.w(View.FOCUS_DOWN);
                if (_componentHost != null && _scrollView.getChildAt(0) != null &&
                        _scrollView.getMeasuredHeight() - _scrollView.getChildAt(0).getHeight() < 0) {
                    _componentHost.setProgressVisible(false);
                }
            }
        });
    }

    /**
     * The patient context is stored as a Parcelable in the arguments, which the framework keeps
     * across fragment recreation. getPatientContext reads it back from there.
     */
    public static Fragment getInstance(PatientContext patientContext) {
        Fragment fragment = new ShareEverywhereFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This returns null when there are no arguments or when the key is absent.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        } else {
            return null;
        }
    }

    /**
     * Disabling the button first stops a second tap from opening another alert. Cancel, failure or
     * removal of the token card re-enables it.
     */
    private void onClickRequestShareTokenButton() {
        _requestShareTokenButton.setEnabled(false);
        FragmentManager fm = getChildFragmentManager();
        RequestTokenAlertFragment alertFragment = RequestTokenAlertFragment.newInstance();
        alertFragment.setListener(this);
        alertFragment.show(fm, TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT);
    }

    /**
     * When no card is present, this does nothing. Removal waits for onAnimationEnd so the card's
     * view stays attached while the exit animation plays. The scroll view's posted task runs
     * alongside the animation.
     */
    private void removeShareTokenFragment() {
        final FragmentManager fm = getChildFragmentManager();
        final Fragment fragment = fm.findFragmentByTag(TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN);
        if (fragment == null) {
            return;
        }

        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                _scrollView.w(View.FOCUS_UP);
            }
        });

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentTransaction transaction = fm.q();
                transaction.s(fragment);
                if (!transaction.r()) {
                    transaction.l();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fragment.getView().startAnimation(animation);
    }

    /**
     * Padding is updated in the same call so the content's bottom space always matches the button
     * state being set.
     */
    private void setRequestShareTokenButtonVisible(boolean visible) {
        if (visible) {
            AnimationUtil.fadeIn(getContext(), _requestShareTokenButton, -1L);
        } else {
            AnimationUtil.fadeOut(getContext(), _requestShareTokenButton, -1L);
        }
        updateScrollViewContentPadding(visible);
    }

    private void showGenericErrorAlert() {
        Toast toast = ToastUtil.makeText(getActivity(), R.string.wp_generic_servererror, 0);
        toast.show();
    }

    /**
     * For example, a 48-pixel button plus a 16-pixel general padding gives 64 pixels of bottom
     * padding when visible, and 0 when hidden. getHeight is 0 before layout, which is why
     * onCreateView posts its first call.
     */
    private void updateScrollViewContentPadding(boolean visible) {
        int buttonPadding = _requestShareTokenButton.getHeight() +
            (int) getContext().getResources().getDimension(R.dimen.wp_general_padding);
        int padding = visible ? buttonPadding : 0;
        _scrollViewContent.setPadding(0, 0, 0, padding);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_sew2_fragment,
            container, false);

        _videoCardView = rootView.findViewById(R.id.wp_video_card_container);
        _videoCardView.setComponentHost(_componentHost);

        // The view model is scoped to the activity, so the video response is shared with other
        // fragments there. Observing with the view lifecycle owner stops updates once this view is
        // destroyed.
        VideoResponseViewModel videoResponseViewModel = new ViewModelProvider(getActivity())
            .get(VideoResponseViewModel.class);

        videoResponseViewModel
            .loadVideoResponse(getPatientContext(), "ShareEverywhereHowToMobile")
            .observe(getViewLifecycleOwner(), this);

        MyChartTextView shareEverywhereDescriptionTextView = rootView.findViewById(
                R.id.wp_share_everywhere_description_text);

        // The branded background and the description text are set only when an organization
        // exists; otherwise the layout's defaults remain.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            rootView.setBackgroundColor(getPatientContext().getOrganization().getTheme()
                .getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            shareEverywhereDescriptionTextView.setText(
                    getContext().getString(R.string.wp_share_everywhere_description_text,
                            getPatientContext().getOrganization().getMyChartBrandName()));
        }

        MyChartTextView customDisclaimerTextView = rootView.findViewById(R.id.wp_custom_disclaimer_text);
        // Like the branch above, this checks the patient context and organization for
        // null.
        String organizationAdditionalText = "";
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            organizationAdditionalText = getPatientContext().getOrganization()
                    .getCustomString(getActivity(),
                            IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE_ADDITIONAL_TEXT);
        }
        // A blank or missing organization text removes the disclaimer from layout entirely instead
        // of showing an empty view.
        if(StringUtils.isBlank(organizationAdditionalText)) {
            customDisclaimerTextView.setVisibility(View.GONE);
        } else {
            customDisclaimerTextView.setVisibility(View.VISIBLE);
            customDisclaimerTextView.setText(organizationAdditionalText);
        }

        _scrollView = rootView.findViewById(R.id.wp_share_everywhere_scroll_view);
        _scrollViewContent = rootView.findViewById(R.id.wp_share_everywhere_scroll_view_content);
        _requestShareTokenButton = rootView.findViewById(R.id.wp_share_everywhere_request_token_button);

        _requestShareTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRequestShareTokenButton();
            }
        });

        // Posting waits until the button has been measured. Run earlier, the padding would come
        // out as the general padding alone, because the button height would still be 0.
        _scrollViewContent.post(new Runnable() {
            @Override
            public void run() {
                updateScrollViewContentPadding(true);
            }
        });

        return rootView;
    }

    @Override
    public void onChanged(VideoResponse response ) {
        // VideoCardView decides whether the response can be shown, and the card is hidden
        // otherwise.
        if (_videoCardView.isDisplayable(response)) {
            _videoCardView.setVisibility(View.VISIBLE);
        } else {
            _videoCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Both cancel paths of the alert end here. Only the button needs restoring, since no request
     * was started.
     */
    @Override
    public void onCancelTokenRequest() {
        _requestShareTokenButton.setEnabled(true);
    }

    /**
     * The title comes from the global session in ContextProvider, not from the argument context. A
     * non-blank custom string becomes the activity title, and a blank one falls back to the
     * default title resource.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String organizationSchedulingNotice = "";

        if (getContext() != null && ContextProvider.getInstance().getPatientContext() != null
                && ContextProvider.getInstance().getPatientContext().getOrganization() != null) {
            organizationSchedulingNotice = ContextProvider.getInstance().getPatientContext().getOrganization()
                    .getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE);
        }

        String title;
        if (getContext() == null || !StringUtils.isBlank(organizationSchedulingNotice)) {
            title = organizationSchedulingNotice;
        } else {
            title = getContext().getString(R.string.wp_share_everywhere_title);
        }

        getActivity().setTitle(title);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }

    /**
     * accessorName is captured so the success callback can pass it on to the token card. The cast
     * to ShareTokenResponse depends on the response processor that ShareTokenServiceProvider
     * configures for that class.
     */
    @Override
    public void onConfirmTokenRequest(final String accessorName) {
        LoadingDialog.show(ShareEverywhereFragment.this);
        ShareTokenServiceProvider.getInstance()
                .createTokenRequest(getPatientContext(), accessorName)
                .setOnCompleteListener(new OnWebServiceCompleteListener() {
                    @Override
                    public void onWebServiceComplete(Object data) {
                        handleShareTokenResponse((ShareTokenResponse) data);
                    }

                    private void handleShareTokenResponse(ShareTokenResponse response) {
                        onObtainedShareToken(response.getShareToken(), response.getExpiration(), accessorName);
                    }
                }).setOnErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                onFailedToObtainShareToken(error);
            }
        }).run();
    }

    /**
     * The host's handleFatalError gets the first chance at the error. A generic toast is shown
     * only when it returns false or when there is no host, and the button is re-enabled in every
     * case.
     */
    public void onFailedToObtainShareToken(WebServiceFailedException error) {
        LoadingDialog.dismiss(ShareEverywhereFragment.this);

        if (_componentHost != null) {
            if (!_componentHost.handleFatalError(error)) {
                showGenericErrorAlert();
            }

        } else {
            showGenericErrorAlert();
        }

        _requestShareTokenButton.setEnabled(true);
    }

    public void onObtainedShareToken(String token, Date expireDate, String accessorName) {
        // When the fragment is not resumed, no token card is added and only the button is
        // re-enabled; the loading dialog is dismissed on both paths.
        LoadingDialog.dismiss(ShareEverywhereFragment.this);
        if (!isResumed()) {
            _requestShareTokenButton.setEnabled(true);
        } else {
            setRequestShareTokenButtonVisible(false);
            addShareTokenFragment(token, expireDate, accessorName);
        }
    }
}
