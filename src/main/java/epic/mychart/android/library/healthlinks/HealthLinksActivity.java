/*
 * Hosts one HealthLinksFragment in a general fragment container and carries the screen's source
 * workflow into it. onCreate turns the intent's workflow string into a SourceWorkflow before the
 * base class initializes, so onInitialize can pass it to a newly created fragment. An existing
 * fragment in the container is reused instead. Two flags set through the public setters are read
 * only in finish, which acts on them before the activity closes. Back presses are intercepted to
 * call syncNow while the account is linked and the previous sync has finished.
 */
package epic.mychart.android.library.healthlinks;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * An activity that manages the integrated health sync feature.
 */
public class HealthLinksActivity extends TitledMyChartActivity {

    /**
     * Maps the workflow string from the intent extra to a constant. Each constant's value is the
     * text matched against, and OTHER is the fallback.
     */
    public enum SourceWorkflow{
        HEALTH_CONNECT_ONBOARDING("onboarding"),
        JOB_SCHEDULER_DISCONNECT("disconnect"),
        NEW_PERMISSIONS_REQUIRED("permissions"),
        REQUEST_BACKGROUND_ACCESS("backgroundAccess"),
        OTHER("");

        private final String _value;
        SourceWorkflow(String val) {
            _value = val;
        }

        public String getValue() {
            return _value;
        }

        /**
         * Compares ignoring case, so "Permissions" gives NEW_PERMISSIONS_REQUIRED. A null argument
         * matches nothing, since equalsIgnoreCase returns false for null, and neither does unknown
         * text, so both return OTHER.
         */
        public static SourceWorkflow getEnum(final String val) {
            for (SourceWorkflow source : SourceWorkflow.values()) {
                if (source.getValue().equalsIgnoreCase(val)) {
                    return source;
                }
            }
            return OTHER;
        }
    }

    private HealthLinksFragment fragment;
    private SourceWorkflow sourceWorkflow;

    /**
     * Read only in finish. When true, the home page component is asked to prepare itself before
     * the activity closes.
     */
    private boolean shouldRefreshHomePage;
    /**
     * Read only in finish. When true, WebViewUtil.clearWebView runs before the activity closes.
     */
    private boolean shouldClearWebView;

    public void setShouldClearWebView(boolean shouldClearWebView) {
        this.shouldClearWebView = shouldClearWebView;
    }

    public void setShouldRefreshHomePage(boolean shouldRefreshHomePage) {
        this.shouldRefreshHomePage = shouldRefreshHomePage;
    }

    @Override
    protected boolean restoreCustomInstance(Object customRetainedState) {
        return false;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
        setTitle(R.string.wp_health_links_activity_title);

        FragmentManager fm = getSupportFragmentManager();

        //reuse an existing fragment if present.
        fragment = (HealthLinksFragment) fm.findFragmentById(R.id.wp_general_fragment_container);

        //create new fragment if one doesn't exist.
        if (fragment == null) {
            // sourceWorkflow is set in onCreate before super.onCreate, which runs this.
            fragment = HealthLinksFragment.newInstance(sourceWorkflow);
        }

        // A fragment found in the container is already added, so only a newly created one is
        // committed here.
        if (!fragment.isAdded()) {
            //add the fragment to the container
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.add(R.id.wp_general_fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onActivityStateRestored(Bundle state) { }

    @Override
    protected void onSaveState(Bundle state) { }

    /**
     * The workflow extra is read before super.onCreate, which builds the screen's fragment from
     * it; a missing extra becomes OTHER.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String sourceStr = getIntent().getStringExtra("extras_health_links_source_workflow");
        sourceWorkflow = SourceWorkflow.getEnum(sourceStr);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected void onLoadSucceeded() { }

    @Override
    protected void onLoadFailed() { }

    @Override
    public void finish() {
        if (shouldRefreshHomePage) {
            IHomePageComponentAPI component = ComponentAPIProvider
                    .getDefaultProvider()
                    .getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            // The provider may return no home page component. In that case the refresh is skipped
            // and finishing still goes on.
            if (component != null) {
                component.prepareHomePage(this);
            }
        }
        if (shouldClearWebView) {
            WebViewUtil.clearWebView(this);
        }
        super.finish();
    }

    @Override
    public boolean shouldInterceptBack() {
        // Intercept back when the health sync account is still linked and the sync has finished.
        GoogleFitSyncScheduler googleFitSyncScheduler = new GoogleFitSyncScheduler(this);
        // isAdded guards against calling into a fragment that is not attached. When all checks
        // pass, syncNow(true) is called and returning true consumes the back press, so the
        // activity stays open. Otherwise the base class decides.
        if (fragment != null && fragment.isAdded() && googleFitSyncScheduler.isAccountLinked() && fragment.isSyncFinished()) {
            fragment.syncNow(true);
            return true;
        }
        return super.shouldInterceptBack();
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        // Apply app branding on the main ui elements in this activity
        SystemBarsUtils.applyBrandedBackgrounds(
                this,
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_general_fragment_container));
    }
}
