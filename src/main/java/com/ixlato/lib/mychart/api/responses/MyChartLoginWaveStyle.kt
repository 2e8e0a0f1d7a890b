/*
 * Holds the settings for a "wave" login screen style, read from JSON by Moshi through the @Json
 * key names and passed between Android components as a Parcelable. Drawing it is handed off to
 * MyChartLoginWaveView via toCompose, together with the view models, the passcode dialog listener
 * and the current login state. Header, Screen and VersionText each write their own parcel layout,
 * and every createFromParcel must read values in exactly the order its writeToParcel wrote them.
 * Nested objects written by calling writeToParcel directly, rather than writeParcelable, are
 * preceded by an int flag, where 0 means null and 1 means data follows.
 */
package com.ixlato.lib.mychart.api.responses

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.textfield.CommonTextField
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog
import com.ixlato.lib.mychart.ui.MyChartLoginViewModel
import com.ixlato.lib.mychart.ui.style.MyChartLoginWaveView
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

/**
 * Every property is nullable with a null default, so a JSON key that is absent leaves its part of
 * the style unset instead of failing to parse.
 */
data class MyChartLoginWaveStyle constructor(
    @Json(name = "type") val type: String? = null,
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "header") val header: Header? = null,
    @Json(name = "screen") val screen: Screen? = null,
    @Json(name = "bottom_links_section") val bottomLinksSection: List<CommonButton>? = null,
    @Json(name = "version_text") override val versionText: VersionText? = null,
    @Json(name = "interconnect_url") val interconnectUrl: String? = null
) : CommonMyChartStyle, Parcelable {

    companion object {
        const val TYPE = "wave"

        @JvmField
        val CREATOR: Parcelable.Creator<MyChartLoginWaveStyle> =
            object : Parcelable.Creator<MyChartLoginWaveStyle> {
                // Mirrors writeToParcel field by field: type, background color, flagged header,
                // flagged screen, flagged button list, flagged version text, then the interconnect
                // URL.
                override fun createFromParcel(parcel: Parcel): MyChartLoginWaveStyle {
                    val type = parcel.readString()
                    val backgroundColor: CommonColor? =
                        parcel.readParcelable(MyChartLoginWaveStyle::class.java.classLoader)
                    // A flag of 0 means the header was null; otherwise Header's creator reads its
                    // four values inline from the same parcel.
                    val header = if (parcel.readInt() == 0) null else Header.createFromParcel(parcel)
                    val screen = if (parcel.readInt() == 0) null else Screen.createFromParcel(parcel)
                    // The list layout is a presence flag, a count, then one parcelable per item;
                    // for two buttons the parcel holds 1, 2, button, button.
                    val bottomLinksSection: List<CommonButton>? = if (parcel.readInt() == 0) null else {
                        val size = parcel.readInt()
                        val list = ArrayList<CommonButton?>(size)
                        for (i in 0 until size) {
                            list.add(parcel.readParcelable(MyChartLoginWaveStyle::class.java.classLoader))
                        }
                        // readParcelable returns a nullable value, so the list is built as
                        // CommonButton? and cast afterward; the writer only emits items from a
                        // non-null list.
                        @Suppress("UNCHECKED_CAST")
                        list as List<CommonButton>
                    }
                    val versionText = if (parcel.readInt() == 0) null else VersionText.createFromParcel(parcel)
                    // The interconnect URL is the last value written, so it must be the last one
                    // read.
                    val interconnectUrl = parcel.readString()
                    return MyChartLoginWaveStyle(
                        type,
                        backgroundColor,
                        header,
                        screen,
                        bottomLinksSection,
                        versionText,
                        interconnectUrl
                    )
                }

                override fun newArray(size: Int): Array<MyChartLoginWaveStyle?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Settings for the top banner: an image, a color layered over it, and title and description
     * text.
     */
    data class Header constructor(
        @Json(name = "image") val image: CommonImage? = null,
        @Json(name = "overlay_color") val overLayColor: CommonColor? = null,
        @Json(name = "title") val title: CommonText? = null,
        @Json(name = "description") val description: CommonText? = null
    ) : Parcelable {
        /**
         * A companion object named CREATOR supplies the static CREATOR field, and the outer class
         * also calls its createFromParcel directly after reading a presence flag.
         */
        companion object CREATOR : Parcelable.Creator<Header> {
            override fun createFromParcel(parcel: Parcel): Header {
                // Arguments are read positionally as image, overlay color, title and description,
                // matching the four writes in writeToParcel.
                return Header(
                    parcel.readParcelable(Header::class.java.classLoader),
                    parcel.readParcelable(Header::class.java.classLoader),
                    parcel.readParcelable(Header::class.java.classLoader),
                    parcel.readParcelable(Header::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<Header?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * writeParcelable records null values itself, so this class needs no presence flags of its
         * own.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(image, flags)
            parcel.writeParcelable(overLayColor, flags)
            parcel.writeParcelable(title, flags)
            parcel.writeParcelable(description, flags)
        }
    }

    /**
     * Settings for the sign-in form: logo, background, username and password fields,
     * remember-username and biometric sections, and the action buttons.
     */
    data class Screen constructor(
        @Json(name = "logo") val logo: CommonImage? = null,
        @Json(name = "background_color") val backgroundColor: CommonColor? = null,
        @Json(name = "username") val username: CommonTextField? = null,
        @Json(name = "username_remember") val usernameRemember: CommonMyChartStyle.UsernameRememberStyle? = null,
        @Json(name = "forgot_username_button") val forgotUsernameButton: CommonButton? = null,
        @Json(name = "password") val password: CommonTextField? = null,
        @Json(name = "forgot_password_button") val forgotPasswordButton: CommonButton? = null,
        @Json(name = "sign_in_button") val signInButton: CommonButton? = null,
        @Json(name = "biometric_section") val biometricSection: CommonMyChartStyle.BiometricStyle? = null,
        @Json(name = "create_account_button") val createAccountButton: CommonButton? = null
    ) : Parcelable {

        companion object CREATOR : Parcelable.Creator<Screen> {
            override fun createFromParcel(parcel: Parcel): Screen {
                // Read order follows writeToParcel exactly; the fourth and ninth values use an int
                // flag because UsernameRememberStyle and BiometricStyle are read through their own
                // createFromParcel rather than readParcelable.
                return Screen(
                    parcel.readParcelable(Screen::class.java.classLoader),
                    parcel.readParcelable(Screen::class.java.classLoader),
                    parcel.readParcelable(Screen::class.java.classLoader),
                    if (parcel.readInt() == 0) null else parcelableCreator<CommonMyChartStyle.UsernameRememberStyle>().createFromParcel(
                        parcel
                    ),
                    parcel.readParcelable(Screen::class.java.classLoader),
                    parcel.readParcelable(Screen::class.java.classLoader),
                    parcel.readParcelable(Screen::class.java.classLoader),
                    parcel.readParcelable(Screen::class.java.classLoader),
                    if (parcel.readInt() == 0) null else parcelableCreator<CommonMyChartStyle.BiometricStyle>().createFromParcel(parcel),
                    parcel.readParcelable(Screen::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<Screen?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(logo, flags)
            parcel.writeParcelable(backgroundColor, flags)
            parcel.writeParcelable(username, flags)
            // UsernameRememberStyle is written inline with writeToParcel, so a 0 or 1 flag tells
            // the reader whether its data follows.
            if (usernameRemember == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                usernameRemember.writeToParcel(parcel, flags)
            }
            parcel.writeParcelable(forgotUsernameButton, flags)
            parcel.writeParcelable(password, flags)
            parcel.writeParcelable(forgotPasswordButton, flags)
            parcel.writeParcelable(signInButton, flags)
            // The biometric section uses the same flag-then-data layout as usernameRemember above.
            if (biometricSection == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                biometricSection.writeToParcel(parcel, flags)
            }
            parcel.writeParcelable(createAccountButton, flags)
        }
    }

    /**
     * Settings for the version label: its text style, the app and library strings, and an action
     * for a long press.
     */
    data class VersionText constructor(
        @Json(name = "text_style") val textStyle: CommonTextStyle? = null,
        @Json(name = "app") val app: String? = null,
        @Json(name = "library") val library: String? = null,
        @Json(name = "long_press_action") val longPressAction: CommonAction? = null
    ) : Parcelable {

        companion object CREATOR : Parcelable.Creator<VersionText> {
            override fun createFromParcel(parcel: Parcel): VersionText {
                // Two strings sit between the two parcelables, and that order must match the
                // writes below.
                return VersionText(
                    parcel.readParcelable(VersionText::class.java.classLoader),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readParcelable(VersionText::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<VersionText?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(textStyle, flags)
            parcel.writeString(app)
            parcel.writeString(library)
            parcel.writeParcelable(longPressAction, flags)
        }
    }

    /**
     * Only the background color, header, screen, bottom links, state and interconnect URL reach
     * the view; type and versionText are not passed. A null interconnectUrl becomes an empty
     * string, so the view always receives a non-null value.
     */
    @Composable
    override fun toCompose(
        loginViewModel: MyChartLoginViewModel,
        epicLoginViewModel: EpicLoginViewModel,
        passcodeDialogListener: LoginPasscodeDialog.Listener,
        state: MyChartLoginViewModel.State
    ) = MyChartLoginWaveView(
        loginViewModel,
        epicLoginViewModel,
        passcodeDialogListener,
        backgroundColor,
        header,
        screen,
        bottomLinksSection,
        state,
        interconnectUrl ?: ""
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to the order or count of writes here must be matched in CREATOR.createFromParcel
     * above, or every value after the change will be read from the wrong position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeParcelable(backgroundColor, flags)
        // Header is written inline rather than with writeParcelable, so a 0 flag stands for null
        // and a 1 flag is followed by its four values.
        if (header == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            header.writeToParcel(parcel, flags)
        }
        if (screen == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            screen.writeToParcel(parcel, flags)
        }
        // Writes a presence flag, then the size, then each button, which is the layout the
        // creator's loop expects.
        if (bottomLinksSection == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(bottomLinksSection.size)
            bottomLinksSection.forEach {
                parcel.writeParcelable(it, flags)
            }
        }
        // The version text uses the same flag-then-inline-data layout as header and screen.
        if (versionText == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            versionText.writeToParcel(parcel, flags)
        }
        // Written last, after the flagged sections, to match the creator's final readString.
        parcel.writeString(interconnectUrl)
    }
}
