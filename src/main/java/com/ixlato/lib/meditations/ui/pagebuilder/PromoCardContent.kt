/*
 * Draws the promo as a clickable, elevated card with rounded corners and a 16:12 aspect ratio,
 * taking its radius and elevation from PageBuilderMeditations and leaving the inner layout to
 * PromoCardInner.
 */
package com.ixlato.lib.meditations.ui.pagebuilder

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ixlato.lib.meditations.api.model.MeditationsPromo
import com.ixlato.lib.milton.aspectRatioFromString

@Composable
internal fun BoxScope.PromoCardContent(onPromoCardClick: () -> Unit, cardContent: MeditationsPromo, meditations: PageBuilderMeditations) {
    // The click wrapper is remembered with onPromoCardClick as its key, so it is rebuilt only when
    // a different callback is passed in.
    Card(
        shape = RoundedCornerShape(PageBuilderMeditations.promoCardRadius),
        modifier = Modifier
            .aspectRatioFromString("16:12")
            .clickable(onClick = remember(onPromoCardClick) { { onPromoCardClick() } }),
        elevation = PageBuilderMeditations.promoCardElevation
    ) {
        PromoCardInner(cardContent = cardContent, meditations = meditations)
    }
}
