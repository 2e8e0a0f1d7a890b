/*
 * Builds and parses "locations" in-app links and turns one into a screen flow. The builder
 * functions produce strings of the form locations/detail/id or locations/category/id with an
 * optional name query. The Uri extensions check the authority, read the path shape and pull out
 * the id and name. toFlow combines these checks with the navigation mode: push gives a fragment
 * flow, and modal gives an activity flow.
 */
package com.ixlato.lib.locations

import android.net.Uri

import com.ixlato.lib.common.action.CommonActionInternalAppLink.Navigation
import com.ixlato.lib.locations.ui.LocationsActivity
import com.ixlato.lib.locations.ui.category.LocationCategoryParams
import com.ixlato.lib.locations.ui.category.LocationsCategoryFragment
import com.ixlato.lib.locations.ui.detail.LocationDetailParams
import com.ixlato.lib.locations.ui.detail.LocationsDetailFragment
import com.ixlato.lib.locations.ui.main.LocationsMainFragment
import com.ixlato.lib.mvvm.Mvvm

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

fun Uri.isLocations() = this.authority == LocationsAppLink.AUTHORITY
/**
 * This only matches paths of exactly two segments whose first segment is "detail", so detail/42
 * matches but detail/42/x does not.
 */
fun Uri.isLocationsDetail() = pathSegments.size == 2 && pathSegments[0] == LocationsAppLink.DETAIL
fun Uri.isLocationsCategory() = pathSegments.size == 2 && pathSegments[0] == LocationsAppLink.CATEGORY
/**
 * This returns an empty id when the path has no segments, and toFlow then falls back to the main
 * screen.
 */
val Uri.locationsId: String get() = pathSegments.lastOrNull().orEmpty()
val Uri.locationsName: String? get() = getQueryParameter(LocationsAppLink.NAME_PARAM)

object LocationsAppLink {
	const val AUTHORITY = "locations"
	const val DETAIL = "detail"
	const val CATEGORY = "category"
	const val NAME_PARAM = "name"

	// For example, detail("7", "Lab") gives "locations/detail/7?name=Lab", and a null name adds no
	// query.
	fun detail(id: String, name: String? = null) = "${AUTHORITY}/$DETAIL/$id${name?.let { "?$NAME_PARAM=${Uri.encode(it)}" } ?: ""}"
	fun category(id: String, name: String? = null) = "${AUTHORITY}/$CATEGORY/$id${name?.let { "?$NAME_PARAM=${Uri.encode(it)}" } ?: ""}"

	// Resolves a locations in-app link to the matching screen flow; falls back to the main screen.
	@CheckReturnValue
	fun toFlow(uri: Uri, name: String?, navigation: Navigation): Single<Mvvm.Flow> = Single.just(uri)
		.map<Mvvm.Flow> {
			// A failed require throws inside map, so the Single emits an IllegalArgumentException
			// instead of a flow.
			require(it.isLocations()) { "Error link: $it is not a locations in-app link" }
			val id = uri.locationsId
			// A name in the link's query takes precedence over the caller's name.
			val title = uri.locationsName ?: name
			when {
				// Category is checked before detail, and both need a non-empty id; otherwise the
				// link opens the main screen with the title.
				uri.isLocationsCategory() && id.isNotEmpty() -> LocationCategoryParams(id, title).let { params ->
					when (navigation) {
						Navigation.PUSH -> LocationsCategoryFragment.Flow(params)
						Navigation.MODAL -> LocationsActivity.FlowCategory(params)
					}
				}

				uri.isLocationsDetail() && id.isNotEmpty() -> LocationDetailParams(id, title).let { params ->
					when (navigation) {
						Navigation.PUSH -> LocationsDetailFragment.Flow(params)
						Navigation.MODAL -> LocationsActivity.FlowDetail(params)
					}
				}

				else -> when (navigation) {
					Navigation.PUSH -> LocationsMainFragment.Flow(title)
					Navigation.MODAL -> LocationsActivity.FlowMain(title)
				}
			}
		}
}
