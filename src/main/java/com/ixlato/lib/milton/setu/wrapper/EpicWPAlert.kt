/*
 * Links an alert to an EpicWPPatient, with a count and display text built from a Context.
 */
package com.ixlato.lib.milton.setu.wrapper

import android.content.Context

interface EpicWPAlert {
    val epicPatient: EpicWPPatient
    val count: Int
    fun getDisplayString(context: Context): String
}
