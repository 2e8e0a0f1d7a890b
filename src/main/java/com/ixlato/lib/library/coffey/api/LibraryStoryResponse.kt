/*
 * Turns the story list into story screen state using only its first entry. A null or empty list
 * gives a state with all four fields empty.
 */
package com.ixlato.lib.library.coffey.api

import com.ixlato.lib.library.coffey.ui.story.LibraryStoryViewModel
import com.squareup.moshi.Json

data class LibraryStoryResponse(
    @Json(name = "Story")
    val story: List<LibraryStory>? = null
) {
    fun toStoryData(baseDomain: String) =
        story?.firstOrNull()?.toStoryData(baseDomain) ?: LibraryStoryViewModel.State("", "", "", "")
}
