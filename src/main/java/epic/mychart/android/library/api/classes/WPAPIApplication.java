package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Locale;

/**
 * Application-wide manager that holds state across calls.
 * Additionally provides convenience functionality to the public API surface.
 */
public class WPAPIApplication extends MyChartManager {

    /**
     * Private so the only instance is the one created by initializeApplication.
     */
    private WPAPIApplication() {
        super();
    }

    /**
     * Obtain the application WPAPIApplication from where ever you are.
     *
     * @return A WPAPIApplication, can be null if used incorrectly.
     */
    public static WPAPIApplication getApplication() {
        // Returns null before initializeApplication runs, and also when the shared manager is some
        // other MyChartManager subclass.
        if (sMyChartManager instanceof WPAPIApplication) {
            return (WPAPIApplication) sMyChartManager;
        }
        return null;
    }

    /**
     * Initialization method for the application. Call this from the onCreate method of your
     * android.app.Application class.
     *
     * @param applicationContext required, the context for the entire application.
     * @throws Exception if the application is already initialized.
     */
    public static void initializeApplication(Application applicationContext) throws Exception {
        // Initialization is allowed only once. A second call throws instead of replacing the
        // existing manager. There is no synchronization, so concurrent first calls are not
        // guarded.
        if (sMyChartManager != null) {
            throw new Exception("The application is already initialized");
        }

        // The instance is assigned before init runs, so code called during init can already reach
        // it through getApplication.
        sMyChartManager = new WPAPIApplication();
        sMyChartManager.init(applicationContext);
    }

    /**
     * @return True if screenshots of the app are allowed and false otherwise.
     */
    public static boolean isScreenshotEnabled() throws Exception {
        // Depends on getMyChartManager, which is declared to throw.
        return getMyChartManager().isScreenshotEnabledInternal();
    }

    /**
     * Set whether screenshots of your android Activity are allowed. It is important that the activity
     * be the top-level activity showing the screen you want to protect.
     *
     * @param activity  The android activity
     * @param isEnabled True to allow screenshots, false to not.
     */
    public static void setScreenshotEnabled(Activity activity, boolean isEnabled) throws Exception {
        getMyChartManager().setScreenshotEnabledInternal(activity, isEnabled);
    }

    public Locale getCurrentLocale() {
        return LocaleUtil.getCurrentLocale();
    }

    /**
     * @return The locale that was set as an override by WPAPIApplication.setCurrentLocaleOverride. If no override
     * exists, then null is returned. To discover the best locale based on this locale use getCurrentLocale().
     */
    public Locale getCurrentLocaleOverride() {
        PELocale peLocale = LocaleUtil.getCurrentLocaleOverride();
        // A missing override maps to null instead of to a default locale.
        return peLocale != null ? peLocale.toLocale() : null;
    }

    /**
     * @return The locale that will be used when formatting dates and numbers.
     */
    public Locale getFormatterLocale() {
        // Unlike the override getters, this has no null check, because it expects LocaleUtil to
        // always resolve a formatter locale.
        return LocaleUtil.getFormatterLocale().toLocale();
    }

    /**
     * @return The locale that was set as an override by the WPAPIApplication.setFormatterLocaleOverride. If no override
     * exists, then null is returned. To discover the best locale based on this locale use getFormatterLocale().
     */
    public Locale getFormatterLocaleOverride() {
        PELocale peLocale = LocaleUtil.getFormatterLocaleOverride();
        return peLocale != null ? peLocale.toLocale() : null;
    }

    @Override
    protected IWPMonitoredAppointmentArrivalListener getAppointmentArrivalListener() {
        // Falls back to the base listener when none has been set, or after null has been set.
        return appointmentArrivalListener != null ? appointmentArrivalListener : super.getAppointmentArrivalListener();
    }

