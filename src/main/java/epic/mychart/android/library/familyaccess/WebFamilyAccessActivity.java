/*
 * Hosts the family access web page in a JavaScript web view and reacts to the signed-in account
 * when the screen closes. readIntentExtras sets the title, loading view and button type. It then
 * builds one query parameter saying whether the MyChartRef component reports location enabled,
 * starts the "familyaccess" session, and records the family access new-feature alert.
 * getCurrentContextId yields 0 or -1 from organization features and whether the user is a patient.
 * onDestroy asks the authentication component for full-access information, and its answer triggers
 * a refresh of personal preferences.
 */
package epic.mychart.android.library.familyaccess;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.personalize.PreferencesService;
import epic.mychart.android.library.utilities.ThisDeviceStore;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

public class WebFamilyAccessActivity extends JavaScriptWebViewActivity {
    /**
     * Creates an intent for WebFamilyAccessActivity
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WebFamilyAccessActivity.class);
    }

    protected boolean shouldUseContextId() {
        return true;
    }

    @Override
    protected int getCurrentContextId() {
        OrganizationContext context = ContextProvider.get().getOrganizationContext();
        // Returns 0 when there is no organization context or organization, when
        // PATIENT_ACCESS_UPDATES is not available, or when the current user (or a new one if none
        // is held) is a patient. Only a non-patient user at an organization with that feature gets
        // -1.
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
        webTitle = getString(R.string.wp_family_access_title);
        loadingContainer = findViewById(R.id.Loading_Container);

        List<Parameter> parameters = new ArrayList<>();

        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // A missing component counts as disabled: the value is "1" only when the component exists
        // and reports location enabled for this activity, otherwise "0".
        String dynamicAccessListEnabled = myChartRefComponentAPI != null && myChartRefComponentAPI.isLocationEnabled(this) ? "1" : "0";

        Parameter dynamicListEnabledParameter = new Parameter("mobileHasDynamicAccessList", dynamicAccessListEnabled);
        parameters.add(dynamicListEnabledParameter);

        // The list passed here holds exactly the one mobileHasDynamicAccessList entry.
        startWebSession("familyaccess", parameters, true);

        // Stores the family access key with ThisDeviceStore after the session is started, each
        // time this screen reads its extras.
        ThisDeviceStore.setNewFeatureAlert(String.valueOf(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess));
    }

    @Override
    protected void onInitialize() {
        setTitle(webTitle);
    }

    @Override
    protected void onDestroy() {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            if (authenticationComponentAPI != null) {
                // The request uses the application context rather than the activity, and the
                // answer reaches the lambda untyped, so it is cast to Boolean before being passed
                // on.
                authenticationComponentAPI.getFullFeatureAccessInformation(getApplicationContext(), hasFullAccess -> onFullAccessInformation((Boolean) hasFullAccess));
            }
        super.onDestroy();
    }

    /**
     * The hasFullAccess value is not consulted; any answer refreshes personal preferences with
     * this activity as the context.
     */
    private void onFullAccessInformation(Boolean hasFullAccess) {
        PreferencesService.PreferencesServiceHelper.refreshPersonalPreferences(this);
    }
}
