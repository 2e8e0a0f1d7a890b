/*
 * Moshi-decoded styling for the message list screen that can also travel through an Android
 * Parcel. The outer style holds a search style and an optional Screen, which holds colors, texts,
 * empty states and an optional ItemStyle for each row. Each writeToParcel writes its fields in a
 * fixed order, and the matching CREATOR reads them back in that same order, so adding or moving a
 * field means changing both together. Screen and ItemStyle are written inline behind an int
 * presence flag instead of through writeParcelable.
 */
package com.ixlato.lib.message.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.common.empty.CommonEmptyState
import com.ixlato.lib.milton.common.search.CommonSearchStyle
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json

@android.annotation.SuppressLint("ParcelCreator")
class MessageScreenStyle(
    @Json(name = "search") val search: CommonSearchStyle? = null,
    @Json(name = "screen") val screen: Screen? = null
) : Parcelable {

    override fun describeContents(): Int  = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeParcelable accepts null and writes a null marker, which readParcelable later turns
        // back into null.
        out.writeParcelable(search, flags)
        // Nullable nested style is prefixed with a presence flag
        if (screen == null) {
            // For a null screen, the parcel holds only the search entry and then 0, and the reader
            // stops right after reading that 0.
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The Screen is written inline without a class name, so CREATOR below must read the
            // flag and then call Screen.CREATOR directly.
            screen.writeToParcel(out, flags)
        }
    }

    class Screen(
        @Json(name = "background_color") val backgroundColor: CommonColor? = null,
        @Json(name = "search_empty_state") val searchEmptyState: CommonEmptyState? = null,
        @Json(name = "empty_state") val emptyState: CommonEmptyState? = null,
        @Json(name = "title") val title: String? = null,
        @Json(name = "delete_icon") val deleteIcon: CommonImage? = null,
        @Json(name = "delete_background") val deleteBackground: CommonColor? = null,
        @Json(name = "delete_text") val deleteText: CommonText? = null,
        @Json(name = "message_style") val itemStyle: ItemStyle? = null
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * This field order is the contract with CREATOR.createFromParcel: background color, search
         * empty state, empty state, title, the three delete values, then the flagged item style.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(backgroundColor, flags)
            out.writeParcelable(searchEmptyState, flags)
            out.writeParcelable(emptyState, flags)
            out.writeString(title)
            out.writeParcelable(deleteIcon, flags)
            out.writeParcelable(deleteBackground, flags)
            out.writeParcelable(deleteText, flags)
            if (itemStyle == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                // Same inline scheme as Screen in the outer class: the reader checks the int
                // before calling ItemStyle.CREATOR.
                itemStyle.writeToParcel(out, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Screen> = object : Parcelable.Creator<Screen> {
                // Reads in exactly the order writeToParcel wrote. The class loader lets
                // readParcelable resolve the Common* classes named in the parcel.
                override fun createFromParcel(parcel: android.os.Parcel): Screen = Screen(
                    parcel.readParcelable(Screen::class.java.classLoader),
                    parcel.readParcelable(Screen::class.java.classLoader),
                    parcel.readParcelable(Screen::class.java.classLoader),
                    parcel.readString(),
                    parcel.readParcelable(Screen::class.java.classLoader),
                    parcel.readParcelable(Screen::class.java.classLoader),
                    parcel.readParcelable(Screen::class.java.classLoader),
                    if (parcel.readInt() == 0) null else ItemStyle.CREATOR.createFromParcel(parcel)
                )

                override fun newArray(size: Int): Array<Screen?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Per-row styling taken from the JSON key message_style. All six values are nullable
     * Parcelables, so it needs no presence flags of its own.
     */
    class ItemStyle(
        @Json(name = "sender")
        val sender: CommonTextStyle? = null,
        @Json(name = "background_color")
        val backgroundColor: CommonColor? = null,
        @Json(name = "subject")
        val subject: CommonTextStyle? = null,
        @Json(name = "date")
        val date: CommonTextStyle? = null,
        @Json(name = "snippet")
        val snippet: CommonTextStyle? = null,
        @Json(name = "unread_indicator_color")
        val unreadIndicatorColor: CommonColor? = null
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * These six writes must match the six reads in CREATOR in order. Null entries are written
         * as markers and read back as null.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(sender, flags)
            out.writeParcelable(backgroundColor, flags)
            out.writeParcelable(subject, flags)
            out.writeParcelable(date, flags)
            out.writeParcelable(snippet, flags)
            out.writeParcelable(unreadIndicatorColor, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ItemStyle> = object : Parcelable.Creator<ItemStyle> {
                override fun createFromParcel(parcel: android.os.Parcel): ItemStyle {
                    return ItemStyle(
                        parcel.readParcelable(ItemStyle::class.java.classLoader),
                        parcel.readParcelable(ItemStyle::class.java.classLoader),
                        parcel.readParcelable(ItemStyle::class.java.classLoader),
                        parcel.readParcelable(ItemStyle::class.java.classLoader),
                        parcel.readParcelable(ItemStyle::class.java.classLoader),
                        parcel.readParcelable(ItemStyle::class.java.classLoader)
                    )
                }

                override fun newArray(size: Int): Array<ItemStyle?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageScreenStyle> =
            object : Parcelable.Creator<MessageScreenStyle> {
                // Mirrors the outer writeToParcel: it reads search through readParcelable, then
                // the flag, and only a nonzero flag lets Screen.CREATOR read the Screen fields
                // inline.
                override fun createFromParcel(parcel: android.os.Parcel) = MessageScreenStyle(
                    parcel.readParcelable(MessageScreenStyle::class.java.classLoader),
                    if (parcel.readInt() == 0) null else Screen.CREATOR.createFromParcel(parcel)
                )

                override fun newArray(size: Int): Array<MessageScreenStyle?> =
                    arrayOfNulls(size)
            }
    }
}
