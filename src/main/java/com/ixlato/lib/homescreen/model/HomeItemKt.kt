/*
 * Classifies an item by its properties type string. Items without properties are neither card nor
 * hero.
 */
@file:JvmName("HomeItemKt")

package com.ixlato.lib.homescreen.model

internal fun HomeItem.isCard(): Boolean =
    properties?.type == "card_vertical" || properties?.type == "card_horizontal"

internal val HomeItem.isHero: Boolean
    get() = properties?.type == "hero"
