/*
 * Initializes the MyChart library when the process starts and then turns lifecycle events into
 * app-wide broadcasts. A process-level observer sends an app-foregrounded action each time the
 * process comes to the foreground. Activity callbacks send an activity-resumed action after each
 * activity finishes resuming. Because an initialization failure is caught, both listeners are
 * still registered.
 */
package epic.mychart.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.customobjects.MyChartManager

class MyChartApplication: Application() {
    override fun onCreate() {
        super.onCreate()

        // Initialization failures are logged instead of crashing the app
        val exception = kotlin.runCatching {
            MyChartManager.initialize(this)
        }.exceptionOrNull()
        exception?.printStackTrace()

        // Both listener properties are set by their initializers during construction, so they
        // already hold their objects here even though they are declared below onCreate.
        ProcessLifecycleOwner.get().lifecycle.addObserver(foregroundObserver)
        registerActivityLifecycleCallbacks(activityCallbacks)
    }

    private val foregroundObserver = object : DefaultLifecycleObserver {
        // ProcessLifecycleOwner dispatches onStart when the first activity starts after the whole
        // process was in the background, not on every activity start.
        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            BroadcastManager.sendBroadcastAction(
                applicationContext,
                "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED",
            )
        }
    }

    private val activityCallbacks = ActivityResumeNotifier()

    internal class ActivityResumeNotifier: Application.ActivityLifecycleCallbacks {
        // The platform dispatches this post-resume hook, after the activity's own onResume has
        // finished, only from API 29 on.
        override fun onActivityPostResumed(activity: Activity) {
            BroadcastManager.sendBroadcastAction(
                activity,
                "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_ACTIVITY_RESUMED"
            )
        }

        // The interface requires these remaining callbacks, and they are left as no-ops.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
