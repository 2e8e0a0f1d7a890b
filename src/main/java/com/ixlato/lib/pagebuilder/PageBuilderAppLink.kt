/*
 * Builds and parses the in-app links that open Page Builder pages. page() produces only the
 * authority, path and optional name query, without a scheme. toFlow checks the authority first. It
 * then sends rearrange links to the arrangement editor and all other links to a fragment or
 * activity flow, chosen by the navigation mode. Parsing relies on the Uri extensions in
 * PageBuilderAppLinkKt.
 */
package com.ixlato.lib.pagebuilder

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.ui.PageBuilderActivity
import com.ixlato.lib.pagebuilder.ui.PageBuilderFragment
import com.ixlato.lib.pagebuilder.ui.PageBuilderParams
import com.ixlato.lib.pagebuilder.ui.arrangementeditor.PageArrangementEditorDialogFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

/**
 * Contains methods that produce, consume, and navigate Page Builder-specific
 * In-App Links. They are of the form:
 *
 *     scheme://page/pageId?name=pageName#anchor
 * or
 *     scheme://page/rearrange/pageId
 *
 * Adheres to the URI format:
 *
 *     [scheme]://[authority]/[path][query]#[fragment]
 */
object PageBuilderAppLink {

    /** The `authority` is a distinct name that denotes a link to be handled by Page Builder. */
    const val AUTHORITY = "page"

    /**
     * Query key written by page() and read back by Uri.pageBuilderName.
     */
    const val NAME_PARAM = "name"

    /**
     * Marks a rearrange link only as the first of exactly two path segments, so rearrange/abc
     * matches but rearrange/a/b does not.
     */
    const val REARRANGE = "rearrange"

    /**
     * Format: `[authority]/[path]?[query]`
     *
     * @param pageName for instrumentation only, do not use this for any negative flows; it's possible
     * that the page cannot be found and the resultant page will be blank
     */
    fun page(id: String, pageName: String? = null) =
        "$AUTHORITY/$id" + if (pageName != null) "?$NAME_PARAM=${Uri.encode(pageName)}" else ""

    /**
     * Parses the given [uri] in order to produce a corresponding [Mvvm.Flow] to display the
     * specified Page Builder page.
     */
    @CheckReturnValue
    fun toFlow(uri: Uri, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> {
        // The checks run inside map, so a failed require reaches the caller as an error from the
        // Single, not as a throw at call time.
        return Single.just(uri).map {
            require(it.isPageBuilder()) {
                "Error link: $it is not a PageBuilder in-app link"
            }
            // For page/abc?name=Home#top the id is abc, the name is Home and the anchor is top.
            val params = PageBuilderParams(
                id = uri.pageBuilderId,
                title = uri.pageBuilderName,
                anchorLinkId = uri.fragment
            )
            // Rearrange is tested first, so such links ignore the navigation mode; rearrange/abc
            // gives the editor the id abc.
            when {
                it.isPageBuilderRearrange() -> PageArrangementEditorDialogFragment.Flow(it.pageBuilderId)
                else -> when (navigation) {
                    // The inner when has no else, so PUSH and MODAL must be every Navigation value
                    // for this to compile.
                    CommonActionInternalAppLink.Navigation.PUSH -> PageBuilderFragment.Flow(params)
                    CommonActionInternalAppLink.Navigation.MODAL -> PageBuilderActivity.Flow(params)
                }
            }
        }
    }
}
