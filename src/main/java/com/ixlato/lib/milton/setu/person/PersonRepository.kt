package com.ixlato.lib.milton.setu.person

import com.ixlato.lib.component.utils.DhOptional

import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

/**
 * [PersonRepository] handles the request of `person` information.
 */
interface PersonRepository {

    /**
     * Return a list of all people that can be selected on the account.
     *
     * @param showFamily If true, inserts an item (for display) that should be interpreted as "show family view"
     * @param makeDefaultPersonSelection if true, select the first person (likely account holder) if nothing has been selected.
     */
    fun getPersons(showFamily: Boolean = true, makeDefaultPersonSelection: Boolean = true): List<BridgePerson>

    /**
     * Returns person currently being viewed and queried.
     *
     * May return null when nobody has been selected and an selection cannot
     * be automatically made, possibly due to the profiles not existing yet.
     */
    fun getSelectedPerson(): BridgePerson?

    /**
     * Observes the profile that is being viewed by the active user.
     */
    @CheckReturnValue
    fun getSelectedPersonObservable(): Observable<DhOptional<BridgePerson>>

    /**
     * Sets person being currently viewed and queried.
     */
    fun setSelectedPerson(person: BridgePerson?)

    /**
     * Clears selected person, if applicable.
     */
    fun clearSelectedPerson()
}
