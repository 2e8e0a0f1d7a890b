/*
 * Shows a full-screen dialog of login-help buttons for one organization. That organization is
 * looked up by the id stored in the fragment arguments, and the dialog also reads an optional
 * reportable issue from them. onCreate observes the activity-scoped LoginLiveModel, and both
 * onCreateView and every onChanged rerun setViewStrings and then setupSupportOptions, which
 * rebuilds the button list from scratch. Buttons come from the organization's configured support
 * features, or, when there are none, from its phonebook FAQ, phone and email entries. Mail options
 * get a subject and a body with the diagnostic mnemonic filled in, and every click hands its URI
 * to PreloginDeeplinkManager.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * DialogFragment that displays support options for logging into MyChart
 */
public class SupportOptionsFragment extends DialogFragment implements Observer<List<OrganizationLogin>> {
    private static final String KEY_ORG_ID = "Org_Id";
    /**
     * Placeholder token that populateMnemonic replaces, wherever it occurs in a mail URI, with the
     * diagnostic text from issueInfoMnemonic.
     */
    private static final String mnemonic = "MyChartDiagnosticInfoMnemonic";
    /**
     * Query parameter of a configured mail feature; parseBoolean decides whether the diagnostic
     * text is translated.
     */
    private static final String KEY_SHOULD_TRANSLATE_DIAGNOSTIC = "shouldtranslatediagnostic";
    private static final String KEY_REPORTABLE_ISSUE_INFO = "ReportableIssue";

    /**
     * Rebuilt by setupSupportOptions on each refresh; addSupportOptionButton checks its child
     * count to decide the top margin.
     */
    private LinearLayout supportOptionsContainer;
    private MyChartTextView textView;
    private MyChartTextView subtextView;
    private MyChartTextView titleView;

    /**
     * Stays null when onCreate runs without an activity, and getOrganization then always returns
     * null.
     */
    private LoginLiveModel loginModel;

    /**
     * Construct a new instance of this fragment
     */
    public static SupportOptionsFragment getInstance(String orgId, ReportableIssue reportableIssue) {
        // A null issue is stored as is and reads back as null, which selects the generic help
        // title and hides the error text.
        SupportOptionsFragment fragment = new SupportOptionsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ORG_ID, orgId);
        args.putParcelable(KEY_REPORTABLE_ISSUE_INFO, reportableIssue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onChanged(List<OrganizationLogin> organizations) {
        // The passed list is ignored; the organization is looked up again by id, so any change to
        // the model's data redraws texts and buttons.
        setViewStrings();
        setupSupportOptions();
    }

    /**
     * Fallback used only when the organization has no configured support features; each of FAQ,
     * phone and email gets a button only when its value is non-null.
     */
    private void addPhonebookSupportOptions() {
        OrganizationLogin organization = getOrganization();
        Context context = getContext();
        if (organization != null && context != null) {
            String faqUrl = organization.getPhonebookEntry().getFaqUrl();
            if (faqUrl != null){
                LoginFeature faqFeature = new LoginFeature("epichttp://internalwebview?url=" + faqUrl);
                addSupportOptionFromUri(LoginHelper.populateMissingInfoForFAQ(context, faqFeature));
            }
            String phone = organization.getPhonebookEntry().getPhoneNumber();
            if (phone != null){
                LoginFeature phoneFeature = new LoginFeature("epichttp://nativeapp?androidappuri=tel:" + phone);
                addSupportOptionFromUri(LoginHelper.populateMissingInfoForPhone(context, phoneFeature));
            }
            String email = organization.getPhonebookEntry().getSupportEmail();
            if (email != null){
                // Produces roughly mailto:<email>%3Fsubject=...%26body=..., where the encoded '?'
                // and '&' keep subject and body inside the androidappuri value instead of
                // splitting the outer URI.
                LoginFeature emailFeature = new LoginFeature("epichttp://nativeapp?androidappuri=mailto:" + email + getStandardEmailInfo());
                addSupportOptionFromUri(LoginHelper.populateMissingInfoForMail(context, emailFeature));
            }
        }
    }

    /**
     * Buttons fill the width with side margins and no bottom margin; the first child gets no top
     * margin, so the spacing value appears only between buttons.
     */
    private void addSupportOptionButton(View button) {
        int sideMargin = getResources().getDimensionPixelSize(R.dimen.wp_login_button_margin);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.wp_login_button_spacing);
        if (supportOptionsContainer.getChildCount() == 0) {
            topMargin = 0;
        }
        int bottomMargin = 0;
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsButton.setMargins(sideMargin, topMargin, sideMargin, bottomMargin);
        supportOptionsContainer.addView(button, paramsButton);
    }

