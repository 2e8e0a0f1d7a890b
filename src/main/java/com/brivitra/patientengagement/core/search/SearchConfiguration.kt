package com.brivitra.patientengagement.core.search

class SearchConfiguration {

    /**
     * Order of addition is kept and decides output order among results with equal category, prefix
     * length and confidence.
     */
    private val searchables = ArrayList<ISearchable>()

    /**
     * Adds a searchable object to a SearchConfiguration
     *
     * @param searchableObject is the ISearchable object to add to the search configuration
     */
    fun addSearchable(searchableObject: ISearchable) {
        searchables.add(searchableObject)
    }

    /**
     * Returns the live list, not a copy; changes made through it affect later searches.
     */
    internal fun getSearchables(): ArrayList<ISearchable> {
        return searchables
    }
}
