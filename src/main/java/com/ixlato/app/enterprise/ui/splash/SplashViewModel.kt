/*
 * Runs the splash screen's startup. It authenticates the device, then syncs remote config,
 * homescreen data, EULA status and intro slides side by side, and turns the combined result into a
 * navigation event on navigationSubject. authenticate is the main path and times each branch with
 * Firebase Performance traces. authForDeepLink syncs the same config and homescreen but only logs
 * and never navigates. setAppPopupStatus and setAcceptLanguage are separate helpers.
 */
package com.ixlato.app.enterprise.ui.splash

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.lifecycle.viewModelScope
import com.ixlato.app.enterprise.api.AppRepository
import com.ixlato.app.enterprise.ui.mychart.MyChartNativeLoginActivity
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import com.ixlato.lib.eula.EulaCheckProvider
import com.ixlato.lib.eula.api.EulaRepository
import com.ixlato.lib.homescreen.api.AppLaunchCounter
import com.ixlato.lib.homescreen.api.AppPopupVisibilityRepository
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.introduction.api.IntroRepository
import com.ixlato.lib.introduction.api.response.IntroductionResponse
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.mvvm.FlowClose
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.google.firebase.Firebase
import com.google.firebase.perf.performance
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import retrofit2.HttpException
import timber.log.Timber

class SplashViewModel internal constructor(
    private val remoteConfig: EoneRemoteConfig,
    private val appRepository: AppRepository,
    private val homescreenRepository: HomescreenRepository,
    private val eulaRepository: EulaRepository,
    private val eulaCheckProvider: EulaCheckProvider,
    private val introRepository: IntroRepository,
    private val appLaunchRepository: AppPopupVisibilityRepository,
    private val appLaunchCounter: AppLaunchCounter,
    private val schedulerRx2: IObservableSchedulerRx2,
    private val parallelScheduler: Scheduler
) : DhBaseViewModel<SplashViewModel.State>() {

    /**
     * Read once when the view model is built, so a EULA viewed later in this instance's life is
     * not seen by authenticate.
     */
    private val hasViewedEula = eulaCheckProvider.hasViewedEula

    fun setAppPopupStatus() {
        // Runs in viewModelScope, so it is cancelled with the view model; the popup flag is reset
        // before the launch counter is bumped.
        viewModelScope.launch {
            appLaunchRepository.setOnAppPopupDismissed(false)
            appLaunchCounter.incrementAppLaunchCounter()
        }
    }

    fun authForDeepLink() {
        // Authentication must finish before either sync starts; a remote config failure is
        // swallowed, while a homescreen failure is only logged.
        appRepository.authenticateDevice()
            .andThen(
                Completable.mergeArray(
                    remoteConfig.syncValues()
                        .onErrorComplete()
                        .subscribeOn(parallelScheduler),
                    homescreenRepository.syncHomescreen().subscribeOn(parallelScheduler)
                )
            )
            .composeScheduler(schedulerRx2)
            .subscribe(
                { Timber.d("Synced RemoteConfig & Homescreen") },
                { error -> Timber.e(error, "Device not authenticated and synced") }
            ).addDisposableKt()
    }

    fun authenticate() {
        val performance = Firebase.performance
        val traceId = performance.newTrace("authenticate_trace")
        val remoteConfigTrace = performance.newTrace("authenticate_trace_remote_config")
        val homescreenTrace = performance.newTrace("authenticate_trace_homescreen")
        val eulaTrace = performance.newTrace("authenticate_trace_eula")
        val introTrace = performance.newTrace("authenticate_trace_intro")
        traceId.start()
        remoteConfigTrace.start()
        homescreenTrace.start()
        eulaTrace.start()
        introTrace.start()
        val login = appRepository.authenticateDevice()

        val syncConfig = remoteConfig.syncValues()
            .onErrorComplete()
            .subscribeOn(parallelScheduler)
            .toSingleDefault(true)
            .doFinally { remoteConfigTrace.stop() }

        // No error fallback here: a homescreen failure fails the whole zip, reaches the error
        // branch and navigates to native login.
        val syncHome = homescreenRepository.syncHomescreen()
            .subscribeOn(parallelScheduler)
            .toSingleDefault(true)
            .doFinally { homescreenTrace.stop() }

        // The EULA is only queried when it hasn't been viewed; a failed query yields false, so no
        // EULA is shown.
        val syncEula = if (!hasViewedEula) {
            eulaRepository.needToAcceptEula()
                .subscribeOn(parallelScheduler)
                .onErrorReturn { false }
                .doFinally { eulaTrace.stop() }
        } else {
            // Still stops its trace, so the EULA timing is closed on every path.
            Single.just(false).doFinally { eulaTrace.stop() }
        }

        val intro = introRepository.getTutorialSlides()
            .subscribeOn(parallelScheduler)
            .onErrorReturn {
                // A failed slide fetch falls back to a fixed response instead of failing startup.
                IntroductionResponse.ON_ERROR_FALLBACK
            }
            .doFinally { introTrace.stop() }

        // Zip waits for all four branches, each subscribed on parallelScheduler; the config and
        // homescreen results are only completion markers and are dropped.
        login.andThen(
            Single.zip(syncConfig, syncHome, syncEula, intro) { _, _, showEula, introResponse ->
                Data(showEula, introResponse, introRepository.getIntroSlidesViewed())
            }
        ).map(Data::toFlow)
            .composeScheduler(schedulerRx2)
            .doFinally { traceId.stop() }
            .subscribe(
                { onNext(navigationSubject, it) },
                { error ->
                    // No navigation on 426 Upgrade Required
                    if (error !is HttpException || error.code() != 426) {
                        // Any other failure, such as a failed device login or homescreen sync,
                        // falls back to native login.
                        onNext(navigationSubject, FlowNativeLogin)
                    }
                }
            ).addDisposableKt()
    }

    /**
     * Takes the language part of each device locale in preference order, joined by comma and
     * space: en-US then de-DE gives "en, de", en-US and en-GB give "en, en", and no locales give
     * an empty string.
     */
    fun setAcceptLanguage(context: Context): String {
        val locales = context.resources.configuration.locales
        val languages = mutableListOf<String>()
        for (i in 0 until locales.size()) {
            languages.add(locales.get(i).language)
        }
        return languages.joinToString(", ") { it }
    }

    @Parcelize
    data class Data(
        val showEula: Boolean,
        val intro: IntroductionResponse,
        val introViewed: Boolean
    ) : Parcelable

    sealed class State : Mvvm.State {

        @Parcelize
        data class DebugState(
            val debug: Boolean = true
        ) : State(), Parcelable
    }

    object FlowNativeLogin : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent {
            // Copies the intent built by the MyChart login flow with an empty argument.
            return Intent(
                MyChartNativeLoginActivity.Flow("").getLaunchIntent(context)
            )
        }
    }

    object FlowSplashClose : FlowClose() {
        override fun finishActivity(): Boolean {
            return true
        }
    }
}
