/*
 * Koin bindings of the portal bridge: the library's start, its idle timer, screen launcher, session
 * repository, person selection, web view handler and sign-in (result handler, remembered username,
 * the headless login listener of an activity and the sign-in view model built on it).
 */
package com.ixlato.lib.milton.setu.version

import android.app.Activity
import com.ixlato.lib.milton.setu.EpicApplicationHelper
import com.ixlato.lib.milton.setu.EpicIdleTimerManager
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.milton.setu.authenication.EpicLoginResultHandler
import com.ixlato.lib.milton.setu.authenication.EpicLoginStorage
import com.ixlato.lib.milton.setu.authenication.EpicLoginStoragePreferences
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.OnLoginListenerStub
import com.ixlato.lib.milton.setu.epicwebview.EpicWebViewHandler
import com.ixlato.lib.milton.setu.person.PersonRepository
import com.ixlato.lib.milton.setu.version.authentication.EpicLoginHeadlessFragment
import com.ixlato.lib.milton.setu.version.authentication.EpicLoginRepositoryImpl
import com.ixlato.lib.milton.setu.version.authentication.EpicLoginResultHandlerImpl
import com.ixlato.lib.milton.setu.version.person.PersonRepositoryImpl
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each single below is built once per Koin container, on its first request, and the same instance
 * is reused after that. The androidContext() calls need Koin to have been started with an Android
 * context.
 */
val epicSetuModule = module {
    single<EpicApplicationHelper> { EpicApplicationHelperImpl() }
    single<EpicIdleTimerManager> { EpicIdleTimerManagerImpl() }
    single<EpicRepository> { EpicRepositoryImpl(androidContext()) }
    // The second argument is resolved by Koin from whichever binding matches the constructor's
    // parameter type, so that binding must be registered in a loaded module.
    single<EpicIntentProvider> { EpicIntentProviderImpl(androidContext(), get()) }
    single<PersonRepository> { PersonRepositoryImpl(androidContext(), get()) }
    single<EpicWebViewHandler> { EpicWebViewHandlerImpl(androidContext()) }
    single<EpicLoginResultHandler> { EpicLoginResultHandlerImpl(androidContext()) }
    single<EpicLoginStorage> { EpicLoginStoragePreferences(androidContext()) }
    // A factory builds a new listener on every request. The caller must pass the Activity as a
    // parameter, for example with parametersOf(activity), because the listener is looked up
    // through that activity's headless fragment.
    factory<OnLoginListenerStub> { (activity: Activity) -> EpicLoginHeadlessFragment.getEpicLoginListener(activity) }
    // The caller must pass the listener as a parameter. It must also implement IWPOnLoginListener,
    // because it is cast before being wrapped. Each view model gets its own
    // EpicLoginRepositoryImpl around that listener. The remaining get() calls are resolved by the
    // constructor's parameter types.
    viewModel { (listener: OnLoginListenerStub) ->
        EpicLoginViewModel(
            get(),
            get(),
            EpicLoginRepositoryImpl(listener as IWPOnLoginListener),
            get(),
            get(),
            get(),
            get(),
        )
    }
}
