/*
 * Supplies a cache key for a person's photo, scoped to the signed-in user when one is known, so
 * the same person under different users gets separate entries. The key doubles as the image URL.
 */
package com.brivitra.patientengagement.core.images

import android.graphics.Bitmap
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.utilities.StringUtils

class PersonPhotoDataSource(
    person: IPEPerson,
    val blobResourceTicket: String? = null,
    val localResource: Bitmap? = null
) : ICacheableImageDataSource {
    /**
     * Computed once at construction, so a later change of active user does not update an existing
     * instance's key.
     */
    private val cacheKey = run {
        val activeUserIdentifier = getApplicationComponentAPI()
            ?.getUserContext()
            ?.user
            ?.identifier
            ?.takeIf { it.isNotBlank() }
        // Example: user "u1" and person "p9" give "user:u1|person:p9"; with no user or a blank
        // identifier the key is "person:p9".
        if (activeUserIdentifier == null) {
            "person:${person.identifier}"
        } else {
            "user:$activeUserIdentifier|person:${person.identifier}"
        }
    }

    override fun getImageURL(): String = cacheKey

    /**
     * True only when a non-blank blob ticket was supplied.
     */
    fun hasImageOnBlob(): Boolean = !StringUtils.isBlank(blobResourceTicket)
}
