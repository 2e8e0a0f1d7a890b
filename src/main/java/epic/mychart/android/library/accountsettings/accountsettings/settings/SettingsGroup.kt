package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsView
import com.brivitra.patientengagement.core.compose.MyChartTextSegment

/**
 * Settings shown together under one header; the group counts as enabled when any of its settings is
 * enabled.
 */
@Stable
open class SettingsGroup(
    val header: Int,
    val items: List<SettingItem>,
    var options: List<MyChartTextSegment>? = null,
    val callback: ((AccountSettingsManager, AccountSettingsView) -> Unit)? = null
) {
    /**
     * Computed on first access; call updateAllEnabled after a setting's enabled state changes.
     */
    val allEnabledState: MutableState<Boolean> by lazy { mutableStateOf(isAnyEnabled()) }

    // The group counts as enabled as soon as one of its settings is enabled.
    private fun isAnyEnabled(): Boolean = items.any { it.enabledState.value }

    open fun updateAllEnabled(context: Context) {
        allEnabledState.value = isAnyEnabled()
    }
}
