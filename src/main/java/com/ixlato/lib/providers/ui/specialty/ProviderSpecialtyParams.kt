/*
 * Carries provider specialty screen parameters through a Parcel; only the four constructor values
 * are parceled, and the derived fields below are rebuilt from them whenever an instance is
 * created.
 */
package com.ixlato.lib.providers.ui.specialty

import android.os.Parcelable
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.toCommonActionInternalAppLink
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class ProviderSpecialtyParams(
    val id: String,
    val name: String?,
    private val _headerButton: String?,
    private val _isLocation: Boolean?
) : Parcelable {

    companion object {
        const val API_VALUE = "provider_type_id"
    }

    // Value after "link=" up to the first comma
    @IgnoredOnParcel
    val appLink = _headerButton?.substringAfter("link=")?.substringBefore(',')

    /**
     * Stays null when _headerButton is null; without "link=" the whole string up to its first
     * comma becomes the link.
     */
    @IgnoredOnParcel
    val headerButton: CommonAction? = appLink?.toCommonActionInternalAppLink()

    @IgnoredOnParcel
    val isLocation: Boolean? = _isLocation
}
