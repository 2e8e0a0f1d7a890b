/*
 * Hosts the medications screen in a single container and chooses its content at login: a web
 * medication list when the MO_MEDICATIONS feature is on, otherwise the native
 * MedicationListFragment. The static factory methods build launch intents only when the patient
 * has the MEDSREVIEW security point. They attach refill mode and prescription id extras, which
 * onLoginCreate later turns into web query parameters. Whichever fragment is shown is always
 * stored under FRAGMENT_TAG, and the back handling, the title-resource callback and the refresh
 * receiver all look it up by that tag. A receiver registered in onCreate and removed in onDestroy
 * reloads the web fragment when a community refill or connection update broadcast arrives.
 */
package epic.mychart.android.library.medications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.PrescriptionRenewalAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.util.ArrayList;

/**
 * Activity responsible for displaying {@link MedicationListFragment }
 */

public class MedicationsActivity extends TitledMyChartActivity implements IComponentHost, IRemoteOrganizationSupport {
    /**
     * Container that holds the medication fragment. It is cached in onInitialize, and
     * onOffsetChanged adjusts its bottom margin as the app bar scrolls.
     */
    private ConstraintLayout m_constraintLayout;

    /**
     * Reloads the web page when either listed broadcast arrives and ignores every other action.
     * The same two action strings are registered in createBroadcastFilter, so the two lists must
     * be kept in step.
     */
    private final BroadcastReceiver refillReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = BroadcastGlobalsKt.getBroadcastAction(intent);
            switch (action) {
                case "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_MEDICATIONS_REFILL":
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE": {
                    refreshWebView();
                    break;
                }
            }
        }
    };

    /**
     * Builds the filter for refillReceiver from the two actions it handles; onCreate registers it.
     */
    private IntentFilter createBroadcastFilter() {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
        actions.add("epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_MEDICATIONS_REFILL");
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    /**
     * Only a MyChartWebViewFragment found under FRAGMENT_TAG is reloaded. When the native list is
     * shown, or nothing has been added yet, the broadcast has no effect.
     */
    private void refreshWebView() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof MyChartWebViewFragment) {
            ((MyChartWebViewFragment) fragment).reloadPage();
        }
    }

    /**
     * No custom instance is restored across recreation, and buildRetainedState below builds none,
     * so the fragment manager is the only thing carrying content over.
     */
    @Override
    protected boolean restoreCustomInstance(Object customRetainedState) {
        return false;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    /**
     * The single tag for whichever fragment fills the container, web or native. Every fragment
     * lookup in this activity depends on it.
     */
    private static final String FRAGMENT_TAG = "MED_ACTIVITY_FRAGMENT_TAG";

    /**
     * Returns null when the patient at patientContextIndex lacks the MEDSREVIEW security point, so
     * callers must check for null before starting the activity.
     */
    public static Intent createIntent(Context parent, int patientContextIndex) {
        Intent intent = null;
        if (MyChartPerson.hasSecurityPoint("MEDSREVIEW", WPUser.getPatientContext(patientContextIndex).getPatient())) {
            intent = new Intent(parent, MedicationsActivity.class);
        }
        return intent;
    }

    /**
     * Builds the launch intent for the alert's patient and always sets MED_REFILL_MODE to
     * medslist. The prescription id is attached only when the mobile-optimized medications feature
     * and mobile-optimized web are both enabled and the alert is a PrescriptionRenewalAlert;
     * onLoginCreate then sends it as selectedPrescriptionIDs. The method returns null under the
     * same condition as createIntent.
     */
    public static Intent createRefillIntent(Context parent, Alert alert) {
        Intent intent = createIntent(parent, alert.getPatientIndex());

        if (intent != null) {
            if (WPUser.hasFeature(EpicServicesAvailable2019.MO_MEDICATIONS) && LoginTokenManager.isMobileOptimizedWebEnabled(false) && alert instanceof PrescriptionRenewalAlert) {
                intent.putExtra("MED_REFILL_RXID", ((PrescriptionRenewalAlert)alert).getPrescriptionId());
            }
            intent.putExtra("MED_REFILL_MODE", "medslist");
        }

        return intent;
    }

    /**
     * Replaces the medslist mode set by createRefillIntent with the given mode. Passing medrefill
     * makes onLoginCreate add rx=1 to the web query.
     */
    public static Intent createRefillIntentWithMode(Context parent, Alert alert, String mode) {
        Intent intent = createRefillIntent(parent, alert);
        if (intent != null) {
            intent.putExtra("MED_REFILL_MODE", mode);
        }

        return intent;
    }

    /**
     * Only NEW_WORKFLOW is handled, by opening the fragment in its own ComponentActivity; every
     * other navigation type is ignored.
     */
    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType) {
        switch (navigationType) {
            case NEW_WORKFLOW:
                Intent intent = ComponentActivity.createIntent(this, fragment);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // Lets the current fragment handle back first, then pops the back stack,
        // then leaves the activity once nothing is left to pop
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // The tagged fragment counts as handling back only if it is an IComponentFragment that
        // reports isReadyToUnload.
        boolean shouldInterceptBack = fragment instanceof IComponentFragment && ((IComponentFragment)fragment).isReadyToUnload();

        if (!shouldInterceptBack) {
            // With no back stack entry left, the medications held by MedicationStore are cleared
            // before the base back handling decides the result.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                MedicationStore.clearMedications();
                shouldInterceptBack = super.shouldInterceptBack();
            } else {
                shouldInterceptBack = true;
                getSupportFragmentManager().popBackStack();
            }
        }

        return shouldInterceptBack;
    }

    /**
     * Returns early when there is no app bar, when visible already matches isAppBarExpanded, or
     * when isCancelable is set. The first call that gets past the guard sets isCancelable
     * itself, and the guard then returns early on it.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        if (appBarLayout == null || (visible == isAppBarExpanded || isCancelable)) {
            return;
        }

        isCancelable = true;
        setToolbarVisible(true);
        appBarLayout.setExpanded(visible, true);
    }

    /**
     * Neither service failures nor fatal errors are handled here; both methods report false.
     */
    @Override
    public boolean handleWebServiceError(WebServiceFailedException exception) {
        return false;
    }

    @Override
    public boolean handleFatalError(WebServiceFailedException exception) {
        return false;
    }

    /**
     * Transitions are not supported, so navigation requested through this method does nothing.
     */
    @Override
    public void navigateWithTransitions(Fragment fragment, NavigationType navigationType, Pair<View, String>[] transitions) {

    }

    /**
     * Acts only when the tagged fragment sits in containerViewId. With a non-empty back stack the
     * call is handed to the manager. With an empty one, MedicationStore is cleared and the
     * activity finishes.
     */
    @Override
    public void setTitleResource(int containerViewId) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment sourcefragment = manager.findFragmentByTag(FRAGMENT_TAG);
        if ((sourcefragment != null) && (sourcefragment.getId() == containerViewId)) {
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            } else {
                MedicationStore.clearMedications();
                finish();
            }
        }
    }

    @Override
    public void showTitle(String msg) {

    }

    @Override
    public void setRefreshEnabled(boolean enabled) {

    }

    /**
     * Remote sessions are supported exactly when MO_MEDICATIONS is on, the same flag that makes
     * onLoginCreate show the web fragment.
     */
    @Override
    public boolean isRemoteSessionSupported() {
        return WPUser.hasFeature(EpicServicesAvailable2019.MO_MEDICATIONS);
    }

    @Override
    protected boolean hasRequiredData() {
        return true;
    }

    @Override
    protected void onLoadSucceeded() {

    }

    @Override
    public void onLoadFailed() {

    }

    /**
     * Keeps the container's bottom margin equal to the app bar's measured height plus the offset,
     * so the margin shrinks as the bar scrolls away. Example: a 168 px bar at offset 0 gives a 168
     * px margin, and at offset -168 it gives 0. The update is skipped until onInitialize has
     * cached the container.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);

        if (m_constraintLayout != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) m_constraintLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            m_constraintLayout.requestLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver stays registered until onDestroy, so broadcasts are handled for the whole
        // life of the activity, including while it is in the background.
        BroadcastManager.registerReceiver(this, refillReceiver, createBroadcastFilter());
    }

    @Override
    protected void onInitialize() {
        // Sets the feature title and caches the container that onOffsetChanged resizes.
        setTitle(BaseFeatureType.MEDICATIONS_LIST.getName(this));
        m_constraintLayout = findViewById(R.id.wp_med_activity_constraint_layout);
    }

    @Override
    protected void onSaveState(Bundle bundle) {

    }

    @Override
    protected void onActivityStateRestored(Bundle bundle) {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_med_activity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(this, refillReceiver);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();

        // Applies branded backgrounds to the status and action bars, the root and main layouts and
        // the medication container once base setup has run.
        SystemBarsUtils.applyBrandedBackgrounds(
                this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_med_activity_constraint_layout)
        );
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    /**
     * Picks the content once the user is logged in. The instanceof checks keep a recreated
     * activity from adding a second fragment when the fragment manager has already restored one
     * under FRAGMENT_TAG.
     */
    @Override
    public void onLoginCreate(Bundle savedInstanceState) {
        super.onLoginCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (WPUser.hasFeature(EpicServicesAvailable2019.MO_MEDICATIONS)) {
            if (WPUser.isWebAppSessionActive(false)) {
                // read web arguments from intent
                String mode = getIntent().getStringExtra("MED_REFILL_MODE");
                String rxId = getIntent().getStringExtra("MED_REFILL_RXID");

                ArrayList<Parameter> queryparameters = new ArrayList<Parameter>();
                // selectedPrescriptionIDs is always added, with a null value when the intent
                // carried no prescription id.
                queryparameters.add(new Parameter("selectedPrescriptionIDs", rxId));
                // Calling equalsIgnoreCase on the literal tolerates a null mode, which simply adds
                // no rx parameter.
                if ("medrefill".equalsIgnoreCase(mode)) {
                    queryparameters.add(new Parameter("rx", "1"));
                }

                // Of the web parameters passed in the intent under queryparameters, only eorgID is
                // kept. The incoming list uses the webapp Parameter type, so a match is rebuilt as
                // the core Parameter.
                ArrayList<epic.mychart.android.library.webapp.Parameter> parcelarrayList = getIntent().getParcelableArrayListExtra("queryparameters");
                if (parcelarrayList != null) {
                    for (epic.mychart.android.library.webapp.Parameter p: parcelarrayList) {
                        if (p.getName().equals("eorgID")) {
                            queryparameters.add(new Parameter("eorgID", p.getValue()));
                        }
                    }
                }

                if (!(fragment instanceof MyChartWebViewFragment)) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    UserContext userContext = ContextProvider.get()
                            .getUserContext(WebServer.getCurrentServer(), WPUser.getCurrentUser());
                    PatientContext patientContext = ContextProvider.get()
                            .getPatientContext(WebServer.getCurrentServer(), WPUser.getCurrentUser(), WPUser.getCurrentUserOrNew()
                                    .getPatientAt(WPUser.getActiveIndex()));
                    // Without a user context nothing is added, and the container stays empty.
                    if (userContext != null) {
                        // The web fragment always opens in medslist mode; the refill mode changes
                        // only the query parameters.
                        fragment = MyChartWebViewFragment.newInstance(new MyChartWebArgs(userContext, patientContext, "medslist", queryparameters),
                                new MedicationsWebViewManager(),
                                null,
                                MyChartWebViewFragment.ButtonStyle.CLOSE);
                        transaction.add(R.id.wp_med_activity_constraint_layout, fragment, FRAGMENT_TAG);
                        transaction.commit();
                    }
                }
            }
        } else if (!(fragment instanceof MedicationListFragment)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragment = MedicationListFragment.newInstance();
            transaction.add(R.id.wp_med_activity_constraint_layout, fragment, FRAGMENT_TAG);
            transaction.commit();
        }
    }
}
