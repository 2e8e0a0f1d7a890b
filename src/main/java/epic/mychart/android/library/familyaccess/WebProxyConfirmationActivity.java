/*
 * Hosts the proxy confirmation web page in a JavaScript web view, with setup and teardown matching
 * the family access screen. readIntentExtras sets the title, loading view and button type, then
 * adds a mobileHasDynamicAccessList parameter of "1" or "0". It then starts the
 * "proxyconfirmation" session; unlike the family access screen, it records no feature alert.
 * getCurrentContextId picks 0 or -1 from organization features and the user's patient flag.
 * onDestroy requests full-access information, and whatever the answer, personal preferences are
 * refreshed.
 */
package epic.mychart.android.library.familyaccess;

import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.personalize.PreferencesService;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

public class WebProxyConfirmationActivity extends JavaScriptWebViewActivity {
    protected boolean shouldUseContextId() {
        return true;
    }

    @Override
    protected int getCurrentContextId() {
        OrganizationContext context = ContextProvider.get().getOrganizationContext();
        // Any missing piece forces 0: no organization context, no organization,
        // PATIENT_ACCESS_UPDATES unavailable, or a patient user; otherwise -1.
        if (context == null || context.getOrganization() == null || !context.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES) ||
                WPUser.getCurrentUserOrNew().isPatient()) {
            return 0;
        }
        return -1;
    }

    @Override
    protected void readIntentExtras(Intent extras) {
        super.readIntentExtras(extras);

        buttonType = 1;
        webTitle = getString(R.string.wp_proxy_confirmation_title);
        loadingContainer = findViewById(R.id.Loading_Container);

        List<Parameter> parameters = new ArrayList<>();

        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // Example: with the MyChartRef component absent the value is "0" and isLocationEnabled is
        // never called; present and enabled gives "1".
        String dynamicAccessListEnabled = myChartRefComponentAPI != null && myChartRefComponentAPI.isLocationEnabled(this) ? "1" : "0";

        Parameter dynamicListEnabledParameter = new Parameter("mobileHasDynamicAccessList", dynamicAccessListEnabled);
        parameters.add(dynamicListEnabledParameter);

        startWebSession("proxyconfirmation", parameters, true);
    }

    @Override
    protected void onInitialize() {
        setTitle(webTitle);
    }

    @Override
    protected void onDestroy() {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI != null) {
            // The answer arrives untyped and is cast to Boolean; the request is sent before
            // super.onDestroy runs.
            authenticationComponentAPI.getFullFeatureAccessInformation(getApplicationContext(), hasFullAccess -> onFullAccessInformation((Boolean) hasFullAccess));
        }
        super.onDestroy();
    }

    /**
     * The flag is ignored; every answer refreshes personal preferences using this activity.
     */
    private void onFullAccessInformation(Boolean hasFullAccess) {
        PreferencesService.PreferencesServiceHelper.refreshPersonalPreferences(this);
    }
}
