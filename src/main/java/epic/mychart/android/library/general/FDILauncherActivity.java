/*
 * Reads the "queryparameters" list from the launching intent and picks one target in priority
 * order: a custom feature by Android ID (or web ID), an installed app by package name, an app URI,
 * or an external URL; if none applies it shows a not-supported toast and finishes. When a launched
 * feature reports completion through onComplete, finishOnResume is set so the activity finishes as
 * soon as it is returned to, and that flag is saved and restored across recreation so the feature
 * is not launched twice. The loading container stays visible while this happens, and the
 * data-loading hooks inherited from the base activity are left empty.
 */
package epic.mychart.android.library.general;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.custominterfaces.CompletionListener;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FeatureParameter;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that checks query parameters from an intent to decide which feature to launch.
 */
public class FDILauncherActivity extends TitledMyChartActivity implements CustomFeature.FeatureCallback, CompletionListener, IRemoteOrganizationSupport {
    /**
     * Written by onComplete, saved under "finishonresume", read in onCreate to skip relaunching
     * after recreation and in onResume to finish.
     */
    private boolean finishOnResume = false;
    /**
     * Makes showNotSupportedAndFinish act once, so the toast and finish are not repeated if both
     * onFinished and onCreate reach it.
     */
    private boolean handled;

    @Override
    protected boolean restoreCustomInstance(Object customInstance) {
        return false;
    }

    @Override
    protected void onActivityStateRestored(Bundle state) {

    }

    @Override
    protected void onLoadSucceeded() {

    }

