/*
 * Holds a featured specialty's display fields and its action, and lets both move through an
 * Android Parcel. Each item pairs itself with its action in an ActionWrapper, so the action
 * carries the item with it when it is passed on. Both types write their fields in a fixed order,
 * and their Parcel constructors must read them back in that same order.
 */
package com.ixlato.lib.specialties.model

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText

data class FeaturedSpecialtyItem(
    val id: String,
    val background: CommonColor?,
    val title: CommonText?,
    val image: CommonImage?,
    private val action: CommonAction?
) : Parcelable {

    /**
     * Built once during construction from this item and the same action. It is not a constructor
     * property, so the data class leaves it out of equals, hashCode and copy.
     */
    val actionWrapped = ActionWrapper(this, action)

    /**
     * Reads fields in exactly the order writeToParcel writes them; a null id makes the !! throw
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(FeaturedSpecialtyItem::class.java.classLoader),
        parcel.readParcelable(FeaturedSpecialtyItem::class.java.classLoader),
        parcel.readParcelable(FeaturedSpecialtyItem::class.java.classLoader),
        parcel.readParcelable(FeaturedSpecialtyItem::class.java.classLoader)
    ) {
    }

    /**
     * writeParcelable records nulls, so an absent colour, text, image or action comes back as
     * null.
     */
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

    /**
     * Android looks up a static CREATOR field to rebuild items from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FeaturedSpecialtyItem> {
        override fun createFromParcel(parcel: Parcel): FeaturedSpecialtyItem {
            return FeaturedSpecialtyItem(parcel)
        }

        override fun newArray(size: Int): Array<FeaturedSpecialtyItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Acts as a CommonAction that keeps the item it belongs to next to the real action, which may
     * be null.
     */
    data class ActionWrapper(
        val item: FeaturedSpecialtyItem,
        val action: CommonAction?
    ) : CommonAction {
        // The item is stored inline, without a class name, ahead of the wrapped action
        constructor(parcel: Parcel) : this(
            FeaturedSpecialtyItem.CREATOR.createFromParcel(parcel),
            parcel.readParcelable(ActionWrapper::class.java.classLoader)
        )

        /**
         * The item's own fields, including its action, come first and the wrapped action follows,
         * matching the read order in the Parcel constructor.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            item.writeToParcel(parcel, flags)
            parcel.writeParcelable(action, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ActionWrapper> {
            override fun createFromParcel(parcel: Parcel): ActionWrapper {
                return ActionWrapper(parcel)
            }

            override fun newArray(size: Int): Array<ActionWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
}
