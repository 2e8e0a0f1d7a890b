/*
 * Shows one patient's COVID status screen and drives every action the user can take from it.
 * Status values come from an activity-scoped CovidStatusViewModel. Each value passes through
 * onCovidStatusChanged, which stores it in covidStatus and then rebuilds a CovidStatusView in
 * updateView, with this fragment as the view's action listener. Sharing can start a PDF download
 * that polls the web service, or it can open wallet export. The prelogin toggle creates or removes
 * a restricted access token through alerts and the onboarding flow. A questionnaire-completion
 * broadcast, the end of onboarding and a null sync result each call clearStatus, which asks the
 * view model for a fresh status. The arguments from newInstance must be set before onCreate, and
 * the view model exists only after onViewCreated.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusActionListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPdfInfo;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidPDFResponse;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlHelper;
import com.brivitra.patientengagement.infectioncontrol.views.CovidStatusView;
import com.brivitra.patientengagement.infectioncontrol.webservice.CovidWebServiceFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Acts as the LiveData observer for the status, the listener for CovidStatusView actions, the
 * onboarding callback target and the callback for token creation, all in one object.
 */
public class CovidStatusFragment extends Fragment implements Observer<CovidStatus>, CovidStatusActionListener, IOnboardingListener, IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener, IRemoteOrganizationSupport {
    /**
     * Bundle key under which newInstance stores the patient context and onCreate reads it back.
     */
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_TITLE = ".infectioncontrol.CovidStatusFragment.KEY_TITLE";

    /**
     * Read from the arguments in onCreate. It keys the view model lookup and supplies the user,
     * organization and patient used for tokens and deep links.
     */
    private PatientContext patientContext;
    private String title;

    /**
     * The loading, details and error views are looked up in onViewCreated and may be null, so most
     * uses check them first.
     */
    private View loadingView;
    private ViewGroup detailsHolder;
    private View errorView;

    private FrameLayout loadingFrame;

    private CovidStatusViewModel viewModel;
    private IComponentHost componentHost;
    /**
     * Replaced by a new instance on every updateView. onSuccess and onDisableLoginAccessConfirmed
     * change the switch on whichever instance was bound last.
     */
    private CovidStatusView statusView;
    private IPETheme theme;
    /**
     * The latest status from the view model. Null means nothing has loaded yet or clearStatus has
     * just run, and updateView then shows the error view.
     */
    private CovidStatus covidStatus;
    /**
     * Counts PDF polling retries. sharePdfOrRequest resets it to zero and retryDownload increments
     * it before each new request.
     */
    private int retryCount;
    /**
     * Recomputed on each updateView from InfectionControlHelper.shouldShowOnboarding.
     * onShareClicked reads it to decide whether to offer wallet export.
     */
    private boolean walletExportAvailable;
    /**
     * Stays true only until the first status is delivered, null included. A status that is already
     * ready on first delivery therefore never counts as having just become ready.
     */
    private boolean isFirstStatus = true;
    /**
     * Ready state of the last non-null status. A null status leaves it unchanged.
     */
    private boolean wasReady = false;
    /**
     * Passed to CovidStatusView.bind. It is true only for a status that turned ready after an
     * earlier status that was not ready.
     */
    private boolean statusJustBecameReady = false;
    /**
     * openOnboarding sets this to false and onEnablePreloginClicked sets it to true.
     * onOnboardingComplete(false) shows its dismissal toast only when it is true.
     */
    private boolean showDismissToast = true;

