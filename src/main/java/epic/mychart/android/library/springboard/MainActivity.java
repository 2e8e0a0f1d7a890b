/*
 * Runs the post-login home screen: a pager with one page per patient, a color bar showing the
 * current patient's name, and an action-bar icon that opens the alerts dialog. onLoginCreate
 * selects the patient, may raise the secondary-login prompt, and finds or creates the features and
 * alerts fragments. onDataLoaded then binds views and adds the features fragment, whose
 * onFeaturesReady callback builds the pager and tries to show alerts. Whether the alerts dialog
 * auto-appears depends on alertState, secondaryLoginPending and pushRegistrationPending, which the
 * alert callbacks, the push receiver and the prompt's dismissal all share. The activity also hosts
 * component fragments, routing each one by its NavigationType.
 */
package epic.mychart.android.library.springboard;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2014;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.components.ComponentPopupActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customviews.LockingViewPager;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.personalize.NicknameUpdater;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ThisDeviceStore;
import epic.mychart.android.library.utilities.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the patient bar, the features fragment, the alerts dialog, the
 * activities pages, the notification icon click, the color-bar animation and alert loading, and as
 * the component host.
 */
public class MainActivity extends TitledMyChartActivity implements PatientBarFragment.PatientBarListener, CustomFeaturesFragment.FeaturesCallback, AlertsDialogFragment.AlertsFragmentListener, PatientActivitiesFragment.ActivitiesHost, View.OnClickListener, Animation.AnimationListener, AlertManager.AlertListener, IComponentHost
{
    private PatientBarFragment patientBarFragment;
    private CustomFeaturesFragment featuresFragment;
    /**
     * Comes from findOrCreateAlertDialog in initFragments and is not added until showAlertDialog
     * or onClick. shouldShowAlertDialog, onClick and onSaveState dereference it without a null
     * check, so onLoginCreate must run before any of them.
     */
    private AlertsDialogFragment alertDialogFragment;

    /**
     * Always gets the new patient's color at once; the overlay in colorBarView sits above it
     * during a swipe.
     */
    private ViewGroup colorBarContainer;
    /**
     * Inflated lazily on the first swipe and reused after that. It stays GONE except while an out
     * animation runs.
     */
    private View colorBarView;
    private TextView patientNameView;
    private LockingViewPager patientViewPager;
    /**
     * Created at most once, sized to the patient count at that moment.
     */
    private SpringboardPagerAdapter pagerAdapter;

    /**
     * Starts at NONE and becomes SHOWN once the dialog is added or found already added.
     * shouldShowAlertDialog refuses SHOWN and NOT_SHOWING, so the dialog auto-appears at most once
     * per saved state.
     */
    private AlertState alertState = AlertState.NONE;
    /**
     * secondaryLoginShown survives recreation through the saved bundle. secondaryLoginPending is
     * true only while the prompt is up, and it holds back both icon updates and the alerts dialog.
     */
    private boolean secondaryLoginShown, secondaryLoginPending;
    /**
     * Index into the current user's patients. It defaults to the first patient and is saved and
     * restored across recreation.
     */
    private int currentPatientIndex = 0;
    /**
     * Stops a second shared-element launch from starting before onActivityResult clears this flag.
     */
    private boolean launchingComponent = false;
    /**
     * Set in onResume while push registration has not finished, and cleared by pushReceiver. While
     * true, the alerts dialog stays hidden.
     */
    private boolean pushRegistrationPending = false;

