package epic.mychart.android.library.prelogin.organizationSelection.models

/**
 * Model representing a possible geographical filter a user can apply when looking for orgs
 *
 * @param country a readable string for display
 * @param countryCode the country code that will be used for filtering
 * @param states a list of states that a user can filter on, set to null if the current country does not have available states
 * @param selectedState filters search results to only include this state
 */
internal data class LocationOption (
    val country: String,
    val countryCode: String,
    val states: List<String>? = null,
    var selectedState: String? = null
)
