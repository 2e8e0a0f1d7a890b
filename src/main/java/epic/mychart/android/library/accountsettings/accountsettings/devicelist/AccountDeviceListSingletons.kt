package epic.mychart.android.library.accountsettings.accountsettings.devicelist

import androidx.compose.runtime.internal.c
import androidx.compose.runtime.m

/**
 * Holds a single shared lambda instance, so the empty-list item is not rebuilt on each
 * composition.
 */
internal object AccountDeviceListSingletons {
    /**
     * List item shown when the account has no devices.
     */
    var noDevicesItem: (androidx.compose.foundation.lazy.c, m, Int) -> Any? =
        c.c(1082102290, false, NoDevicesLambda)
}
