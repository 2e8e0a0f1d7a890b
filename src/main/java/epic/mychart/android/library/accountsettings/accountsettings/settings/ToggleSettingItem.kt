package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView

/**
 * Represents settings that can be enabled or disabled with a toggle switch.
 */
abstract class ToggleSettingItem(viewModel: AccountSettingsManager, context: Context, title: String, description: String?) : SettingItem(viewModel, context, title, description) {
    /**
     * Represents if the setting is enabled.
     */
    val toggleState by lazy { createEnabledState(context) }

    /**
     * Represents if the setting is loading.
     */
    val loadingState by lazy { createLoadingState() }

    /**
     * Tells if this setting is currently enabled for the user.
     */
    abstract fun isEnabledFor(context: Context): Boolean

    /**
     * Enables or disables this setting as requested.
     */
    abstract fun applyEnabled(fragment: AccountSettingsView, enabled: Boolean)

    /**
     * Tapping the row asks for the opposite of the current state; the state itself is only changed
     * later by refresh or by the subclass, not here.
     */
    override fun navigateToSetting(fragment: AccountSettingsView) {
        applyEnabled(fragment, !toggleState.value)
    }

    /**
     * The superclass refresh runs first, then the toggle is re-read so it reflects any change made
     * outside this screen.
     */
    override fun updateEnabled(context: Context) {
        super.updateEnabled(context)
        toggleState.value = isEnabledFor(context)
    }

    /**
     * Gets the enabled state of the setting for composable usage.
     */
    private fun createEnabledState(context: Context): MutableState<Boolean>  {
        // The state is created lazily, so isEnabledFor runs on first access, which may be during a
        // subclass init, before its own properties are set.
        return mutableStateOf(isEnabledFor(context))
    }

    /**
     * Gets the loading state of the setting for composable usage.
     */
    private fun createLoadingState(): MutableState<Boolean>  {
        return mutableStateOf(false)
    }
}
