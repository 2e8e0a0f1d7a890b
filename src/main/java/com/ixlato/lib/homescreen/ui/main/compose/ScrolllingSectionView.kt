/*
 * Renders a home section as a full-width column of items laid over the section's background color
 * and an optional cropped background image. Each item with properties draws its own view through
 * createView, and that view's action and tracking event reach onClick together with the item. An
 * optional divider follows each drawn item.
 */
package com.ixlato.lib.homescreen.ui.main.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.model.HomeItem
import com.ixlato.lib.homescreen.model.HomeScrollingSection
import com.ixlato.lib.homescreen.model.isCard
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.toCompose

@Composable
fun HeroSectionView(
  modifier: Modifier,
  heroSection: HomeScrollingSection,
  onClick: (HomeItem, CommonAction, DhTracker.Event?) -> Unit
) {
  BoxWithConstraints {
    modifier.backgroundFromCommonColor(
      heroSection.background?.color).let { sectionModifier ->

      Box(modifier = sectionModifier, contentAlignment = Alignment.TopStart) {
        // Emitted before the Column so the image draws beneath the items; matchParentSize fills
        // the Box without changing its size.
        heroSection.background?.image?.toCompose(
          modifier = Modifier.matchParentSize(),
          contentScale = ContentScale.Crop
        )

        Column(
          modifier = Modifier.fillMaxWidth(),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start
        ) {
          // Items whose properties are null are skipped, so they get neither a view nor a divider.
          heroSection.items.forEach { item ->
            item.takeIf { it.properties != null }?.let { nonNullableItem ->

              val boxModifier =
                if (nonNullableItem.isCard())
                  // Cards are inset horizontally by CommonSize.default, while other items span the
                  // full width.
                  Modifier
                    .padding(horizontal = CommonSize.default)
                    .fillMaxWidth()
                else
                  Modifier
                    .fillMaxWidth()

              // The view supplies only action and event; the wrapper adds the item so the caller
              // knows which one fired.
              nonNullableItem.properties?.createView(boxModifier, nonNullableItem) { action, event ->
                onClick(nonNullableItem, action, event)
              }

              // Drawn after every rendered item, including the last; a missing color becomes
              // transparent, and size is read as dp.
              heroSection.divider?.let { divider ->
                Divider(
                  color = divider.color?.getColorCompose() ?: Color.Transparent,
                  thickness = divider.size.dp
                )
              }
            }
          }
        }
      }
    }
  }
}
