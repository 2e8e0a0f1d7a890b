/*
 * Parcelable, JSON-mapped action whose only purpose is to close the current flow.
 */
package com.ixlato.lib.common.action

import com.ixlato.lib.mvvm.Mvvm
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Dismiss the current flow.
 *
 * @property type The type of action to perform.
 */
@Parcelize
data class CommonActionDismiss(
    @Json(name = "type")
    private val type: String = TYPE
) : CommonAction {

    @IgnoredOnParcel
    override var analyticPostfix: String? = null
        private set

    companion object {
        const val TYPE = "dismiss"

        /**
         * Every dismiss action maps to this one shared object, so consumers can compare it by
         * identity.
         */
        val DismissFlow: Mvvm.Flow = object : Mvvm.Flow {}
    }
}
