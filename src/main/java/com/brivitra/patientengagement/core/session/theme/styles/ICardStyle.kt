/*
 * Card-specific additions to IBaseStyle: colors, with border and shadow nullable, plus corner
 * radius and shadow width.
 */
package com.brivitra.patientengagement.core.session.theme.styles

interface ICardStyle : IBaseStyle {
    val fillColor: Int
    val dropShadowColor: Int?
    val borderRadius: Float
    val borderColor: Int?
    val dropShadowWidth: Float
}
