/*
 * Adds a String extension that removes a named query parameter from a URL via WebUtil.
 */
@file:JvmName("StringUtilsKtKt")

package com.brivitra.patientengagement.core.utilities

fun String.removeQueryParam(param: String): String {
    return WebUtil.removeQueryParamFromUrl(this, param)
}
