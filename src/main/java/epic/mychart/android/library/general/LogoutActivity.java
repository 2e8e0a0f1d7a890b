/*
 * Shows a logout screen tinted with the current theme's background color, then broadcasts
 * ACTION_LOGOUT_ACTIVITY_LAUNCHED so that LogoutManager's receiver can continue the logout. It
 * finishes when it receives the intent built by createFinishIntent: at once, or, when a delay is
 * requested, at its next onResume after clearing the logout-pending state. The receiver is
 * registered on the application context in onCreate and removed in onDestroy.
 */
package epic.mychart.android.library.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * Displays a UI (loading or otherwise) and finishes upon log out completion
 */

public class LogoutActivity extends MyChartActivity {
    /**
     * Public because LogoutManager registers a receiver for this action before it starts the
     * activity.
     */
    public static final java.lang.String ACTION_LOGOUT_ACTIVITY_LAUNCHED = "epic.mychart.android.library.broadcast.LogoutActivity#ACTION_LOGOUT_ACTIVITY_LAUNCHED";
    /**
     * Private, so finish intents can only be built through createFinishIntent.
     */
    private static final java.lang.String ACTION_FINISH_LOGOUT_ACTIVITY = "epic.mychart.android.library.broadcast.LogoutActivity#ACTION_FINISH_LOGOUT_ACTIVITY";
    private static final java.lang.String EXTRA_DELAY_LOGOUT_ACTIVITY_FINISH = "LogoutActivity#EXTRA_DELAY_LOGOUT_ACTIVITY_FINISH";

    /**
     * Set by the receiver for a delayed finish and checked in onResume.
     */
    private boolean delayFinish = false;

    public static Intent newIntent(Context context) {
        final Intent intent = new Intent(context, LogoutActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if an instance already exists in the task, the activities
        // above it are cleared rather than a second instance being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * @param delayFinish when true the activity finishes only when it is next resumed, otherwise it finishes instantly
     * @return the broadcast intent that finishes the logout activity
     */
    public static Intent createFinishIntent(boolean delayFinish) {
        final Intent intent = new Intent(ACTION_FINISH_LOGOUT_ACTIVITY);
        intent.putExtra(EXTRA_DELAY_LOGOUT_ACTIVITY_FINISH, delayFinish);
        return intent;
    }

    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_FINISH_LOGOUT_ACTIVITY.equals(BroadcastGlobalsKt.getBroadcastAction(intent))) {
                // A missing extra counts as false, so the activity finishes immediately.
                if (intent.getBooleanExtra(EXTRA_DELAY_LOGOUT_ACTIVITY_FINISH, false)) {
                    delayFinish = true;
                } else {
                    finish();
                }
            }
        }
    };

    @Override
    protected boolean restoreCustomInstance(Object retainedInstance) {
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
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
    }

    @Override
    protected void onSaveState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_logout);
        View logoutRoot = findViewById(R.id.wp_logout_background);
        IPETheme theme = ContextProvider.getCurrentTheme();
        // Without the view or a current theme, the background stays as the layout defines it.
        if (logoutRoot != null && theme != null) {
            logoutRoot.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        // Registering before the launched broadcast matters: the logout flow may answer that
        // broadcast with a finish broadcast right away, and it would be missed otherwise.
        BroadcastManager.registerReceiver(getApplicationContext(), logoutReceiver, ACTION_FINISH_LOGOUT_ACTIVITY);
        BroadcastManager.sendBroadcastAction(this, ACTION_LOGOUT_ACTIVITY_LAUNCHED);
    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters on the same application context used for registration.
        BroadcastManager.unregisterReceiver(getApplicationContext(), logoutReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Completes a delayed finish requested earlier through the finish broadcast.
        if (delayFinish) {
            ActivityUtils.clearLogoutPending();
            finish();
        }
    }
}
