/*
 * Describes a provider logout action that Moshi reads from JSON and Android passes between
 * components as a Parcelable. The raw navigation string is resolved once into MODAL or PUSH.
 * linkUri turns the link string into a Uri on every read. Parceling writes the four constructor
 * fields in order, and CREATOR reads them back in that same order.
 */
package com.ixlato.lib.common.action

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.CommonActionInternalAppLink.Navigation.MODAL
import com.ixlato.lib.common.action.CommonActionInternalAppLink.Navigation.PUSH
import com.squareup.moshi.Json
import timber.log.Timber

data class CommonActionProviderLogoutLink(
  @Json(name = "type") private val type: String = TYPE,
  @Json(name = "link") val link: String? = null,
  @Json(name = "navigation") val _navigation: String? = null,
  @Json(name = "analytic_postfix") override val analyticPostfix: String? = null
) : CommonAction, Parcelable {

  /**
   * Computed on first read and cached without locking. A null or unknown value is logged and falls
   * back to MODAL.
   */
  val navigation: CommonActionInternalAppLink.Navigation by lazy(LazyThreadSafetyMode.NONE) {
    when (_navigation) {
      MODAL.toApi() -> MODAL
      PUSH.toApi() -> PUSH
      else -> {
        Timber.e("Error unsupported navigation type $_navigation")
        MODAL
      }
    }
  }

  val linkUri: Uri?
    get() = link?.takeIf { it.isNotEmpty() }?.run {
      removePrefix("/").let {
        if (it.contains("://")) Uri.parse(it) else Uri.parse("app://$it")
      }
    }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type)
    dest.writeString(link)
    dest.writeString(_navigation)
    dest.writeString(analyticPostfix)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    const val TYPE = "provider_logout"

    @JvmField
    val CREATOR: Parcelable.Creator<CommonActionProviderLogoutLink> = object : Parcelable.Creator<CommonActionProviderLogoutLink> {

      override fun createFromParcel(parcel: Parcel): CommonActionProviderLogoutLink {
        return CommonActionProviderLogoutLink(parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString())
      }

      override fun newArray(size: Int): Array<CommonActionProviderLogoutLink?> {
        return Array(size) { null }
      }
    }
  }
}
