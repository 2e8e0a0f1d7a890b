package epic.mychart.android.library.prelogin.organizationSelection.models

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * The list is snapshot state, so composables reading it recompose when options are added.
 */
internal data class LocationOptionModel(
    val locationOptionsList: SnapshotStateList<LocationOption> = mutableStateListOf(),
) {
    /**
     * Gets the location option it matches a provided countryCode
     *
     * @param countryCode the country to search
     *
     * @return the first LocationOption that matches the provided country
     */
    fun findByCountryCode(countryCode: String): LocationOption {
        // Throws NoSuchElementException when no option matches; check containsCountryCode first.
        // The match is case-sensitive here, unlike containsCountryCode.
        return locationOptionsList.first{ it.countryCode == countryCode }
    }

    /**
     * Adds Location options to the locationOptionsList.
     *
     *@param locationOptions the array of location options to be added
     */
    fun addLocationOptions(locationOptions: List<LocationOption>){
        // Appends without removing duplicates, so calling this twice with the same options lists
        // each country twice.
        locationOptionsList.addAll(locationOptions)
    }

    /**
     * Returns true if a location option is found that matches the provided country code. Otherwise false.
     */
    fun containsCountryCode(countryCode: String): Boolean{
        // Case-insensitive, so "us" matches "US" here even though findByCountryCode would not find
        // it.
        return locationOptionsList.any { it.countryCode.equals(countryCode, true)}
    }

}
