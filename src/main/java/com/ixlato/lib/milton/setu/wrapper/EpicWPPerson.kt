/*
 * Describes a person by name, nickname, account id, photo and colors. Reading patient casts this
 * object and throws ClassCastException unless it is an EpicWPPatient. wprid returns an empty
 * string when neither WPRID nor accountId is available.
 */
package com.ixlato.lib.milton.setu.wrapper

import android.content.Context
import android.graphics.Bitmap

interface EpicWPPerson {
    val name: String
    val nickname: String?
    val accountId: String?
    val patient: EpicWPPatient
        get() = this as EpicWPPatient
    // Patients use their WPRID; other people fall back to the account id
    val wprid: String
        get() = (this as? EpicWPPatient)?.WPRID ?: accountId ?: ""
  
    fun getPhoto(context: Context, useDefault: Boolean): Bitmap?
    fun getColor(context: Context): Int
    fun getTextColor(context: Context): Int
}