    @Override
    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        // The flag, not a null check, decides the outcome. Calling
        // setIdleTimeoutActivityClass(null) returns null instead of falling back to the default,
        // while useDefaultIdleTimeoutActivityClass restores the default.
        return (hasIdleTimeoutActivityClass ? idleTimeoutActivityClass : super.getIdleTimeoutActivityClass());
    }

    @Override
    protected Intent getMainActivityIntent(Context mainActivityContext, boolean fromSurvey, IPEPerson iPEPerson) {
        // A custom main activity class replaces the default intent completely, and fromSurvey and
        // the person are ignored in that case.
        return (mainActivityClass != null) ? new Intent(mainActivityContext, mainActivityClass) :
                super.getMainActivityIntent(mainActivityContext, fromSurvey, iPEPerson);
    }

    /**
     * @return The IWPProminentDisclosureListener that was set by the setProminentDisclosureListener method in WPAPIApplication.
     */
    public IWPProminentDisclosureListener getProminentDisclosureListener() {
        return prominentDisclosureListener;
    }

    /**
     * Set the listener to get notified when a user arrives for an appointment.
     *
     * @param appointmentArrivalListener The listener to get notified when a user arrives for appointment.
     */
    public void setAppointmentArrivalListener(final IWPMonitoredAppointmentArrivalListener appointmentArrivalListener) {
        this.appointmentArrivalListener = appointmentArrivalListener;
    }

    /**
     * Allows you to override the current locale for your app and applies the locale switch. If you pass a null
     * locale, the override is cleared.
     *
     * @param context A context used when handling the locale switch.
     * @param locale  The locale to use when rendering text or null to clear the override.
     */
    public void setCurrentLocaleOverride(Context context, Locale locale) {
        if (locale != null) {
            // The override is stored before handleLocaleSwitch runs, so the switch sees the new
            // value. Passing null clears the override and still triggers the switch.
            LocaleUtil.setCurrentLocaleOverride(PELocale.fromLocale(locale));
        } else {
            LocaleUtil.setCurrentLocaleOverride(null);
        }

        LocaleUtil.handleLocaleSwitch(context);
    }

    /**
     * Specify a locale that will be used when formatting dates and numbers.
     *
     * @param locale The locale to use when formatting the text or null to clear the override.
     */
    public void setFormatterLocaleOverride(Locale locale) {
        if (locale != null) {
            // Unlike setCurrentLocaleOverride, this only stores the override and triggers no
            // locale switch.
            LocaleUtil.setFormatterLocaleOverride(PELocale.fromLocale(locale));
        } else {
            LocaleUtil.setFormatterLocaleOverride(null);
        }
    }

    /**
     * Set the activity which will be launched when the account times out.
     *
     * @param cls The activity class to launch when there is a timeout that needs to be addressed.
     */
    public void setIdleTimeoutActivityClass(Class<? extends Activity> cls) {
        idleTimeoutActivityClass = cls;
        // Setting the flag makes even a null class count as an override.
        hasIdleTimeoutActivityClass = true;
    }

    /**
     * Set the activity class used when building the main activity intent.
     *
     * @param cls The activity class to be launched when the overview landing screen is required.
     */
    public void setMainActivityClass(Class<? extends Activity> cls) {
        this.mainActivityClass = cls;
    }

    /**
     * Set the listener to display prominent disclosure if customer wishes to interact with the user before system dialog appearing to request USER's permission
     *
     * @param prominentDisclosureListener The listener that displays the prominent disclosure.
     */
    public void setProminentDisclosureListener(IWPProminentDisclosureListener prominentDisclosureListener) {
        this.prominentDisclosureListener = prominentDisclosureListener;
    }

    /**
     * Clears any idle timeout activity class that was set, so the default one is used again.
     */
    public void useDefaultIdleTimeoutActivityClass() {
        idleTimeoutActivityClass = null;
        // Both fields are reset together so the getter falls back to the default again.
        hasIdleTimeoutActivityClass = false;
    }

    private IWPMonitoredAppointmentArrivalListener appointmentArrivalListener;
    private IWPProminentDisclosureListener prominentDisclosureListener;

    /**
     * A raw Class is assigned through setters that take Class<? extends Activity>, so it only ever
     * holds Activity subclasses.
     */
    private Class mainActivityClass = null;

    private Class idleTimeoutActivityClass = null;
    private boolean hasIdleTimeoutActivityClass = false;
}
