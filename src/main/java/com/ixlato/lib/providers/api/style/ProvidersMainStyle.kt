/*
 * Holds the style settings for the providers main screen, with Moshi field names for JSON and
 * hand-written Parcelable support so the settings can be passed inside a Parcel. Each class writes
 * its fields in a fixed order in writeToParcel, and its CREATOR reads them back in that same
 * order. Shared common styles go through writeParcelable and readParcelable. The nested screen and
 * provider styles are written inline after an int presence flag, so their parent's creator must
 * call their CREATOR directly. Any field added, removed or reordered must be changed on both the
 * write and the read side together.
 */
package com.ixlato.lib.providers.api.style

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.highlight.CommonBottomHighlightStyle
import com.ixlato.lib.milton.common.search.CommonSearchStyle
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json

/**
 * Every property defaults to null, so an instance can be built from any subset of them, and each
 * one may be absent after a round trip.
 */
data class ProvidersMainStyle(
    @Json(name = "search")
    val search: CommonSearchStyle? = null,
    @Json(name = "screen")
    val screen: ProviderMainScreen? = null,
    @Json(name = "bottom")
    val bottom: CommonBottomHighlightStyle? = null,
    @Json(name = "button")
    val button: CommonButton? = null
) : Parcelable {

    /**
     * Unlike its neighbours, showFilter is a non-null Boolean that defaults to true, so a missing
     * value leaves the filter shown.
     */
    data class ProviderMainScreen(
        @Json(name = "background_color")
        val backgroundColor: CommonColor? = null,
        @Json(name = "show_filter")
        val showFilter: Boolean = true,
        @Json(name = "main_header_text")
        val mainHeaderText: String? = null,
        @Json(name = "history_header_text")
        val historyHeaderText: String? = null,
        @Json(name = "header_selected_style")
        val headerSelectedStyle: CommonTextStyle? = null,
        @Json(name = "header_unselected_style")
        val headerUnselectedStyle: CommonTextStyle? = null,
        @Json(name = "search_empty_state")
        val searchEmptyState: CommonEmptyState? = null,
        @Json(name = "title")
        val title: String? = null,
        @Json(name = "provider_style")
        val providerStyle: ProviderStyle? = null
    ) : Parcelable {

        /**
         * Seven optional text styles that are all passed through writeParcelable, so the parcel
         * holds seven entries in declaration order, null ones included.
         */
        data class ProviderStyle(
            @Json(name = "provider_title")
            val providerTitle: CommonTextStyle? = null,
            @Json(name = "provider_groups")
            val providerGroups: CommonTextStyle? = null,
            @Json(name = "specialties")
            val specialties: CommonTextStyle? = null,
            @Json(name = "address")
            val address: CommonTextStyle? = null,
            @Json(name = "phone")
            val phone: CommonTextStyle? = null,
            @Json(name = "distance")
            val distance: CommonTextStyle? = null,
            @Json(name = "location_name")
            val locationNameStyle: CommonTextStyle? = null,
        ) : Parcelable {
            /**
             * Returns 0 because none of the fields is a file descriptor, which is the only special
             * content the Parcelable flag marks.
             */
            override fun describeContents(): Int = 0

            /**
             * The read order in CREATOR must match this write order exactly. writeParcelable also
             * records null values, so a null style reads back as null without an extra flag.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeParcelable(this.providerTitle, flags)
                dest.writeParcelable(this.providerGroups, flags)
                dest.writeParcelable(this.specialties, flags)
                dest.writeParcelable(this.address, flags)
                dest.writeParcelable(this.phone, flags)
                dest.writeParcelable(this.distance, flags)
                dest.writeParcelable(this.locationNameStyle, flags)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<ProviderStyle> =
                    object : Parcelable.Creator<ProviderStyle> {
                        // The named arguments are evaluated top to bottom, so they read the
                        // entries in the order writeToParcel wrote them. ProviderStyle's class
                        // loader is used to resolve the style classes recorded in the parcel.
                        override fun createFromParcel(source: Parcel): ProviderStyle {
                            return ProviderStyle(
                                providerTitle = source.readParcelable(ProviderStyle::class.java.classLoader),
                                providerGroups = source.readParcelable(ProviderStyle::class.java.classLoader),
                                specialties = source.readParcelable(ProviderStyle::class.java.classLoader),
                                address = source.readParcelable(ProviderStyle::class.java.classLoader),
                                phone = source.readParcelable(ProviderStyle::class.java.classLoader),
                                distance = source.readParcelable(ProviderStyle::class.java.classLoader),
                                locationNameStyle = source.readParcelable(ProviderStyle::class.java.classLoader),
                            )
                        }

                        override fun newArray(size: Int): Array<ProviderStyle?> {
                            return arrayOfNulls(size)
                        }
                    }
            }
        }

        override fun describeContents(): Int = 0

        /**
         * The Boolean is stored as an int and the strings as nullable strings. For example,
         * showFilter = false is written as 0, and the reader turns it back into false with
         * readInt() != 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(this.backgroundColor, flags)
            dest.writeInt(if (this.showFilter) 1 else 0)
            dest.writeString(this.mainHeaderText)
            dest.writeString(this.historyHeaderText)
            dest.writeParcelable(this.headerSelectedStyle, flags)
            dest.writeParcelable(this.headerUnselectedStyle, flags)
            dest.writeParcelable(this.searchEmptyState, flags)
            dest.writeString(this.title)
            // Presence flag followed by the nested style, if any
            if (this.providerStyle == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                // Only the fields are written here, with no class name, so the reader must know
                // the type and call ProviderStyle.CREATOR itself.
                this.providerStyle.writeToParcel(dest, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ProviderMainScreen> =
                object : Parcelable.Creator<ProviderMainScreen> {
                    override fun createFromParcel(source: Parcel): ProviderMainScreen {
                        // The arguments are positional, so their order both fills the constructor
                        // parameters and sets the read sequence, since Kotlin evaluates arguments
                        // left to right. Swapping two String parameters would compile but mix up
                        // their values.
                        return ProviderMainScreen(
                            source.readParcelable(ProviderMainScreen::class.java.classLoader),
                            source.readInt() != 0,
                            source.readString(),
                            source.readString(),
                            source.readParcelable(ProviderMainScreen::class.java.classLoader),
                            source.readParcelable(ProviderMainScreen::class.java.classLoader),
                            source.readParcelable(ProviderMainScreen::class.java.classLoader),
                            source.readString(),
                            if (source.readInt() == 0) null else ProviderStyle.CREATOR.createFromParcel(
                                source
                            )
                        )
                    }

                    override fun newArray(size: Int): Array<ProviderMainScreen?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The layout is search, then the screen flag and screen fields, then bottom, then button. For
     * example, with screen = null the parcel holds the search entry, the int 0, the bottom entry
     * and the button entry.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.search, flags)
        // Presence flag followed by the nested screen, if any
        if (this.screen == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.screen.writeToParcel(dest, flags)
        }
        dest.writeParcelable(this.bottom, flags)
        dest.writeParcelable(this.button, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProvidersMainStyle> =
            object : Parcelable.Creator<ProvidersMainStyle> {
                override fun createFromParcel(source: Parcel): ProvidersMainStyle {
                    // When the flag is 1, ProviderMainScreen.CREATOR reads all of the screen's
                    // fields, including its own nested flag, before bottom is read. If it stopped
                    // early, bottom and button would be read from the wrong position.
                    return ProvidersMainStyle(
                        source.readParcelable(ProvidersMainStyle::class.java.classLoader),
                        if (source.readInt() == 0) null else ProviderMainScreen.CREATOR.createFromParcel(
                            source
                        ),
                        source.readParcelable(ProvidersMainStyle::class.java.classLoader),
                        source.readParcelable(ProvidersMainStyle::class.java.classLoader)
                    )
                }

                // Allocates an empty typed array for Parcel array reads. Every slot starts as
                // null, which is why the element type is nullable.
                override fun newArray(size: Int): Array<ProvidersMainStyle?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
