/*
 * Defines how the meditation background-track choice is persisted, so callers save an index and
 * read it back through one contract.
 */
package com.ixlato.lib.meditations.ui

interface MeditationSelectionStorage {

    /**
     * Store the previously selected background track.
     *
     * @param backgroundTrackIndex the index of the last selected background track
     */
    fun saveMeditationSelections(backgroundTrackIndex: Int)

    /**
     * Returns the previously selected background track index.
     */
    fun getBackgroundTrackSelection(): Int
}
