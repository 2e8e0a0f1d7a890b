/*
 * Supplies Koin with the notifications library's app-state listener by building a
 * NotificationsAppStateProviderImpl from the Android context plus the ApiProvider and
 * DhLifecycleTracker found in the same scope.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.providers.NotificationsAppStateProviderImpl
import com.ixlato.lib.component.DhLifecycleTracker
import com.ixlato.lib.notifications.DhNotificationsSingleton
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppStateListenerDefinition : Function2<Scope, ParametersHolder, DhNotificationsSingleton.AppStateListener> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DhNotificationsSingleton.AppStateListener {
        // Each call builds a new instance, and Koin throws if either dependency has no definition
        // in the scope.
        return NotificationsAppStateProviderImpl(
            scope.androidContext(),
            scope.get<ApiProvider>(),
            scope.get<DhLifecycleTracker>()
        )
    }
}
