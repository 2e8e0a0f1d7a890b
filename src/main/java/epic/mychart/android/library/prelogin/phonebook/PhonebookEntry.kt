/*
 * Holds one phonebook record: an integer ID, an org ID and server XML.
 */
package epic.mychart.android.library.prelogin.phonebook

data class PhonebookEntry(val phonebookId: Int, val orgId: String, val webServerXml: String)
