/*
 * Starts the portal library at the app's start: initializes it with the application and sets the
 * activity shown on idle timeout. It keeps the activities that are alive; when a logout has
 * finished, it clears the selected person, finishes the activities the launch filter counts as
 * part of the logout and opens the app's post-logout screen.
 */
package com.ixlato.lib.milton.setu.version

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.milton.setu.EpicApplicationHelper
import com.ixlato.lib.milton.setu.person.PersonRepository
import epic.mychart.android.library.api.classes.WPAPIApplication
import epic.mychart.android.library.api.classes.WPAPIAuthentication
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener

internal class EpicApplicationHelperImpl : EpicApplicationHelper {

    private val liveActivities = mutableListOf<Activity>()

    override fun init(
        application: Application,
        personRepository: PersonRepository,
        timeoutActivityClass: Class<out Activity>?,
        postLogOutActivityIntent: () -> Intent,
        nonEpicLogoutActivity: List<Class<out Activity>>?,
        logoutActivityLaunchFilter: (Activity) -> Boolean
    ) {
        WPAPIApplication.initializeApplication(application)
        val wpApplication = WPAPIApplication.getApplication()
        if (timeoutActivityClass != null) {
            wpApplication?.setIdleTimeoutActivityClass(timeoutActivityClass)
        } else {
            wpApplication?.useDefaultIdleTimeoutActivityClass()
        }

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                liveActivities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                liveActivities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        })

        WPAPIAuthentication.setOnLogoutListener(object : IWPOnLogoutListener {
            override fun shouldUseCustomUI(): Boolean = false

            override fun onLogoutStarted(activity: Activity) = Unit

            override fun canDismissUI() {
                personRepository.clearSelectedPerson()
                liveActivities.filter(logoutActivityLaunchFilter).forEach { it.finish() }
                application.startActivity(postLogOutActivityIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        })
    }
}
