/*
 * Holds the Compose test tag strings that intro slides attach so UI tests can find them.
 */
package com.ixlato.lib.introduction.api

object IntroTestTags {
    /** Test tag for the title of the intro slide */
    const val INTRO_TITLE = "title"

    /** Test tag for the next button of the intro slide */
    const val NEXT_BUTTON = "next_button"
}
