/*
 * Renders a wrapping, centered row of selectable chips: first a fixed chip for no background
 * sound, then one chip per background track. Tapping a chip reports its index to the caller, which
 * owns the selection and passes it back in.
 */
package com.ixlato.lib.meditations.ui.player.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ixlato.lib.meditations.api.model.MeditationsBackgroundTrack
import com.ixlato.lib.meditations.R
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.compose.Chip
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment

/**
 * One index encodes the selection: -1 marks the no-sound chip, 0 and up map to list positions, and
 * null leaves every chip unselected. For example, selectedIndex 1 highlights the second track
 * chip, and a track with a null name shows an empty label.
 */
@Composable
internal fun LazyItemScope.InterstitialTrackChips(
  selectedIndex: Int?,
  onBackgroundTrackSelected: (Int) -> Unit,
  backgroundTracks: List<MeditationsBackgroundTrack>
) = FlowRow(
  modifier = Modifier
    .fillMaxWidth()
    .padding(horizontal = CommonSize.default),
  mainAxisAlignment = MainAxisAlignment.Center,
  mainAxisSpacing = CommonSize.default,
  crossAxisSpacing = CommonSize.default,
  content = {
    Chip(
      chipText = stringResource(R.string.meditations_no_bg_sound_chip_text),
      isSelected = selectedIndex != null && selectedIndex == -1,
      onSelected = {
        onBackgroundTrackSelected(-1)
      }
    )
    backgroundTracks.forEachIndexed { index, backgroundTrack ->
      Chip(
        chipText = backgroundTrack.name.orEmpty(),
        isSelected = selectedIndex == index,
        onSelected = {
          onBackgroundTrackSelected(index)
        }
      )
    }
  }
)