    private void addSupportOptionFromUri(LoginFeature supportOption){
        OrganizationLogin organization = getOrganization();
        // Does nothing if the organization or context is gone. Unlike setupSupportOptions, titles
        // are not bidi-formatted and the icon is always set through setIconImage.
        if (organization != null && getContext() != null){
            LoginHelper.populateMissingInfo(getContext(), supportOption);
            final CoreButton button = new CoreButton(requireContext());
            button.setThemeOverride(organization.getLoginTheme(getContext()));
            button.setTone(ButtonTone.NEUTRAL);

            button.setText(supportOption.getName());
            button.setIconImage(supportOption.getIcon(), false, null);

            addSupportOptionButton(button);

            final LoginFeature supportOptionFinal = supportOption;
            button.setOnClickListener((View v) -> handlePreloginDeeplink(supportOptionFinal.getUri()));
        }
    }

    /**
     * Only reached from onStart when no organization is available; returns null if no application
     * component is registered.
     */
    private IPETheme getDefaultTheme() {
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider
                .getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        return applicationAPI != null ? applicationAPI.getCurrentTheme() : null;
    }

    private String getStandardEmailBody() {
        // "%26" is an encoded '&', so this part is read as the body parameter of the mailto URI;
        // it carries the untranslated diagnostic text.
        return "%26body=" + SupportOptionsFragmentKt.issueInfoMnemonic(this, false);
    }

    private String getStandardEmailInfo(){
        // Subject comes first because it starts the query with the encoded '?'.
        return getStandardEmailSubject() + getStandardEmailBody();
    }

