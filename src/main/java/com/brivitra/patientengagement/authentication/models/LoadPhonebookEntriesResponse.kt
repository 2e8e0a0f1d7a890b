/*
 * Result of loading phonebook entries, carrying the entries along with two flags: whether they
 * came from the cache, and whether the cache's source changed.
 */
package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

internal data class LoadPhonebookEntriesResponse(val phonebookEntries: List<IPEPhonebookEntry>,
                                                 val retrievedFromCache: Boolean,

                                                 /**
                                                  * Indicates whether the source of the PE phonebook cache changed
                                                  */
                                                 val cacheSourceChanged: Boolean)
