/*
 * Stores the homescreen configuration as Moshi JSON strings in an encrypted SharedPreferences file
 * and reads it back as RxJava streams. Each save method turns its object into JSON with a lazily
 * built adapter and writes it under a fixed key in one synchronous commit. Most read methods watch
 * a key through the inherited rxPreferences and parse each non-empty value, using "" as the
 * default for a missing key. The toolbar read is the exception: it reads once, at call time. Saves
 * and reads meet only through the key constants in the companion object.
 */
package com.ixlato.lib.homescreen.api

import android.content.Context
import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.homescreen.api.responses.AppStartPopup
import com.ixlato.lib.homescreen.api.responses.drawer.HomescreenDrawerResponse
import com.ixlato.lib.homescreen.model.BottomNavigation
import com.ixlato.lib.homescreen.model.HomeScreenData
import com.ixlato.lib.homescreen.ui.systemmessage.AppSystemMessage
import com.ixlato.lib.milton.common.theme.CommonToolbar
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import com.ixlato.lib.picker.api.response.PickerLayoutResponseDialog
import com.ixlato.lib.rx.preferences.encrypted.RxEncryptedSharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import kotlin.LazyThreadSafetyMode

/**
 * Inherits `preferences`, which is used for writes, and `rxPreferences`, which is used for reads,
 * both bound to PREFERENCES_NAME, so every key below lives in that one file.
 */
