/*
 * Builds the picker's dropdown and interstitial data from the Epic persons and keeps the current
 * selection in a BehaviorRelay that starts at None. setPickerSelection writes to that relay.
 * getEpicPersonsDropdown, onCurrentSelectionChanged and isCurrentSelectionFamily read it, so the
 * dropdown list is rebuilt whenever the selection or the layout settings emit. Layout JSON and
 * deep-link meta JSON are parsed with Moshi, and the prompt lookup turns parse failures into an
 * empty string. The companion extension turns a person list into ordered picker rows: family
 * entry, persons, then add-account.
 */
package com.ixlato.lib.picker.api

import android.content.Context

import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.milton.setu.person.BridgePerson
import com.ixlato.lib.milton.setu.person.toBridgePerson
import com.ixlato.lib.milton.setu.person.toBridgePersons
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.ixlato.lib.picker.PickerProvider
import com.ixlato.lib.picker.R
import com.ixlato.lib.picker.api.response.EpicDeepLinkMetaItem
import com.ixlato.lib.picker.api.response.PickerLayoutResponseDialog
import com.ixlato.lib.picker.api.response.PickerLayoutResponseInterstitial
import com.ixlato.lib.picker.ui.dialog.model.PickerDialogItem
import com.ixlato.lib.picker.ui.dialog.model.PickerType
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.moshi.Moshi

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

import timber.log.Timber

