/*
 * The simplifier screens' menu tile: a rounded card with an image above a short text, tapped to
 * run its action. A selected tile gets a stronger border; a loading tile shows a progress
 * indicator instead of the image; isLargeImage picks the bigger of two image sizes.
 */
package com.ixlato.lib.patientSimplifier.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun ImageMenuTile(
    modifier: Modifier = Modifier,
    @DrawableRes imageId: Int,
    text: String,
    selected: Boolean = false,
    isLoading: Boolean = false,
    isLargeImage: Boolean = true,
    onClick: () -> Unit
) {
    // The 8dp padding comes before clickable, so that outer margin lies outside the tap area. The
    // border is 2dp in the theme's primary colour when the tile is selected, and 1dp light grey
    // otherwise.
    Card(
        modifier = modifier
            .padding(8.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) MaterialTheme.colorScheme.primary else Color.LightGray),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        // The 12dp inner padding separates the content from the border, and the content is centred
        // horizontally.
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The spinner and the image share this size, so switching isLoading does not resize
            // the tile. Both are 64dp when isLargeImage is true and 32dp otherwise.
            val imageSize = if (isLargeImage) 64.dp else 32.dp
            // imageId must still be a valid drawable while loading, but it is not painted until
            // isLoading turns false.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(imageSize))
            } else {
                Image(
                    painter = painterResource(imageId),
                    contentDescription = null,
                    modifier = Modifier.size(imageSize)
                )
            }
            // The label is always drawn below the image or spinner, 8dp away, in black on the
            // white container whatever the theme.
            Text(
                text = text,
                modifier = Modifier.padding(top = 8.dp),
                color = Color.Black,
                textAlign = TextAlign.Center
            )
        }
    }
}
