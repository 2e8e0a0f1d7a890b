package epic.mychart.android.library.general

import android.content.Context
import android.graphics.Bitmap

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.onlyIfChanged

import epic.mychart.android.library.alerts.AlertManager
import epic.mychart.android.library.alerts.models.Alert
import epic.mychart.android.library.api.interfaces.IWPPatient
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener

import kotlin.math.max

class WPPatient : MyChartPatient(), IWPPatient, IPEPatientIndex {

    companion object {
        /**
         * @param patient the patient to look for in the current user's patient list
         * @return the index of the given patient, or 0 if it is not in the list
         */
        @JvmStatic
        fun indexInUserPatients(patient: Any?): Int {
            // indexOf returns -1 when the patient is absent; max clamps that to 0, so an unknown
            // patient maps to the first entry rather than an invalid index.
            return max(0, getPatients().indexOf(patient))
        }

        /**
         * @return the patients of the current user, or an empty list if there is no current user
         */
        @JvmStatic
        fun getPatients(): List<WPPatient> {
            return WPUser.currentUser?.patientList ?: emptyList()
        }
    }

    //region MyChartPatient Overrides
    override fun getAccountId(): String {
        return accountId
    }

    override fun getAlerts(): List<Alert> {
        return AlertManager.getInstance().getCachedAlertsForPatient(this)
    }

    override fun getName(): String = name ?: ""

    override fun getColor(context: Context): Int {
        return PersonPhotoHelper.getColor(context, this)
    }

    override fun getFeatureLoadStatus(): IAuthenticationComponentAPI.FeatureLoadStatus {
        return WPUser.getFeatureStatusForAccount(accountId)
    }

    override fun getPatientIndex(): Int {
        // Returns -1 when this patient is not in the current user's list, but 0 when there is no
        // current user at all.
        return WPUser.currentUser?.patientData?.indexOf(this) ?: 0
    }

    override fun getTextColor(context: Context): Int {
        return PersonPhotoHelper.getTextColor(context, this)
    }

    override fun isProxySubject(): Boolean {
        // Any patient whose account differs from the logged-in user's counts as a proxy subject,
        // and with no current user every patient does.
        return WPUser.currentUser?.accountId != accountId
    }

    override fun updateColorIndex(colorIndex: Int) {
        // Skips the update unless the color index changed
        if (onlyIfChanged(colorIndex != this.colorIndex) != null) return
        super.updateColorIndex(colorIndex)
        if (!isProxySubject()) {
            // When this patient is the user's own record, the color is mirrored onto the user so
            // both objects stay in step.
            WPUser.currentUser?.updateColorIndex(colorIndex)
        }
    }

    override fun updateNickname(nickname: String?) {
        // Skips the update unless the nickname changed
        if (onlyIfChanged(nickname != this.nickname) != null) return
        super.updateNickname(nickname)
        if (!isProxySubject()) {
            // Same mirroring as for color: only the user's own record pushes the nickname up to
            // the user.
            WPUser.currentUser?.updateNickname(nickname)
        }
    }

    override fun updatePhoto(photo: Bitmap?) {
        super.updatePhoto(photo)
        // The cached photo is keyed by this person; evicting it after the update forces the next
        // load to pick up the new bitmap.
        ImageLoader.removeFromCache(PersonPhotoDataSource(this, null, null))
    }
    //endregion

    //region IWPPatient Implementation
    override fun getPhoto(context: Context?, showPlaceholder: Boolean, listener: IWPPersonPhotoListener?): Bitmap? {
        return PersonPhotoHelper.getPhoto(context, this, showPlaceholder, listener)
    }
    //endregion

    //region Overrides
    override fun getPhoto(context: Context?, showPlaceholder: Boolean, listener: IImageLoaderListener?): Bitmap? {
        return PersonPhotoHelper.getPhoto(context, this, showPlaceholder, listener)
    }

    override fun asPatient(): WPPatient {
        return this
    }

    override fun asUser(): Nothing? {
        return null
    }

    override fun equals(other: Any?): Boolean {
        // Equality follows identifier and accepts any IPEPatient, so a WPPatient can equal a
        // patient of another class with the same identifier.
        return other is IPEPatient && identifier == other.identifier
    }

    /**
     * Passing true reads the status stored on this object; getFeatureStatusForAccount calls back
     * with true, which keeps that lookup from recursing.
     */
    fun getFeatureLoadStatus(skipProxyLookup: Boolean): IAuthenticationComponentAPI.FeatureLoadStatus {
        return if (skipProxyLookup) {
            super.getFeatureLoadStatus()
        } else {
            WPUser.getFeatureStatusForAccount(accountId)
        }
    }

    fun getAccessLevel(skipProxyLookup: Boolean): List<String> {
        // The access the server grants is the patient's list of enabled features; like
        // getFeatureLoadStatus, true reads this object's own list, false the current user's entry.
        val patient = if (skipProxyLookup) this else getPatients().find { it.accountId == accountId } ?: this
        return patient.featureInformation.enabledFeatures
    }

    /**
     * Identifies the patient by their accountId.
     */
    override fun hashCode(): Int {
        // Hashing uses accountId while equals compares identifier; the two agree only as long as
        // equal identifiers imply equal accountIds.
        return accountId.hashCode()
    }
    //endregion

    /**
     * Returns true if the patient has allowed service areas.
     *
     * @return boolean
     */
    @get:JvmName("hasServiceAreas")
    val hasServiceAreas: Boolean
        get() = allowedServiceAreas.isNotEmpty()

    /**
     * The access expiration date of this patient, formatted as a long month date and year.
     *
     * @return String
     */
    val accessExpirationString: String
        get() = DateUtil.getDateString(accessExpirationDate, DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR)
}
