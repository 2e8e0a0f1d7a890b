package epic.mychart.android.library.timer;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.SystemClock;

import com.brivitra.patientengagement.core.utilities.DeviceUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.springboard.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the idle timeout timer and the listeners notified when it fires.
 */
public final class IdleTimeoutManager {

    /**
     * One lock guards the listener list, the timer and the stopped and timedOut flags in every
     * public method that changes them.
     */
    private static final Object LOCK = new Object();

    private static final List<IWPOnIdleTimeoutListener> listeners = new ArrayList<>();
    private static IWPOnIdleTimeoutListener idleTimeoutListener;

    /**
     * Before init runs, the timer counts as enabled, so listeners added early are kept.
     */
    private static boolean initialized = false;
    private static boolean idleTimerEnabled = true;
    /**
     * Starts true, so expireNow and resetTimer do nothing until startTimer has run once.
     */
    private static boolean stopped = true;
    /**
     * Set only when the timer fires with no idle timeout listener, so a later expireNow still
     * reports the timeout.
     */
    private static boolean timedOut = false;
    private static long timeoutDuration = 0L;
    private static long startTime = 0L;
    private static CountDownTimer timer = null;

    private static Context context = null;

    private IdleTimeoutManager() {
    }

    /**
     * Accessor for the list of listeners that will be notified of this idle timer fired event.
     *
     * @return The list of listeners.
     */
    static List<IWPOnIdleTimeoutListener> getListeners() {
        // Returns the live list, not a copy; onFinish walks a copy of it.
        return listeners;
    }

    /**
     * Accessor for the idle timeout listener.
     *
     * @return The listener.
     */
    static IWPOnIdleTimeoutListener getIdleTimeoutListener() {
        return idleTimeoutListener;
    }

    /**
     * Accessor for the Context that was passed in during initialization of the IdleTimeoutManager.
     *
     * @return The Context.
     */
    static Context getContext() {
        return context;
    }

    /**
     * Mutator for whether this idle timer has timed out
     *
     * @param timedOut Whether this idle timer has timed out
     */
    static void setTimedOut(boolean timedOut) {
        IdleTimeoutManager.timedOut = timedOut;
    }

    /**
     * Set timeout duration in millis
     *
     * @param timeout timeout duration
     **/
    public static void setTimeout(long timeout) {
        // Negative values are treated as 0
        timeoutDuration = (timeout <= 0) ? 0L : timeout;
    }

    /**
     * Initialize the IdleTimeoutManager. Only the first call has an effect.
     *
     * @param context The Context to use for obtaining resources, etc.
     */
    public static void init(Context context) {
        if (!initialized) {
            // The branding flag is read once; when it is false every later public call except
            // setTimeout and isTimeoutElapsed does nothing.
            idleTimerEnabled = context.getResources().getBoolean(R.bool.Branding_Enable_Idle_Timer);
            IdleTimeoutManager.context = context;
            initialized = true;
        }
    }

    /**
     * Runs the timeout handling right away if this timer has timed out or its duration has elapsed.
     *
     * @return whether the timeout was handled
     */
    public static boolean expireNow() {
        synchronized (LOCK) {
            if (idleTimerEnabled) {
                // Handles a stored timeout, or a running timer whose time has passed without
                // firing, for example while the process was suspended.
                if (!timedOut && (stopped || !isTimeoutElapsed())) {
                    return false;
                }
                // Cleared first so a second call cannot report the same timeout again.
                timedOut = false;
                if (timer != null) {
                    // Notify the listeners now instead of waiting for the timer.
                    timer.cancel();
                    stopped = true;
                    timer.onFinish();
                }
                return true;
            }
            return false;
        }
    }

    /* Listener Management */

    /**
     * Adds a listener for when the idle timeout event is fired.
     *
     * @param listener The listener to add
     */
    public static boolean addListener(IWPOnIdleTimeoutListener listener) {
        synchronized (LOCK) {
            if (idleTimerEnabled && !listeners.contains(listener)) {
                return listeners.add(listener);
            }
            return false;
        }
    }

