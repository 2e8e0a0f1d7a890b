package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager

/**
 * Represents a setting item that doesn't have a toggle state in the settings list.
 */
abstract class BaseSettingItem(viewModel: AccountSettingsManager, context: Context, title: String, description: String?) : SettingItem(viewModel, context, title, description)
