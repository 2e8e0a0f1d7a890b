/*
 * Hosts a LegacyPersonalizeFragment that edits patient personalization. onLoginCreate recovers the
 * fragment by tag or creates a new one, and onAfterCreate adds it to the root container.
 * onLoginCreate must therefore run first, because onAfterCreate dereferences the field. When the
 * fragment reports saves, onChangesSaved merges the patient indexes into the activity result.
 * Logout and back navigation are held back while the fragment has unsaved changes.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.WPPatient;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * An activity for personalizing patients.
 */
public class LegacyPersonalizeActivity extends TitledMyChartActivity implements LegacyPersonalizeFragment.PersonalizeListener {

    /**
     * The fragment is registered under this tag, so a recreated activity can find the existing
     * fragment instead of making a second one.
     */
    private static final String PERSONALIZE_FRAGMENT_TAG = ".springboard.WPPersonalizeActivity#_personalizeFragment";
    private LegacyPersonalizeFragment personalizeFragment;

    /**
     * A set of the Patient indexes that that have changes, to be filled in by onChangesSaved
     */
    private HashSet changedPatientIndexes = new HashSet(WPPatient.getPatients().size());

    /**
     * Creates an intent for this activity.
     * @param context - The context in which this activity will be called.
     * @return An intent that can be used to start this activity.
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, LegacyPersonalizeActivity.class);
    }

    /**
     * These lifecycle hooks report no loaded data and retain no state of their own.
     */
    @Override
    protected boolean restoreCustomInstance(Object customRetainedState) {
        return false;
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
    protected void onLoadSucceeded() {}

    @Override
    protected void onLoadFailed() {}

    @Override
    protected void onActivityStateRestored(Bundle instanceState) {}

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onInitialize() {
        setTitle(this.getString(R.string.wp_personalize_title));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_legacy_personalize_activity;
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();

        // A fragment recovered by tag is already added, and adding it again would throw. Only a
        // fresh instance gets a transaction.
        if (!personalizeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.wp_personalize_root, personalizeFragment, PERSONALIZE_FRAGMENT_TAG)
                .commit();
        }
    }

    @Override
    protected void onLoginCreate(Bundle savedInstanceState) {
        super.onLoginCreate(savedInstanceState);

        // The fragment manager may have restored the fragment after recreation. A new instance is
        // created only when no fragment exists under the tag.
        if (personalizeFragment == null) {
            personalizeFragment = (LegacyPersonalizeFragment)getSupportFragmentManager().findFragmentByTag(PERSONALIZE_FRAGMENT_TAG);
        }

        if (personalizeFragment == null) {
            personalizeFragment = LegacyPersonalizeFragment.newInstance();
        }
    }

    @Override
    protected boolean isLogoutAllowed() {

        // Returns false when the fragment is missing or not attached, as well as when it has
        // unsaved changes.
        return (personalizeFragment != null && personalizeFragment.isAdded() && !personalizeFragment.hasUnsavedChanges());
    }

    @Override
    protected boolean shouldFormatTitle() {

        return false;
    }

    @Override
    protected boolean isProxyMode() {

        return true;
    }

    @Override
    protected void onMenuItemDenied(MenuItem item) {

        // The positive button logs out and discards the unsaved updates. The go-back button and
        // dismissal do nothing, so the user stays on the screen.
        DialogHelper.showConfirmDialog(this,
            0,
            R.string.wp_personalize_unsaved_updates_message,
            R.string.wp_titledmychartactivity_logout,
            R.string.wp_generic_goback,
            new DialogHelper.ButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {

                    ActivityUtils.logout(LegacyPersonalizeActivity.this, false, false);

                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {}

                @Override
                public void onDismiss(DialogInterface dialog) {}
            });
    }

    @Override
    public void onChangesSaved(HashSet changedPatientSet) {

        // Indexes pile up across saves, so the result covers the activity's whole life. For
        // example, saving {1} and then {2} sets a result holding 1 and 2. The result is replaced
        // on each save.
        changedPatientIndexes.addAll(changedPatientSet);
        Intent returnIntent = new Intent();
        // The receiver must read this exact extra key to get the index list.
        returnIntent.putIntegerArrayListExtra(".springboard.LegacyPersonalizeFragment#changedPtNdxs", new ArrayList<>(changedPatientIndexes));
        setResult(RESULT_OK, returnIntent);
    }

    @Override
    public boolean shouldInterceptBack() {

        // Back is swallowed while the attached fragment refuses to leave. Otherwise the decision
        // goes to the base class.
        if (personalizeFragment != null && personalizeFragment.isAdded()) {
            if (personalizeFragment.canLeave()) {
                return super.shouldInterceptBack();
            }
            return true;
        } else {
            return super.shouldInterceptBack();
        }
    }
}