class PickerRepositoryImpl(
    private val context: Context,
    private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
    private val provider: PickerProvider,
    private val epicRepository: EpicRepository,
    private val epicIntentProvider: EpicIntentProvider,
    private val moshi: Moshi
) : PickerRepository {

    /**
     * Replays its latest value to new subscribers, so a late subscriber to the dropdown or change
     * streams gets the current selection at once. None means no selection has been made or derived
     * yet.
     */
    private val currentSelection: BehaviorRelay<PickerSelection> =
        BehaviorRelay.createDefault(PickerSelection.None)

    /**
     * The current picker choice: one person, everyone together, or nothing.
     */
    sealed class PickerSelection {
        class SinglePerson(val bridgePerson: BridgePerson) : PickerSelection()

        object Family : PickerSelection()

        object None : PickerSelection()

    }

    /**
     * Derives a starting selection from the person count: 0 persons gives None, 1 gives that
     * person, and 2 or more gives Family.
     */
    private fun getDefaultPickerSelection(): PickerSelection {
        val persons = epicRepository.getPersons()
        return when (persons.size) {
            0 -> PickerSelection.None
            1 -> PickerSelection.SinglePerson(persons.first().toBridgePerson())
            else -> PickerSelection.Family
        }
    }

    /**
     * Fetches the interstitial layout JSON through the shared network wrapper and parses it with
     * Moshi. fromJson can yield null, hence the nullable element type.
     */
    override fun getLayoutSettingsInterstitial(): Observable<PickerLayoutResponseInterstitial?> =
        sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxString(
            PickerApiService.API_PICKER_INTERSTITIAL_LAYOUT
        ).map { jsonString ->
            moshi.adapter(PickerLayoutResponseInterstitial::class.java).fromJson(jsonString)
        }


    /**
     * If nothing has been selected yet and the user is logged in, a default selection is
     * derived from the current persons before the dropdown items are built.
     */
    override fun getEpicPersonsDropdown(): Observable<Pair<List<PickerDialogItem>, PickerLayoutResponseDialog>> {
        // Runs once per call, before anything subscribes. Once a selection exists, it is never
        // overwritten here.
        if (currentSelection.value == PickerSelection.None && epicRepository.isUserLoggedIn()) {
            currentSelection.accept(getDefaultPickerSelection())
        }
        // Emits a new pair each time either the selection or the dialog layout emits, once both
        // have emitted at least once. Persons are re-read from the repository on every emission.
        return Observable.combineLatest(
            currentSelection,
            provider.getPickerLayoutDialog(),
            BiFunction<PickerSelection, PickerLayoutResponseDialog, Pair<List<PickerDialogItem>, PickerLayoutResponseDialog>> { selection, layoutSettings ->
                val persons = epicRepository.getPersons().toBridgePersons().toMutableList()
                // With no persons the list is empty, so not even the add-account row is shown.
                if (persons.isEmpty()) {
                    Pair(emptyList(), layoutSettings)
                } else {
                    // This label replaces the first person's display string when there is more
                    // than one person.
                    val firstPersonDisplayString =
                        context.getString(R.string.picker_me_username_text)
                    Pair(
                        persons.toPickerList(
                            firstPersonDisplayString,
                            layoutSettings,
                            selection
                        ),
                        layoutSettings
                    )
                }
            })
    }

    /**
     * Filters persons by deep-link access lazily, at subscription time. An empty list means no
     * person can open the link.
     */
    override fun getEpicPersonsInterstitialWithAccessToDeepLink(deepLink: String): Single<List<BridgePerson>> =
        Single.just(deepLink)
            .map { link ->
                epicRepository.getPersons().filter { epicIntentProvider.hasAccessToDeepLink(it, link) }
            }
            .map { persons ->
                persons.toBridgePersons()
            }

    /**
     * A null item or any other picker type only logs an error. The Completable completes in every
     * case.
     */
    override fun setPickerSelection(item: PickerDialogItem?) = Completable.create { emitter ->
        when (item?.pickerType) {
            PickerType.FAMILY -> currentSelection.accept(PickerSelection.Family)
            PickerType.PERSON -> {
                // A PERSON item without a person changes nothing.
                item.person?.let {
                    // The repository's current person is set before the relay emits the new
                    // selection.
                    epicRepository.setCurrentPerson(it.epicPerson)
                    currentSelection.accept(PickerSelection.SinglePerson(it))
                }
            }
            else -> Timber.e(IllegalStateException("Unknown picker selection $item"))
        }
        emitter.onComplete()
    }

    /**
     * Maps every selection emission, including the value replayed on subscribe, to the wall-clock
     * time. Re-selecting the same choice still emits, because the relay forwards every accept.
     */
    override fun onCurrentSelectionChanged(): Observable<Long> {
        return currentSelection.map { System.currentTimeMillis() }
    }

    /**
     * Reads the relay's latest value synchronously. It is true only after a FAMILY selection, or
     * after a default derived from two or more persons.
     */
    override fun isCurrentSelectionFamily() = currentSelection.value is PickerSelection.Family

    /**
     * Parses the meta JSON lazily. Empty input, a null result or a missing prompt all yield an
     * empty string.
     */
    override fun getInterstitialPrompt(metaJsonString: String): Single<String> {
        return Single.just(metaJsonString)
            .map {
                if (metaJsonString.isNotEmpty()) {
                    moshi.adapter(EpicDeepLinkMetaItem::class.java).fromJson(metaJsonString)?.prompt ?: ""
                } else {
                    ""
                }
            }
            .onErrorResumeNext {
                // Malformed JSON is logged and also becomes an empty string, so the Single never
                // fails from parsing.
                Timber.e(it, "Error converting meta param into object: $metaJsonString")
                Single.just("")
            }
    }

    companion object {
        private fun BridgePerson.toPickerItem(isSelected: Boolean) = PickerDialogItem(
            person = this, textStyle = null, isSelected = isSelected, pickerType = PickerType.PERSON
        )

        /**
         * Example: persons A, B and C with A selected give Family(A', B, C), A' (selected), B, C,
         * then AddAccount, where A' is A relabelled with the "me" text. A single person gives only
         * that person and AddAccount, without relabelling.
         */
        internal fun List<BridgePerson>.toPickerList(
            firstPersonDisplayString: String,
            layout: PickerLayoutResponseDialog,
            selection: PickerSelection
        ): List<PickerDialogItem> {
            val persons = this
                .toMutableList()
                .apply {
                    if (size > 1) {
                        // Only the first person is relabelled, and only when there are several,
                        // keeping the original order.
                        this.add(0, removeAt(0).copy(displayString = firstPersonDisplayString))
                    }
                }
            return persons
                .map {
                    it.toPickerItem(
                        (selection as? PickerSelection.SinglePerson)?.bridgePerson?.wrpid == it.wrpid
                    )
                }.toMutableList()
                .apply {
                    // The family row carries the relabelled persons and is prepended only when
                    // there are at least two persons.
                    if (size > 1) {
                        this.add(
                            0, PickerDialogItem(
                                customText = layout.everyoneText,
                                textStyle = null,
                                pickerType = PickerType.FAMILY,
                                isSelected = selection is PickerSelection.Family,
                                profiles = persons
                            )
                        )
                    }
                }
                .apply {
                    // The add-account row is always appended last, even for a single person.
                    this.add(
                        PickerDialogItem(
                            customText = layout.addAccountText,
                            pickerType = PickerType.ADD_ACCOUNT,
                            addAccountAction = layout.addAccountAction,
                            textStyle = layout.style,
                            imageFromApi = layout.addAccountImg
                        )
                    )
                }
        }
    }
}
