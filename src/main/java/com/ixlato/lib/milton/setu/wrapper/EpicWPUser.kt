/*
 * Marks a user as an EpicWPPerson with no members of its own.
 */
package com.ixlato.lib.milton.setu.wrapper

interface EpicWPUser: EpicWPPerson
