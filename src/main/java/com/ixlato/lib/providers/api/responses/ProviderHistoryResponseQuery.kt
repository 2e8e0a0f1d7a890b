/*
 * A history entry for a past search query, decoded when the type key is "query". Unlike the other
 * entries, it ignores any decoded action and builds a HistoryQueryAction from param and value when
 * turned into a row.
 */
package com.ixlato.lib.providers.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.providers.ui.main.history.ProviderSearchHistoryItem
import com.ixlato.lib.providers.ui.main.history.ProviderSearchHistoryType
import com.squareup.moshi.Json

internal class ProviderHistoryResponseQuery(
    @Json(name = ProviderHistoryResponse.KEY_TYPE)
    private val type: String = TYPE,
    @Json(name = "param")
    val param: String? = null,
    @Json(name = "value")
    val value: String? = null,
) : ProviderHistoryResponse {
    companion object {
        const val TYPE = "query"
    }

    // Never assigned; the history item builds its own query action in toCommonLazy().
    override var commonAction: CommonAction? = null
        private set

    override fun toCommonLazy(): CommonLazyItem {
        return ProviderSearchHistoryItem(
            type = ProviderSearchHistoryType.Query,
            display = value.orEmpty(),
            action = HistoryQueryAction(searchQuery = param?.let { FilterParamString(param, value) }),
            analyticBundle = analyticsData,
        )
    }

    /**
     * Hand-written Parcelable whose parcel holds only searchQuery, so writeToParcel and
     * createFromParcel must stay in step if fields are added.
     */
    data class HistoryQueryAction(
        val searchQuery: FilterParamValue?,
    ) : CommonAction {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<HistoryQueryAction> = Creator()
        }

        class Creator : Parcelable.Creator<HistoryQueryAction> {
            override fun createFromParcel(source: Parcel): HistoryQueryAction {
                // The class loader lets the concrete FilterParamValue subtype be found when it is
                // read back.
                return HistoryQueryAction(source.readParcelable(HistoryQueryAction::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<HistoryQueryAction?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(searchQuery, flags)
        }
    }
}
