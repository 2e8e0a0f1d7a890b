/*
 * Holds the app-start popup parsed by Moshi from JSON: the page-builder popup to show and the
 * rules for when to show it. createComposable passes the popup's style and page to
 * AppStartPopupView along with the caller's flow, click and dismiss callbacks. This class and its
 * nested ShowRules both write themselves to a Parcel, and their CREATOR objects rebuild them. Each
 * CREATOR must read fields in exactly the order writeToParcel writes them.
 */
package com.ixlato.lib.homescreen.api.responses

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.model.HomeItem
import com.ixlato.lib.homescreen.ui.popup.AppStartPopupView
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPopup
import com.squareup.moshi.Json

data class AppStartPopup(
    @Json(name = "popup") val pageBuilderPopup: PageBuilderPopup? = null,
    @Json(name = "show_rules") val showRules: ShowRules? = null
) : Parcelable {
    /**
     * When pageBuilderPopup is null, both the style and the page argument are null; the three
     * callbacks are passed through unchanged.
     */
    @Composable
    fun createComposable(
        onFlow: (Mvvm.Flow) -> Unit,
        onClick: (HomeItem?, CommonAction, DhTracker.Event?) -> Unit,
        onAppStartPopupDismissed: () -> Unit
    ) {
        AppStartPopupView(
            pageBuilderPopup?.popupStyle,
            pageBuilderPopup?.page,
            onFlow, onClick, onAppStartPopupDismissed
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The parcel layout is the popup parcelable, then an int presence flag for showRules (0 if
     * absent, 1 if present), then the ShowRules fields written inline rather than as a nested
     * parcelable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(pageBuilderPopup, flags)
        if (showRules == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            showRules!!.writeToParcel(parcel, flags)
        }
    }

    data class ShowRules(
        @Json(name = "type") private val _type: String? = null,
        @Json(name = "interval") val interval: Long? = null
    ) : Parcelable {
        /**
         * Computed once at construction from the raw _type string. Any unrecognised value or null
         * maps to EMPTY: for example, "periodic_app_launch" gives PERIODIC, while "daily" gives
         * EMPTY.
         */
        val type = when (_type) {
            "one_shot_app_launch" -> {
                ShowRulesType.ONESHOT
            }
            "periodic_app_launch" -> {
                ShowRulesType.PERIODIC
            }
            else -> {
                ShowRulesType.EMPTY
            }
        }

        enum class ShowRulesType {
            ONESHOT,
            PERIODIC,
            EMPTY
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The raw _type is written instead of the enum, so type is derived again when the object
         * is read back. Interval is preceded by a 0/1 flag so that a null value survives the round
         * trip.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(_type)
            if (interval == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(interval)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShowRules?> = object : Parcelable.Creator<ShowRules?> {
                // Reads in write order: the string, then the flag, then the long only when the
                // flag is non-zero.
                override fun createFromParcel(parcel: Parcel): ShowRules {
                    return ShowRules(
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readLong()
                    )
                }

                override fun newArray(size: Int): Array<ShowRules?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppStartPopup?> = object : Parcelable.Creator<AppStartPopup?> {
            // The ShowRules payload is read inline through ShowRules.CREATOR after the presence
            // flag, matching how writeToParcel wrote it without a parcelable wrapper.
            override fun createFromParcel(parcel: Parcel): AppStartPopup {
                return AppStartPopup(
                    parcel.readParcelable(AppStartPopup::class.java.classLoader),
                    if (parcel.readInt() == 0) null else ShowRules.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<AppStartPopup?> {
                return arrayOfNulls(size)
            }
        }
        private val DEFAULT_SHOW_RULES = ShowRules("", DEFAULT_INTERVAL)
        const val DEFAULT_INTERVAL = -1L
    }
}