    private String getStandardEmailSubject() {
        // The server-error suffix is appended only when a reportable issue was passed in.
        String errorStub = getReportableIssue() != null ? " - " + getResources().getString(R.string.wp_login_server_error_email_subject) : "";
        // Any exception, for example from a null organization, is caught and yields an empty
        // string, so the mail URI then has no subject part. URLEncoder encodes spaces as '+'.
        try {
            return "%3Fsubject=" + URLEncoder.encode(
                    getResources().getString(R.string.wp_login_email_help_subject,
                            getOrganization().getPhonebookEntry().getMyChartBrandName()) + errorStub,
                    String.valueOf(StandardCharsets.UTF_8));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    private void handlePreloginDeeplink(String deeplink){
        PreloginDeeplinkManager.handleDeeplink(getActivity(), getOrganization(), deeplink);
    }

    /**
     * Blank or null gives false, "1" gives true, and anything else follows Boolean.parseBoolean:
     * "TRUE" gives true, while "yes" or "0" give false.
     */
    private static boolean parseBoolean(final @Nullable String bool)
    {
        if(StringUtils.isBlank(bool))
            return false;
        if(bool.equals("1"))
            return true;

        return Boolean.parseBoolean(bool);
    }

    private String populateMnemonic(String uri, boolean isTranslationRequired) {
        // replaceAll treats the token as a regular expression; it contains only letters, so it
        // matches literally, and every occurrence is replaced.
        return uri.replaceAll(mnemonic, SupportOptionsFragmentKt.issueInfoMnemonic(this, isTranslationRequired));
    }

    /**
     * Does nothing before the view exists; the event is sent 500 ms later on the root view's
     * handler.
     */
    private void setAccessibilityFocus(final View view) {
        if(getView() == null)
            return;

        // Posted with a short delay so the views have been laid out before focus is requested.
        getView().postDelayed(() -> {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }, 500);
    }

    /**
     * Without an issue, only the help title is shown and the error text is hidden. With an issue,
     * the server-error title and text are set.
     */
    private void setViewStrings() {
        if (getReportableIssue() == null) {
            titleView.setText(getResources().getString(R.string.wp_login_get_help_title));
            textView.setVisibility(View.GONE);
        } else {
            titleView.setText(getResources().getString(R.string.wp_login_server_error_title));
            textView.setText(getResources().getString(R.string.wp_login_server_error_text));
        }

        // Falls back to an empty brand name when the organization cannot be resolved.
        String brandName = "";
        if (getOrganization() != null) {
            brandName = getOrganization().getPhonebookEntry().getMyChartBrandName();
        }
        subtextView.setText(getResources().getString(R.string.wp_login_get_help_subtext, brandName));
    }

    private void setupSupportOptions() {
        // Cleared first so that the call from onCreateView followed by later onChanged calls never
        // duplicates buttons.
        supportOptionsContainer.removeAllViews();

        OrganizationLogin organization = getOrganization();
        if (organization == null || getContext() == null) {
            return;
        }

        if (organization.getSupportFeatures().size() == 0) {
            addPhonebookSupportOptions();
        } else {
            for (LoginFeature feature : organization.getSupportFeatures()) {
                final LoginFeature supportOption = LoginHelper.populateMissingInfo(getContext(), feature);

                // For configured mail features, the standard subject and body are appended only
                // when the URI sets neither body nor subject. The mnemonic is replaced in either
                // case, translated or not according to the flag.
                if (supportOption.getAppUriType() == LoginFeature.AppUriType.Mail) {
                    final Map<String, String> queryParameters = supportOption.getNativeAppUriQueryParameters();

                    boolean shouldTranslate = parseBoolean(queryParameters.getOrDefault(KEY_SHOULD_TRANSLATE_DIAGNOSTIC, "false"));

                    if(!queryParameters.containsKey("body") && !queryParameters.containsKey("subject")) {
                        supportOption.setUri(supportOption.getUri() + getStandardEmailInfo());
                    }
                    supportOption.setUri(populateMnemonic(supportOption.getUri(), shouldTranslate));
                }

                final CoreButton optionButton = new CoreButton(requireContext());
                Context context = requireContext();

                optionButton.setTone(ButtonTone.NEUTRAL);
                optionButton.setThemeOverride(organization.getLoginTheme(getContext()));
                String buttonTitle =  supportOption.getName();
                //Phone numbers are formatted for bidirectional display
                if(supportOption.getAppUriType() == LoginFeature.AppUriType.Phone) {
                    buttonTitle = StringUtils.formatForBidi(buttonTitle);
                }
                optionButton.setText(buttonTitle);
                // An icon resolved through the context takes precedence; otherwise the icon image
                // is set with the flag true, unlike the phonebook path.
                if (supportOption.getIcon(context) != null) {
                    optionButton.setIcon(supportOption.getIcon(context));
                } else {
                    optionButton.setIconImage(supportOption.getIcon(), true, null);
                }

                addSupportOptionButton(optionButton);

                // The click opens the URI as rewritten above, including the appended mail info and
                // replaced mnemonic.
                optionButton.setOnClickListener((View v) -> handlePreloginDeeplink(supportOption.getUri()));
            }
        }
    }

    /**
     * Returns null when the model, the arguments or the org id is missing; otherwise it returns
     * whatever the model holds for that id.
     */
    protected OrganizationLogin getOrganization() {
        OrganizationLogin organization = null;
        if (loginModel != null && getArguments() != null && getArguments().containsKey(KEY_ORG_ID)) {
            organization = loginModel.getOrganization(getArguments().getString(KEY_ORG_ID));
        }
        return organization;
    }

    protected ReportableIssue getReportableIssue() {
        if (getArguments() != null && getArguments().containsKey(KEY_REPORTABLE_ISSUE_INFO)) {
            return getArguments().getParcelable(KEY_REPORTABLE_ISSUE_INFO);
        }
        return null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if(activity != null){
            // The model is scoped to the activity, so it is shared with other fragments of that
            // activity. Observing with the fragment as owner delivers updates only while it is
            // started and stops them when it is destroyed.
            loginModel = new ViewModelProvider(getActivity()).get(LoginLiveModel.class);
            loginModel.getOrganizations(getContext()).observe(this, this);
        }
        // Full-screen light theme without an action bar; onStart later clears the fullscreen flag
        // so the status bar stays visible and can be tinted.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removing the title must happen before the dialog's content is set, which is why it is
        // done right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_login_support_option_fragment, container, false);

        titleView = rootView.findViewById(R.id.wp_support_options_title);
        textView = rootView.findViewById(R.id.wp_support_options_text);
        subtextView = rootView.findViewById(R.id.wp_support_options_subtext);
        supportOptionsContainer = rootView.findViewById(R.id.wp_support_options_container);

        setViewStrings();
        setupSupportOptions();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Makes the dialog window cover the whole screen regardless of the theme's default
            // size.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Uses the organization's login theme when an organization resolves and its theme is
            // non-null, otherwise the application's current theme. orElse evaluates
            // getDefaultTheme even when the organization's theme is used.
            int barColor = Optional.ofNullable(getOrganization())
                    .<IPETheme>map(org -> org.getLoginTheme(getContext()))
                    .orElse(getDefaultTheme())
                    .getBrandedColor(getContext(), IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
            window.setStatusBarColor(barColor);
        }
        // Focus goes to the error text when it is shown, otherwise to the subtext.
        setAccessibilityFocus(textView != null && textView.getVisibility() == View.VISIBLE ? textView : subtextView);
    }
}
