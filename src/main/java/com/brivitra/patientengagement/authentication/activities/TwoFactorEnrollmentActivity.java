/*
 * Runs the two-factor enrollment flow. onCreate takes the UserContext and TwoFactorInformation
 * extras, builds the first screen with TwoFactorEnrollmentFragment.createFragment, and shows it in
 * wp_fragment_frame. Fragments advance the flow through navigateTo. Unlike the login host, it also
 * accepts REPLACEMENT, which acts on the existing stack before the new screen is shown. The flow
 * always ends in onStateChanged, which broadcasts completed and cancelled flags, sets the activity
 * result and finishes. That call comes either from a fragment or from a back press made while the
 * checked back stack is empty.
 */
package com.brivitra.patientengagement.authentication.activities;

import com.brivitra.patientengagement.authentication.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.fragments.TwoFactorEnrollmentFragment;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFragmentListener;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * An Activity that manages the two factor enrollment workflow
 */
public class TwoFactorEnrollmentActivity extends CoreActivity implements IComponentHost, TwoFactorFragmentListener {

    /**
     * Our back button handler.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        // While the support fragment manager reports back-stack entries, a back press pops one
        // entry. With none, the press is reported as a cancel: completed=false, cancelled=true.
        @Override
        public void handleOnBackPressed() {
            if(getSupportFragmentManager().getBackStackEntryCount() > 0){
                getSupportFragmentManager().popBackStack();
                return;
            }
            onStateChanged(false, true);
        }
    };

    /**
     * Builds the launching Intent. The key names must stay in step with onCreate, which reads
     * userContext as a Parcelable and twoFactorInformation as a Serializable.
     */
    public static Intent createIntent(Context context, UserContext userContext, TwoFactorInformation twoFactorInformation){
        Intent intent = new Intent(context, TwoFactorEnrollmentActivity.class);
        intent.putExtra("userContext", userContext);
        intent.putExtra("twoFactorInformation", twoFactorInformation);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the Intent or either extra is missing, the method returns before setContentView, so
        // the activity shows no layout and no back callback is passed to the dispatcher.
        if(intent == null) return;
        UserContext userContext = intent.getParcelableExtra("userContext");
        TwoFactorInformation twoFactorInformation = (TwoFactorInformation)intent.getSerializableExtra("twoFactorInformation");
        if(userContext == null || twoFactorInformation == null) return;
        setContentView(R.layout.wp_two_factor_enrollment_activity);
        getOnBackPressedDispatcher().addCallback(backPressedCallback);
        // A restored instance already has its fragments brought back by the fragment manager, so
        // no first fragment is created. The callback is registered above, so it runs on every
        // creation.
        if(savedInstanceState != null) return;
        // The enrollment flow always starts with TwoFactorEnrollmentFragment. It is shown with
        // addToBackStack=false, and showFragment skips a null result.
        Fragment fragment = TwoFactorEnrollmentFragment.createFragment(userContext, twoFactorInformation);
        showFragment(fragment, false);
    }

    /**
     * Returns on a null fragment. Only a fragment not yet added gets the frame, the open
     * transition and, when addToBackStack is true, a back stack entry. The commit is skipped when
     * the transaction is empty.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack){
        if(fragment == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(!fragment.isAdded()){
            transaction.replace(R.id.wp_fragment_frame, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if(addToBackStack){
                transaction.addToBackStack(null);
            }
        }
        if(!transaction.isEmpty()){
            transaction.commit();
        }
    }

    @Override
    public void navigateTo(Fragment fragment, @NonNull NavigationType navigationType) {
        switch (navigationType) {
            // REPLACEMENT passes a null name with POP_BACK_STACK_INCLUSIVE to the support fragment
            // manager. It then shows the new fragment with addToBackStack=false, unlike DRILLDOWN,
            // which passes true.
            case REPLACEMENT:
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(fragment, false);
                break;
            case DRILLDOWN:
                showFragment(fragment, true);
                break;
            // Only a DialogFragment can be shown as an alert, under an empty tag. Other fragments
            // sent with ALERT, and any unlisted navigation type, are ignored.
            case ALERT:
                if (fragment instanceof DialogFragment) {
                    DialogFragment alert = (DialogFragment) fragment;
                    alert.show(getSupportFragmentManager(), "");
                }
                break;
        }
    }

    @Override
    public boolean handleWebServiceError(WebServiceFailedException webServiceException) {
        // Both error hooks return false for every exception and do nothing else.
        return false;
    }

    @Override
    public boolean handleFatalError(WebServiceFailedException webServiceException) {
        return false;
    }

    @Override
    public void onStateChanged(boolean completed, boolean cancelled) {
        // One Intent carries the completed and cancelled flags both as the broadcast and as the
        // result data.
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", completed);
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", cancelled);
        BroadcastManager.sendBroadcast(this, intent);

        // A completed flow gets result code 10000. Any other call gets RESULT_CANCELED, and the
        // activity always finishes afterwards.
        if(completed){
            setResult(10000, intent);
        }
        else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * The refresh, title and message hooks are left empty, so calls from fragments have no effect
     * on this host.
     */
    @Override
    public void setRefreshEnabled(boolean enabled) {
        //Not implemented in this activity
    }

    @Override
    public void setTitleResource(int resourceId) {
        //Not implemented in this activity
    }

    @Override
    public void navigateWithTransitions(@Nullable Fragment fragment, @NonNull NavigationType navigationType, @Nullable Pair<View, String>[] sharedElements) {
        // sharedElements is ignored; the request goes through navigateTo with the same navigation
        // type.
        navigateTo(fragment, navigationType);
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        if (getSupportActionBar() != null) {
            if (visible) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    @Override
    public void showTitle(@Nullable String message) {
        //Not implemented in this activity
    }
}
