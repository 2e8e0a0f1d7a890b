/*
 * Wraps an EpicWPPerson in a parcelable record that copies its name, nickname, account id and
 * wprid into plain fields, while keeping the wrapped person for photo lookups. The secondary
 * constructor does this copying. The companion holds a fixed entry whose wrapped person reports
 * Family as its name and account id, uses white for both colors and has no photo.
 */
package com.ixlato.lib.milton.setu.person

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcelable

import com.ixlato.lib.milton.setu.wrapper.EpicWPPerson

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * This data model is used for `setu` to work with `person` in [PersonRepository].
 */
@Parcelize
data class BridgePerson(
    val name: String,
    val nickname: String,
    val accountId: String,
    val wrpid: String,
    val epicPerson: @RawValue EpicWPPerson,
    val displayString: String = nickname,
    val color: Int? = null
) : Parcelable {

    /**
     * Null name, nickname or account id become empty strings, displayString falls back to the
     * resulting nickname, and color stays null.
     */
    constructor(epicPerson: EpicWPPerson) : this(
        name = epicPerson.name ?: "",
        nickname = epicPerson.nickname ?: "",
        accountId = epicPerson.accountId ?: "",
        wrpid = epicPerson.wprid,
        epicPerson = epicPerson
    )

    companion object {
        private const val FAMILY = "Family"

        val FamilyObject: BridgePerson = BridgePerson(
            epicPerson = object : EpicWPPerson {
                override fun getColor(context: Context): Int = Color.WHITE

                override fun getTextColor(context: Context): Int = Color.WHITE

                override val accountId: String
                    get() = FAMILY

                override fun getPhoto(context: Context, placeholder: Boolean): Bitmap? = null

                override val name: String
                    get() = FAMILY

                override val nickname: String
                    get() = ""

            }
        )
    }

    /**
     * Asks the wrapped person for its photo with placeholder set to true.
     */
    fun getDisplayPhoto(context: Context): Bitmap? = epicPerson.getPhoto(context, true)
}
