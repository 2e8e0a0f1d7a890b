/*
 * Turns an external_links app-link URI into a navigation Flow, wrapped in a Single so that a URI
 * with another authority arrives as an error signal. The type comes from the first path segment
 * and the id from the last. externalLink builds the matching path string.
 */
package com.ixlato.lib.externalLinks

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.externalLinks.ui.ExternalLinksActivity
import com.ixlato.lib.externalLinks.ui.main.ExternalLinksMainFragment
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

object ExternalLinksAppLink {

    const val AUTHORITY = "external_links"

    /**
     * For example, externalLink("faq", "7") gives "external_links/faq/7", and a null id gives
     * "external_links/faq".
     */
    fun externalLink(type: String, id: String?) = "$AUTHORITY/$type" + (id?.let { "/$it" } ?: "")

    @CheckReturnValue
    fun toFlow(
        uri: Uri,
        name: String?,
        navigation: CommonActionInternalAppLink.Navigation
    ): Single<Mvvm.Flow> {
        return Single.just(uri).map { // Validate AppLink
            require(it.isExternalLinks()) { "Error link: $it is not a $AUTHORITY in-app link" }

            // Build Flow
            val type = uri.getExternalLinkType()
            // With one path segment, the last segment is the type itself, so id becomes null.
            val id = uri.getExternalLinkId().takeUnless { it == type }

            // Choose Flow based on navigation type
            when (navigation) {
                CommonActionInternalAppLink.Navigation.PUSH ->
                    ExternalLinksMainFragment.Flow(name, type, id)
                CommonActionInternalAppLink.Navigation.MODAL ->
                    ExternalLinksActivity.Flow(name, type, id)
            }
        }
    }
}