    /**
     * Registered only between onResume and onPause, and only when push notifications are enabled.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Putting the constant first means a null action compares as false instead of
            // throwing.
            if ("epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE".equals(BroadcastGlobalsKt.getBroadcastAction(intent)))
            {
                pushRegistrationPending = false;
                // Registration was the last thing holding the dialog back, so showing it is
                // retried now.
                showAlertDialog(getSupportFragmentManager());
            }
        }
    };

    private enum AlertState
    {
        NONE,
        SHOWING,
        NOT_SHOWING,
        SHOWN
    }

    /**
     * Called from both alert listener callbacks. While the secondary-login prompt is pending, the
     * whole update is skipped. onSecondaryLoginDismissed reloads alerts afterwards, which brings
     * the call back here.
     */
    private void updateNotificationIcon()
    {
        if (!secondaryLoginPending)
        {
            List alerts = AlertManager.getInstance().getAllAlerts();

            // The dialog is attempted only after custom features have loaded. showAlertDialog
            // still applies its own checks through shouldShowAlertDialog.
            if (featuresFragment != null && featuresFragment.isDidLoadCustomFeatures())
            {
                showAlertDialog(getSupportFragmentManager());
            }

            // An empty list picks the "off" icon and description, and one or more alerts picks the
            // "on" pair.
            if (alerts.size() > 0 && actionBarIcon != null)
            {
                actionBarIcon.setImageResource(R.drawable.wp_icon_notifications_on);
                actionBarIcon.setContentDescription(getString(R.string.wp_main_notificationson));
            }
            else if (actionBarIcon != null)
            {
                actionBarIcon.setImageResource(R.drawable.wp_icon_notifications);
                actionBarIcon.setContentDescription(getString(R.string.wp_main_notificationsoff));
            }
        }
    }

