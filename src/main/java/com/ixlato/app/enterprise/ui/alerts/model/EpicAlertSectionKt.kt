/*
 * Builds a section with no alert items, marked as loading unless the caller passes false.
 */
@file:JvmName("EpicAlertSectionKt")

package com.ixlato.app.enterprise.ui.alerts.model

import com.ixlato.app.enterprise.ui.alerts.AlertSectionStyle

fun getEmptyAlertSection(style: AlertSectionStyle, isLoading: Boolean = true): EpicAlertSection = EpicAlertSection(style, listOf(), isLoading)
