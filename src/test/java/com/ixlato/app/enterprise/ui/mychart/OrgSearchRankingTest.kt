/*
 * The ranking of the organization picker's search (StringSearchEngine): of the organizations a
 * query finds, the closest match comes first.
 */
package com.ixlato.app.enterprise.ui.mychart

import com.brivitra.patientengagement.core.search.ISearchable
import com.brivitra.patientengagement.core.search.SearchConfiguration
import com.brivitra.patientengagement.core.search.StringSearchEngine
import org.junit.Assert.assertEquals
import org.junit.Test

class OrgSearchRankingTest {

    private class Org(val name: String) : ISearchable {
        override fun getSearchTerms(): ArrayList<String> = arrayListOf(name)
    }

    @Test
    fun theExactMatchLeadsTheResults() {
        val nearly = Org("Clinics")
        val exact = Org("Clinic")
        val engine = StringSearchEngine(SearchConfiguration().apply {
            addSearchable(nearly)
            addSearchable(exact)
        })
        val found = engine.search("clinic").map { (it.getResultObject() as Org).name }
        assertEquals(listOf("Clinic", "Clinics"), found)
    }
}
