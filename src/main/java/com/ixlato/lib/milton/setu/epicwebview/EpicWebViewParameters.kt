/*
 * Describes how an Epic web view opens and which error texts to show, readable from JSON by Moshi
 * and passable between components as a parcel.
 */
package com.ixlato.lib.milton.setu.epicwebview

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * @param errorTitle エラー時のタイトル
 * @param errorMessage エラー時のメッセージ
 * @param dismissButton エラー時に抜けるボタンのCTAラベル
 */
@Parcelize
data class EpicWebViewParameters(
    @Json(name = "rawUrl") val rawUrl: String? = null,
    @Json(name = "formName") val formName: String? = null,
    @Json(name = "mode") val mode: String? = null,
    @Json(name = "errorMessage") val errorMessage: String? = null,
    @Json(name = "errorTitle") val errorTitle: String? = null,
    @Json(name = "dismissButton") val dismissButton: String? = null
) : Parcelable {

    companion object {
        /**
         * Shared instance with every field null.
         */
        val EMPTY = EpicWebViewParameters()

        /**
         * Same key string as BridgeDeepLink.META.
         */
        const val PARAM_KEY = "meta"
    }
}
