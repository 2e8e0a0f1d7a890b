/*
 * Marks content cards as viewed when a stored clicked link matches a card's title value, and
 * orders them by most recent click. getSortedData collects the DAO's clicked-link flow in
 * viewModelScope and publishes a new State on every emission. onCardSelected stores a click
 * through the same DAO.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import androidx.lifecycle.viewModelScope
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.shared.links.ClickedLink
import com.ixlato.lib.shared.links.ClickedLinksDao
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

class GraphicTextContentCardsViewModel(private val clickedLinksDao: ClickedLinksDao) :
    DhBaseViewModel<GraphicTextContentCardsViewModel.State>() {

    private fun checkViewed(
        data: List<CardData>,
        listOfClickedLinks: List<ClickedLink>
    ): List<CardData> {

        return data.map {
            // A card counts as viewed only when some link equals its title value; the timestamp is
            // only checked for null.
            val clickedLink = listOfClickedLinks.find { cl -> cl.link == it.cardContent.title?.value }?.clickedTimestamp
            CardData(
                cardContent = it.cardContent,
                isViewed = clickedLink != null)
        }
    }


    /**
     * Each call launches another collector, so repeated calls each publish states.
     */
    fun getSortedData(data: List<CardData>) {
        clickedLinksDao.getAllClickedLinksWithFlow().onEach {
            // Descending order puts the newest click first, and unmatched cards get a null key,
            // which sorts last: timestamps 5, none, 9 become 9, 5, none.
            val s = checkViewed(data, it).sortedByDescending { sd -> it.find { itd -> itd.link == sd.cardContent.title?.value }?.clickedTimestamp }
            stateSubject.onNext(State(it, s))
        }.launchIn(viewModelScope)

    }

    fun onCardSelected(clickedLink: ClickedLink) {
        viewModelScope.launch {
            clickedLinksDao.insertNewOrUpdateClickedLink(clickedLink)
        }
    }

    @Parcelize
    data class State(val listOfClickedLinks: List<ClickedLink>, val cardData: List<CardData>) :
        Mvvm.State

}
