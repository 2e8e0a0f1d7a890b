/*
 * Shared result with no selections, an empty feed type, flagged default.
 */
@file:JvmName("CommonFilterResultKt")

package com.ixlato.lib.milton.common.filter

import kotlin.collections.emptySet

val defaultCommonFilterResult = CommonFilterResult(emptySet(), "", true)
