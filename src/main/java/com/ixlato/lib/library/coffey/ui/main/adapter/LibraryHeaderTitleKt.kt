/*
 * Draws a library section heading: the title in the theme's primary color and large bold type,
 * padded by the large size and aligned top-start.
 */
package com.ixlato.lib.library.coffey.ui.main.adapter

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography

/**
 * Caller modifiers come before the padding, so they cover the padded area too.
 */
@Composable
fun LibraryHeaderTitle(modifier: Modifier, title: String) =
    Box(
        modifier = modifier.padding(CommonSize.large),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = title,
            color = MaterialTheme.colors.primary,
            style = CommonTypography.large.bold
        )
    }
