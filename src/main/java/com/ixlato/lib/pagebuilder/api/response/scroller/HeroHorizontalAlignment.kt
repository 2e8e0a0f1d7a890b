/*
 * Chooses which side of a hero row the image is placed on.
 */
package com.ixlato.lib.pagebuilder.api.response.scroller

internal enum class HeroHorizontalAlignment { Left, Right }