    /**
     * Both onDataLoaded and onFeaturesReady call this. Whichever runs once the pager is bound and
     * has no adapter builds it, and later calls do nothing. The page count is fixed when the
     * adapter is built.
     */
    private void setupPagerAdapter()
    {
        if (patientViewPager != null && patientViewPager.getAdapter() == null)
        {
            pagerAdapter = new SpringboardPagerAdapter(WPPatient.getPatients().size(), getSupportFragmentManager());
            patientViewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Both lookups must finish before any alert or feature callback reads these fields.
     */
    private void initFragments()
    {

        FragmentManager fm = getSupportFragmentManager();
        findOrCreateFeaturesFragment(fm);
        findOrCreateAlertDialog(fm);
    }

    /**
     * Returns true only when the dialog is not already added, alertState is NONE or SHOWING, at
     * least one alert exists, none is blocking, and neither the secondary prompt nor push
     * registration is pending. For example, with state NONE, 2 alerts and no flags set, it returns
     * true; showAlertDialog then sets SHOWN, so the next call returns false.
     */
    private boolean shouldShowAlertDialog()
    {
        if (alertDialogFragment.isAdded())
        {
            return false;
        }
        else if (!alertState.equals(AlertState.SHOWN) && !alertState.equals(AlertState.NOT_SHOWING) && AlertManager.getInstance().getAllAlerts().size() > 0 && !AlertManager.getInstance().hasBlockingAlert(this))
        {
            // check for visible secondary login prompt
            if (secondaryLoginPending)
            {
                return false;
            }
            // Check for pending push registration
            if (pushRegistrationPending)
            {
                return false;
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * When a theme is present, both icons get the theme's tint color. Without biometrics, the
     * fingerprint icon is hidden and the message switches to the passcode-only text.
     */
    private void showSecondaryLoginPrompt()
    {
        LinearLayout alertLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.wp_secondary_login_alert, null);
        ImageView isImg = (ImageView) alertLayout.findViewById(R.id.wp_fingerprint_image);
        ImageView pcImg = (ImageView) alertLayout.findViewById(R.id.wp_passcode_image);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            isImg.setColorFilter(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            pcImg.setColorFilter(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        // Captured once, so the set-now handler opens the same settings screen that matches the
        // layout the user saw.
        boolean fpAvail = BiometricUtils.isBiometricAvailable(this);
        if (!fpAvail)
        {
            isImg.setVisibility(View.GONE);
            ((TextView) alertLayout.findViewById(R.id.wp_secondaryloginalert_message)).setText(R.string.wp_secondarylogin_wantsetup_message_passcode);
        }

        // The set-now label is paired with openAccountSettings, the never label with
        // TappedOkListener, and the not-now label with no listener. onSecondaryLoginDismissed
        // receives the dialog.
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);
        dialogBuilder.setView(alertLayout)
                .setTitle(R.string.wp_secondarylogin_wantsetup_title)
                .setPositiveButton(R.string.wp_secondarylogin_wantsetup_setnow, (dialog, which) -> openAccountSettings(fpAvail, dialog, which))
                .setNegativeButton(R.string.wp_secondarylogin_wantsetup_never, new TappedOkListener())
                .setNeutralButton(R.string.wp_secondarylogin_wantsetup_notnow, null) // don't need an onclick listener if it's not now - we don't do anything.
                .setOnDismissListener((dialog) -> onSecondaryLoginDismissed(dialog));

        androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
    }

    /**
     * Marks the prompt as handled so onLoginCreate will not raise it again after recreation. It
     * then clears the pending flag and reloads alerts, because updateNotificationIcon ignored
     * every alert result while the prompt was up.
     */
    private void onSecondaryLoginDismissed(DialogInterface dialog)
    {
        secondaryLoginShown = true;
        secondaryLoginPending = false;
        // Now that the prompt is gone, load the alerts
        AlertManager.getInstance().requestAlerts(this, this);
    }

    /**
     * With biometrics available, this opens the general account settings screen; otherwise it
     * opens passcode setup directly.
     */
    private void openAccountSettings(boolean isFingerprintEnabled, DialogInterface dialog, int which)
    {
        if (isFingerprintEnabled)
        {
            startActivity(AccountSettingsView.makeIntent(MainActivity.this));
        }
        else
        {
            startActivity(AccountSettingsView.makePasscodeSetupIntent(MainActivity.this));
        }
    }

    /**
     * Passes fm.findFragmentByTag the same tag string that showAlertDialog and onClick use when adding the
     * dialog. When that yields null, a fresh instance is created but not added here.
     */
    private void findOrCreateAlertDialog(FragmentManager fm)
    {
        if ((alertDialogFragment = (AlertsDialogFragment) fm.findFragmentByTag(".springboard.MainActivity#_alertDialogFragment")) == null)
        {
            alertDialogFragment = AlertsDialogFragment.newInstance();
        }
    }

    /**
     * Uses the same lookup pattern with the tag under which onDataLoaded adds the features
     * fragment.
     */
    private void findOrCreateFeaturesFragment(FragmentManager fm)
    {
        if ((featuresFragment = (CustomFeaturesFragment) fm.findFragmentByTag(".springboard.MainActivity#_featuresFragment")) == null)
        {
            featuresFragment = CustomFeaturesFragment.newInstance();
        }

        // Without custom features on the server, mark the features as loaded
        if (!WPUser.hasFeature(EpicServicesAvailable2014.CustomFeatures))
        {
            featuresFragment.setDidLoadCustomFeatures(true);
        }
    }

    /**
     * Prefers the refusal-formatted name and falls back to the nickname when the patient has no
     * service areas.
     */
    private String getPatientDisplayName(final WPPatient patient)
    {
        return patient.getNickname(this, true);
    }

    /**
     * Must run before currentPatientIndex changes, because it reads the old index for the
     * overlay's color and name. The container takes the new patient's color, the overlay shows the
     * old patient, and the overlay slides out to reveal the new color. onAnimationEnd then hides
     * it.
     */
    private void updateColorBar(int toPatientIndex)
    {
        WPUser user = WPUser.getCurrentUser();
        // set the old front view behind the new front view
        int oldPatientColor = ViewHelper.resolveColor(this, user.getPatientAt(currentPatientIndex).accountId);
        // set the background of the bar to that of the new patient
        int newPatientColor = ViewHelper.resolveColor(this, user.getPatientAt(toPatientIndex).accountId);
        colorBarContainer.setBackgroundColor(newPatientColor);

        if (colorBarView == null)
        {
            colorBarView = getLayoutInflater().inflate(R.layout.wp_spr_color_bar, colorBarContainer, false);
            colorBarContainer.addView(colorBarView);
        }
        // Clearing first lets a fast second swipe restart the overlay from a visible state.
        colorBarView.clearAnimation();
        colorBarView.setVisibility(View.VISIBLE);
        colorBarView.setBackgroundColor(oldPatientColor);
        TextView patientName = (TextView) colorBarView.findViewById(R.id.wp_patient_name);
        patientName.setText(getPatientDisplayName(WPUser.getCurrentUserOrNew().getPatientAt(currentPatientIndex)));

        // Animate the color bar view out; on end, set visibility to gone
        Animation outAnim = createOutAnimation(toPatientIndex);
        colorBarView.setAnimation(outAnim);
    }

    /**
     * Also runs before currentPatientIndex is updated, because createInAnimation picks the
     * direction by comparing against it.
     */
    private void updatePatientNameView(int index)
    {
        patientNameView.clearAnimation();
        patientNameView.setText(getPatientDisplayName(WPUser.getCurrentUserOrNew().getPatientAt(index)));

        Animation inAnim = createInAnimation(index);
        patientNameView.setAnimation(inAnim);
    }

    /**
     * Moving to a lower index uses wp_out_right left to right and wp_out_left right to left. For
     * example, going from patient 2 to patient 1 in a left-to-right layout slides the overlay out
     * to the right. Only out animations get this activity as listener, which is why onAnimationEnd
     * can assume the color bar. The 500 ms duration overrides whatever the resource specifies.
     */
    private Animation createOutAnimation(int index)
    {
        int outAnim = 0;
        boolean isRTL = getResources().getBoolean(R.bool.wp_is_right_to_left);
        if (index < currentPatientIndex)
        {
            outAnim = (isRTL) ? R.anim.wp_out_left : R.anim.wp_out_right;
        }
        else
        {
            outAnim = (isRTL) ? R.anim.wp_out_right : R.anim.wp_out_left;
        }
        Animation animation = AnimationUtils.loadAnimation(this, outAnim);
        animation.setAnimationListener(this);
        animation.setDuration(500);
        return animation;
    }

    /**
     * Animates the in view based on if you are going left or right, and vice versa for RTL languages
     */
    private Animation createInAnimation(int index)
    {
        // With a left-to-right layout, going from index 1 to 0 loads wp_in_left. This animation
        // has no listener and runs 400 ms, against 500 ms for the out animation.
        int inAnim = 0;
        boolean isRTL = getResources().getBoolean(R.bool.wp_is_right_to_left);
        //Scrolling left to right
        if (index < currentPatientIndex)
        {
            inAnim = (isRTL) ? R.anim.wp_in_right : R.anim.wp_in_left;
        }
        // scrolling right to left
        else
        {
            inAnim = (isRTL) ? R.anim.wp_in_left : R.anim.wp_in_right;
        }
        Animation animation = AnimationUtils.loadAnimation(this, inAnim);
        animation.setDuration(400);
        return animation;
    }

    private void updateActionBar()
    {
        // Does nothing while the API user is not authenticated, leaving the action bar as it is.
        if (actionBar != null && WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED)
        {
            actionBar.setBackgroundDrawable(ViewHelper.getBarTintDrawable(this));
            // The logo and title views are looked up inside the view returned by actionBar.getCustomView().
            ImageView logoView = (ImageView) actionBar.getCustomView().findViewById(R.id.wp_actionbar_logo);
            WebServer server = WebServer.getCurrentServer();
            IPETheme theme = ContextProvider.getCurrentTheme();
            if (server != null)
            {
                if (!TextHelper.isEmpty(server.getLogoUrl()))
                {
                    // Load the server logo from its URL and tint it for the theme
                    ImageLoader.loadImage(this, new ICacheableImageDataSource()
                    {
                        @Override
                        public String getImageURL()
                        {
                            // Reads the server captured when updateActionBar ran, not whatever
                            // server is current when the loader asks.
                            return server.getLogoUrl();
                        }
                    }, new IImageLoaderListener()
                    {
                        @Override
                        public void onImageLoadFailed(IImageDataSource source)
                        {
                        }

                        @Override
                        public void onImageLoaded(BitmapDrawable drawable, IImageDataSource source)
                        {
                            Bitmap bitmap = BitmapUtil.applyTheme(drawable.getBitmap(), theme, MainActivity.this);
                            logoView.setImageBitmap(bitmap);
                        }
                    });
                }
                else
                {
                    // With no logo URL, the bundled bitmap is tinted and set synchronously.
                    logoView.setImageBitmap(BitmapUtil.applyTheme(WebServer.getCurrentServer().getActionBarLogo(this, false), theme, this));
                }
            }
            View titleView = actionBar.getCustomView().findViewById(R.id.wp_actionbar_title);
            View titleContainer = actionBar.getCustomView().findViewById(R.id.wp_actionbar_title_container);
            // The text title is hidden and its container's start margin zeroed, so the logo alone
            // fills the title area.
            titleView.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) titleContainer.getLayoutParams()).setMarginStart(0);
            logoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the patient bar only when there is more than one patient. Otherwise the reference is
     * cleared so onPatientSelected and onPatientChanged skip it, and the fragment goes through the
     * transaction built from fm.beginTransaction().
     */
    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        if (fragment instanceof PatientBarFragment)
        {
            if (WPPatient.getPatients().size() > 1)
            {
                patientBarFragment = (PatientBarFragment) fragment;
            }
            else
            {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction trans = fm.beginTransaction();
                trans.hide(fragment);
                trans.remove(fragment);
                trans.commit();
                patientBarFragment = null;
            }
        }
    }

    /**
     * Reacts only to the notification icon. The isAdded check keeps a second tap from adding the
     * dialog twice. A manual show leaves alertState unchanged.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.wp_actionbar_icon
                && !alertDialogFragment.isAdded())
        {
            alertDialogFragment.show(getSupportFragmentManager(), ".springboard.MainActivity#_alertDialogFragment");
        }
    }

    @Override
    protected boolean isDataLoaded()
    {
        return false;
    }

    @Override
    protected boolean hasRequiredData()
    {
        return true;
    }

    @Override
    public void setTitleResource(int resId)
    {
        // no-op
    }

    @Override
    public void setRefreshEnabled(boolean enabled)
    {
        // no-op
    }

    @Override
    public void onLoginCreate(Bundle inState)
    {
        super.onLoginCreate(inState);

        // Selects the patient at currentPatientIndex, which is 0 or the restored index, before any
        // fragments that read the current patient are created.
        WPUser user = WPUser.getCurrentUserOrNew();
        user.switchPatient(this, currentPatientIndex);

        // secondaryLoginPending is set before the prompt appears, so alert callbacks arriving
        // meanwhile are held until it is dismissed.
        if (!secondaryLoginShown && AccountSettingsManager.shouldPromptSecondaryLogin())
        {
            secondaryLoginPending = true;
            showSecondaryLoginPrompt();
        }
        initFragments();
    }

    @Override
    protected boolean restoreCustomInstance(Object customState)
    {
        return false;
    }

    /**
     * Puts the server logo in the action bar, then sets the icon the same way
     * updateNotificationIcon does, but without the secondary-login check. It also makes this
     * activity the click listener that onClick expects.
     */
    @Override
    protected void onInitialize()
    {
        updateActionBar();
        if (AlertManager.getInstance().getAllAlerts().size() > 0)
        {
            actionBarIcon.setImageResource(R.drawable.wp_icon_notifications_on);
            actionBarIcon.setContentDescription(getString(R.string.wp_main_notificationson));
        }
        else
        {
            actionBarIcon.setImageResource(R.drawable.wp_icon_notifications);
            actionBarIcon.setContentDescription(getString(R.string.wp_main_notificationsoff));
        }
        actionBarIcon.setOnClickListener(this);
        actionBarIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState)
    {
        // A missing index keeps the current value instead of resetting to 0.
        currentPatientIndex = savedInstanceState.getInt(".springboard.MainActivity#_ptIndex", currentPatientIndex);
        // Relies on onSaveState having written a state name, because Enum.valueOf rejects null.
        alertState = AlertState.valueOf(savedInstanceState.getString(".springboard.MainActivity#_alertState"));
        secondaryLoginShown = savedInstanceState.getBoolean(".springboard.MainActivity#_secondaryLoginPopup");
    }

    /**
     * Saves SHOWING when the dialog is currently added. After restore, that state does not block
     * shouldShowAlertDialog, but its isAdded check still prevents a duplicate once the fragment is
     * back.
     */
    @Override
    protected void onSaveState(Bundle outState)
    {
        outState.putInt(".springboard.MainActivity#_ptIndex", currentPatientIndex);
        AlertState state = alertDialogFragment.isAdded() ? AlertState.SHOWING : alertState;
        outState.putString(".springboard.MainActivity#_alertState", state.name());
        outState.putBoolean(".springboard.MainActivity#_secondaryLoginPopup", secondaryLoginShown);
    }

    /**
     * With one patient there is no bar, so the selection is dropped.
     */
    @Override
    public void onPatientSelected(int index)
    {
        if (patientBarFragment != null)
        {
            patientBarFragment.switchToPatientAtIndex(index);
        }
    }

    /**
     * Returns a new empty list when no features fragment exists, so callers never get null.
     */
    @Override
    public List getActivityDescriptors()
    {
        if (featuresFragment != null)
        {
            return featuresFragment.getFeatures();
        }
        return new ArrayList();
    }

    /**
     * The color bar and name are updated before the index changes, because both read the old
     * index. For example, going from 0 to 2 in a left-to-right layout slides out patient 0's
     * overlay, slides in patient 2's name, and only then stores 2.
     */
    @Override
    public void onPatientPageSelected(List currentDescriptors, int index)
    {
        // Nothing to do if the patient didn't change
        if(index == currentPatientIndex){
            return;
        }

        // set the color bar with animation
        updateColorBar(index);

        // set the front view patient name and animate
        updatePatientNameView(index);

        currentPatientIndex = index;

        // Only after the index is stored does the pager receive it through setCurrentItem.
        if(patientViewPager != null){
            patientViewPager.setCurrentItem(currentPatientIndex, false);
        }
    }

    @Override
    public void showTitle(String body)
    {
    }

    /**
     * Passing null pairs sends NEW_WORKFLOW down the plain-intent branch.
     */
    @Override
    public void navigateTo(Fragment fragment, NavigationType type)
    {
        navigateWithTransitions(fragment, type, null);
    }

    /**
     * Routes the fragment by type. NEW_WORKFLOW opens a component activity, REPLACEMENT and
     * DRILLDOWN put it into wp_component_frame, INFORMATION_POPOVER picks an activity by screen
     * size, and ALERT shows it as its own dialog. Any other type is ignored.
     */
    @Override
    public void navigateWithTransitions(Fragment fragment, NavigationType type, Pair[] pairs)
    {
        switch (type)
        {
            case NEW_WORKFLOW:
                if (pairs != null && pairs.length > 0)
                {
                    // Only shared-element launches are guarded. They use request code 1 so that
                    // onActivityResult fires and clears the flag. A second tap before that is
                    // ignored.
                    if (!launchingComponent)
                    {
                        launchingComponent = true;
                        ActivityOptions transitionOptions = ActivityOptions.makeSceneTransitionAnimation(this, pairs);
                        startActivityForResult(ComponentActivity.makeTransitionIntent(this, fragment, false, false, true), 1, transitionOptions.toBundle());
                    }
                }
                else
                {
                    startActivity(ComponentActivity.makeIntent(this, fragment));
                }
                break;

            case REPLACEMENT:
                // Pop everything from the fragment back stack
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // drop in and show the fragment
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                // Uses the same component tag as DRILLDOWN, so both paths place the fragment in
                // the one frame under one name.
                trans.replace(R.id.wp_component_frame, fragment, ".springboard.MainActivity#_componentFragment");
                trans.setTransition(4097); // open transition
                trans.commit();

                break;
            case DRILLDOWN:
                // drop in and show the fragment
                FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
                fragTrans.replace(R.id.wp_component_frame, fragment, ".springboard.MainActivity#_componentFragment");
                fragTrans.setTransition(4097); // open transition
                fragTrans.addToBackStack(null);
                fragTrans.commit();
                break;

            case INFORMATION_POPOVER:
                // Create an intent to start the base activity with this fragment
                boolean isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
                if (isTablet)
                {
                    startActivity(ComponentPopupActivity.makeIntent(this, fragment));
                }
                else
                {
                    startActivity(ComponentActivity.makeIntent(this, fragment));
                }
                break;
            case ALERT:
                // Fragments that are not an androidx.fragment.app.DialogFragment are dropped without any
                // feedback.
                if(fragment instanceof androidx.fragment.app.DialogFragment)
                {
                    ((androidx.fragment.app.DialogFragment)fragment).show(getSupportFragmentManager(), ".springboard.MainActivity#_componentFragment");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // no-op
    }

    /**
     * Only out animations carry this listener, and updateColorBar inflates colorBarView before
     * creating one, so the view exists here.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        colorBarView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { /* no-op */ }

    /**
     * Called by the features fragment once features are known. If the views are already bound, the
     * pager is built here. With a blocking alert the dialog is skipped, because
     * shouldShowAlertDialog would refuse it anyway.
     */
    @Override
    public void onFeaturesReady(List plugins)
    {
        setupPagerAdapter();
        // Try showing alerts if none is blocking
        if (!AlertManager.getInstance().hasBlockingAlert(this))
        {
            showAlertDialog(getSupportFragmentManager());
        }
    }

    /**
     * Called from the push receiver, updateNotificationIcon, onFeaturesReady and onDataLoaded. The
     * dialog goes into the transaction only when shouldShowAlertDialog allows it. If it is already
     * added, alertState is still brought to SHOWN so it is not auto-added again.
     */
    private void showAlertDialog(FragmentManager fm)
    {
        // Keep the pager on the current patient
        if(patientViewPager != null)
        {
            patientViewPager.setCurrentItem(currentPatientIndex, false);
        }

        FragmentTransaction alertTrans = fm.beginTransaction();
        alertTrans.setTransition(4099); // fade transition
        if (alertDialogFragment != null)
        {
            if (shouldShowAlertDialog())
            {
                alertTrans.add(alertDialogFragment, ".springboard.MainActivity#_alertDialogFragment");
                alertState = AlertState.SHOWN;
            }
            else if (alertDialogFragment.isAdded())
            {
                alertState = AlertState.SHOWN;
            }
        }

        if (!alertTrans.isEmpty())
        {
            alertTrans.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean handleWebServiceError(WebServiceFailedException ex)
    {
        return false;
    }

    @Override
    public boolean handleFatalError(WebServiceFailedException serviceEx)
    {
        return false;
    }

    @Override
    public boolean canNavigateBack()
    {
        return false;
    }

    /**
     * Handles the result of the personalize screen, using the request code from
     * onOptionsItemSelected. Each changed patient index is refreshed in turn, and a missing intent
     * or a missing list changes nothing.
     */
    @Override
    protected void onApiActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1717:
                if (data != null)
                {
                    List<Integer> changedIndexes = data.getIntegerArrayListExtra(".springboard.LegacyPersonalizeFragment#changedPtNdxs");
                    if (changedIndexes != null)
                    {
                        for (Integer i : changedIndexes)
                        {
                            onPatientChanged(i);
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Clears the launch guard after any result, including the personalize screen's. This
     * re-enables shared-element launches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reset launchingComponent so we can start new components from here
        launchingComponent = false;
    }

    /**
     * Only the patient on screen has its color bar and name repainted here. Every changed patient
     * is forwarded to the patient bar when one exists.
     */
    private void onPatientChanged(int patientIndex)
    {
        // There's a lot to do if it's the patient currently being viewed...
        if (patientIndex == currentPatientIndex)
        {
            colorBarContainer.setBackgroundColor(ViewHelper.getProxyColorForId(this, patientIndex));
            patientNameView.setText(getPatientDisplayName(WPUser.getCurrentUserOrNew().getPatientAt(patientIndex)));
        }
        // And if there's a swipeable bar, notify it of changes
        if (patientBarFragment != null)
        {
            patientBarFragment.didChangePatientNickname(patientIndex);
            patientBarFragment.didChangePatientImage(patientIndex);
            patientBarFragment.didChangePatientColor(patientIndex);
        }
    }

    /**
     * Attached to the never label. It stores the decline against the current user's account id, so
     * the decline applies to that account only.
     */
    private class TappedOkListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            String userID = WPUser.getCurrentUserOrNew().accountId;
            ThisDeviceStore.setSecondaryLoginDeclined(userID);
        }
    }

    /**
     * Returns before binding any view while unauthenticated, which leaves the pager, color bar and
     * name fields null.
     */
    private void onDataLoaded()
    {
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED)
        {
            return;
        }
        ViewGroup rootView = (ViewGroup) findViewById(R.id.wp_main_root);
        patientViewPager = (LockingViewPager) findViewById(R.id.wp_patient_view_pager);
        patientViewPager.setCurrentItem(currentPatientIndex, false);

        if (featuresFragment != null)
        {
            if (featuresFragment.isDidLoadCustomFeatures())
            {
                setupPagerAdapter();
            }

            // if the features are loaded check for the alerts
            if (featuresFragment.isDidLoadCustomFeatures() && AlertManager.getInstance().hasBlockingAlert(this))
            {
                if (rootView != null)
                {
                    rootView.removeAllViews();
                }
                showAlertDialog(getSupportFragmentManager());
            }
            else if (!featuresFragment.isAdded())
            {
                FragmentTransaction edTrans = getSupportFragmentManager().beginTransaction();
                edTrans.add(featuresFragment, ".springboard.MainActivity#_featuresFragment");
                edTrans.commit();
            }
        }

        colorBarContainer = (ViewGroup) findViewById(R.id.wp_main_colorbar);
        patientNameView = (TextView) findViewById(R.id.wp_main_current_patient_name);
        // The color and name are set only when a current patient exists. Otherwise the layout's
        // defaults stay.
        if (WPUser.getCurrentPatient() != null)
        {
            colorBarContainer.setBackgroundColor(ViewHelper.getAccountColor(this));
            patientNameView.setText(getPatientDisplayName(WPUser.getCurrentUserOrNew().getPatientAt(currentPatientIndex)));
        }
    }

    @Override
    protected void onLoadFailed()
    {
        // no-op
    }

    @Override
    protected void onLoadSucceeded()
    {
        // no-op
    }

    /**
     * Binds the views once onLoginCreate has found or created the fragments.
     */
    @Override
    protected void onAfterCreate()
    {
        onDataLoaded();
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.wp_spr_main;
    }

    @Override
    protected Object buildRetainedState()
    {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED)
        {
            return;
        }
    }

    /*
     * Initial inflation of options menu.
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (menu.findItem(R.id.wp_options_main_settings) == null)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.wp_main, menu);

            if(WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED)
            {
                if (!NicknameUpdater.canShowPhoto())
                {
                    menu.removeItem(R.id.wp_option_main_patient_personalize);
                }

                if (!AccountSettingsManager.isAccountSettingsAvailable())
                {
                    menu.removeItem(R.id.wp_options_main_settings);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The settings title is set from BaseFeatureType on every prepare. When the item was removed,
     * findItem returns null and this step is skipped.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final MenuItem item = menu.findItem(R.id.wp_options_main_settings);

        if (item != null)
        {
            item.setTitle(BaseFeatureType.ACCOUNT_SETTINGS.getName(this));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handle a selection of an item from the options menu.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Show the appropriate menu dialog or options based on user selection.
        int menuItem = item.getItemId();

        if (menuItem == R.id.wp_option_main_patient_personalize)
        {
            startActivityForResult(LegacyPersonalizeActivity.makeIntent(MainActivity.this), 1717);
            return true;
        }
        else if (menuItem == R.id.wp_options_main_settings)
        {
            startActivity(AccountSettingsView.makeIntent(MainActivity.this));
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Mirrors onResume, removing the receiver and alert listener so no callback reaches a paused
     * activity.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        if (AccountSettingsManager.arePushNotificationsEnabled())
        {
            BroadcastManager.unregisterReceiver(this, pushReceiver);
        }

        AlertManager.getInstance().unregisterListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The listener is registered before alerts load, so the results reach onAlertsUpdated or
        // onAlertsFailed.
        AlertManager.getInstance().registerListenerForAllPatients(this);
        AlertManager.getInstance().requestAlerts(this, this);

        if (AccountSettingsManager.arePushNotificationsEnabled())
        {
            BroadcastManager.registerReceiver(this, pushReceiver, "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE");
            //check to see if we're awaiting notification-option input
            if (ThisDeviceStore.getDevice().getPnStatus() != Device.PnStatus.OFF && SystemPreferences.getString("epic.mychart.utilities.ThisDevice#sent_pn_token_to_server", null) == null)
            {
                pushRegistrationPending = true;
            }
        }

        // The web-only alert check runs only when the server offers that feature.
        if (WPUser.hasFeature(EpicServicesAvailable2018.WEB_ONLY_ALERT_JUMP))
        {
            AlertManager.getInstance().checkWebOnlyAlertJump(this);
        }
    }

    @Override
    public void onAlertsUpdated(WPPatient patient, List alerts)
    {
        updateNotificationIcon();
    }

    /**
     * A failed load still refreshes the icon from whatever AlertManager currently holds.
     */
    @Override
    public void onAlertsFailed(WPPatient patient)
    {
        updateNotificationIcon();
    }

    /**
     * Unless the app is self-submitted, Back moves the whole task to the background and reports it
     * handled, so this screen is not finished. Self-submitted apps defer to the base class.
     */
    @Override
    public boolean shouldInterceptBack()
    {
        // Unless the app is self submitted, send the task to the back instead of finishing
        if (!MyChartManager.isSelfSubmittedApp())
        {
            moveTaskToBack(true);
            return true;
        }
        else
        {
            return super.shouldInterceptBack();
        }
    }

}