    /**
     * Creates the fragment and puts the patient context and title into its arguments, so both come
     * back in onCreate after the system recreates the fragment.
     */
    public static CovidStatusFragment newInstance(PatientContext patientContext, String title) {
        CovidStatusFragment fragment = new CovidStatusFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the context as the host when it implements IComponentHost. The host is used for every
     * drill-down and alert navigation, and otherwise stays null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost)context;
        }
    }

    /**
     * LiveData callback. It passes each value, including null, straight to onCovidStatusChanged.
     */
    @Override
    public void onChanged(@Nullable CovidStatus covidStatus) {
        onCovidStatusChanged(covidStatus);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the fields only when the patient context key is present. Without it the patient
        // context and title stay null.
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            title = getArguments().getString(KEY_TITLE);
            // The retry budget starts at zero here and again for each new download request.
            retryCount = 0;
        }

        // Registers for questionnaire completion for as long as the fragment exists. The receiver
        // is removed again in onDestroy, not when the view is destroyed.
        Optional.ofNullable(getContext()).ifPresent(c -> registerCompletionReceiver(c));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.covid_status_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from onCreate before the fragment is destroyed, so it is not
        // left registered afterwards.
        Optional.ofNullable(getContext()).ifPresent(c -> unregisterCompletionReceiver(c));
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        // Shows the support action bar again on each resume when the host is an AppCompatActivity
        // that has one.
        if (context instanceof AppCompatActivity && context != null) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            if (appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Renders the cached status again when the fragment restarts, without waiting for the view
        // model to emit.
        if (covidStatus != null)
            updateView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the activity title only when a non-empty title came from the arguments.
        if (getActivity() != null && !StringUtils.isNullOrEmpty(title)) {
            getActivity().setTitle(title);
        }

        loadingView = view.findViewById(R.id.wp_covid_status_loadingview);
        loadingFrame = view.findViewById(R.id.wp_covid_status_loading_frame);
        errorView = view.findViewById(R.id.wp_covid_status_errortext);
        detailsHolder = view.findViewById(R.id.wp_covid_status_details_holder);

        // Starts in the loading state. updateView hides the loading view once the first status
        // arrives.
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);

        if (detailsHolder != null)
            detailsHolder.setVisibility(View.GONE);

        // The current theme is kept for later binds and alerts, and its branded background color
        // is applied to the details holder.
        theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            detailsHolder.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The provider is scoped to the activity, so the status survives re-creation of this
        // fragment's view. Observing with the view lifecycle owner ends observation when the view
        // is destroyed, and the current value is delivered again on re-observe.
        viewModel = new ViewModelProvider(getActivity()).get(CovidStatusViewModel.class);
        viewModel.getStatus(patientContext).observe(getViewLifecycleOwner(), this);
    }

    /**
     * Called after createRestrictedAccessToken succeeds. It confirms the change with a short toast
     * and turns the prelogin switch on.
     */
    @Override
    public void onSuccess() {
        ToastUtil.makeText(getContext(), getString(R.string.wp_infection_control_prelogin_covid_enabled), 0).show();
        statusView.setPreloginSwitchChecked(true);
    }

    /**
     * Called when token creation fails. It shows the long dismissal toast, filled with the
     * organization's COVID activity title, and does not use the error message.
     */
    @Override
    public void onTokenError(String errorMessage) {
        IPEOrganization organization = ContextProvider.get().getCurrentContext().getOrganization();
        ToastUtil.makeText(getContext(), getString(R.string.wp_infection_control_prelogin_onboarding_dismissed_toast, organization.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE)), 1).show();
    }

    private void registerCompletionReceiver(Context context) {
        // When a questionnaire finishes anywhere in the app, this broadcast makes the receiver
        // below reload the status.
        BroadcastManager.registerReceiver(context, completionReceiver, "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE");
    }

    private void unregisterCompletionReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, completionReceiver);
    }

    /**
     * Drops the shown status and requests a refresh through clearStatus whenever the completion
     * broadcast arrives.
     */
    private final BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearStatus();
        }
    };

    /**
     * Share-dialog button for wallet export when no PDF download is offered.
     */
    private void onWalletExportClicked(DialogInterface dialogInterface, int i) {
        openWalletExport();
    }

    /**
     * Positive action of the turn-off alert. It removes the token from both device and server,
     * then unchecks the switch to match.
     */
    private void onDisableLoginAccessConfirmed(IPEOrganization organization, DialogInterface dialog, int which) {
        removeCovidAccessToken(organization, true);
        statusView.setPreloginSwitchChecked(false);
    }

    /**
     * Does nothing when no MyChartRef component API is registered.
     */
    private void openMyChartRef() {
        IMyChartRefComponentAPI myChartRefApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefApi == null)
            return;

        myChartRefApi.showError(getContext(), null);
    }

    /**
     * removeFromServer chooses between clearing the token on the device only and clearing it on
     * the device and the server. The server call needs the user context for this organization and
     * the patient's user.
     */
    private void removeCovidAccessToken(IPEOrganization organization, boolean removeFromServer) {
        IAuthenticationComponentAPI authApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authApi == null)
            return;

        if (removeFromServer) {
            IPEUser user = patientContext.getUser();
            UserContext context = ContextProvider.get().getUserContext(organization, user);
            authApi.removeRestrictedAccessTokenFromDeviceAndServer(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, context);
        } else {
            authApi.removeRestrictedAccessTokenFromDevice(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        }
    }

    /**
     * Positive action of the overwrite alert. It removes only the local token, runs the MyChartRef
     * step first when other organizations exist, and then starts onboarding for this patient.
     */
    private void onOverwriteConfirmed(IPEOrganization organization, boolean hasOtherRefOrganizations, DialogInterface dialog, int which) {
        removeCovidAccessToken(organization, false);
        if (hasOtherRefOrganizations) {
            openMyChartRef();
        }

        openOnboarding();
    }

    /**
     * Shows the loading overlay during a PDF request and announces the in-progress message for
     * accessibility users.
     */
    private void showLoadingState() {
        if (loadingView != null && loadingFrame != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingFrame.setVisibility(View.VISIBLE);
        }

        if (getContext() != null) {
            AccessibilityUtil.announceResId(getContext(), R.string.wp_infection_control_download_record_in_progress);
        }
    }

    /**
     * Handles one PDF status reply. The request goes out with retryCount at 0, and each
     * GeneratingDocument reply while retryCount is below 10 schedules retryDownload one second
     * later. After ten retries retryCount is 10, so the eleventh GeneratingDocument reply shows
     * the taking-long error. That is eleven requests and about ten seconds of waiting.
     */
    private void handlePdfInfo(CovidPdfInfo pdfInfo) {
        // Replies that arrive after the fragment has detached are ignored.
        if (getContext() == null)
            return;

        if (pdfInfo == null) {
            showDownloadError(getString(R.string.wp_infection_control_download_failed));
            return;
        }

        switch (pdfInfo.getStatus()) {
            case DocumentGenerated:
                if (!StringUtils.isNullOrEmpty(pdfInfo.getDocumentId())) {
                    // Caches the PDF info on the status, so the next share opens the document
                    // directly instead of requesting it again.
                    if (covidStatus != null)
                        covidStatus.setPdfInfo(pdfInfo);
                    openAttachment(pdfInfo.getDocumentId());
                    hideLoadingState();
                } else {
                    // A generated document without an id is treated as a failed download.
                    showDownloadError(getString(R.string.wp_infection_control_download_failed));

                }
                break;
            case GeneratingDocument:
                int retryTimeoutMS = 1000;
                if (retryCount < 10) {
                    // The no-argument Handler posts to the looper of the thread that handled this
                    // reply.
                    new Handler().postDelayed(this::retryDownload, retryTimeoutMS);
                } else {
                    showDownloadError(getString(R.string.wp_infection_control_download_taking_long));
                }
                break;
            // Any other status ends the download with the generic failure message.
            default:
                showDownloadError(getString(R.string.wp_infection_control_download_failed));
                break;
        }
    }

    /**
     * Hides the loading view. It shows the error view when there is no status, and otherwise swaps
     * in a newly bound CovidStatusView.
     */
    private void updateView() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);

        if (covidStatus == null) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (detailsHolder != null) {
                detailsHolder.setVisibility(View.GONE);
            }
            return;
        }

        // Without a details holder there is nowhere to render, so the view is not bound and
        // walletExportAvailable keeps its old value.
        if (detailsHolder == null) {
            return;
        }

        // Clears the previous CovidStatusView so the holder keeps exactly one view.
        detailsHolder.removeAllViews();

        statusView = new CovidStatusView(getContext());
        // The fragment is passed twice, once for each listener parameter of bind, and
        // statusJustBecameReady is passed along for the transition.
        statusView.bind(covidStatus, patientContext, theme, false, this, statusJustBecameReady, this);
        detailsHolder.addView(statusView);
        detailsHolder.setVisibility(View.VISIBLE);

        walletExportAvailable = InfectionControlHelper.shouldShowOnboarding(covidStatus, patientContext);
    }

    /**
     * A null response is dropped without an error, and the loading overlay stays as it is.
     */
    private void onPdfResponse(GetCovidPDFResponse pdfResponse) {
        if (pdfResponse == null)
            return;

        handlePdfInfo(pdfResponse.getPdfInfo());
    }

    /**
     * Share-dialog download button when wallet export is offered too. It opens the cached PDF or
     * requests one.
     */
    private void onDownloadRecordClicked(DialogInterface dialogInterface, int i) {
        sharePdfOrRequest();
    }

    /**
     * Share-dialog wallet button when download is offered as well.
     */
    private void onWalletExportWithDownloadClicked(DialogInterface dialogInterface, int i) {
        openWalletExport();
    }

    /**
     * Share-dialog download button when download is the only choice.
     */
    private void onDownloadRecordOnlyClicked(DialogInterface dialogInterface, int i) {
        sharePdfOrRequest();
    }

    /**
     * Hides both loading views, but only when both were found.
     */
    private void hideLoadingState() {
        if (loadingView != null && loadingFrame != null) {
            loadingView.setVisibility(View.GONE);
            loadingFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the categories and the status and result organizations from covidStatus, then drills
     * into wallet onboarding.
     */
    private void openWalletExport() {
        PatientContext context = patientContext;
        Fragment walletExportFragment = CovidWalletOnboardingFragment.newInstance(context, InfectionControlHelper.getOnboardingCategories(covidStatus, context), InfectionControlHelper.getStatusOrganization(covidStatus), InfectionControlHelper.getResultOrganization(covidStatus), covidStatus);
        componentHost.navigateTo(walletExportFragment, NavigationType.DRILLDOWN);
    }

    /**
     * An empty message shows no alert. The alert also needs a host and a context, because it is
     * shown by navigating the host with ALERT.
     */
    private void showErrorAlert(String error) {
        if (StringUtils.isNullOrEmpty(error)) {
            return;
        }

        Context context = getContext();
        if (componentHost != null && context != null) {
            AlertUtil.AlertDialogFragment fragment = AlertUtil.createAlert(context, theme, "", error, true);
            fragment.setOkButton(context, null);
            componentHost.navigateTo(fragment, NavigationType.ALERT);
        }
    }

    /**
     * Every request failure shows the generic download failure, unless the fragment has already
     * detached.
     */
    private void onPdfRequestFailed(WebServiceFailedException error) {
        if (getContext() == null)
            return;

        showDownloadError(getString(R.string.wp_infection_control_download_failed));
    }

    /**
     * Counts this attempt before the request, so handlePdfInfo compares the updated count with the
     * limit of 10.
     */
    private void retryDownload() {
        retryCount++;
        requestPdf();
    }

    /**
     * Clears showDismissToast so that declining this onboarding shows no dismissal toast. The
     * fragment registers itself as the target, with its id as the request code.
     */
    private void openOnboarding() {
        showDismissToast = false;
        Fragment fragment = CovidOnboardingHostFragment.newInstance(patientContext);
        fragment.setTargetFragment(this, this.getId());
        componentHost.navigateTo(fragment, NavigationType.DRILLDOWN);
    }

    /**
     * With no cached document id, it starts a fresh polling cycle with a retry budget of zero.
     * Otherwise it opens the cached document.
     */
    private void sharePdfOrRequest() {
        if (covidStatus.getPdfInfo() == null || StringUtils.isNullOrEmpty(covidStatus.getPdfInfo().getDocumentId())) {
            retryCount = 0;
            requestPdf();
        } else {
            openAttachment(covidStatus.getPdfInfo().getDocumentId());
        }
    }

    /**
     * A status without an organization fails at once. The listeners are attached and the loading
     * state is shown before run starts the request.
     */
    private void requestPdf() {
        PEOrganizationInfo organization = covidStatus.getOrganization();
        if (organization == null) {
            showDownloadError(getString(R.string.wp_infection_control_download_failed));
            return;
        }
        WebService<GetCovidPDFResponse> webService = (WebService<GetCovidPDFResponse>) CovidWebServiceFactory.getInstance().getCovidPdf(patientContext, organization.isExternal(), organization.getOrganizationID());
        webService.setCompleteListener(pdfResponse -> onPdfResponse(pdfResponse));
        webService.setErrorListener(error -> onPdfRequestFailed(error));
        showLoadingState();
        webService.run();
    }

    /**
     * Builds an open-attachment deep link that marks the file as a PDF. The organization id is
     * added only for external organizations, and the link is routed to the current patient with
     * person-context switching.
     */
    private void openAttachment(String dcsId) {
        if (getContext() == null)
            return;

        com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI deepLinkApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkApi != null) {
            HashMap<String, String> deepLinkParams = new HashMap<>();
            deepLinkParams.put("dcsId", dcsId);
            deepLinkParams.put("dcsExt", "PDF");
            if (covidStatus != null && covidStatus.getOrganization() != null && covidStatus.getOrganization().isExternal()) {
                deepLinkParams.put("org", covidStatus.getOrganization().getOrganizationID());
            }
            String deepLinkUrl = deepLinkApi.createDeepLink(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT, deepLinkParams).getUrl();
            Map<DeepLinkParam, String> routingParams = new HashMap<>();
            if (patientContext.getPatient() != null) {
                routingParams.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
            }

            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);

            deepLinkApi.handleUrlWithFilter(getContext(), deepLinkUrl, routingParams, options);
        }
    }

    /**
     * Every download failure hides the loading overlay first, so an alert is never left above a
     * spinner.
     */
    private void showDownloadError(String message) {
        hideLoadingState();
        showErrorAlert(message);
    }

    /**
     * When enabled and both the auth API and the user exist, it creates the token, and the result
     * comes back through onSuccess or onTokenError. Otherwise it shows the dismissal toast only if
     * showDismissToast allows it. In both cases it then reloads the status.
     */
    @Override
    public void onOnboardingComplete(boolean enabled) {
        if (enabled) {
            IAuthenticationComponentAPI authApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            IPEUser user = patientContext.getUser();
            if (authApi != null && user != null) {
                authApi.createRestrictedAccessToken(getContext(), patientContext, IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, user.getUsername(), this);
            }
        } else if (showDismissToast) {
            ToastUtil.makeText(getContext(), getString(R.string.wp_infection_control_prelogin_onboarding_dismissed_toast, ContextProvider.get().getCurrentContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE)), 1).show();
        }
        clearStatus();
    }

    /**
     * Always reports remote organization sessions as supported.
     */
    @Override
    public boolean isRemoteSessionSupported() {
        return true;
    }

    /**
     * Handles the prelogin switch. It stops when the auth API, the MyChartRef API, the
     * organization or the user is missing. With no token and no other organizations it goes
     * straight to onboarding.
     */
    @Override
    public void onPreloginToggleClicked() {
        IAuthenticationComponentAPI authApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        IMyChartRefComponentAPI myChartRefApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IPEOrganization organization = patientContext.getOrganization();
        IPEUser user = patientContext.getUser();
        if (authApi == null || organization == null || myChartRefApi == null || user == null) {
            return;
        }

        String orgId = organization.getIdentifier();
        IAuthenticationComponentAPI.IRestrictedAccessToken existingToken = authApi.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        // A token counts only when it exists and has values. An empty token is handled the same as
        // none.
        boolean hasToken = existingToken != null && existingToken.hasValues();
        boolean hasOtherRefOrganizations = myChartRefApi.hasRefOrganizations();
        if (!hasToken && !hasOtherRefOrganizations) {
            openOnboarding();
            return;
        }

        String title;
        String body;
        String positiveButton;
        String negativeButton;
        DialogInterface.OnClickListener positiveClick;
        // A token for this organization and this username means the switch is on for this account,
        // so the alert offers to turn it off. Any other token, or no token when other
        // organizations exist, leads to the replace alert.
        if (hasToken && StringUtils.equalsNullSafe(existingToken.getOrgId(), orgId) && StringUtils.equalsNullSafe(existingToken.getUsername(), user.getUsername())) {
            title = getString(R.string.wp_infection_control_prelogincovid_toggle_off_alert_title);
            body = getString(R.string.wp_infection_control_prelogincovid_toggle_off_alert_message);
            positiveButton = getString(R.string.wp_core_generic_yes);
            negativeButton = getString(R.string.wp_core_generic_no);
            positiveClick = (dialog, which) -> onDisableLoginAccessConfirmed(organization, dialog, which);
        } else {
            title = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_title);
            // With other organizations the body names the secondary login to be replaced. It names
            // biometrics when that method is enabled and a passcode otherwise.
            if (hasOtherRefOrganizations) {
                List<IMyChartRefComponentAPI.SecondaryLoginMethod> enabledLoginMethods = myChartRefApi.getSecondaryLoginMethods(getContext());
                String organizationName = organization.getMyChartBrandName();
                if (enabledLoginMethods.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC)) {
                    body = getString(R.string.wp_infection_control_prelogincovid_inuse_message_and_secondarylogin, getString(R.string.wp_core_biometrics_label), organizationName);
                } else {
                    body = getString(R.string.wp_infection_control_prelogincovid_inuse_message_and_passcode, organizationName);
                }
            } else {
                body = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_message);
            }
            positiveButton = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_replace_button);
            negativeButton = getString(R.string.wp_generic_cancel);
            positiveClick = (dialog, which) -> onOverwriteConfirmed(organization, hasOtherRefOrganizations, dialog, which);
        }

        // The host is cast to a Context for the alert, and the organization's theme is used.
        // Cancel has no handler and only closes the alert.
        AlertUtil.AlertDialogFragment alert = AlertUtil.createAlert((Context) componentHost, organization.getTheme(), title, body, true);
        alert.setPositiveButton(positiveButton, positiveClick);
        alert.setNegativeButton(negativeButton, null);
        alert.show(getParentFragmentManager(), null);
    }

    /**
     * Records that the user acted on prelogin onboarding, then shows the dismissal toast with the
     * COVID activity title.
     */
    @Override
    public void onOnboardingDismissed() {
        Context context = getContext();
        InfectionControlHelper.markPreloginOnboardingActed(patientContext);
        IPEOrganization organization = ContextProvider.get().getCurrentContext().getOrganization();
        ToastUtil.makeText(context, context.getString(R.string.wp_infection_control_prelogin_onboarding_dismissed_toast, organization.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE)), 1).show();
    }

    /**
     * Builds the share dialog from two flags. Download is offered when
     * InfectionControlHelper.canExportPdf allows it, and wallet export when walletExportAvailable
     * is set. With neither, only the cancel button appears.
     */
    @Override
    public void onShareClicked() {
        if (covidStatus == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.wp_infection_control_status_share_title))
                .setNeutralButton(getString(R.string.wp_infection_control_status_share_cancel), null);
        boolean canDownload = InfectionControlHelper.canExportPdf(covidStatus, patientContext);
        if (canDownload && walletExportAvailable) {
            builder.setPositiveButton(getString(R.string.wp_infection_control_download_record_button_text), this::onDownloadRecordClicked);
            builder.setNegativeButton(getString(R.string.wp_infection_control_wallet_export_button), this::onWalletExportWithDownloadClicked);
        } else if (canDownload) {
            builder.setPositiveButton(getString(R.string.wp_infection_control_download_record_button_text), this::onDownloadRecordOnlyClicked);
        } else if (walletExportAvailable) {
            builder.setPositiveButton(getString(R.string.wp_infection_control_wallet_export_button), this::onWalletExportClicked);
        }
        AlertDialog alert = builder.create();
        alert.show();

        // getButton returns null for buttons that were never set, so only the positive and
        // negative buttons need null checks. The neutral button is always set.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        TextView positiveButton = (TextView)alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null)
            positiveButton.setAllCaps(false);

        TextView negativeButton = (TextView)alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null)
            negativeButton.setAllCaps(false);
    }

    /**
     * Stops when there is no deep-link API, no context or no report URL, and otherwise passes the
     * report URL to canHandleUrl.
     */
    @Override
    public void onOpenReportClicked() {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        Context context = getContext();
        if (deepLinkComponentAPI == null || context == null || StringUtils.isNullOrEmpty(covidStatus.getReportUrl())) {
            return;
        }
        String latestDoc = covidStatus.getReportUrl();
        deepLinkComponentAPI.canHandleUrl(context, latestDoc);
    }


    /**
     * Sets showDismissToast so that declining onboarding started from here shows the toast, then
     * drills into the same onboarding host as openOnboarding.
     */
    @Override
    public void onEnablePreloginClicked() {
        showDismissToast = true;
        Fragment fragment = CovidOnboardingHostFragment.newInstance(patientContext);
        fragment.setTargetFragment(this, this.getId());
        componentHost.navigateTo(fragment, NavigationType.DRILLDOWN);
    }

    /**
     * Uses the result's own organization, or the status's test-result organization when the result
     * has none.
     */
    @Override
    public void onTestResultDetailsClicked(CovidTestResult testResult) {
        IDeepLinkComponentAPI deepLinkManager = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        PEOrganizationInfo organization;
        if (testResult.getOrganization() != null) {
            organization = testResult.getOrganization();
        } else {
            organization = covidStatus.getTestResultOrganization();
        }
        ITestResultsComponentAPI testResultsApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
        // Only an external organization supplies an id. It is added both as a link parameter and
        // as the remote routing target.
        String orgId = organization.isExternal() ? organization.getOrganizationID() : null;
        if (deepLinkManager != null && testResultsApi != null) {
            HashMap<String, String> deepLinkParams = new HashMap<>();
            deepLinkParams.put("orderId", testResult.getOrderId());
            deepLinkParams.put("isOrderIdEncrypted", "false");
            // Grouped results add keys named by the test results API, with values "1" and the
            // group id.
            if (testResult.isGrouped()) {
                deepLinkParams.put(testResultsApi.getResultsTitle(), "1");
                deepLinkParams.put(testResultsApi.getPageTitle(), testResult.getGroupId());
            }
            Map<DeepLinkParam, String> routingParams = new HashMap<>();
            if (patientContext.getPatient() != null) {
                routingParams.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
            }
            if (!StringUtils.isNullOrEmpty(orgId)) {
                deepLinkParams.put(testResultsApi.getResultsSubtitle(), orgId);
                routingParams.put(DeepLinkParam.RemoteOrgId, orgId);
            }
            String deepLinkUrl = deepLinkManager.createDeepLink(DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL2, deepLinkParams).getUrl();
            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);
            deepLinkManager.handleUrlWithFilter(getContext(), deepLinkUrl, routingParams, options);
        }
    }

    /**
     * Opens the screening's own URL for the current patient. It does nothing when there is no URL
     * or no deep-link API.
     */
    @Override
    public void onPreviousScreeningClicked(CovidPreviousScreening previousScreening) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI == null || StringUtils.isNullOrEmpty(previousScreening.getUrl())) {
            return;
        }
        Map<DeepLinkParam, String> routingParams = new HashMap<>();
        if (patientContext.getPatient() != null) {
            routingParams.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
        }

        Set<DeepLinkOption> options = new HashSet<>();
        options.add(DeepLinkOption.SwitchPersonContext);

        deepLinkComponentAPI.handleUrlWithFilter(getContext(), previousScreening.getUrl(), routingParams, options);
    }

    /**
     * Drills into the barcode screen for the current status, and does nothing before a status has
     * loaded.
     */
    @Override
    public void onStatusDetailsClicked() {
        CovidStatus status = covidStatus;
        if (status == null) {
            return;
        }

        Fragment barcodeFragment = CovidBarcodeDisplayFragment.newInstance(patientContext, status);
        componentHost.navigateTo(barcodeFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Stops when there is no deep-link API, no context or no document URL, and otherwise passes
     * the document URL to canHandleUrl.
     */
    @Override
    public void onOpenDocumentClicked() {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        Context context = getContext();
        if (deepLinkComponentAPI == null || context == null || StringUtils.isNullOrEmpty(covidStatus.getDocumentUrl())) {
            return;
        }
        deepLinkComponentAPI.canHandleUrl(context, covidStatus.getDocumentUrl());
    }

    /**
     * Like the document action, but it checks covidStatus for null and passes the details string
     * to canHandleUrl.
     */
    @Override
    public void onEnterDetails() {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        Context context = getContext();
        if (deepLinkComponentAPI == null || context == null || covidStatus == null || StringUtils.isNullOrEmpty(covidStatus.getDetails())) {
            return;
        }
        deepLinkComponentAPI.canHandleUrl(context, covidStatus.getDetails());
    }

    /**
     * Shows loading and drops the cached status at once. The refreshed status comes back through
     * onChanged. viewModel is set in onViewCreated, so this needs the view to have been created.
     */
    public void clearStatus() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
        if (detailsHolder != null)
            detailsHolder.setVisibility(View.GONE);

        covidStatus = null;
        viewModel.refreshStatus(patientContext);
    }

    /**
     * A synced status is pushed into the view model, which brings it back through onChanged. A
     * null result instead clears the status and reloads.
     */
    @Override
    public void onSyncComplete(CovidStatus status) {
        if (status != null) {
            viewModel.setStatus(status);
        } else {
            // clear existing status
            clearStatus();
        }
    }

    /**
     * Example: the first status is not ready, so the flag stays false and wasReady becomes false.
     * The next status is ready, so the flag is true for that bind. A third ready status finds
     * wasReady true, so the flag is false again.
     */
    public void onCovidStatusChanged(CovidStatus status) {
        covidStatus = status;
        statusJustBecameReady = false;
        if(status != null){
            // flag a status that turned ready after the first load
            if(!isFirstStatus && wasReady == false && covidStatus.isReady() == true){
                statusJustBecameReady = true;
            }else{
                statusJustBecameReady = false;
            }
            wasReady = covidStatus.isReady();
        }
        updateView();
        // Asks the home page to prepare itself after every status change, when both the API and a
        // context are present.
        IHomePageComponentAPI homePageApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        Context context = getContext();
        if (context != null && homePageApi != null) {
            homePageApi.prepareHomePage(context);
        }

        // Cleared only after the first delivery has been handled, so that delivery can never set
        // statusJustBecameReady.
        isFirstStatus = false;
    }
}
