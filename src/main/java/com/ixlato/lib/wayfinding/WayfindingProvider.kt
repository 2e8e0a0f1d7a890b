/*
 * What the wayfinding library needs from the host app: the wayfinding server's base URL, the ids
 * of the UI labels to show, the buildings offered and the user's language. The app implements it
 * from its remote config (WayfindingProviderImpl).
 */
package com.ixlato.lib.wayfinding

interface WayfindingProvider {
    val baseUrl: String
    val uiLabelIds: UiLabelIds
    val buildingIds: List<Int>
    val isUserLanguageEnglish: Boolean
    val isUserLanguageSpanish: Boolean

    /**
     * The language code to request content in, out of the codes the server offers.
     */
    fun getUserLanguageCode(availableLanguageCodes: List<String>): String

    /**
     * The ids of the server's UI labels for each text of the wayfinding screens; a null id shows
     * no text. nextSwipeReplaceText is the placeholder, in the swipe labels, that the distance
     * replaces.
     */
    class UiLabelIds(
        navigation: Int? = null,
        selectStart: Int? = null,
        selectEnd: Int? = null,
        avoidStairs: Int? = null,
        start: Int? = null,
        search: Int? = null,
        frequentlyUsed: Int? = null,
        categories: Int? = null,
        readyToStart: Int? = null,
        startInstruction: Int? = null,
        from: Int? = null,
        to: Int? = null,
        firstNextSwipeFt: Int? = null,
        nextSwipeFt: Int? = null,
        approachingDestination: Int? = null,
        onRight: Int? = null,
        onLeft: Int? = null,
        straightAhead: Int? = null,
        val nextSwipeReplaceText: String = NEXT_SWIPE_REPLACE_TEXT
    ) {
        val navigationId = navigation
        val selectStartId = selectStart
        val selectEndId = selectEnd
        val avoidStairsId = avoidStairs
        val startId = start
        val searchId = search
        val frequentlyUsedId = frequentlyUsed
        val categoriesId = categories
        val readyToStartId = readyToStart
        val startInstructionId = startInstruction
        val fromId = from
        val toId = to
        val firstNextSwipeFtId = firstNextSwipeFt
        val nextSwipeFtId = nextSwipeFt
        val approachingDestinationId = approachingDestination
        val onRightId = onRight
        val onLeftId = onLeft
        val straightAheadId = straightAhead

        companion object {
            const val NEXT_SWIPE_REPLACE_TEXT = "XX"
        }
    }
}
