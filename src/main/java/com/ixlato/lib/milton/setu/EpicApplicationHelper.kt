/*
 * Declares the single setup call the library needs: init takes the application, the person
 * repository, a screen for idle timeout and a factory for the intent shown after logout. The last
 * default argument reads the earlier nonEpicLogoutActivity parameter, so passing only that list
 * still widens which activities count as part of logout.
 */
package com.ixlato.lib.milton.setu

import android.app.Activity
import android.app.Application
import android.content.Intent

import com.ixlato.lib.milton.setu.person.PersonRepository

/**
 * By default, an activity counts as part of logout if its class name marks it as Epic, if it is
 * EpicIdleTimeoutActivity, or if its class is in the list; a null list adds no classes.
 */
interface EpicApplicationHelper {

    /**
     * required initialization. Initiates the epic application
     * @param application the running android application object
     * @param personRepository repository of the persons used by the library
     * @param timeoutActivityClass *OPTIONAL* activity class used on idle timeout, defaults to EpicIdleTimeoutActivity
     * @param postLogOutActivityIntent provides the intent used after logout
     * @param nonEpicLogoutActivity non-epic activity classes that are also treated as part of the logout process
     * @param logoutActivityLaunchFilter *OPTIONAL* decides which activities are treated as part of the logout process
     */
    fun init(
        application: Application,
        personRepository: PersonRepository,
        timeoutActivityClass: Class<out Activity>? = EpicIdleTimeoutActivity::class.java,
        postLogOutActivityIntent: () -> Intent,
        nonEpicLogoutActivity: List<Class<out Activity>>?,
        logoutActivityLaunchFilter: ((Activity) -> Boolean) = {
            it.isEpicActivity || it.javaClass == EpicIdleTimeoutActivity::class.java || nonEpicLogoutActivity?.contains(it.javaClass) == true
        }
    )
}
