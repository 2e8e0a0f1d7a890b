/*
 * Holds the styling for a provider login screen: colours, a header, the form fields and buttons,
 * links at the bottom and a version label. Moshi fills it from JSON through the @Json key names,
 * and it implements Parcelable so that Android can pass it between components. Header, Screen and
 * VersionText each write their fields to a Parcel in a fixed order, and their Creator reads the
 * fields back in that same order. The outer writeToParcel puts an int presence flag before each
 * nested object and before the list. Its Creator reads those flags in the same order, so any
 * change to one side must be made to the other.
 */
package com.ixlato.lib.providerLogin.api.response

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.textfield.CommonTextField
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.squareup.moshi.Json

/**
 * Every property defaults to null, so a JSON key that is absent leaves its property null rather
 * than causing a failure.
 */
data class ProviderLoginStyle(
    @Json(name = KEY_TYPE)
    val type: String? = null,
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "header")
    val header: Header? = null,
    @Json(name = "screen")
    val screen: Screen? = null,
    @Json(name = "bottom_links_section")
    val bottomLinksSection: List<CommonButton>? = null,
    @Json(name = "version_text")
    val versionText: VersionText? = null
) : Parcelable {
    companion object {
        const val TYPE = "provider"
        const val KEY_TYPE = "type"

        @JvmField val CREATOR: Parcelable.Creator<ProviderLoginStyle> = Creator()
    }

    /**
     * The header is written inline by the outer class, so its four fields make up part of the
     * outer parcel layout.
     */
    data class Header(
        @Json(name = "image")
        val image: CommonImage? = null,
        @Json(name = "overlay_color")
        val overLayColor: CommonColor? = null,
        @Json(name = "title")
        val title: CommonText? = null,
        @Json(name = "description")
        val description: CommonText? = null
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Header> = Creator()
        }

        class Creator : Parcelable.Creator<Header> {
            override fun createFromParcel(parcel: Parcel): Header {
                // Each readParcelable uses up exactly what one writeParcelable call wrote,
                // including its null marker. The arguments must therefore stay in the order of
                // writeToParcel below.
                return Header(
                    image = parcel.readParcelable(Header::class.java.classLoader),
                    overLayColor = parcel.readParcelable(Header::class.java.classLoader),
                    title = parcel.readParcelable(Header::class.java.classLoader),
                    description = parcel.readParcelable(Header::class.java.classLoader)
                )
            }

            /**
             * Android uses this to make typed arrays. Every slot starts as null.
             */
            override fun newArray(size: Int): Array<Header?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Zero means that no file descriptors are carried in this object.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(image, flags)
            parcel.writeParcelable(overLayColor, flags)
            parcel.writeParcelable(title, flags)
            parcel.writeParcelable(description, flags)
        }
    }

    data class Screen(
        @Json(name = "logo")
        val logo: CommonImage? = null,
        @Json(name = "background_color")
        val backgroundColor: CommonColor? = null,
        @Json(name = "invite_code")
        val inviteCode: CommonTextField? = null,
        @Json(name = "invite_code_forgot_button")
        val forgotInviteCodeButton: CommonButton? = null,
        @Json(name = "npi")
        val npi: CommonTextField? = null,
        @Json(name = "npi_forgot_button")
        val forgotNPIButton: CommonButton? = null,
        @Json(name = "sign_in_button")
        val signInButton: CommonButton? = null,
        @Json(name = "request_access_code_button")
        val requestCodeButton: CommonButton? = null,
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Screen> = Creator()
        }

        class Creator : Parcelable.Creator<Screen> {
            override fun createFromParcel(parcel: Parcel): Screen {
                // The eight reads follow the eight writes in writeToParcel one to one. Because
                // inviteCode and npi are both CommonTextField, swapping their order would give no
                // error and would quietly exchange their values.
                return Screen(
                    logo = parcel.readParcelable(Screen::class.java.classLoader),
                    backgroundColor = parcel.readParcelable(Screen::class.java.classLoader),
                    inviteCode = parcel.readParcelable(Screen::class.java.classLoader),
                    forgotInviteCodeButton = parcel.readParcelable(Screen::class.java.classLoader),
                    npi = parcel.readParcelable(Screen::class.java.classLoader),
                    forgotNPIButton = parcel.readParcelable(Screen::class.java.classLoader),
                    signInButton = parcel.readParcelable(Screen::class.java.classLoader),
                    requestCodeButton = parcel.readParcelable(Screen::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<Screen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(logo, flags)
            parcel.writeParcelable(backgroundColor, flags)
            parcel.writeParcelable(inviteCode, flags)
            parcel.writeParcelable(forgotInviteCodeButton, flags)
            parcel.writeParcelable(npi, flags)
            parcel.writeParcelable(forgotNPIButton, flags)
            parcel.writeParcelable(signInButton, flags)
            parcel.writeParcelable(requestCodeButton, flags)
        }
    }

    data class VersionText(
        @Json(name = "text_style")
        val textStyle: CommonTextStyle? = null,
        @Json(name = "app")
        val app: String? = null,
        @Json(name = "library")
        val library: String? = null,
        @Json(name = "long_press_action")
        val longPressAction: CommonAction? = null
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VersionText> = Creator()
        }

        class Creator : Parcelable.Creator<VersionText> {
            override fun createFromParcel(parcel: Parcel): VersionText {
                // The reads alternate between a parcelable and strings, matching the writes.
                // readString gives back null where writeString was given null.
                return VersionText(
                    textStyle = parcel.readParcelable(VersionText::class.java.classLoader),
                    app = parcel.readString(),
                    library = parcel.readString(),
                    longPressAction = parcel.readParcelable(VersionText::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<VersionText?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        /**
         * The textStyle, app, library, longPressAction order is the layout that the Creator reads.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(textStyle, flags)
            parcel.writeString(app)
            parcel.writeString(library)
            parcel.writeParcelable(longPressAction, flags)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The layout is type string, background colour parcelable, then flag plus body for header, for
     * screen, for the list and for versionText.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeParcelable(backgroundColor, flags)
        // Nullable members are prefixed with a presence flag (0 = null, 1 = present)
        if (header == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested object is written directly, with no class name in front, unlike
            // writeParcelable. The reader must therefore call Header.CREATOR itself instead of
            // readParcelable.
            header.writeToParcel(parcel, flags)
        }
        if (screen == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            screen.writeToParcel(parcel, flags)
        }
        if (bottomLinksSection == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count comes before the entries so the reader knows how many to read. For
            // example, a list of three buttons writes 1, 3, and then three parcelables.
            parcel.writeInt(bottomLinksSection.size)
            for (button in bottomLinksSection) {
                parcel.writeParcelable(button, flags)
            }
        }
        if (versionText == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            versionText.writeToParcel(parcel, flags)
        }
    }

    class Creator : Parcelable.Creator<ProviderLoginStyle> {
        override fun createFromParcel(parcel: Parcel): ProviderLoginStyle {
            // Every read below must occur in exactly the order of writeToParcel, because a Parcel
            // has no field names and one step out of place shifts every later value.
            val type = parcel.readString()
            val backgroundColor =
                parcel.readParcelable<CommonColor>(ProviderLoginStyle::class.java.classLoader)
            val headerFlag = parcel.readInt()
            var header: Header? = null
            // Any nonzero flag counts as present, although the writer only ever writes 0 or 1.
            if (headerFlag != 0) {
                header = Header.CREATOR.createFromParcel(parcel)
            }
            val screenFlag = parcel.readInt()
            var screen: Screen? = null
            if (screenFlag != 0) {
                screen = Screen.CREATOR.createFromParcel(parcel)
            }
            // Entries are kept as read, including null ones
            var bottomLinksSection: ArrayList<CommonButton?>? = null
            if (parcel.readInt() != 0) {
                bottomLinksSection = ArrayList()
                // An empty list writes flag 1 and then size 0. The loop here then never runs, and
                // the result is an empty list, not null, so the flag keeps the difference between
                // empty and absent.
                val size = parcel.readInt()
                for (i in 0 until size) {
                    val button = parcel.readParcelable<CommonButton>(ProviderLoginStyle::class.java.classLoader)
                    bottomLinksSection.add(button)
                }
            }
            val versionFlag = parcel.readInt()
            var versionText: VersionText? = null
            if (versionFlag != 0) {
                versionText = VersionText.CREATOR.createFromParcel(parcel)
            }
            // The cast only changes the static type and checks no elements when the program runs.
            @Suppress("UNCHECKED_CAST")
            return ProviderLoginStyle(
                type = type,
                backgroundColor = backgroundColor,
                header = header,
                screen = screen,
                bottomLinksSection = bottomLinksSection as List<CommonButton>?,
                versionText = versionText
            )
        }

        /**
         * Gives an array of the requested size with every slot null, as Parcelable.Creator
         * requires.
         */
        override fun newArray(size: Int): Array<ProviderLoginStyle?> {
            return arrayOfNulls(size)
        }
    }
}
