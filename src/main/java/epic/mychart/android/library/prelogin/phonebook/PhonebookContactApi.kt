package epic.mychart.android.library.prelogin.phonebook

/**
 * Each method is a suspend function: the repository calls it from a coroutine, and the Room
 * implementation runs it on Room's executor.
 */
interface PhonebookContactApi {

    /**
     * Retrieves phonebook contacts.
     * @param serviceAreaId the service area id.
     */
    suspend fun getContact(serviceAreaId: Int): String?

    /**
     * Deletes phonebook contact.
     * @param contactId Phone book contact id.
     */
    suspend fun deleteContact(contactId: Int)

    /**
     * Adds phonebook contact.
     * @param contactToAdd Phone book contact.
     */
    suspend fun addContact(contactToAdd: Phonebook): Long

    /**
     * Searches phone book contacts with provided search string.
     * @param searchString Search string.
     */
    suspend fun searchContacts(searchString: String): Int?

    /**
     * Updates phonebook contact.
     * @param contactToUpdate Phone book contact.
     */
    suspend fun updateContact(contactToUpdate: Phonebook)
}
