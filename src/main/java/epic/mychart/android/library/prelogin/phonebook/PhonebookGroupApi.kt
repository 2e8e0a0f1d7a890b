package epic.mychart.android.library.prelogin.phonebook

/**
 * Suspend API for phonebook groups; each call runs in the caller's coroutine.
 */
interface PhonebookGroupApi {

    suspend fun getGroup(id: Int): List<PhonebookEntry>

    suspend fun saveGroup(group: PhonebookEntry)
}
