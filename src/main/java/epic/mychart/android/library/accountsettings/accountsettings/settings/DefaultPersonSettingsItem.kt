/*
 * Lets a user who has proxy subjects pick a default person, and shows the current choice. The
 * constructor fixes the title: a custom string when the user context has a patient, and a resource
 * string otherwise. The init block then fills pendingState from findSelectedPerson. Choosing the
 * item launches DefaultPersonSelectionView. When that view returns, pendingState is recomputed
 * whatever the result, so the shown default follows any new selection.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.activity.result.ActivityResult
import com.brivitra.patientengagement.core.component.util.getMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import epic.mychart.android.library.accountsettings.accountsettings.defaultperson.DefaultPersonSelectionView
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.prelogin.WebServer

/** A settings item for Default Person */
class DefaultPersonSettingsItem(
    viewModel: AccountSettingsManager,
    context: Context
) : BaseSettingItem(
    viewModel,
    context,
    getTitle(context),
    context.getString(R.string.wp_account_settings_default_person_description)
) {

    /**
     * In Kotlin this runs after the BaseSettingItem constructor, so pendingState is written only
     * once the base class is initialized.
     */
    init {
        refreshDefaultPersonText(context)
    }

    /**
     * The checks run in order. The server, user context and organization must all exist. A
     * self-submitted app also needs the server's homepage. The organization must support
     * HOME_PAGE. Finally, the user must have proxy subjects. Failing any check hides the item.
     */
    override fun isAvailable(context: Context): Boolean {
        val webServer = WebServer.getCurrentServer()
        val user = WPUser.currentUserContext
        val organization = user?.organization
        if (webServer == null || user == null || organization == null) {
            return false
        }

        if (MyChartManager.isSelfSubmittedApp() && !webServer.isHomepageAvailable) {
            return false
        }

        if (!organization.isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            return false
        }

        return user.hasProxySubjects()
    }

    override fun navigateToSetting(fragment: AccountSettingsView) {
        // The contents of the result are never inspected; handleResult only refreshes the
        // current-default text.
        fragment.launchForResult(DefaultPersonSelectionView.createIntent(fragment.requireContext())) { result: ActivityResult ->
            handleResult(
                this,
                fragment,
                result
            )
        }
    }

    private fun refreshDefaultPersonText(context: Context) {
        val selectedPerson = findSelectedPerson()
        // This is null when no default is set, the component API is missing, or the stored ID
        // matches nobody in the person list; in each case the pending text is cleared.
        if (selectedPerson == null) {
            pendingState.value = null
        } else {
            pendingState.value = context.getString(R.string.wp_account_settings_current_default_person_setting_text, selectedPerson.getNickname(context, true))
        }
    }

    companion object {

        private fun getTitle(context: Context): String {
            val userContext = ContextProvider.getSafelyApi().getUserContext(WebServer.getCurrentServer(), WPUser.currentUser)
            val patient = userContext?.user?.patient
            return if (patient != null) {
                // The !! throws NullPointerException if the custom string lookup returns null.
                CustomStrings.getString(context, CustomStrings.StringType.CHANGE_DEFAULT_PATIENT)!!
            } else {
                context.getString(R.string.wp_account_settings_default_person_title)
            }
        }

        /**
         * Returns the current default person, or null if none is set or it is not in the user's person list.
         */
        fun findSelectedPerson(): IPEPerson? {
            val context = WPUser.currentUserContext ?: return null
            val user = context.user ?: return null
            // Each step returns null early, so a missing user context, user, component API or
            // stored ID all mean "no default".
            val personIdentifier = getMyChartRefComponentAPI()?.getDefaultPersonId(user.identifier, false) ?: return null

            // IDs are compared case-insensitively, so a stored "ABC" matches a person "abc". The
            // first match in list order is returned, and a null person list gives null.
            return context.personList?.firstOrNull { it.identifier.equals(personIdentifier, ignoreCase = true) }
        }

        private fun handleResult(
            item: DefaultPersonSettingsItem,
            view: AccountSettingsView,
            result: ActivityResult
        ) {
            // Both the text and the context come from the view at return time, not from the
            // construction-time context.
            item.refreshDefaultPersonText(view.requireContext())
        }
    }
}
