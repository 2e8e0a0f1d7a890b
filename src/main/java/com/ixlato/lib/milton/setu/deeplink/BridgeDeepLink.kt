/*
 * Carries a deep link's parts as a parcelable value; meta stays Base64-encoded and is decoded
 * through EpicDeepUtils on first read.
 */
package com.ixlato.lib.milton.setu.deeplink

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class BridgeDeepLink(
    val bridgeLink: String,
    val epicLink: String,
    val feature: String? = null,
    val url: String? = null,
    val wprId: String? = null,
    val orgId: String? = null,
    val mId: String? = null,
    val csn: String? = null,
    val dat: String? = null,
    val orderId: String? = null,
    val meta: String? = null
) : Parcelable {

    /**
     * Skipped when parcelling and rebuilt lazily afterwards; NONE adds no locking, so the first
     * read is unsynchronized.
     */
    @IgnoredOnParcel
    val decodedMeta: String? by lazy(LazyThreadSafetyMode.NONE) {
        EpicDeepUtils.decodeMetaParam(meta)
    }

    companion object {
        const val EPIC_SCHEME = "epichttp"
        const val BRIDGE_AUTHORITY = "epic"
        const val FEATURE = "feature"
        const val URL = "url"
        const val WPR_ID = "wprid"
        const val ORG_ID = "orgid"
        const val M_ID = "mid"
        const val CSN = "csn"
        const val DAT = "dat"
        const val ORDER_ID = "orderid"
        const val META = "meta"

        // リンクから"epic/"を取り除き、スキームをepichttpに置き換える
        fun cleanDeepLink(link: String): String {
            val uri = Uri.parse(link)

            return if (link.contains(uri.scheme.toString())) {
                link.replace("epic/", "")
                    .replace("${uri.scheme}://", "epichttp://")
            } else {
                link.replace("epic/", "epichttp://")
            }
        }
    }
}