    /**
     * Removes a listener for when the idle timeout event is fired.
     *
     * @param listener The listener to remove
     * @return Whether the listener was successfully removed
     */
    public static boolean removeListener(IWPOnIdleTimeoutListener listener) {
        synchronized (LOCK) {
            if (idleTimerEnabled) {
                return listeners.remove(listener);
            }
            return false;
        }
    }

    /**
     * Mutator for the idle timeout listener.
     *
     * @param listener The IWPOnIdleTimeoutListener to be set.
     */
    public static void setIdleTimeoutListener(IWPOnIdleTimeoutListener listener) {
        synchronized (LOCK) {
            if (idleTimerEnabled) {
                IdleTimeoutManager.idleTimeoutListener = listener;
            }
        }
    }

    /**
     * Return whether the most currently set idle timeout duration has been exceeded.
     *
     * @return whether timeout duration has been exceeded
     */
    public static boolean isTimeoutElapsed() {
        // elapsedRealtime keeps counting through deep sleep, so time asleep counts as idle. A
        // startTime of 0 means the timer never started, which never counts as elapsed.
        return startTime != 0L && SystemClock.elapsedRealtime() - startTime > timeoutDuration;
    }

    /* Timer Management */

    /**
     * Stops and restarts the timer if it is running
     */
    public static void resetTimer() {
        synchronized (LOCK) {
            if (idleTimerEnabled) {
                // A stopped timer stays stopped, so a reset never starts a timer that was not
                // running.
                if (!stopped) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Marked stopped first so startTimer reuses the cancelled timer and does not
                    // cancel it again.
                    stopped = true;
                    startTimer();
                }
            }
        }
    }

    /**
     * Starts the timer.
     */
    public static void startTimer() {
        synchronized (LOCK) {
            if (idleTimerEnabled) {
                // Restarting a running timer swaps in a new CountDownTimer built with the current
                // timeoutDuration.
                if (!stopped && (timer != null)) {
                    timer.cancel();
                    timer = null;
                }

                if (timer == null) {

                    // Both the total and the tick interval are the timeout, so onTick fires at
                    // most at the start and the work happens in onFinish.
                    timer = new CountDownTimer(timeoutDuration, timeoutDuration) {
                        @Override
                        public void onTick(long msUntilFinished) {
                            // Unused
                        }

                        @Override
                        public void onFinish() {
                            // If an authentication is in progress, end it and go back to the main activity
                            if (DeviceUtil.isAuthenticationInProgress()) {
                                DeviceUtil.setAuthenticationInProgress(false);
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                            }

                            // The order is fixed: onIdleTimeout for every listener, then the
                            // single idle timeout listener, then onIdleTimeoutComplete for every
                            // listener.
                            for (IWPOnIdleTimeoutListener listener : new ArrayList<>(getListeners())) {
                                listener.onIdleTimeout();
                            }
                            IWPOnIdleTimeoutListener listener = getIdleTimeoutListener();
                            if (listener != null) {
                                listener.onIdleTimeout();
                            } else {
                                setTimedOut(true);
                            }

                            for (IWPOnIdleTimeoutListener timeoutListener : new ArrayList<>(getListeners())) {
                                timeoutListener.onIdleTimeoutComplete();
                            }
                        }
                    };
                }
                stopped = false;
                // Taken just before start so isTimeoutElapsed measures from the same moment the
                // countdown begins.
                startTime = SystemClock.elapsedRealtime();
                timer.start();
            }
        }
    }

    /**
     * Stops the timer.
     */
    public static void stopTimer() {
        synchronized (LOCK) {
            if (idleTimerEnabled) {
                // Setting stopped while startTime keeps its value means isTimeoutElapsed can still
                // be true, but expireNow ignores that until a timer is started again.
                stopped = true;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }
    }

    /**
     * Clears the idle timeout listener.
     */
    public static void clearListener() {
        synchronized (LOCK) {
            if (idleTimerEnabled) {
                idleTimeoutListener = null;
            }
        }
    }

}
