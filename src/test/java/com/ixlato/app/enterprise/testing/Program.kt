/*
 * Shared test helpers that start the program as a device does: the stand-in server answers on
 * loopback, the app's stored base URL points at it, and the launcher runs from the manifest.
 */
package com.ixlato.app.enterprise.testing

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.ixlato.app.enterprise.AppApplication
import com.ixlato.app.enterprise.ui.splash.SplashActivity
import com.ixlato.stubs.server.StandInServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.file.Files
import java.nio.file.Paths

object Program {

    val app: AppApplication get() = ApplicationProvider.getApplicationContext()

    /**
     * Starts the stand-in with the answers listed in the given resource folders' responses.txt
     * (under src/test/resources/standin), stores it as the app's base URL, then lets the program
     * start: test classes carry @LazyApplication(LazyLoad.ON), so AppApplication is created here,
     * after the setting is stored, as on a device where an earlier run stored it.
     */
    fun standIn(vararg answers: String): StandInServer {
        val server = StandInServer().start()
        for (folder in answers) {
            server.answerFrom(Paths.get(javaClass.getResource("/standin/$folder/responses.txt")!!.toURI()))
        }
        storeBaseUrl(server.url("/").removeSuffix("/"))
        bindFirebaseSessionsService()
        // Crashlytics ends the process on an uncaught exception; print it first so the test log shows it.
        val crashlytics = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> e.printStackTrace(); crashlytics?.uncaughtException(t, e) }
        return server
    }

    /**
     * Writes the app's API settings file (AppApiProvider's "api_provider_prefs", read back as
     * plain preferences where the device keystore is missing) into the app's data folder before
     * the application exists.
     */
    private fun storeBaseUrl(url: String) {
        val dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.advocate.myadvocate-dataDir")
        val prefs = Files.createDirectories(dataDir.resolve("shared_prefs")).resolve("api_provider_prefs.xml")
        Files.writeString(prefs, "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" +
            "    <string name=\"base_url\">$url</string>\n</map>\n")
    }

    /**
     * Firebase Sessions binds its lifecycle service as the app starts, and Robolectric hands the
     * connection no binder; the device's part is played here: the library's own service is
     * created and its binder delivered to the connection.
     */
    private fun bindFirebaseSessionsService() {
        val type = Class.forName("com.google.firebase.sessions.SessionLifecycleService").asSubclass(Service::class.java)
        val binder = Robolectric.buildService(type).create().get().onBind(Intent(app, type))
        shadowOf(app).boundServiceConnections
            .filter { it.javaClass.name.startsWith("com.google.firebase.sessions.") }
            .forEach { it.onServiceConnected(ComponentName(app, type), binder) }
    }

    /** Launches the launcher activity and returns the intent of the screen it opens next. */
    fun startFromSplash(): Intent {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return nextScreen()
    }

    /** The next activity the program starts, waiting for it. */
    fun nextScreen(): Intent = waitFor { shadowOf(app).nextStartedActivity }

    /** Opens the activity an intent names, as the system would for a startActivity call. */
    fun <A : Activity> open(intent: Intent): ActivityController<A> {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Runs the main looper until [value] gives non-null, for up to ten seconds. */
    fun <T> waitFor(value: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        error("Timed out")
    }

    /** The visible texts of a view tree, in layout order, Compose content included. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)
}
