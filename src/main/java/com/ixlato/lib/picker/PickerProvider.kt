/*
 * Supplies the picker dialog layout as an Observable, along with base URL and dashboard strings.
 */
package com.ixlato.lib.picker

import com.ixlato.lib.picker.api.response.PickerLayoutResponseDialog
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

interface PickerProvider {
    /**
     * CheckReturnValue flags callers that read the Observable without using it.
     */
    @get:CheckReturnValue
    val pickerLayoutDialog: Observable<PickerLayoutResponseDialog>
    val baseUrl: String
    val dashboard: String
}
