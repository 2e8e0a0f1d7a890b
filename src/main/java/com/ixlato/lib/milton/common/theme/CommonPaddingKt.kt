/*
 * Turns a nullable CommonPadding into Compose padding. A present value always has each missing
 * edge treated as 0 dp. A null value either falls back to a fixed default inset or leaves the
 * modifier unchanged.
 */
@file:JvmName("CommonPaddingKt")

package com.ixlato.lib.milton.common.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private val defaultPaddingValue = PaddingValues(
    start = CommonSize.large,
    top = CommonSize.default,
    end = CommonSize.large,
    bottom = CommonSize.default
)

/**
 * Each null edge becomes 0.dp, so CommonPadding(start = 8) gives 8 dp at the start and nothing
 * elsewhere.
 */
private fun networkPaddingValue(values: CommonPadding) = PaddingValues(
    start = (values.start ?: 0).dp,
    top = (values.top ?: 0).dp,
    end = (values.end ?: 0).dp,
    bottom = (values.bottom ?: 0).dp
)

fun CommonPadding?.toPaddingValues(): PaddingValues =
    if (this == null) defaultPaddingValue else networkPaddingValue(this)

/**
 * Unlike commonPaddingWithDefault, a null argument adds no padding here.
 */
fun Modifier.commonPadding(values: CommonPadding?): Modifier {
    return if (values == null) {
        this
    } else {
        this.padding(networkPaddingValue(values))
    }
}

fun Modifier.commonPaddingWithDefault(values: CommonPadding?): Modifier {
    return if (values == null) {
        this.padding(defaultPaddingValue)
    } else {
        this.padding(networkPaddingValue(values))
    }
}
