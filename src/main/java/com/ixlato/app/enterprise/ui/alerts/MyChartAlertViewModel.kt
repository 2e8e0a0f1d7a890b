/*
 * Builds the MyChart alert sections for the screen and publishes them as State through
 * stateSubject. getAlerts adds a placeholder section and pushes every requested style into a
 * relay. After a login, that relay is combined with the alerts loaded for the selected patients,
 * each style is rebuilt into a section, and the result is merged into the state. The state is
 * saved to the SavedStateHandle on clear and read back when the subject has no value.
 */
package com.ixlato.app.enterprise.ui.alerts

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixlato.app.enterprise.ui.alerts.model.EpicAlertItem
import com.ixlato.app.enterprise.ui.alerts.model.EpicAlertSection
import com.ixlato.app.enterprise.ui.alerts.model.getEmptyAlertSection
import com.ixlato.lib.login.MyChartAuthStatusProvider
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.milton.setu.alerts.BridgeAlert
import com.ixlato.lib.milton.setu.wrapper.EpicWPAlert
import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson
import com.ixlato.lib.milton.splitBy
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.picker.api.PickerRepository
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import timber.log.Timber

class MyChartAlertViewModel(
    private val epicRepository: EpicRepository,
    private val scheduler: IObservableSchedulerRx2,
    private val errorHandler: Mvvm.ErrorHandler,
    private val pickerRepository: PickerRepository,
    private val authStatusProvider: MyChartAuthStatusProvider,
    private val savedStateHandle: SavedStateHandle
) :
    DhBaseViewModel<MyChartAlertViewModel.State>() {

    companion object {
        private const val OUT_STATE = "out_state_mychart_alerts"
    }

    @Parcelize
    data class State(val alerts: List<EpicAlertSection>) : Mvvm.State {
        companion object {
            val EMPTY = State(emptyList())
        }
    }

    /**
     * Falls back from the live subject value to the saved state and then to State.EMPTY, so reads
     * before the first emission still get a list.
     */
    private val currentState: State
        get() = stateSubject.value ?: savedStateHandle.get<State>(OUT_STATE) ?: State.EMPTY

    /** Keeps the last requested styles for the alert stream, which may subscribe after getAlerts. */
    private val alertSectionStyleRelay = BehaviorRelay.create<List<AlertSectionStyle>>()
    /**
     * distinctUntilChanged drops a style list equal to the previous one, so calling getAlerts
     * again for a style already in the state does not rebuild the sections.
     */
    private val observableAlertSectionStyles: Observable<List<AlertSectionStyle>> =
        alertSectionStyleRelay.distinctUntilChanged()

    /**
     * The patient list is read each time the stream is subscribed.
     */
    private val observableEpicAlerts: Observable<List<EpicWPAlert>> =
        Observable.defer { alertsForCurrentSelection() }

    private var alertDisposable: Disposable? = null

    init {
        initAlertObservable()
    }

    /**
     * While the user is logged in, rebuilds the alert sections whenever the alerts or the
     * requested section styles change.
     */
    fun initAlertObservable() {
        viewModelScope.launch {
            authStatusProvider.authStatusFlow.collect { isLoggedIn ->
                alertDisposable?.dispose()
                if (isLoggedIn) {
                    // combineLatest emits only after both sources have emitted, so nothing is
                    // built until alerts have loaded and getAlerts has run at least once; after
                    // that, a change in either source rebuilds every requested style.
                    Observable.combineLatest(
                        observableEpicAlerts,
                        observableAlertSectionStyles
                    ) { epicAlerts, stateAlertSections ->
                        stateAlertSections.map { alertStyle ->
                            EpicAlertSection(
                                alertStyle,
                                epicAlerts.toEpicAlertItems(alertStyle),
                                false
                            )
                        }
                    }
                    .composeScheduler(scheduler)
                    .subscribe({
                        stateSubject.onNext(
                            currentState.copy(
                                mergeCurrentAlertSectionsWithNewAlertSections(
                                    currentState.alerts,
                                    it
                                )
                            )
                        )
                    }, {
                        errorHandler.displayError(it)
                        // On failure, sections still flagged as loading are marked not loading,
                        // and the other sections keep their content.
                        stateSubject.onNext(currentState.copy(currentState.alerts.makeLoadingSectionsAllEmpty()))
                    }).also { alertDisposable = it }.addDisposableKt()
                }
            }
        }
    }

    fun getAlerts(style: AlertSectionStyle) {
        // Sections are matched by style id, so a style without an id is logged and ignored.
        if (style.id.isNullOrEmpty()) {
            Timber.e(IllegalStateException("Unexpected null ID for MyChart Alert $style"))
            return
        }

        // Example: with sections A and B in the state, getAlerts(C) appends an empty C section and
        // emits [A, B, C]; getAlerts(A) adds nothing and emits [A, B] again.
        if (!currentState.containsKey(style.id)) {
            stateSubject.onNext(
                currentState.copy(
                    alerts = currentState.alerts.toMutableList()
                        .apply { add(getEmptyAlertSection(style)) }
                )
            )
        }
        alertSectionStyleRelay.accept(currentState.alerts.map { it.style })
    }

    private fun alertsForCurrentSelection(): Observable<List<EpicWPAlert>> {
        // A family selection includes every person in the repository; otherwise only the current
        // person is included, or nobody when there is none.
        val patientList: List<EpicWPPerson> = if (pickerRepository.isCurrentSelectionFamily()) {
            epicRepository.getPersons()
        } else {
            epicRepository.getCurrentPerson()?.let { listOf(it) } ?: emptyList()
        }

        return epicRepository.getAlertsForPeople(patientList).toObservable()
    }

    private fun List<EpicAlertSection>.makeLoadingSectionsAllEmpty(): List<EpicAlertSection> = map {
        if (it.isLoading) it.copy(isLoading = false)
        else it
    }

    private fun List<EpicWPAlert>.toEpicAlertItems(alertSection: AlertSectionStyle): List<EpicAlertItem> =
        alertSection.alerts.flatMap { alertFilter ->
            val identifiers: List<String> = alertFilter.identifiers ?: emptyList()
            // For each filter, the matching alerts are split by patient account id, with a null id
            // keyed as an empty string, and each list becomes one item whose patient comes from
            // its first alert.
            epicRepository.filterAlertsByIdentifiers(this, identifiers)
                .splitBy { it.epicPatient.accountId ?: "" }
                .map { alerts ->
                    val patient = alerts.first().epicPatient
                    val bridgeAlert = BridgeAlert(patient, identifiers, alerts)
                    EpicAlertItem(bridgeAlert, alertFilter)
                }
        }

    private fun State.containsKey(identifier: String) =
        alerts.any { it.style.id == identifier }

    override fun onCleared() {
        super.onCleared()
        // This lets currentState recover the sections through the handle.
        savedStateHandle[OUT_STATE] = currentState
    }
}
