package epic.mychart.android.library.prelogin.organizationSelection.models

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import com.brivitra.patientengagement.core.search.ISearchable
import com.brivitra.patientengagement.core.search.SearchResult
import com.brivitra.patientengagement.core.search.StringSearchEngine
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.WebServerPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The OrgSelectionStateModel stores the values used in the viewmodel to store the necessary values
 * for the pagination and search fields of the Organization Selection view.
 *
 * @param searchEngine Searchable engine instance that stores the searchable information
 * @param appliedLocation Currently applied location filter to the search.
 * @param availableLocationModel List location options to be applied in the search.
 * @param searchTerm Search term that the user has input in the search field.
 * @param savedOrganizationList A snapshot flow list containing all of the organization added to the user's my orgs list.
 * @param organizationList The snapshot flow list of all the current organizations.
 * @param organizationSearchResultList Stores the list of search result items to be displayed in the search field.
 * @param organizationsToAdd A copy of the set that enables additional and removal of organizations that were tapped in the search results.
 * @param isSearching Signals that we are currently executing a search function
 * @param showBottomSheet SHows or hides the location filters
 * @param focusRequester Used for requesting focus on main view
 * @param failedToLoadImageSet Stores image ids that have failed to load
 */
internal data class OrgSelectionStateModel(
    val searchEngine: StringSearchEngine = StringSearchEngine(),

    val appliedLocation: MutableState<LocationOption?> = mutableStateOf(null),

    val availableLocationModel: LocationOptionModel = LocationOptionModel(),

    val searchTerm: MutableState<String> = mutableStateOf(""),

    val savedOrganizationList: SnapshotStateList<WebServer> = mutableStateListOf(),
    val organizationList: SnapshotStateList<WebServer> = mutableStateListOf(),

    val organizationSearchResultList: SnapshotStateList<SearchResult> = mutableStateListOf(),
    val organizationsToAdd: SnapshotStateList<WebServer> = mutableStateListOf(),

    val isSearching: MutableState<Boolean> = mutableStateOf(false),

    val showBottomSheet: MutableState<Boolean> = mutableStateOf(false),

    val focusRequester: FocusRequester = FocusRequester(),

    val failedToLoadImageSet: MutableSet<String> = HashSet<String>(),
){
    /**
     * This single default instance is shared by every caller that uses it, so state changed
     * through it is seen by all of them.
     */
    companion object {
        /**
         * Default org selection state model
         */
        val default: OrgSelectionStateModel = OrgSelectionStateModel()
    }

    /**
     * Lists every org in the chosen country with a zero score and no match text, used when there
     * is no search term. For "US" an org is kept only when a state is selected and appears in its
     * locations; with no state chosen, no US org is listed.
     */
    private fun buildSearchResults(locationFilter: LocationOption): List<SearchResult> {
        var searchResults = mutableListOf<SearchResult>()
        for(server in organizationList){
            if(locationFilter.countryCode == server.country){
                if(locationFilter.countryCode == "US"){
                    val states = locationFilter.selectedState?.let { server.locationArray.contains(it) }
                    if(states == true){
                        searchResults.add(SearchResult(server, 0f, "", booleanArrayOf()))
                    }
                }else{
                    searchResults.add(SearchResult(server, 0f, "", booleanArrayOf()))
                }

            }
        }
        return searchResults
    }

    /**
     * Clears and refills the list so observers see the complete new result set rather than results
     * merged with old ones.
     */
    private fun replaceOrganizationSearchResults(results: List<SearchResult>){
        organizationSearchResultList.clear()
        organizationSearchResultList.addAll(results)

    }


    /**
     * Given a searchable item that is of type WebServer, validate the item matches the state and country criteria specified in the currently applied location.
     *
     * @param searchable The searchable item to compare with the applied location
     *
     * @return True if the provided searchable item matches the specified country and state
     */
    private fun orgFilterFunction(searchable: ISearchable): Boolean{
        // The cast throws if the engine holds anything other than WebServer items.
        val server = searchable as WebServer
        // With no applied location, every item is filtered out.
        if(appliedLocation.value == null) return false

        val countryCode = appliedLocation.value?.countryCode
        val selectedState = appliedLocation.value?.selectedState

        // With a selected state, an org matches only when it is in the country and lists that
        // state.
        if(selectedState != null){
            return server.country == countryCode && server.locationArray.contains(selectedState)
        }
        return server.country == countryCode
    }

    /**
     * Gets a string label of the currently applied location
     *
     * @param context Context needed for StringValueOf if currently applied location is null
     *
     * @return Applied location filter as a string.
     */
    fun getAppliedLocationLabel(context: Context): String{
        // With country "United States", code "US" and state "WI", the label is "WI, US"; with no
        // state it is "United States"; with no location it is the all-locations string.
        var locationLabel = appliedLocation.value?.countryCode
        var locationDisplay = appliedLocation.value?.country
        var locationState = appliedLocation.value?.selectedState
        if(locationLabel != null && locationDisplay != null){
            locationDisplay = locationState?.let { "$it, $locationLabel" } ?: locationDisplay
        } else{
            locationDisplay = context.getString(R.string.wp_org_selection_all_locations_button_text)
        }
        return "$locationDisplay"
    }

    /**
     * Appends the local list of organizations to add to the preferred organizations snapshot list
     * then clears the organizationsToAdd list and calls save webservers to commit the local
     * organization list to preferences.
     */
    fun commitOrganizations(){
        // Orgs already in the preferred list are not skipped, so adding one twice stores it twice.
        savedOrganizationList.addAll(organizationsToAdd)
        organizationsToAdd.clear()
        WebServerPreferences.saveWebServers(savedOrganizationList)
    }

    /**
     * Assigns the location filter provided to this class member variable and
     * starts a search using this filter and the current value stored in the search text field
     *
     * @param locationFilter the filter to be converted to a search result
     */
    fun applyLocationFilter(locationFilter: LocationOption) {
        // With a blank term the old results are cleared now, before the location-only list is
        // rebuilt below.
        if(StringUtils.isBlank(searchTerm.value)){
            organizationSearchResultList.clear()
        }
        // A copy is stored so later changes to the caller's selectedState do not alter the applied
        // filter.
        appliedLocation.value = LocationOption(
            country = locationFilter.country,
            countryCode = locationFilter.countryCode,
            states = locationFilter.states,
            selectedState = locationFilter.selectedState
        )
        // The filter reads appliedLocation each time it runs, so it tracks later changes to that
        // value.
        searchEngine.setFilter(::orgFilterFunction)
        if(appliedLocation.value != null && StringUtils.isBlank(searchTerm.value)){
            // appliedLocation was assigned just above, so the non-null assertion holds.
            organizationSearchResultList.addAll(buildSearchResults(appliedLocation.value!!))
        } else{
            // Term searches are posted to the main thread so they run one at a time; isSearching
            // is set there, so the UI may briefly show no spinner.
            CoroutineScope(Dispatchers.Main).launch {
                isSearching.value = true
                refreshSearchResults()
            }
        }
    }

    /**
     * With a blank term and a location, results list every org in the location; otherwise the
     * engine searches the term through the location filter. Always ends by clearing isSearching.
     */
    fun refreshSearchResults(){
     if(StringUtils.isBlank(searchTerm.value) && appliedLocation.value != null){
                replaceOrganizationSearchResults(buildSearchResults(appliedLocation.value!!))
            } else{
                replaceOrganizationSearchResults(searchEngine!!.search(searchTerm.value!!))
            }
        isSearching.value = false
    }
}
