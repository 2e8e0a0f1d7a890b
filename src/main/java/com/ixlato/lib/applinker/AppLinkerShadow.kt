/*
 * Declares an interface with no members, so implementers gain nothing from it.
 */
package com.ixlato.lib.applinker

interface AppLinkerShadow
