/*
 * Common contract that lets any style report its theme name and expose its properties as string
 * key-value pairs.
 */
package com.brivitra.patientengagement.core.session.theme.styles

interface IBaseStyle {
    val styleName: String
    val propertyNames: List<String>
    fun getStyleValue(key: String): String
}
