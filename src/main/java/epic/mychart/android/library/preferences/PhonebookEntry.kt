/*
 * Names one phonebook URL; default is the first entry's URL, recomputed on every read.
 */
package epic.mychart.android.library.preferences

class PhonebookEntry(
    val name: String,
    val url: String
) {
    companion object {
        val default: String
            get() = PreferenceItems.getPhonebookEntries().first().url
    }
}
