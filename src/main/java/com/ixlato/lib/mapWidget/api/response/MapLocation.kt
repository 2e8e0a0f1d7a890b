/*
 * Moshi-mapped response for a location search: a page of MapLocationItem entries, with the paging
 * fields kept as strings. Both classes are Parcelable, and each item turns its raw coordinate
 * strings into lazily parsed doubles.
 */
package com.ixlato.lib.mapWidget.api.response

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode.NONE
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class MapLocation(

	@Json(name = "current_page")
	val currentPage: String? = null,

	@Json(name = "data")
	val data: List<MapLocationItem>? = null,

	@Json(name = "last_page")
	val lastPage: String? = null,

	@Json(name = "total")
	val total: String? = null

) : Parcelable {

	/**
	 * Every field defaults to null, so partial JSON still yields an item.
	 */
	@Parcelize
	data class MapLocationItem(

		@Json(name = "id")
		val id: String? = null,

		@Json(name = "name")
		val name: String? = null,

		@Json(name = "street")
		val street: String? = null,

		@Json(name = "city")
		val city: String? = null,

		@Json(name = "state")
		val state: String? = null,

		@Json(name = "latitude")
		val _latitude: String? = null,

		@Json(name = "longitude")
		val _longitude: String? = null,

		@Json(name = "postal_code")
		val postalCode: String? = null,

		@Json(name = "phone")
		val phone: String? = null,

		@Json(name = "fax")
		val fax: String? = null,

		@Json(name = "image")
		val image: String? = null,

		@Json(name = "distance")
		val distance: String? = null,

		@Json(name = "button")
		val button: CommonButton? = null,

		@Json(name = "status")
		val status: CommonText? = null

	): Parcelable {

		// A coordinate of 0.0 is treated as missing
		@IgnoredOnParcel
		val latitude by lazy(NONE) {
			// Null or unparseable text yields null; for example "abc" gives null and "41.88" gives
			// 41.88.
			_latitude?.toDoubleOrNull().takeIf { it != 0.0 }
		}
		/**
		 * Not written to the parcel; it is derived again from _longitude, which is parceled.
		 * lazy(NONE) has no synchronization, so first access from several threads is unsupported.
		 */
		@IgnoredOnParcel
		val longitude by lazy(NONE) {
			_longitude?.toDoubleOrNull().takeIf { it != 0.0 }
		}

		/**
		 * Null when no button was sent.
		 */
		@IgnoredOnParcel
		val action by lazy(NONE) {
			button?.action
		}
	}
}
