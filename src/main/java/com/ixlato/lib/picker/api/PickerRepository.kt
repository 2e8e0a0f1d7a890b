/*
 * Declares how picker dropdown and interstitial data are loaded and how the current picker
 * selection is tracked. Dropdown and selection-change calls return Observables, one-shot lookups
 * return a Single, and selection writes return a Completable.
 */
package com.ixlato.lib.picker.api

import com.ixlato.lib.milton.setu.person.BridgePerson
import com.ixlato.lib.picker.api.response.PickerLayoutResponseDialog
import com.ixlato.lib.picker.api.response.PickerLayoutResponseInterstitial
import com.ixlato.lib.picker.ui.dialog.model.PickerDialogItem

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

interface PickerRepository {

    @CheckReturnValue
    fun getEpicPersonsDropdown(): Observable<Pair<List<PickerDialogItem>, PickerLayoutResponseDialog>>

    @CheckReturnValue
    fun getEpicPersonsInterstitialWithAccessToDeepLink(deepLink: String): Single<List<BridgePerson>>

    /**
     * Emits a timestamp rather than the selection itself, so callers learn only that the selection
     * changed.
     */
    @CheckReturnValue
    fun onCurrentSelectionChanged(): Observable<Long>

    /**
     * Nothing changes until the returned Completable is subscribed.
     */
    fun setPickerSelection(item: PickerDialogItem?): Completable

    fun isCurrentSelectionFamily(): Boolean

    @CheckReturnValue
    fun getLayoutSettingsInterstitial(): Observable<PickerLayoutResponseInterstitial?>

    @CheckReturnValue
    fun getInterstitialPrompt(metaJsonString: String): Single<String>
}
