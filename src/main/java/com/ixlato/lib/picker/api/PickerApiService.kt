/*
 * Holds the layout-settings path for the picker interstitial request.
 */
package com.ixlato.lib.picker.api

interface PickerApiService {

    companion object {
        const val API_PICKER_INTERSTITIAL_LAYOUT = "layout_settings/proxy_picker"
    }
}
