/*
 * Text-specific additions to IBaseStyle. Text color is a method, so an implementation can resolve
 * it when read.
 */
package com.brivitra.patientengagement.core.session.theme.styles

interface ITextStyle : IBaseStyle {
    val ramp: FontRamp
    fun getTextColor(forceUseStyleColor: Boolean): Int
    val fontSize: Float
    val fontWeight: FontWeight
}
