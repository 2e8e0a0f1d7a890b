/*
 * Holds the JSON-mapped settings of the picker dialog and carries them through an Android Parcel:
 * title, sign-in and sign-out texts, the everyone label, the account name style, and the
 * add-account image, text and action. writeToParcel stores the eight fields in declaration order.
 * CREATOR rebuilds the object by reading them back in that same order, mixing nested Parcelables
 * with plain strings.
 */
package com.ixlato.lib.picker.api.response

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json

data class PickerLayoutResponseDialog(
    @Json(name = "title")
    val title : CommonText?=null,
    @Json(name = "sign_in_text")
    val signInText: CommonText?=null,
    @Json(name = "everyone_text")
    val everyoneText: String?=null,
    @Json(name = "account_name_text_style")
    val style: CommonTextStyle?=null,
    @Json(name = "add_account_image")
    val addAccountImg: CommonImage?=null,
    @Json(name = "add_account_text")
    val addAccountText: String?=null,
    @Json(name = "add_account_action")
    val addAccountAction: CommonAction?=null,
    @Json(name = "sign_out_text")
    val signOutText : CommonText?=null
): Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PickerLayoutResponseDialog> {
            override fun createFromParcel(parcel: Parcel) =
                with (parcel) {
                    // Arguments are positional and must follow the write order exactly:
                    // parcelable, parcelable, string, parcelable, parcelable, string, parcelable,
                    // parcelable. Reordering either side shifts every later read onto the wrong
                    // field.
                    PickerLayoutResponseDialog(
                        readParcelable(PickerLayoutResponseDialog::class.java.classLoader),
                        readParcelable(PickerLayoutResponseDialog::class.java.classLoader),
                        readString(),
                        readParcelable(PickerLayoutResponseDialog::class.java.classLoader),
                        readParcelable(PickerLayoutResponseDialog::class.java.classLoader),
                        readString(),
                        readParcelable(PickerLayoutResponseDialog::class.java.classLoader),
                        readParcelable(PickerLayoutResponseDialog::class.java.classLoader)
                    )
                }
            override fun newArray(size: Int): Array<PickerLayoutResponseDialog?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) =
        with (dest) {
            // Null fields are allowed: writeParcelable records a null marker, and the matching
            // readParcelable returns null for it.
            writeParcelable(title, flags)
            writeParcelable(signInText, flags)
            writeString(everyoneText)
            writeParcelable(style, flags)
            writeParcelable(addAccountImg, flags)
            writeString(addAccountText)
            writeParcelable(addAccountAction, flags)
            writeParcelable(signOutText, flags)
        }
}
