/*
 * Builds and parses internal app links for the Specialties module. A link is the authority alone
 * for the main screen, or authority/detail/id with an optional name query for one specialty.
 * toFlow checks a parsed Uri with the extension predicates and, together with the navigation mode,
 * maps it to a pushed-fragment flow or a modal-activity flow. A detail-shaped link with no usable
 * id falls back to the main screen.
 */
package com.ixlato.lib.specialties

import android.net.Uri
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.specialties.ui.SpecialtiesActivity
import com.ixlato.lib.specialties.ui.detail.SpecialtiesDetailFragment
import com.ixlato.lib.specialties.ui.main.SpecialtiesMainFragment
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

/**
 * Defines a set of app link paths to sub pages of the Specialties module.
 */
object SpecialtiesAppLink {
    const val AUTHORITY = "specialties"
    const val DETAIL = "detail"
    /**
     * detail("42", "Cardio") gives "specialties/detail/42?name=Cardio", and with no name the query
     * part is omitted.
     */
    const val NAME_PARAM = "name"

    /**
     * Returns the Uri pointing to the main Specialties screen.
     */
    fun main(): String = AUTHORITY

    /**
     * Returns the Uri pointing to a specific Specialties screen.
     *
     * @param id the ID of the specialty
     * @param name optional name param
     */
    fun detail(id: String, name: String? = null): String =
        "$AUTHORITY/$DETAIL/${Uri.encode(id)}${if (name != null) "?$NAME_PARAM=${Uri.encode(name)}" else ""}"

    /**
     * Takes an internal app [uri] and returns the corresponding [Mvvm.Flow] object. Emits an
     * error if the [uri] is not a Specialties app link.
     */
    @CheckReturnValue
    fun toFlow(uri: Uri, navigation: CommonActionInternalAppLink.Navigation): Single<Mvvm.Flow> =
        Single.just(uri)
            .map { link ->
                if (!link.isSpecialties()) {
                    // Thrown inside map, so the Single emits it as an error instead of throwing to
                    // the caller.
                    throw IllegalArgumentException(
                        "Error link: $link is not a provider in-app link",
                    )
                }
                when {
                    link.isSpecialtiesDetail() -> {
                        // The id is the last path segment; a null or empty one skips to the
                        // main-screen flow below.
                        uri.getSpecialtiesId()?.takeUnless { it.isEmpty() }
                            ?.let { id ->
                                when (navigation) {
                                    // PUSH yields the fragment flow, passing the name query, which
                                    // may be null.
                                    CommonActionInternalAppLink.Navigation.PUSH -> {
                                        SpecialtiesDetailFragment.Flow(
                                            id = id,
                                            name = uri.getSpecialtiesName(),
                                        )
                                    }

                                    // MODAL yields the activity flow with the same id and name.
                                    CommonActionInternalAppLink.Navigation.MODAL -> {
                                        SpecialtiesActivity.FlowDetail(id, uri.getSpecialtiesName())
                                    }
                                }
                            } ?: when (navigation) {
                            CommonActionInternalAppLink.Navigation.PUSH -> {
                                SpecialtiesMainFragment.Flow
                            }

                            CommonActionInternalAppLink.Navigation.MODAL -> {
                                SpecialtiesActivity.FlowMain
                            }
                        }
                    }

                    else -> {
                        // Specialties links that are not detail-shaped, such as the bare
                        // authority, open the main screen.
                        when (navigation) {
                            CommonActionInternalAppLink.Navigation.PUSH -> SpecialtiesMainFragment.Flow
                            CommonActionInternalAppLink.Navigation.MODAL -> SpecialtiesActivity.FlowMain
                        }
                    }
                }
            }
}
