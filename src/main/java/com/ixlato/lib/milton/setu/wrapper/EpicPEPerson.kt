/*
 * Describes a person by full name, optional identifier and nickname, photo and colors. All getters
 * take a Context. Photo, color index and nickname can each be changed through an update method.
 */
package com.ixlato.lib.milton.setu.wrapper

import android.content.Context
import android.graphics.Bitmap

interface EpicPEPerson {
    val fullname: String
    val identifier: String?
    val nickname: String?
    fun getPhoto(context: Context): Bitmap?
    fun getPhoto(context: Context, useDefault: Boolean): Bitmap?

    fun updatePhoto(bitmap: Bitmap?)
    fun getColor(context: Context): Int
    fun getTextColor(context: Context): Int

    fun updateColorIndex(index: Int)
    fun getNickname(context: Context, useDefault: Boolean): String?

    fun updateNickname(name: String?)
}
