package epic.mychart.android.library.locales

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.FragmentManager
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.nullIfTrue
import com.brivitra.patientengagement.core.utilities.StringUtilsKt
import epic.mychart.android.library.general.DefaultTheme
import epic.mychart.android.library.utilities.LocaleSwitchHelper
import epic.mychart.android.library.utilities.LocaleUtil

/**
 * ViewModel to handle all localization implementation
 */
open class LanguagePickerViewModel(context: Context) {
    private val theme: IPETheme = ContextProvider.getTheme() ?: DefaultTheme()
    /**
     * Lazy, so the colour is read through the overridable getTheme() on first use rather than
     * during construction.
     */
    private val brandedColor = lazy { Color(getTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)) }
    private val allowedLocales : List<PELocale> = getAllowedLocales(context)

    /**
     * Must be set through setScaffoldState before getScaffoldState is called, or the lateinit
     * access throws.
     */
    private lateinit var scaffoldState : ScaffoldState
    /**
     * The locale that is actually applied. It starts from the first application locale and falls
     * back to the system locale when the application has none set.
     */
    private val selectedLocaleState: MutableState<PELocale> = mutableStateOf(
        AppCompatDelegate.getApplicationLocales().get(0)?.let { PELocale.fromLocale(it) }
            ?: ApplicationUtilities.getSystemLocale()
    )
    /**
     * The pending choice in the picker. It is created lazily from the applied locale, so the two
     * start equal and hasLocaleChanged() is false until the user picks something else.
     */
    private val localeState: Lazy<MutableState<PELocale>> = lazy { createLocaleState() }

    private var userContext: UserContext? = null

    private fun createLocaleState(): MutableState<PELocale> = mutableStateOf(getSelectedLocaleState().value)

    private fun unsavedChangesText(context: Context, placeholder: String): String {
        return context.getString(R.string.wp_language_picker_unsaved_changes_dialog_text, placeholder)
    }

    /**
     * Generates title of Locale row
     */
    fun localeTitle(context: Context, pelocale: PELocale): String {
        return if (nullIfTrue(pelocale != ApplicationUtilities.getSystemLocale()) != null) {
            context.getString(R.string.wp_language_picker_system_default_row_primary_text)
        } else {
            val locale = pelocale.toLocale()
            locale.getDisplayName(locale)
        }
    }

    /**
     * Generates text for the locale row with the description of the provided locale
     */
    fun localeName(context: Context, pelocale: PELocale, includeRegion: Boolean = false) : String {
        return if (nullIfTrue(pelocale != ApplicationUtilities.getSystemLocale()) != null) {
            context.getString(R.string.wp_language_picker_system_default_row_secondary_text)
        } else {
            pelocale.toLocale().let {
                // Row names are rendered in the applied locale, or in the current device locale
                // while the system default is applied.
                if (getSelectedLocaleState().value == ApplicationUtilities.getSystemLocale()) {
                    if (includeRegion) {
                        it.getDisplayName(LocaleUtil.currentLocale)
                    } else {
                        it.getDisplayLanguage(LocaleUtil.currentLocale)
                    }
                } else {
                    if (includeRegion) {
                        it.getDisplayName(getSelectedLocaleState().value.toLocale())
                    } else {
                        it.getDisplayLanguage(getSelectedLocaleState().value.toLocale())
                    }
                }
            }
        }
    }

    /**
     * Function that applies Locale
     * Clears or stores the Locale for the organization
     * Applies Locale to the application
     * Sets selected Locale as currently active
     *
     * @param context
     */
    private fun applyLocale(context: Context, ) {
        // Does nothing at all, not even updating the applied state, when there is no user context
        // or organization identifier.
        userContext?.organization?.identifier?.let {
            // Choosing the system locale only clears the stored per-organization locale. The else
            // branch both sets the application locales and stores the tag.
            if(getLocaleState().value == ApplicationUtilities.getSystemLocale()) {
                LocaleSwitchHelper.clearStoredLocale(context, it)
            }
            else {
                val localeListCompat = LocaleListCompat.forLanguageTags(getLocaleState().value.tag)
                AppCompatDelegate.setApplicationLocales(localeListCompat)
                LocaleSwitchHelper.storeLocale(it, getLocaleState().value.tag)
            }

            // Syncing the applied state last makes hasUnsavedChanges() false only after the switch
            // has been attempted.
            getSelectedLocaleState().value = getLocaleState().value
        }
    }

    private fun dismissDialog(di: DialogInterface, id: Int) {
        di.dismiss()
    }

    /**
     * Discarding restores the title but leaves the pending locale state untouched.
     */
    private fun onUnsavedDiscard(hostComponent: IComponentHost?, titleId: Int, di: DialogInterface, id: Int) {
        hostComponent?.setTitleResource(titleId)
        di.dismiss()
    }

    /**
     * The locale is applied only from this confirm path; cancelling the disclaimer leaves the
     * pending choice unapplied.
     */
    private fun onDisclaimerConfirm(context: Context, di: DialogInterface, id: Int) {
        di.dismiss()
        applyLocale(context)
    }

    /**
     * Applies the locale before restoring the host title and dismissing, so the title is set after
     * the locale switch.
     */
    private fun onUnsavedSave(context: Context, hostComponent: IComponentHost?, titleId: Int, di: DialogInterface, id: Int) {
        applyLocale(context)
        hostComponent?.setTitleResource(titleId)
        di.dismiss()
    }

    /**
     * Shows Disclaimer dialog when User sets a Locale
     * that is not among the supported Locales.
     * Creates a dialog with positive and negative button and displays it.
     *
     * @param context
     * @param fm
     */
    private fun showDisclaimerDialog(context: Context, fm: FragmentManager) {
        // The brand name may be null when no organization is set; it is passed to the format
        // string as is.
        val disclaimerDialog = context.getString(
            R.string.wp_language_picker_custom_locale_disclaimer_dialog_title,
            userContext?.organization?.myChartBrandName,
            localeName(context, getLocaleState().value))
        val disclaimerText = context.getString(
            R.string.wp_language_picker_custom_locale_disclaimer_dialog_text,
            userContext?.organization?.myChartBrandName,
            localeName(context, getLocaleState().value),
        )
        val alert = AlertUtil.createAlert(context, getTheme(), disclaimerDialog, disclaimerText, true)
        val positiveListener = DialogInterface.OnClickListener { di, id -> onDisclaimerConfirm(context, di, id) }
        val negativeListener = DialogInterface.OnClickListener { di, id -> dismissDialog(di, id) }

        alert.setPositiveButton(
            context.getString(R.string.wp_language_picker_custom_locale_disclaimer_dialog_confirm_button, localeName(context, getLocaleState().value)),
            positiveListener
        )
        alert.setNegativeButton(
            context.getString(R.string.wp_generic_cancel),
            negativeListener
        )
        alert.show(fm, null)
    }

    /**
     * Shows Unsaved changes dialog when there are unsaved changes to Locale.
     * Prompts User to save or discard them, and responds appropriately for either.
     * Creates a dialog with positive/negative buttons and displays it.
     *
     * @param context
     * @param fragmentManager
     * @param hostComponent
     * @param titleId
     */
    fun handleUnsavedChanges(context: Context, fragmentManager: FragmentManager, hostComponent: IComponentHost?, titleId: Int) {
        // The default locale gets its own fixed text. Any other locale is named with its region
        // and wrapped in bold tags for HTML formatting.
        val unsavedChanges : CharSequence = if(getLocaleState().value == PELocale.defaultLocale) {
            context.getString(R.string.wp_language_picker_unsaved_changes_dialog_text_default)
        } else {
            StringUtilsKt.buildStyledText(
                { placeholder: String -> unsavedChangesText(context, placeholder) },
                localeName(context, getLocaleState().value, true),
                "<b>",
                "</b>"
            )
        }
        // The unsaved-changes dialog is always shown with the flag set to true here.
        val unsavedChangesAlert = AlertUtil.createAlert(context, getTheme(), context.getString(R.string.wp_language_picker_unsaved_changes_dialog_title), unsavedChanges,true)
        val positiveListener = DialogInterface.OnClickListener { di, id -> onUnsavedSave(context, hostComponent, titleId, di, id) }
        val negativeListener = DialogInterface.OnClickListener { di, id -> onUnsavedDiscard(hostComponent, titleId, di, id) }
        unsavedChangesAlert.setPositiveButton(context.getString(R.string.wp_generic_save), positiveListener)
        unsavedChangesAlert.setNegativeButton(context.getString(R.string.wp_language_picker_unsaved_changes_dialog_negative_button), negativeListener)
        unsavedChangesAlert.show(fragmentManager, null)
    }

    /**
     * Loads allowed Locales to be used within Locale Picker List
     */
    private fun getAllowedLocales(context: Context) : List<PELocale> {
        return LocaleUtil.getAllowedLocales(context)
    }

    // Variables
    open fun getTheme(): IPETheme {
        return theme
    }

    open fun getBrandedColor(): Color {
        return brandedColor.value
    }

    open fun getAllowedLocales(): List<PELocale> {
        return allowedLocales
    }

    fun setScaffoldState(scaffoldState: ScaffoldState){
        this.scaffoldState = scaffoldState
    }

    fun getScaffoldState(): ScaffoldState{
        return this.scaffoldState
    }

    fun setUserContext(user: UserContext?){
        this.userContext = user
    }

    fun getUserContext(): UserContext?{
        return this.userContext
    }

    fun getLocaleState(): MutableState<PELocale>{
        return this.localeState.value
    }

    open fun getSelectedLocaleState(): MutableState<PELocale>{
        return this.selectedLocaleState
    }

    /**
     * Function that checks if the Locale was changed without being set
     */
    fun hasUnsavedChanges(): Boolean{
        // Compares the pending choice with the applied locale. The result is true only while the
        // user has picked a locale without applying it.
        return getLocaleState().value != getSelectedLocaleState().value
    }

    /**
     * Function that prompts a Disclaimer Dialog, or applies Locale depending on the logic.
     * Checks if Locale is System Default Locale. If true, then applies Default Locale.
     * Checks if Locale is in the list of Whitelisted Locales. If true, then applies Locale.
     * If none of the prior prompted then a Disclaimer Dialog is shown.
     *
     * @param context
     * @param fragmentManager
     */
    fun saveSelectedLocale(context: Context, fragmentManager: FragmentManager){
        // The system locale and any locale matching a supported one are applied at once. Anything
        // else first needs the user to accept the disclaimer.
        if(getLocaleState().value == ApplicationUtilities.getSystemLocale()){
            this.applyLocale(context)
        } else if(PELocale.allLocales().any{ it.matches(getLocaleState().value)}){
            this.applyLocale(context)
        } else {
            this.showDisclaimerDialog(context, fragmentManager)
        }
    }
}