    @Override
    protected void onLoadFailed() {

    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    public boolean isRemoteSessionSupported() {
        return true;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    public void onComplete() {
        //Defer finishing until the launched activity returns
        //The activity is finished in onResume instead
        finishOnResume = true;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    /**
     * An error result shows the not-supported toast before finishing; a non-error result finishes
     * silently.
     */
    @Override
    public void onFinished(boolean error) {
        showNotSupportedAndFinish(error);
    }

    public void showNotSupportedAndFinish(boolean sayInvalidUrl) {

        // Example: a first call with true shows the toast and finishes; any later call, with
        // either value, does nothing.
        if (!handled) {
            handled = true;
            if (sayInvalidUrl) {
                Toast.makeText(this, getString(epic.mychart.android.library.R.string.wp_deeplink_notsupported), Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    public void onLaunched() {

    }

    /**
     * Launches external browser with URL
     *
     * @param url URL to be opened in the external browser
     */
    private void launchExternalLink(final String url) {
        // With touch exploration on, the user confirms before leaving the app. Every way out of
        // the dialog finishes the activity: each button calls finish, and the dismiss listener
        // calls it as well.
        if (AccessibilityUtil.isTouchExplorationEnabled(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        WebUtil.openExternalUrl(FDILauncherActivity.this, url);
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                    default:
                        break;
                }
            };
            builder.setTitle(R.string.wp_mychart_custom_feature_external_launch_title)
                    .setPositiveButton(R.string.wp_mychart_custom_feature_external_launch_yes, onClickListener)
                    .setNegativeButton(R.string.wp_mychart_custom_feature_external_launch_no, onClickListener)
                    .setOnDismissListener(dialog -> finish());
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Without touch exploration the URL opens at once and this activity finishes straight
            // away.
            WebUtil.openExternalUrl(this, url);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            String webId = null, androidId = null, packageName = null, url = null, appUri = null, eordId = null, edat = null, h2g_org_id = null, webRtcContext = null,
                    documentId = null, csn = null, ecsn = null, nowEncounterCsn = null, nowEncounterUci = null, appStoreUrl = null, ltkId = null, ltkInst = null, relay = null;
            // Names match case-insensitively, so "eordId" also matches "eordid". If a name appears
            // more than once, the last value wins.
            for (Parameter parameter : getIntent().<Parameter>getParcelableArrayListExtra("queryparameters")) {
                if ("webid".equalsIgnoreCase(parameter.getName())) {
                    webId = parameter.getValue();
                }
                if ("androidid".equalsIgnoreCase(parameter.getName())) {
                    androidId = parameter.getValue();
                }
                if ("package".equalsIgnoreCase(parameter.getName())) {
                    packageName = parameter.getValue();
                }
                if ("url".equalsIgnoreCase(parameter.getName())) {
                    url = parameter.getValue();
                }
                if ("documentid".equalsIgnoreCase(parameter.getName())) {
                    documentId = parameter.getValue();
                }
                if ("csn".equalsIgnoreCase(parameter.getName())) {
                    csn = parameter.getValue();
                }
                if ("ecsn".equalsIgnoreCase(parameter.getName())) {
                    ecsn = parameter.getValue();
                }
                if ("nowencountercsn".equalsIgnoreCase(parameter.getName())) {
                    nowEncounterCsn = parameter.getValue();
                }
                if ("nowencounteruci".equalsIgnoreCase(parameter.getName())) {
                    nowEncounterUci = parameter.getValue();
                }
                if ("appuri".equalsIgnoreCase(parameter.getName())) {
                    appUri = parameter.getValue();
                }
                if ("appstoreurl".equalsIgnoreCase(parameter.getName())) {
                    appStoreUrl = parameter.getValue();
                }
                if ("ltkid".equalsIgnoreCase(parameter.getName())) {
                    ltkId = parameter.getValue();
                }
                if ("ltkinst".equalsIgnoreCase(parameter.getName())) {
                    ltkInst = parameter.getValue();
                }
                if ("eordId".equalsIgnoreCase(parameter.getName())) {
                    eordId = parameter.getValue();
                }
                if ("edat".equalsIgnoreCase(parameter.getName())) {
                    edat = parameter.getValue();
                }
                if ("webrtccontext".equalsIgnoreCase(parameter.getName())) {
                    webRtcContext = parameter.getValue();
                }
                if ("h2g_org_id".equalsIgnoreCase(parameter.getName())) {
                    h2g_org_id = parameter.getValue();
                }
                if ("relay".equalsIgnoreCase(parameter.getName())) {
                    relay = parameter.getValue();
                }
            }
            // Example: only webid=ABC present gives androidId "ABC"; a non-blank androidid is kept
            // over webid.
            if (StringUtils.isBlank(androidId)) {
                androidId = webId;
            }

            // After recreation with the flag set, the feature was already launched, so onCreate
            // returns and onResume then finishes the activity.
            if (savedInstanceState != null) {
                finishOnResume = savedInstanceState.getBoolean("finishonresume");
                if (finishOnResume)     //It has launched the feature, so return
                {
                    return;
                }
            }

            // Branches are tried in a fixed order: a feature ID wins over package, package over
            // appuri, and appuri over url, even when several are supplied.
            if (!TextHelper.isEmpty(androidId)) {
                List<FeatureParameter> parameterList = new ArrayList<>();
                // csn and ecsn both add a "CSN" parameter; with both present the list holds two,
                // and only the ecsn one carries the true flag.
                if (!TextHelper.isEmpty(csn)) {
                    parameterList.add(new FeatureParameter("1", "CSN", csn));
                }
                if (!TextHelper.isEmpty(ecsn)) {
                    parameterList.add(new FeatureParameter("1", "CSN", ecsn, true));
                }
                if (!TextHelper.isEmpty(eordId)) {
                    parameterList.add(new FeatureParameter("1", "ORD", eordId, true));
                }
                if (!TextHelper.isEmpty(edat)) {
                    parameterList.add(new FeatureParameter("1", "DAT", edat, true));
                }

                OrganizationInfo orgInfo = null;
                // Without h2g_org_id, orgInfo stays null and the feature is launched with no
                // organization.
                if (!TextHelper.isEmpty(h2g_org_id)) {
                    orgInfo = new OrganizationInfo(h2g_org_id, null, true);
                }

                CustomFeature myFeat = CustomFeature.createFull(androidId, true, documentId, nowEncounterCsn, nowEncounterUci, ltkId, null, relay, ltkInst);
                // Only the value "1", in any case, turns the WebRTC warning on; any other value or
                // a missing parameter leaves it off.
                myFeat.setWebRtcWarning("1".equalsIgnoreCase(webRtcContext));
                myFeat.launchInternal(this, parameterList, orgInfo, this, true);
            } else if (!TextHelper.isEmpty(packageName)) {
                Intent packageIntent = ActivityUtils.getAppIntent(this, packageName, null);
                // When no intent can be built for the package, the not-supported toast is shown
                // instead.
                if (packageIntent != null) {
                    ActivityUtils.launchFeature(this, packageIntent, null, false, 423, CustomFeature.WPFeatureType.APP, true, null);
                } else {
                    showNotSupportedAndFinish(true);
                }
            } else if (!TextHelper.isEmpty(appUri)) {
                Intent appUriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
                // Called with the same arguments as the package branch, except that appStoreUrl is
                // passed along as the last argument.
                ActivityUtils.launchFeature(this, appUriIntent, null, false, 423, CustomFeature.WPFeatureType.APP, true, appStoreUrl);
            } else if (!TextHelper.isEmpty(url)) {
                launchExternalLink(url);
            } else {
                // Reached when the intent carries none of androidid, webid, package, appuri or
                // url.
                showNotSupportedAndFinish(true);
            }
        } else {
            showNotSupportedAndFinish(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by onComplete while the launched feature was in front, so returning here closes this
        // activity.
        if (finishOnResume) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Persists the flag so that onCreate can see after recreation that the feature was already
        // launched.
        outState.putBoolean("finishonresume", finishOnResume);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutResource() {
        return epic.mychart.android.library.R.layout.wp_general_fragment_container;
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        // Made visible only if the layout contains the container.
        View loadingView = findViewById(epic.mychart.android.library.R.id.Loading_Container);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
