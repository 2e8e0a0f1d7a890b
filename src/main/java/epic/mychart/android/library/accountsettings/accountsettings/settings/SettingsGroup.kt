package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf

/**
 * Settings shown together under one index; the group counts as enabled when any of its settings is
 * enabled.
 */
@Stable
internal open class SettingsGroup(
    val index: Int,
    val settings: List<SettingItem>,
    var options: List<*>? = null,
    val callback: ((Boolean, Boolean) -> Unit)? = null
) {
    /**
     * Computed on first access; call updateAnyEnabled after a setting's enabled state changes.
     */
    val anyEnabledState: MutableState<Boolean> by lazy { mutableStateOf(isAnyEnabled()) }

    // The group counts as enabled as soon as one of its settings is enabled.
    private fun isAnyEnabled(): Boolean = settings.any { it.enabledState.value }

    open fun updateAnyEnabled(context: Context) {
        anyEnabledState.value = isAnyEnabled()
    }
}
