/*
 * Builds and resolves internal app links to the EULA screen. A link counts as a EULA link when its
 * URI authority equals AUTHORITY. toFlow checks that, then picks the pushed fragment flow or the
 * modal activity flow.
 */
package com.ixlato.lib.eula

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.eula.ui.EulaFragment
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

/**
 * An AppLink that can navigate to the EULA screen.
 */
internal object EulaAppLink {

      /**
       * Returns an internal app link to a EULA
       */
  @CheckReturnValue
  fun internalEulaLink(): Single<Mvvm.Flow> {
    // The link has only the authority set, with no scheme or path, which is all isEula inspects.
    val link = Uri.Builder()
        .authority(AUTHORITY)
        .build()

    return toFlow(link, null, CommonActionInternalAppLink.Navigation.MODAL)
  }

  @CheckReturnValue
  fun toFlow(
    uri: Uri,
    name: String?,
    navigation: CommonActionInternalAppLink.Navigation
  ): Single<Mvvm.Flow> {
    // The check runs inside map, so a bad link reaches subscribers as a Single error and is not
    // thrown to the caller. For example, authority "terms_of_service" with PUSH emits
    // EulaFragment.Flow.
    return Single.just(uri)
        .map { action ->
          if (!action.isEula) {
            throw IllegalArgumentException(
                "Error link: $action is not valid terms of service link. name=$name"
            )
          }
          when (navigation) {
            CommonActionInternalAppLink.Navigation.PUSH -> EulaFragment.Flow
            CommonActionInternalAppLink.Navigation.MODAL -> EulaActivity.Flow
          }
        }
  }

  const val AUTHORITY: String = "terms_of_service"
}

/**
 * This compares only the authority, so the scheme and path of the URI are ignored.
 */
internal val Uri.isEula: Boolean get() {
  return authority == EulaAppLink.AUTHORITY
}
