/*
 * Holds the JSON-mapped style for an arrangement editor (enabled and disabled sections, item
 * icons, a list of display/value items and an apply button) and lets it travel through an Android
 * Parcel. Each nested class writes its fields in declaration order, and its CREATOR reads them
 * back in that same order. The outer class writes nested objects inline behind a presence flag
 * instead of through writeParcelable, so its CREATOR calls the nested CREATORs directly, in the
 * same sequence. A new field must be written and read at the same position on both sides.
 */
package com.ixlato.lib.pagebuilder.api.response.arrangementeditor

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json

/**
 * Every field defaults to null, so readers must handle any part of the style being absent.
 */
data class PageArrangementEditorStyle(
    @Json(name = "enabled_section")
    val enabledSection: Section? = null,
    @Json(name = "disabled_section")
    val disabledSection: Section? = null,
    @Json(name = "item_style")
    val itemStyle: ItemStyle? = null,
    @Json(name = "items")
    val items: List<Item>? = null,
    @Json(name = "apply_button")
    val applyButton: CommonButton? = null,
) : Parcelable {

    data class Section(
        @Json(name = "title")
        val title: CommonText? = null,
        @Json(name = "description")
        val description: CommonText? = null,
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A Parcel stores values by position with no field names, so title must be written
            // before description to match createFromParcel.
            parcel.writeParcelable(title, flags)
            parcel.writeParcelable(description, flags)
        }

        companion object CREATOR : Parcelable.Creator<Section> {
            override fun createFromParcel(parcel: Parcel): Section {
                // The first read fills title and the second fills description, mirroring the write
                // order.
                return Section(
                    parcel.readParcelable(Section::class.java.classLoader),
                    parcel.readParcelable(Section::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<Section?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ItemStyle(
        @Json(name = "enable_icon")
        val enableIcon: CommonImage? = null,
        @Json(name = "disable_icon")
        val disableIcon: CommonImage? = null,
        @Json(name = "drag_icon")
        val dragIcon: CommonImage? = null,
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The icons are written as enable, disable, drag; createFromParcel reads three values
            // in that order.
            parcel.writeParcelable(enableIcon, flags)
            parcel.writeParcelable(disableIcon, flags)
            parcel.writeParcelable(dragIcon, flags)
        }

        companion object CREATOR : Parcelable.Creator<ItemStyle> {
            override fun createFromParcel(parcel: Parcel): ItemStyle {
                return ItemStyle(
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

    data class Item(
        @Json(name = "display")
        val display: String? = null,
        @Json(name = "value")
        val value: String? = null,
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeString accepts null, so a missing display or value comes back as null from
            // readString.
            parcel.writeString(display)
            parcel.writeString(value)
        }

        companion object CREATOR : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel): Item {
                return Item(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<Item?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable value is preceded by an int: 0 for null, 1 when the value follows.
        if (enabledSection == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            enabledSection.writeToParcel(parcel, flags)
        }
        if (disabledSection == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            disabledSection.writeToParcel(parcel, flags)
        }

        if (itemStyle == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            itemStyle.writeToParcel(parcel, flags)
        }

        // Items are written as flag, count, then each item's two strings inline with no per-item
        // flag. For example, two items write 1, 2, display1, value1, display2, value2.
        if (items == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // Unlike the sections, the button goes through writeParcelable, so the reading side must
        // use readParcelable for it.
        parcel.writeParcelable(applyButton, flags)
    }

    companion object CREATOR : Parcelable.Creator<PageArrangementEditorStyle> {
        override fun createFromParcel(parcel: Parcel): PageArrangementEditorStyle {
            // The reads follow the write order exactly: enabled, disabled, item style, items, then
            // button. Reading out of order would shift every later value.
            val enabledSection = if (parcel.readInt() == 0) {
                null
            } else {
                // A flag other than 0 means the Section's own fields follow directly, so its
                // CREATOR reads them in place.
                Section.createFromParcel(parcel)
            }

            val disabledSection = if (parcel.readInt() == 0) {
                null
            } else {
                Section.createFromParcel(parcel)
            }

            val itemStyle = if (parcel.readInt() == 0) {
                null
            } else {
                ItemStyle.createFromParcel(parcel)
            }

            val items = if (parcel.readInt() == 0) {
                null
            } else {
                // The count is read only after a nonzero flag. A count of 0 gives an empty list,
                // which stays distinct from a null list (flag 0).
                val size = parcel.readInt()
                arrayListOf<Item>().apply {
                    repeat(size) {
                        add(Item.createFromParcel(parcel))
                    }
                }
            }

            // This read uses the outer class's loader to resolve the button class recorded by
            // writeParcelable.
            val applyButton = parcel.readParcelable<CommonButton>(PageArrangementEditorStyle::class.java.classLoader)
            return PageArrangementEditorStyle(
                enabledSection = enabledSection,
                disabledSection = disabledSection,
                itemStyle = itemStyle,
                items = items,
                applyButton = applyButton,
            )
        }

        /**
         * Used when a typed array is created. Slots start null until filled.
         */
        override fun newArray(size: Int): Array<PageArrangementEditorStyle?> {
            return arrayOfNulls(size)
        }
    }
}
