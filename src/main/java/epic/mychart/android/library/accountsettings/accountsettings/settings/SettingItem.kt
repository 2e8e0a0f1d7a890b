/*
 * Forms the base of an account-settings row. It holds Compose state for the title, description,
 * pending text and enabled flag. Subclasses supply navigation and availability. Every state is
 * created lazily, so isAvailable first runs when enabledState is first read, after subclass
 * construction has finished.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView

@Stable
abstract class SettingItem(
    val viewModel: AccountSettingsManager,
    context: Context,
    title: String,
    description: String?
) {
    val titleState: MutableState<String?> by lazy { mutableStateOf(title) }
    val descriptionState: MutableState<String?> by lazy { mutableStateOf(description) }
    val pendingState: MutableState<String?> by lazy { mutableStateOf(null) }
    val enabledState: MutableState<Boolean> by lazy { mutableStateOf(isAvailable(context)) }

    abstract fun navigateToSetting(fragment: AccountSettingsView)

    abstract fun isAvailable(context: Context): Boolean

    /**
     * Call this again when availability may have changed, so the row's enabled flag follows it.
     */
    open fun updateEnabled(context: Context) {
        enabledState.value = isAvailable(context)
    }
}
