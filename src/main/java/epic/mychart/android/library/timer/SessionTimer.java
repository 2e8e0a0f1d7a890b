package epic.mychart.android.library.timer;

import android.os.CountDownTimer;
import android.os.SystemClock;

import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.general.WPUser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The session timer that will keep the user logged in during activity.
 */
public final class SessionTimer {

    /**
     * Callback for notifying completing of updating the Login Ticket.
     */
    interface Callback {
        void onComplete();
    }

    // Whether a ticket update request is in progress.
    private static final AtomicBoolean pending = new AtomicBoolean(false);
    private static final Callback ticketCallback = new Callback() {
        @Override
        public void onComplete() {
            // Freed before the restart so the next ticket update can be sent.
            pending.set(false);
            if (timer != null) {
                restartTimer();
            }
        }
    };
    private static long timeoutMillis = 0L;
    private static CountDownTimer timer = null;
    private static long lastResetTime;

    private SessionTimer() {
    }

    static AtomicBoolean getPending() {
        return pending;
    }

    static void onTimerFinished() {
        requestTicketUpdate();
    }

    private static long getDefaultTimeout() {
        // 5 minutes in milliseconds
        return 300000L;
    }

    /**
     * Set timer timeout duration in millis
     *
     * @param timeout timer timeout duration
     **/
    public static void setTimeoutMillis(long timeout) {
        // Negative values are treated as 0
        timeoutMillis = (timeout <= 0) ? 0L : timeout;
    }

    /**
     * Check if current update ticket request time is exceeded session timeout.
     *
     * @param listener IdleTimeoutListener
     **/
    public static void checkIdle(IWPOnIdleTimeoutListener listener) {
        if (!isActive()) {
            return;
        }

        if (!isWithinTimeout()) {
            listener.onIdleTimeout();
            // Clearing lastResetTime makes isActive false, so later checks do nothing until
            // restartTimer runs.
            lastResetTime = 0;
            return;
        }

        // Time left in the current 5 minute cycle. For example, 200000 ms after the last reset the
        // timer is set again for 100000 ms; past 5 minutes the ticket is updated at once.
        long delay = getDefaultTimeout() - (SystemClock.elapsedRealtime() - lastResetTime);
        if (delay > 0) {
            scheduleTimer(delay);
        } else {
            requestTicketUpdate();
        }
    }

    private static long getWarningDelay() {
        // One minute before the timeout, but never less than half of it. For example, 600000 gives
        // 540000 and 90000 gives 45000.
        return Math.max(timeoutMillis - 60_000L, timeoutMillis / 2);
    }

    private static void scheduleTimer(long delay) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(delay, delay) {
            @Override
            public void onTick(long millisUntilFinished) {
                // ignored
            }

            @Override
            public void onFinish() {
                onTimerFinished();
            }
        };
        timer.start();

        // Only a full cycle moves the reset time. A shorter delay from checkIdle keeps the
        // original reset time so the cycles do not drift.
        if (delay == getDefaultTimeout()) {
            lastResetTime = SystemClock.elapsedRealtime();
        }
    }

    private static boolean isActive() {
        return timer != null && lastResetTime != 0;
    }

    /**
     * Check if current time is within session timeout from last update ticket request.
     *
     * @return whether the time elapsed since the last update ticket request is within the timeout
     */
    public static boolean isWithinTimeout() {
        // Compared against the warning delay, not the full timeout, so the idle callback fires a
        // little before the session would end.
        return SystemClock.elapsedRealtime() - lastResetTime <= getWarningDelay();
    }

    /**
     * Issue an asynchronous request to update the login ticket to keep the session alive.
     */
    private static void requestTicketUpdate() {
        // The ticket is not updated once the user is idle past the idle timeout, so the session is
        // not kept alive for an absent user.
        if (!IdleTimeoutManager.isTimeoutElapsed() &&
                WPUser.getCurrentUser() != null && WPUser.getCurrentUser().isFullyAuthenticated()
                && !pending.getAndSet(true)) {
            TicketUpdater.updateTicket(ticketCallback);
        }
    }

    /**
     * Reset and restart the session timer.
     */
    public static void restartTimer() {
        scheduleTimer(getDefaultTimeout());
    }

    /**
     * Cancel the session timer.
     */
    public static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            pending.set(false);
        }
        lastResetTime = 0L;
    }

}
