package epic.mychart.android.library.healthlinks

import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.utilities.SystemPreferences

import java.util.HashMap
import java.util.HashSet

/**
 * A class that handles storing sync tokens.
 */
class HealthLinkStore {
    /**
     * Tokens are stored under "<linkId>ChangesToken<rowType>", and the row types in use are
     * tracked in a string set under "<linkId>RowTypeSet" so that all tokens for a link can be
     * found and cleared.
     */
    companion object {
        /**
         * Removes all of the changes tokens and the set keeping track of them from SharedPref.
         */
        @JvmStatic
        fun clearLink(linkId: String) {
            clearLinkValues(linkId)
        }

        /**
         * Saves the value of a changes token of a saved row type to the preferences. If the given rowType isn't
         * already being referenced in the rowTypeSet, it is added.
         */
        @JvmStatic
        fun saveRowValue(linkId: String, rowType: Int, value: String?) {
            saveValue(linkId, rowType, value)
        }

        /**
         * Returns the key used to save or retrieve a changes token for a specific row in SharedPreferences.
         */
        private fun changesTokenKey(linkId: String, rowType: Int): String {
            // Example: link "A1" and row type 5 give "A1ChangesToken5". No separator is used, so a
            // linkId ending in digits could share a key with another pair.
            return "$linkId$CHANGES_TOKEN_EXTENSION$rowType"
        }

        /**
         * Saves the set keeping track of the currently saved linkIds and rowTypes for that linkId.
         */
        private fun saveRowTypeSet(linkId: String, rowTypeSet: Set<String>) {
            SystemPreferences.putStringSet(rowTypeSetKey(linkId), rowTypeSet)
        }

        /**
         * Removes the set keeping track of the currently saved linkIds and rowTypes for that linkId.
         */
        private fun removeRowTypeSet(linkId: String) {
            SystemPreferences.remove(rowTypeSetKey(linkId))
        }

        /**
         * Returns the SharedPreferences key used to access the rowTypeSet mapping linkIds to a set of rowTypes that have
         * changes tokens saved for them.
         */
        private fun rowTypeSetKey(linkId: String): String {
            return "$linkId$rowTypeSetExtension"
        }

        /**
         * Returns the hashSet that maps linkIds to the set of rowTypes that have changes tokens saved. If no set is
         * currently saved null is returned.
         */
        private fun getRowTypeSet(linkId: String): HashSet<String>? {
            return SystemPreferences.getStringSet(rowTypeSetKey(linkId))
        }

        /**
         * Returns a map of rowTypes to the changes token saved for that rowType for the given linkId. Only returns
         * the saved tokens for the enabledRowTypes. If no tokens are currently saved for the linkId, returns an
         * empty map.
         */
        fun loadRowValues(linkId: String, enabledRowTypes: IntArray): MutableMap<Int, String> {
            val loadedValues = HashMap<Int, String>()

            for (rowType in enabledRowTypes) {
                val token = loadValue(linkId, rowType)
                // Null, empty and whitespace-only tokens are left out, so a missing row type has
                // no entry rather than an empty value.
                if (!token.isNullOrBlank()) {
                    loadedValues[rowType] = token
                }
            }

            return loadedValues
        }

        /**
         * Clears all of the changes tokens and the set keeping track of them from SharedPref.
         */
        fun clearLinkValues(linkId: String) {
            getRowTypeSet(linkId)?.let {
                // Entries that do not parse as integers are skipped, and their tokens stay in
                // preferences.
                val nonNullValues = it.map { it.toIntOrNull() }.filterNotNull()

                for(row in nonNullValues) {
                    removeValue(linkId, row)
                }

                // The set is removed after the tokens. If no set exists, nothing is removed,
                // including tokens saved while no set was present.
                removeRowTypeSet(linkId)
            }
        }

        /**
         * Saves the value of a changes token of a saved row type to the preferences. If the given rowType isn't
         * already being referenced in the rowTypeSet, it is added.
         */
        fun saveValue(linkId: String, rowType: Int, value: String?) {
            SystemPreferences.putString(changesTokenKey(linkId, rowType), value)

            // Add this row type to the rowTypeSet for the given link if not already there
            getRowTypeSet(linkId)?.let { set ->
                if (!set.contains(rowType.toString())) {
                    set.add(rowType.toString())
                    saveRowTypeSet(linkId, set)
                }
            }
        }

        /**
         * Returns the saved changes token for the given rowType in the preferences based off the linkId. If no token
         * exists '' is returned.
         */
        private fun loadValue(linkId: String, rowType: Int): String {
            // A missing token comes back as an empty string, never null, which loadRowValues then
            // drops.
            return SystemPreferences.getString(changesTokenKey(linkId, rowType), "")
        }

        /**
         * Removes the changes token for the given rowType from the preferences based off of the linkId.
         */
        private fun removeValue(linkId: String, rowType: Int) {
            SystemPreferences.remove(changesTokenKey(linkId, rowType))
        }

        // region Static Fields
        private const val CHANGES_TOKEN_EXTENSION = "ChangesToken"
        private const val rowTypeSetExtension = "RowTypeSet"
        //endregion
    }
}
