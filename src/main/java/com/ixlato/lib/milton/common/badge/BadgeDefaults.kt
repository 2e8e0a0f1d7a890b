/*
 * Holds fixed badge colours and one complete fallback badge style built from them. It is meant for
 * when no other style is available.
 */
package com.ixlato.lib.milton.common.badge

import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonTextOrientation
import com.ixlato.lib.milton.common.theme.CommonTextSize
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.CommonTextWeight
import com.ixlato.lib.milton.common.theme.toApi

object BadgeDefaults {
  /**
   * These public colours are reused by fallbackBadgeStyle below, so changing either one also
   * changes the fallback style.
   */
  val fallbackBadgeBackgroundColor = CommonColor("#cc0000")
  val fallbackBadgeTextColor = CommonColor("#ffffff")

  /**
   * The text is small, medium weight and centred on one line. The badge is a circle anchored to
   * the top end of its host.
   */
  val fallbackBadgeStyle = CommonBadgeStyle(
      backgroundColor = fallbackBadgeBackgroundColor,
      textStyle = CommonTextStyle(
          _size = CommonTextSize.SMALL.toApi,
          _weight = CommonTextWeight.MEDIUM.apiKey,
          color = fallbackBadgeTextColor,
          _orientation = CommonTextOrientation.CENTER.toApi,
          _lines = 1
      ),
      badgeShape = CommonBadgeStyle.BadgeShape.Circle,
      verticalOrientation = CommonBadgeStyle.BadgeOrientationVertical.Top,
      horizontalOrientation = CommonBadgeStyle.BadgeOrientationHorizontal.End
  )
}
