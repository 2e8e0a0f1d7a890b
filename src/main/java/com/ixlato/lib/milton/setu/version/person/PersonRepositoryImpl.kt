/*
 * Holds the selected person in memory and republishes every selection through a BehaviorRelay, so
 * a new subscriber receives the latest choice at once. getPersons wraps the persons from
 * EpicRepository and may put a family entry in front. When nothing is selected yet, it may also
 * pick a default. clearSelectedPerson resets only the field and publishes nothing, so observers
 * keep the last emitted selection.
 */
package com.ixlato.lib.milton.setu.version.person

import android.content.Context

import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.milton.setu.person.BridgePerson
import com.ixlato.lib.milton.setu.person.PersonRepository
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable

internal class PersonRepositoryImpl(val context: Context, private val epicRepository: EpicRepository) : PersonRepository {

    private var currentPerson: BridgePerson? = null
    private val relay = BehaviorRelay.create<DhOptional<BridgePerson>>()

    override fun getSelectedPerson(): BridgePerson? {
        return currentPerson
    }

    override fun getPersons(showFamily: Boolean, makeDefaultPersonSelection: Boolean): List<BridgePerson> {
        val persons = epicRepository.getPersons().map {
            BridgePerson(it)
        }.toMutableList()

        // The family entry is added only when there are at least two real persons, so a single
        // person yields a one-item list.
        if (showFamily && persons.size > 1) {
            persons.add(0, BridgePerson.FamilyObject)
        }

        // Example: two persons with showFamily gives three entries with the family entry at index
        // 0, and that entry is selected. If no accountId matched, firstOrNull would select null.
        if (currentPerson == null && persons.isNotEmpty() && makeDefaultPersonSelection) {
            if (persons.size == 1) {
                //This is the only one
                setSelectedPerson(persons[0])
            } else if (showFamily) {
                //Select the family object when the family entry is shown
                setSelectedPerson(persons.firstOrNull {
                    it.accountId == BridgePerson.FamilyObject.accountId
                })
            } else {
                //Fallback to the first object
                setSelectedPerson(persons[0])
            }
        }
        return persons
    }

    override fun setSelectedPerson(person: BridgePerson?) {
        currentPerson = person
        // DhOptional lets the relay carry "no selection", since an RxJava 2 relay cannot accept
        // null.
        relay.accept(DhOptional(person))
    }

    override fun clearSelectedPerson() {
        currentPerson = null
    }

    override fun getSelectedPersonObservable(): Observable<DhOptional<BridgePerson>> {
        return relay
    }
}
