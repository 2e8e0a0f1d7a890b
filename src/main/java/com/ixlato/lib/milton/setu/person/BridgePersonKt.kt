/*
 * Extension helpers that turn one EpicWPPerson, or a list of them, into BridgePerson values.
 */
@file:JvmName("BridgePersonKt")

package com.ixlato.lib.milton.setu.person

import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson

fun EpicWPPerson.toBridgePerson() = BridgePerson(this)

fun List<EpicWPPerson>.toBridgePersons() = mapNotNull { person -> person.toBridgePerson() }
