/*
 * Runs the two-factor login flow inside one activity. onCreate reads a UserContext and a
 * TwoFactorInformation from the launching Intent, asks TwoFactorHelper for the LOGIN workflow's
 * first fragment, and shows it in wp_fragment_frame. Child fragments move the flow forward through
 * navigateTo. They report the end through onStateChanged, which broadcasts the outcome, sets the
 * activity result and finishes. A back press is sent down that same onStateChanged path as a
 * cancel when the checked back stack is empty.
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
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.TwoFactorFragmentListener;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * An Activity that handles the entire Two Factor Authentication workflow
 */
public class TwoFactorAuthenticationActivity extends CoreActivity implements IComponentHost, TwoFactorFragmentListener {

    /**
     * Our back button handler.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        // The callback is enabled from construction, so this method receives each back press
        // routed to it. If the checked fragment manager still has back-stack entries, it pops the
        // top entry and returns. Otherwise the press ends the flow as a user cancel: completed=false,
        // cancelled=true.
        @Override
        public void handleOnBackPressed() {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                return;
            }
            onStateChanged(false, true);
        }
    };

    /**
     * Creates an Intent to start the activity
     * @param context The sender context
     * @param userContext the current user context.
     * @param twoFactorInformation the two factor authentication settings
     * @return The intent that will start this activity.
     */
    public static Intent createIntent(Context context, UserContext userContext, TwoFactorInformation twoFactorInformation){
        // These extra keys must match the ones onCreate reads. userContext travels as a Parcelable
        // and twoFactorInformation as a Serializable, which is why onCreate casts the second one
        // back.
        Intent intent = new Intent(context, TwoFactorAuthenticationActivity.class);
        intent.putExtra("userContext", userContext);
        intent.putExtra("twoFactorInformation", twoFactorInformation);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the Intent or either extra is missing, the method returns before any layout is set,
        // no fragment is shown and no back callback is passed to the dispatcher.
        if(intent == null) return;
        UserContext userContext = intent.getParcelableExtra("userContext");
        TwoFactorInformation twoFactorInformation = (TwoFactorInformation)intent.getSerializableExtra("twoFactorInformation");
        if(userContext == null || twoFactorInformation == null) return;

        setContentView(R.layout.wp_two_factor_authentication_activity);
        getOnBackPressedDispatcher().addCallback(backPressedCallback);
        // On recreation the fragment manager restores the fragments already shown, so adding the
        // first fragment again would duplicate it.
        if(savedInstanceState != null) return;
        // showFragment returns quietly if TwoFactorHelper gives back null. The first screen is
        // shown with addToBackStack=false.
        Fragment fragment = TwoFactorHelper.createFragment(userContext, TwoFactorWorkflow.LOGIN, twoFactorInformation);
        showFragment(fragment, false);
    }


    /**
     * Does nothing for a null fragment. The frame, the open transition and, when addToBackStack is
     * true, a back stack entry are applied only to a fragment that is not yet added. The commit is
     * skipped when the transaction is empty.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack){
        if(fragment == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(!fragment.isAdded()){
            transaction.replace(R.id.wp_fragment_frame, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if(addToBackStack) {
                transaction.addToBackStack(null);
            }
        }
        if(!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    @Override
    public void navigateTo(Fragment fragment, @NonNull NavigationType navigationType) {
        // DRILLDOWN shows the fragment with addToBackStack=true. ALERT shows only DialogFragment
        // instances, under an empty tag, and drops anything else. Every other navigation type
        // falls through the switch and is ignored.
        switch (navigationType) {
            case DRILLDOWN:
                showFragment(fragment, true);
                break;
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
        // Both error hooks return false for every exception, fatal or not, and take no other
        // action.
        return false;
    }

    @Override
    public boolean handleFatalError(WebServiceFailedException webServiceException) {
        return false;
    }

    @Override
    public boolean isBusy() {
        // The result is isStateSaved() on the support fragment manager. No field
        // in this class tracks a busy state.
        return getSupportFragmentManager().isStateSaved();
    }

    @Override
    public void onStateChanged(boolean completed, boolean cancelled) {
        // The same Intent serves as the broadcast and as the result data, so broadcast receivers
        // and the launching activity read identical extras.
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", completed);
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", cancelled);
        BroadcastManager.sendBroadcast(this, intent);

        // Only a completed flow gets result code 10000. Any other call, cancelled or not, gets
        // RESULT_CANCELED, and the two extras carry the detail. finish() follows in every case, so
        // each call ends the activity.
        if(completed){
            setResult(10000, intent);
        }
        else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * The refresh, title and message hooks are empty, so fragments that call them on this host see
     * no effect.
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
        //Shared element transitions are not used here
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
