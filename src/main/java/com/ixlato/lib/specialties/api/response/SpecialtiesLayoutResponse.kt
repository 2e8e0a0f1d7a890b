/*
 * Carries the specialties screen layout decoded from JSON by Moshi, and lets it pass between
 * Android components as a Parcelable. The top-level response holds a search style and
 * ScreenSettings. ScreenSettings in turn nests a SpecialtyStyle and a list of FeaturedSpecialty,
 * and each class writes and reads its own fields by hand. Nested objects of these classes are
 * written inline behind an int flag (1 present, 0 null) rather than through writeParcelable, so
 * the matching constructor must read the flag first and then call the nested CREATOR directly.
 * Every private Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, or later fields pick up the wrong bytes.
 */
package com.ixlato.lib.specialties.api.response

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.list.CommonListItem
import com.ixlato.lib.milton.common.search.CommonSearchStyle
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json

data class SpecialtiesLayoutResponse(
    @Json(name = "search")
    val search: CommonSearchStyle? = null,
    @Json(name = "screen")
    val screen: ScreenSettings? = null
) : Parcelable {

    /**
     * Reads search first, then an int flag. Only a nonzero flag leads to reading a ScreenSettings
     * body, so a 0 gives a null screen and consumes nothing more.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(SpecialtiesLayoutResponse::class.java.classLoader),
        parcel.readInt().takeIf { it != 0 }?.let { ScreenSettings.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(search, flags)
        // screen is written inline without its class name, so this flag is the only way the reader
        // can tell null apart from a body.
        if (screen != null) {
            parcel.writeInt(1)
            screen.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Holds screen-level settings from the "screen" key, all optional. Its Parcel form is the
     * eight fields in declaration order, with specialtyStyle, featuredSpecialties and featureItems
     * each framed by a presence flag.
     */
    class ScreenSettings(
        @Json(name = "background_color")
        val backgroundColor: CommonColor? = null,
        @Json(name = "title")
        val title: String? = null,
        @Json(name = "search_empty_state")
        val searchEmptyState: CommonEmptyState? = null,
        @Json(name = "specialty_style")
        val specialtyStyle: SpecialtyStyle? = null,
        @Json(name = "featured_specialties_header")
        val featuredSpecialtiesHeader: CommonText? = null,
        @Json(name = "featured_specialties")
        val featuredSpecialties: List<FeaturedSpecialty>? = null,
        @Json(name = "feature_items")
        val featureItems: List<CommonListItem>? = null,
        @Json(name = "all_specialties_header")
        val allSpecialtiesHeader: CommonText? = null,
    ) : Parcelable {

        /**
         * Reads in the same order as writeToParcel. Each flagged field consumes its int flag
         * before any body, so a 0 leaves that field null and moves straight on to the next field.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readParcelable(ScreenSettings::class.java.classLoader),
            parcel.readString(),
            parcel.readParcelable(ScreenSettings::class.java.classLoader),
            parcel.readInt().takeIf { it != 0 }?.let { SpecialtyStyle.CREATOR.createFromParcel(parcel) },
            parcel.readParcelable(ScreenSettings::class.java.classLoader),
            parcel.readInt().takeIf { it != 0 }?.let {
                // After a flag of 1 the data is a size followed by that many FeaturedSpecialty
                // bodies. For example, flag 1 and size 2 read two bodies, while size 0 gives an
                // empty list, which is distinct from null.
                ArrayList<FeaturedSpecialty>().apply {
                    repeat(parcel.readInt()) {
                        add(FeaturedSpecialty.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            parcel.readInt().takeIf { it != 0 }?.let {
                ArrayList<CommonListItem>().apply {
                    repeat(parcel.readInt()) {
                        // Each item carries its own class name from writeParcelable. A null result
                        // is dropped, so the rebuilt list holds only the items that read back
                        // non-null.
                        parcel.readParcelable<CommonListItem>(ScreenSettings::class.java.classLoader)
                            ?.let { item -> add(item) }
                    }
                }
            },
            parcel.readParcelable(ScreenSettings::class.java.classLoader),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(backgroundColor, flags)
            parcel.writeString(title)
            parcel.writeParcelable(searchEmptyState, flags)
            if (specialtyStyle != null) {
                parcel.writeInt(1)
                specialtyStyle.writeToParcel(parcel, flags)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeParcelable(featuredSpecialtiesHeader, flags)
            // Writes 1, then the count, then each entry inline through its own writeToParcel. A
            // null list writes only 0, which is why the reader must not read a count after a 0
            // flag.
            if (featuredSpecialties != null) {
                parcel.writeInt(1)
                parcel.writeInt(featuredSpecialties.size)
                featuredSpecialties.forEach {
                    it.writeToParcel(parcel, flags)
                }
            } else {
                parcel.writeInt(0)
            }
            // Unlike featuredSpecialties, these items go through writeParcelable, so each one's
            // class name is recorded for reading back.
            if (featureItems != null) {
                parcel.writeInt(1)
                parcel.writeInt(featureItems.size)
                featureItems.forEach {
                    parcel.writeParcelable(it, flags)
                }
            } else {
                parcel.writeInt(0)
            }
            parcel.writeParcelable(allSpecialtiesHeader, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR as the Parcelable contract requires. The parent constructor also calls it
         * directly to read the inline screen body.
         */
        companion object CREATOR : Parcelable.Creator<ScreenSettings> {
            override fun createFromParcel(parcel: Parcel): ScreenSettings {
                return ScreenSettings(parcel)
            }

            override fun newArray(size: Int): Array<ScreenSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds the style for each specialty's title. Its Parcel form is only that style, written
     * through writeParcelable.
     */
    data class SpecialtyStyle(
        @Json(name = "specialty_title")
        val specialtyTitle: CommonTextStyle? = null
    ) : Parcelable {

        private constructor(parcel: Parcel) : this(
            parcel.readParcelable(SpecialtyStyle::class.java.classLoader)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(specialtyTitle, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SpecialtyStyle> {
            override fun createFromParcel(parcel: Parcel): SpecialtyStyle {
                return SpecialtyStyle(parcel)
            }

            override fun newArray(size: Int): Array<SpecialtyStyle?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Describes one featured tile. It is written as the id string followed by four writeParcelable
     * entries, and the private constructor reads them back in that same order.
     */
    data class FeaturedSpecialty(
        @Json(name = "id")
        val id: String? = null,
        @Json(name = "background")
        val background: CommonColor? = null,
        @Json(name = "title")
        val title: CommonText? = null,
        @Json(name = "image")
        val image: CommonImage? = null,
        @Json(name = "action")
        val action: CommonAction? = null
    ) : Parcelable {

        private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readParcelable(FeaturedSpecialty::class.java.classLoader),
            parcel.readParcelable(FeaturedSpecialty::class.java.classLoader),
            parcel.readParcelable(FeaturedSpecialty::class.java.classLoader),
            parcel.readParcelable(FeaturedSpecialty::class.java.classLoader),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeParcelable(background, flags)
            parcel.writeParcelable(title, flags)
            parcel.writeParcelable(image, flags)
            parcel.writeParcelable(action, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FeaturedSpecialty> {
            override fun createFromParcel(parcel: Parcel): FeaturedSpecialty {
                return FeaturedSpecialty(parcel)
            }

            override fun newArray(size: Int): Array<FeaturedSpecialty?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Rebuilds the top-level response through the private constructor; newArray only allocates a
     * null-filled array.
     */
    companion object CREATOR : Parcelable.Creator<SpecialtiesLayoutResponse> {
        override fun createFromParcel(parcel: Parcel): SpecialtiesLayoutResponse {
            return SpecialtiesLayoutResponse(parcel)
        }

        override fun newArray(size: Int): Array<SpecialtiesLayoutResponse?> {
            return arrayOfNulls(size)
        }
    }
}
