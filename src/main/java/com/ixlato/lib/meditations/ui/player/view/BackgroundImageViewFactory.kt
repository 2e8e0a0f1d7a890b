/*
 * Supplies a factory for full-size image views that scale their picture to fill the view, cropping
 * any overflow.
 */
package com.ixlato.lib.meditations.ui.player.view

import android.content.Context
import android.widget.ImageView

internal object BackgroundImageViewFactory : (Context) -> ImageView {
  override fun invoke(context: Context): ImageView = ImageView(context).apply {
    scaleType = ImageView.ScaleType.CENTER_CROP
  }
}
