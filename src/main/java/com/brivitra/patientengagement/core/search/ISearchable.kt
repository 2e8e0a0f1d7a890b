/*
 * Lets any object supply the strings that fuzzy search compares queries against.
 */
package com.brivitra.patientengagement.core.search

interface ISearchable {
    /**
     * Blank terms are skipped during search.
     */
    fun getSearchTerms(): ArrayList<String>
}
