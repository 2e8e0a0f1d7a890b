/*
 * Holds the JSON-mapped style for the default MyChart login screen and renders it through
 * MyChartLoginDefaultView. The style can also be passed through an Android Parcel. toCompose
 * forwards the header, screen, bottom links and interconnect URL to the view, together with the
 * caller's view models, passcode listener and state. writeToParcel and CREATOR.createFromParcel
 * must handle fields in the same order, and the nested HeaderStyle and ScreenStyle follow the same
 * pattern. Nested styles written through their own writeToParcel are preceded by a 0/1 presence
 * int, while fields written with writeParcelable record null themselves.
 */
package com.ixlato.lib.mychart.api.responses

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.Composable

import com.ixlato.lib.milton.common.textfield.CommonTextField
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonDivider
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.setu.authenication.EpicLoginViewModel
import com.ixlato.lib.milton.setu.authenication.LoginPasscodeDialog
import com.ixlato.lib.mychart.ui.MyChartLoginViewModel
import com.ixlato.lib.mychart.ui.style.MyChartLoginDefaultView
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

/**
 * [CommonMyChartStyle] for the [TYPE] MyChart login screen.
 */
data class MyChartLoginDefaultStyle(
  @Json(name = "type")
  val type: String? = null,
  @Json(name = "header")
  val header: HeaderStyle? = null,
  @Json(name = "screen")
  val screen: ScreenStyle? = null,
  @Json(name = "bottom_links_section")
  val bottomLinksSection: List<CommonButton>? = null,
  @Json(name = "interconnect_url")
  val interconnectUrl: String? = null,
  override val versionText: MyChartLoginWaveStyle.VersionText? = null,
) : CommonMyChartStyle, Parcelable {
  @Composable
  override fun toCompose(
    loginViewModel: MyChartLoginViewModel,
    epicLoginViewModel: EpicLoginViewModel,
    passcodeDialogListener: LoginPasscodeDialog.Listener,
    mainState: MyChartLoginViewModel.State
  ) {
    // The header is passed as the view's style argument. A null interconnectUrl becomes an empty
    // string through orEmpty, so the view always receives a non-null URL.
    MyChartLoginDefaultView(
      loginViewModel = loginViewModel,
      epicLoginViewModel = epicLoginViewModel,
      passcodeDialogListener = passcodeDialogListener,
      header = header,
      screen = screen,
      bottomLinksSection = bottomLinksSection,
      mainState = mainState,
      interconnectUrl = interconnectUrl.orEmpty()
    )
  }

  /**
   * Returning 0 declares that no special objects, such as file descriptors, are contained in the
   * parcel.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * The write order is type, then header, screen, bottom links, interconnect URL and version text.
   * For example, a null header and a present screen are written as 0, then 1 followed by the
   * ScreenStyle fields.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type)
    if (header == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      header.writeToParcel(dest, flags)
    }
    if (screen == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      screen.writeToParcel(dest, flags)
    }
    if (bottomLinksSection == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      // The size is written before the elements so the reader knows how many readParcelable calls
      // to make. Two buttons are written as 1, 2, button, button. An empty list is written as 1,
      // 0, which keeps it distinct from a null list written as 0.
      dest.writeInt(bottomLinksSection.size)
      bottomLinksSection.forEach { dest.writeParcelable(it, flags) }
    }
    dest.writeString(interconnectUrl)
    if (versionText == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      versionText.writeToParcel(dest, flags)
    }
  }

  companion object {
    /**
     * This is the type value that the class KDoc associates with this login style.
     */
    const val TYPE = "default"

    @JvmField
    val CREATOR = object : Parcelable.Creator<MyChartLoginDefaultStyle> {
      // Fields are read in exactly the order writeToParcel writes them. Each presence int decides
      // whether the nested creator consumes bytes, so a mismatch would shift every later read.
      override fun createFromParcel(source: Parcel) = MyChartLoginDefaultStyle(
        type = source.readString(),
        header = source.readInt().let { present ->
          if (present == 0) null else HeaderStyle.CREATOR.createFromParcel(source)
        },
        screen = source.readInt().let { present ->
          if (present == 0) null else ScreenStyle.CREATOR.createFromParcel(source)
        },
        bottomLinksSection = source.readInt().let { present ->
          if (present == 0) null else {
            val size = source.readInt()
            // The list is built with a nullable element type because readParcelable may return
            // null for an element.
            val result = mutableListOf<CommonButton?>()
            // The half-open range reads exactly size elements, and a size of 0 yields an empty
            // list.
            for (i in 0..<size) {
              result.add(
                source.readParcelable(
                  MyChartLoginDefaultStyle::class.java.classLoader
                )
              )
            }
            // The cast only changes the static type; the elements are not checked at runtime.
            @Suppress("UNCHECKED_CAST")
            result as List<CommonButton>
          }
        },
        interconnectUrl = source.readString(),
        versionText = source.readInt().let { present ->
          if (present == 0) null else MyChartLoginWaveStyle.VersionText.CREATOR.createFromParcel(
            source
          )
        },
      )

      // Required by Parcelable.Creator for creating typed arrays; every slot starts as null.
      override fun newArray(size: Int) = arrayOfNulls<MyChartLoginDefaultStyle>(size)
    }
  }

  /**
   * Holds the style of the header band: its logo, background color and divider.
   */
  data class HeaderStyle(
    @Json(name = "logo")
    val logo: CommonImage? = null,
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "divider")
    val divider: CommonDivider? = null,
  ) : Parcelable {
    override fun describeContents(): Int {
      return 0
    }

    /**
     * Each field goes through writeParcelable, which marks nulls itself, so no presence int is
     * written. The order logo, backgroundColor, divider must match the creator.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeParcelable(logo, flags)
      dest.writeParcelable(backgroundColor, flags)
      dest.writeParcelable(divider, flags)
    }

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<HeaderStyle> {
        // Reads the three fields in write order, using this class's class loader to resolve the
        // concrete types.
        override fun createFromParcel(source: Parcel) = HeaderStyle(
          logo = source.readParcelable(HeaderStyle::class.java.classLoader),
          backgroundColor = source.readParcelable(HeaderStyle::class.java.classLoader),
          divider = source.readParcelable(HeaderStyle::class.java.classLoader),
        )

        override fun newArray(size: Int) = arrayOfNulls<HeaderStyle>(size)
      }
    }
  }

  /**
   * Holds the style of the login form: its title, username and password fields, remember-username
   * option, sign-in and forgot buttons, and biometric section.
   */
  data class ScreenStyle(
    @Json(name = "items")
    val items: String? = null,
    @Json(name = "background_color")
    val backgroundColor: CommonColor? = null,
    @Json(name = "title")
    val title: CommonText? = null,
    @Json(name = "username")
    val username: CommonTextField? = null,
    @Json(name = "username_remember")
    val usernameRemember: CommonMyChartStyle.UsernameRememberStyle? = null,
    @Json(name = "password")
    val password: CommonTextField? = null,
    @Json(name = "sign_in_button")
    val signInButton: CommonButton? = null,
    @Json(name = "forgot_button")
    val forgotButton: CommonButton? = null,
    @Json(name = "biometric_section")
    val biometricSection: CommonMyChartStyle.BiometricStyle? = null
  ) : Parcelable {
    override fun describeContents(): Int {
      return 0
    }

    /**
     * This method mixes two encodings. Fields passed to writeParcelable record null themselves,
     * but usernameRemember and biometricSection are written through their own writeToParcel, so
     * each needs an explicit 0/1 flag first.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(items)
      dest.writeParcelable(backgroundColor, flags)
      dest.writeParcelable(title, flags)
      dest.writeParcelable(username, flags)
      if (usernameRemember == null) {
        dest.writeInt(0)
      } else {
        dest.writeInt(1)
        usernameRemember.writeToParcel(dest, flags)
      }
      dest.writeParcelable(password, flags)
      dest.writeParcelable(signInButton, flags)
      dest.writeParcelable(forgotButton, flags)
      if (biometricSection == null) {
        dest.writeInt(0)
      } else {
        dest.writeInt(1)
        biometricSection.writeToParcel(dest, flags)
      }
    }

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<ScreenStyle> {
        // The reads mirror writeToParcel field by field. The usernameRemember and biometricSection
        // creators run only when their preceding int is non-zero.
        override fun createFromParcel(source: Parcel) = ScreenStyle(
          items = source.readString(),
          backgroundColor = source.readParcelable(ScreenStyle::class.java.classLoader),
          title = source.readParcelable(ScreenStyle::class.java.classLoader),
          username = source.readParcelable(ScreenStyle::class.java.classLoader),
          usernameRemember = source.readInt()
            .let { if (it == 0) null else parcelableCreator<CommonMyChartStyle.UsernameRememberStyle>().createFromParcel(source) },
          password = source.readParcelable(ScreenStyle::class.java.classLoader),
          signInButton = source.readParcelable(ScreenStyle::class.java.classLoader),
          forgotButton = source.readParcelable(ScreenStyle::class.java.classLoader),
          biometricSection = source.readInt().let { present ->
            if (present == 0) null else
              parcelableCreator<CommonMyChartStyle.BiometricStyle>().createFromParcel(source)
          },
        )

        override fun newArray(size: Int) = arrayOfNulls<ScreenStyle>(size)
      }
    }
  }
}
