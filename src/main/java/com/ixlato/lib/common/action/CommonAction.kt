/*
 * Base contract for parcelable actions, with default analytics values: no postfix and a bundle
 * built from the action's own JSON fields.
 */
package com.ixlato.lib.common.action

import android.os.Bundle
import android.os.Parcelable

interface CommonAction: Parcelable {
    val analyticPostfix: String?
        get() = null

    val analyticsBundle: Bundle
        get() {
            // The action must serialize to a JSON object; each field is stored as its toString
            // text.
            val analyticsBundle = Bundle()
            (moshi.adapter(Any::class.java)
                .toJsonValue(this) as Map<*, *>)
                .forEach { analyticsBundle.putString(it.key.toString(), it.value.toString()) }
            return analyticsBundle
        }

    companion object {
        const val TYPE_KEY = "type"
        val TEST = CommonActionWeb(url = "google.com")
    }
}
