package epic.mychart.android.library.prelogin.phonebook

import android.app.Application
import androidx.room.withTransaction

/**
 * Provides a layer between the UI and the Database for managing phonebooks.
 */
class PhonebookRepository(application: Application) {
    private val db = PhonebookDatabase.getDatabase(application)
    /**
     * The url is stored lowercased, and searchContacts matches with COLLATE NOCASE, so lookups in
     * any case find the same row.
     */
    private suspend fun getOrCreateId(url: String): Int {
        val cleanUrl = url.lowercase()
        return db.phonebookEntryDao()
            .searchContacts(cleanUrl) // retrieve the id or create a new phonebook entry
            ?: db.phonebookEntryDao().addContact(Phonebook(url = cleanUrl, lastUpdated = null)).toInt()
    }

    /**
     * Performs an upsert operation on the Phonebook database table and PhonebookEntry entity table.
     *
     * All database operations run in a single transaction. When isNewPhonebook is set, any
     * existing phonebook for the url is deleted and a new one is created; otherwise the phonebook
     * must already exist.
     */
    suspend fun updatePhonebook(
        url: String,
        entityList: Map<String, String>,
        lastUpdated: String?,
        isNewPhonebook: Boolean,
    ) = db.withTransaction {
        // With isNewPhonebook set, the old Phonebook row is deleted before a fresh id is obtained,
        // so entries are written under the new id.
        var id: Int = if (isNewPhonebook) {
            deleteByUrl(url)
            getOrCreateId(url)
        } else {
            // check the db to see if the phonebook exists
            val phonebookId = db.phonebookEntryDao().searchContacts(url)
            // Fails the whole transaction, so nothing written earlier in this block is kept.
            phonebookId ?: error("Phonebook does not exist but caller requested an update operation")
        }

        // update the phonebook lastUpdated value
        db.phonebookEntryDao().updateContact(Phonebook(id, url, lastUpdated))
        // add the new entities to the db
        entityList.forEach { entry ->
            db.phonebookDao().saveGroup(PhonebookEntry(id, entry.key, entry.value))
        }
    }

    /**
     * Removes a Phonebook record from the database. This method does not clean up the matching
     * rows in the PhonebookEntry table.
     *
     * The url lookup is case insensitive.
     */
    suspend fun deleteByUrl(url: String) = db.withTransaction {
        // A missing url is not an error; the transaction simply returns null.
        val id = db.phonebookEntryDao().searchContacts(url) ?: return@withTransaction null
        db.phonebookEntryDao().deleteContact(id)
    }

    /**
     * Returns the webServerXml of every PhonebookEntry stored for the phonebook with the given url,
     * or an empty list if no such phonebook exists.
     */
    suspend fun getEntries(url: String): List<String> = db.withTransaction {
        // An unknown url yields an empty list rather than an exception, matching the no-phonebook
        // case.
        val id = db.phonebookEntryDao().searchContacts(url) ?: return@withTransaction emptyList()
        db.phonebookDao().getGroup(id).map { it.webServerXml } // fetch entities matching id
    }

    /**
     * Returns the last time the system fetched the phonebook information for the given url or null
     * if the phonebook information are yet to be fetched for the urls
     */
    suspend fun getLastUpdated(url: String): String? = db.withTransaction {
        // Null comes back both when no phonebook exists and when its lastUpdated column is still
        // null.
        val id = db.phonebookEntryDao().searchContacts(url) ?: return@withTransaction null
        db.phonebookEntryDao().getContact(id)
    }
}
