/*
 * Builds list rows from a specialties page response and gives each row its navigation action.
 * Every row gets the same title style and background from the screen settings, and a null data
 * list yields no rows.
 */
@file:JvmName("SpecialtiesSearchItemKt")

package com.ixlato.lib.specialties.model

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.specialties.SpecialtiesAppLink
import com.ixlato.lib.specialties.api.response.SpecialtiesLayoutResponse
import com.ixlato.lib.specialties.api.response.SpecialtiesPageResponse

internal fun SpecialtiesSearchItem.toAction(): CommonAction? {
    // Without an id there is no link, so the row's action is null; a null name is still passed to
    // the link.
    return id?.let { CommonActionInternalAppLink(link = SpecialtiesAppLink.detail(id, name)) }
}

// ================================== Mapping ==================================

fun SpecialtiesPageResponse.getDisplayItems(screenSettings: SpecialtiesLayoutResponse.ScreenSettings?): List<CommonLazyItem> {
    // A null screenSettings leaves style and background null on every row, so each row uses its
    // own defaults.
    return data?.map { specialties ->
        SpecialtiesSearchItem(
            id = specialties.id,
            externalId = specialties.externalId,
            name = specialties.name,
            textStyle = screenSettings?.specialtyStyle?.specialtyTitle,
            itemBackground = screenSettings?.backgroundColor
        )
    }?: emptyList()
}
