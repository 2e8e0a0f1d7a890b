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
    @CheckReturnValue
    fun getPickerLayoutDialog(): Observable<PickerLayoutResponseDialog>
    fun getBaseUrl(): String
    fun getDashboard(): String
}
