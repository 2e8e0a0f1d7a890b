/*
 * Supplies the picker with its dropdown layout from the homescreen toolbar stream, the API base
 * URL, and the MyChart home screen link as its dashboard.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.ui.mychart.MyChartAppLink
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.picker.PickerProvider
import com.ixlato.lib.picker.api.response.PickerLayoutResponseDialog
import io.reactivex.Observable

class PickerProviderImpl(
    val apiProvider: ApiProvider,
    val homescreenRepository: HomescreenRepository
) : PickerProvider {
    override fun getPickerLayoutDialog(): Observable<PickerLayoutResponseDialog> {
        // A toolbar without a picker dropdown maps to a default dialog, so each emission carries a
        // non-null layout.
        return homescreenRepository.homescreenToolbar.map { it.pickerDropdown ?: PickerLayoutResponseDialog() }
    }

    override fun getBaseUrl(): String {
        return apiProvider.baseUrl
    }

    override fun getDashboard(): String {
        return MyChartAppLink.myChartHomeScreen()
    }
}