class HomescreenLocalStorageImpl(
    private val context: Context,
    private val moshi: Moshi
) : RxEncryptedSharedPreferences(
    context = context,
    sharedPreferencesFileName = PREFERENCES_NAME
), HomescreenLocalStorage {

    /**
     * Each adapter is built on first use, with no locking, so an instance never looks up an
     * adapter for a type it does not store.
     */
    private val homescreenJsonAdapter: JsonAdapter<HomeScreenData> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(HomeScreenData::class.java)
    }

    private val bottomNavigationJsonAdapter: JsonAdapter<BottomNavigation> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(BottomNavigation::class.java)
    }

    private val appStartPopupJsonAdapter: JsonAdapter<AppStartPopup> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(AppStartPopup::class.java)
    }

    private val appStartSystemMessageJsonAdapter: JsonAdapter<AppSystemMessage> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(AppSystemMessage::class.java)
    }

    private val toolbarJsonAdapter: JsonAdapter<CommonToolbar> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(CommonToolbar::class.java)
    }

    private val pickerLayoutJsonAdapter: JsonAdapter<PickerLayoutResponseDialog> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(PickerLayoutResponseDialog::class.java)
    }

    private val drawerJsonAdapter: JsonAdapter<HomescreenDrawerResponse> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(HomescreenDrawerResponse::class.java)
    }

    private val pageBuilderJsonAdapter: JsonAdapter<PageBuilderPage> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(PageBuilderPage::class.java)
    }

    /**
     * `fromAction` does nothing until the Completable is subscribed. `commit()` then writes on the
     * subscribing thread, so completion means the write has finished. Passing null stores a null
     * string, which Android treats as removing the key, and the getter then sees the "" default.
     */
    override fun saveHomescreen(data: HomeScreenData?): Completable {
        return Completable.fromAction {
            val jsonStr: String? = if (data != null) homescreenJsonAdapter.toJson(data) else null
            preferences.edit()
                .putString(KEY_HOMESCREEN, jsonStr)
                .commit()
        }
    }

    /**
     * Follows the same pattern as saveHomescreen, but getPageBuilderHomeScreen reports a cleared
     * key as an empty DhOptional instead of staying silent.
     */
    override fun savePageBuilderHomescreen(data: PageBuilderPage?): Completable {
        return Completable.fromAction {
            val jsonStr: String? = if (data != null) pageBuilderJsonAdapter.toJson(data) else null
            preferences.edit()
                .putString(KEY_PAGEBUILDER_HOMESCREEN, jsonStr)
                .commit()
        }
    }

    override fun saveBottomNavigation(data: BottomNavigation?): Completable {
        return Completable.fromAction {
            val jsonStr: String? = if (data != null) bottomNavigationJsonAdapter.toJson(data) else null
            preferences.edit()
                .putString(KEY_BOTTOM_NAVIGATION, jsonStr)
                .commit()
        }
    }

    override fun saveAppStartPopup(data: AppStartPopup?): Completable {
        return Completable.fromAction {
            val jsonStr: String? = if (data != null) appStartPopupJsonAdapter.toJson(data) else null
            preferences.edit()
                .putString(KEY_APP_START_POPUP, jsonStr)
                .commit()
        }
    }

    override fun saveAppSystemMessage(data: AppSystemMessage?): Completable {
        return Completable.fromAction {
            val jsonStr: String? = if (data != null) appStartSystemMessageJsonAdapter.toJson(data) else null
            preferences.edit()
                .putString(KEY_APP_SYSTEM_MESSAGE, jsonStr)
                .commit()
        }
    }

    /**
     * The toolbar JSON, the picker flag and the picker layout go into one editor, so the three
     * keys are committed together. A null toolbar or layout clears only its own key, and the flag
     * is always written.
     */
    override fun saveToolbar(data: CommonToolbar?, showPicker: Boolean, pickerLayout: PickerLayoutResponseDialog?): Completable {
        return Completable.fromAction {
            val jsonStr: String? = if (data != null) toolbarJsonAdapter.toJson(data) else null
            val pickerJsonStr: String? = if (pickerLayout != null) pickerLayoutJsonAdapter.toJson(pickerLayout) else null
            preferences.edit()
                .putString(KEY_TOOLBAR, jsonStr)
                .putBoolean(KEY_PICKER, showPicker)
                .putString(KEY_PICKER_LAYOUT, pickerJsonStr)
                .commit()
        }
    }

    override fun saveDrawerContent(drawerResponse: HomescreenDrawerResponse?): Completable {
        return Completable.fromAction {
            val jsonStr: String? = if (drawerResponse != null) drawerJsonAdapter.toJson(drawerResponse) else null
            preferences.edit()
                .putString(KEY_DRAWER_CONTENT, jsonStr)
                .commit()
        }
    }

    /**
     * While the key is missing, the filter drops the "" default, so subscribers get nothing until
     * a save happens. If parsing fails or yields null, the `!!` and the adapter errors reach the
     * subscriber as a stream error.
     */
    override val homescreen: Observable<HomeScreenData> get() {
        return rxPreferences.getString(KEY_HOMESCREEN, "")
            .asObservable()
            .filter { it.isNotEmpty() }
            .map { t -> homescreenJsonAdapter.fromJson(t)!! }
    }

    /**
     * An empty value maps to DhOptional(null) instead of being filtered out, so a subscriber gets
     * a value even when nothing is stored. Any error in the chain is replaced by a single empty
     * DhOptional.
     */
    override val pageBuilderHomeScreen: Observable<DhOptional<PageBuilderPage>> get() {
        return rxPreferences.getString(KEY_PAGEBUILDER_HOMESCREEN, "")
            .asObservable()
            .map { DhOptional(if (it.isEmpty()) null else pageBuilderJsonAdapter.fromJson(it)) }
            .onErrorResumeNext(ObservableSource { observer ->
                observer.onNext(DhOptional(null))
            })
    }

    override val homescreenBottomNavigation: Observable<BottomNavigation> get() {
        return rxPreferences.getString(KEY_BOTTOM_NAVIGATION, "")
            .asObservable()
            .filter { it.isNotEmpty() }
            .map { t -> bottomNavigationJsonAdapter.fromJson(t)!! }
    }

    /**
     * Like the page builder getter, an empty value maps to DhOptional(null), so the home state
     * (which waits for this stream) still arrives when no popup is stored. A parse error is also
     * turned into an empty DhOptional.
     */
    override val appStartPopup: Observable<DhOptional<AppStartPopup>> get() {
        return rxPreferences.getString(KEY_APP_START_POPUP, "")
            .asObservable()
            .map { DhOptional(if (it.isEmpty()) null else appStartPopupJsonAdapter.fromJson(it)) }
            .onErrorResumeNext(ObservableSource { observer ->
                observer.onNext(DhOptional(null))
            })
    }

    /**
     * An empty value maps to DhOptional(null), so a missing or cleared key emits an empty
     * DhOptional; a parse error is also turned into an empty DhOptional.
     */
    override val appSystemMessage: Observable<DhOptional<AppSystemMessage>> get() {
        return rxPreferences.getString(KEY_APP_SYSTEM_MESSAGE, "")
            .asObservable()
            .map { DhOptional(if (it.isEmpty()) null else appStartSystemMessageJsonAdapter.fromJson(it)) }
            .onErrorResumeNext(ObservableSource { observer ->
                observer.onNext(DhOptional(null))
            })
    }

    /**
     * The values are read with `get()` when this method is called and emitted once, so saves made
     * after the call are not seen by this Observable.
     */
    override val homescreenToolbar: Observable<ToolbarPickerPair> get() {
        return Observable.just(
            ToolbarPickerPair(
                toolbar = runCatching {
                    // A missing key or bad JSON makes this throw or return null. In either case
                    // the `?: CommonToolbar()` below supplies a default toolbar.
                    toolbarJsonAdapter.fromJson(rxPreferences.getString(KEY_TOOLBAR, "").get()).apply {
                        // `showPicker` comes from its own key, with false as the default. It is
                        // applied only to a toolbar parsed from storage, so the fallback
                        // CommonToolbar() keeps whatever value it has by default.
                        this?.showPicker = rxPreferences.getBoolean(KEY_PICKER, false).get()
                    }
                }.getOrNull() ?: CommonToolbar(),
                pickerDropdown = runCatching {
                    // Becomes null when the layout key is missing or cannot be parsed, and no
                    // fallback object is built here.
                    pickerLayoutJsonAdapter.fromJson(rxPreferences.getString(KEY_PICKER_LAYOUT, "").get())
                }.getOrNull()
            )
        )
    }

    /**
     * Works like getHomescreen: nothing is emitted while the key is empty, and a parse failure
     * errors the stream.
     */
    override val drawerContent: Observable<HomescreenDrawerResponse> get() {
        return rxPreferences.getString(KEY_DRAWER_CONTENT, "")
            .asObservable()
            .filter { it.isNotEmpty() }
            .map { drawerJsonAdapter.fromJson(it)!! }
    }

    /**
     * The key strings name data already on disk, so renaming one leaves earlier saved values
     * unreachable. The save and get methods for each item must use the same key.
     */
    companion object {
        private const val PREFERENCES_NAME = "homescreen_prefs"

        const val KEY_HOMESCREEN = "homescreen"
        const val KEY_PAGEBUILDER_HOMESCREEN = "pagebuilder_homescreen"
        const val KEY_BOTTOM_NAVIGATION = "bottom_navigation"
        const val KEY_APP_START_POPUP = "app_start_popup"
        const val KEY_APP_SYSTEM_MESSAGE = "app_system_message"
        const val KEY_TOOLBAR = "toolbar"
        /**
         * KEY_PICKER holds a Boolean while every other key holds a JSON string, so it is read with
         * getBoolean and never parsed by an adapter.
         */
        const val KEY_PICKER = "proxy_picker"
        const val KEY_PICKER_LAYOUT = "proxy_picker_layout"
        const val KEY_DRAWER_CONTENT = "drawer_content"
    }
}
