/*
 * Clears what an earlier test's program left behind: tests share one JVM (and Robolectric one
 * class loader), so the globals AppApplication registers would make the next start fail, and
 * Compose's main-thread dispatcher would wait for good on the callbacks Robolectric dropped at
 * the earlier test's end; a portal sign-in would leave the portal signed in. Call from an
 * @Before method, before Program.standIn.
 */
package com.ixlato.app.enterprise.testing

import android.os.Handler
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.ActivityUtils
import org.koin.core.context.stopKoin
import kotlin.coroutines.ContinuationInterceptor

object ProgramReset {

    fun clear() {
        stopKoin()
        // AppApplication adds its trackers at each start and refuses a second of one type.
        (field(DhTrackerSingleton::class.java, "trackers").get(DhTrackerSingleton) as MutableList<*>).clear()
        // The portal SDK refuses a second initialisation and a second registration.
        field(MyChartManager::class.java, "sMyChartManager").set(null, null)
        (field(ComponentAPIProvider::class.java, "registry").get(ComponentAPIProvider.getInstance()) as MutableMap<*, *>).clear()
        // The portal's branded server keeps the address of the stand-in it was first built with.
        field(WebServer::class.java, "brandedInstance").set(null, null)
        // A portal sign-in: its user (and what was loaded for it) is forgotten as a logout does.
        ActivityUtils.clearSessionState(null)
        // A sign-in an earlier test left at one of its steps (two-factor, enrollment) refuses the next.
        field(LoginHelper::class.java, "alreadyLoggingIn").setBoolean(null, false)
        repostComposeDispatch()
    }

    /** Posts again the dispatch that Compose's dispatcher still counts as scheduled. */
    private fun repostComposeDispatch() {
        val type = AndroidUiDispatcher::class.java
        listOf(AndroidUiDispatcher.Main, AndroidUiDispatcher.CurrentThread)
            .mapNotNull { it[ContinuationInterceptor] as? AndroidUiDispatcher }.distinct()
            .forEach { dispatcher ->
                val callback = field(type, "dispatchCallback").get(dispatcher)
                if (field(type, "scheduledTrampolineDispatch").getBoolean(dispatcher)) {
                    (field(type, "handler").get(dispatcher) as Handler).post(callback as Runnable)
                }
                if (field(type, "scheduledFrameDispatch").getBoolean(dispatcher)) {
                    dispatcher.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
                }
            }
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
}
