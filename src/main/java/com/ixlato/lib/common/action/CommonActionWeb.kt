/*
 * Describes a web action that Moshi reads from JSON and Android passes between components as a
 * Parcelable. The raw launch_type string is kept for parceling and resolved lazily into a
 * LaunchType. A missing or unknown value falls back to the parser's default. The companion
 * factories store the launch type in its lowercase API form, so it parses back to the same enum.
 */
package com.ixlato.lib.common.action

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CommonActionWeb(
  @Json(name = "type") private val type: String = TYPE,
  @Json(name = "url") val url: String? = null,
  @Json(name = "launch_type") val _launchType: String? = null,
  @Json(name = "title") val title: String? = null,
  @Json(name = "analytic_postfix") override val analyticPostfix: String? = null
) : CommonAction, Parcelable {

  /**
   * Computed once without locking. A null or unrecognised string becomes INTERNAL through the
   * parser's default argument.
   */
  val launchType: LaunchType by lazy(LazyThreadSafetyMode.NONE) {
    _launchType.apiToWebLaunchType()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type)
    dest.writeString(url)
    dest.writeString(_launchType)
    dest.writeString(title)
    dest.writeString(analyticPostfix)
  }

  override fun describeContents(): Int {
    return 0
  }

  enum class LaunchType {
    IN_APP,
    INTERNAL,
    EXTERNAL,
    SHARE,
    EPIC_WEBVIEW
  }

  companion object {
    const val TYPE = "web"

    @JvmField
    val CREATOR: Parcelable.Creator<CommonActionWeb> = object : Parcelable.Creator<CommonActionWeb> {

      override fun createFromParcel(parcel: Parcel): CommonActionWeb {
        // Reads the five strings in the order writeToParcel wrote them, and type is asserted
        // non-null.
        return CommonActionWeb(parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
      }

      override fun newArray(size: Int): Array<CommonActionWeb?> {
        return Array(size) { null }
      }
    }

    /**
     * Only inApp accepts a title, while the other factories leave it null.
     */
    fun inApp(url: String, title: String? = null): CommonActionWeb {
      return CommonActionWeb(url = url, _launchType = LaunchType.IN_APP.toApi(), title = title)
    }

    fun internal(url: String): CommonActionWeb {
      return CommonActionWeb(url = url, _launchType = LaunchType.INTERNAL.toApi())
    }

    fun external(url: String): CommonActionWeb {
      return CommonActionWeb(url = url, _launchType = LaunchType.EXTERNAL.toApi())
    }

    fun share(url: String): CommonActionWeb {
      return CommonActionWeb(url = url, _launchType = LaunchType.SHARE.toApi())
    }

    fun epicWebView(url: String): CommonActionWeb {
      return CommonActionWeb(url = url, _launchType = LaunchType.EPIC_WEBVIEW.toApi())
    }
  }
}
