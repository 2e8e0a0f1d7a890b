// A provider of the patient's treatment team for one encounter: role, theme colour, activity and
// the dates the list sorts by. Subclasses read their own parcel fields after these.
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson fills the fields from JSON, and the copy constructor and the parcel methods carry them
 * between objects and screens.
 */
public abstract class EncounterSpecificProviderBase extends BaseParcelableProvider {
    @SerializedName("Role")
    private String _role;
    @SerializedName("ThemeColor")
    private String _themeColor;
    @SerializedName("IsCurrent")
    private boolean _isCurrent;
    @SerializedName("IsActive")
    private boolean _isActive;
    @SerializedName("IsComplete")
    private boolean _isComplete;
    @SerializedName("IsVisibleByDefault")
    private boolean _isVisibleByDefault;
    @SerializedName("LinkedEncounter")
    private String _linkedEncounter;
    @SerializedName("RecencyDate")
    private Date _recencyDate;
    @SerializedName("LastVisitedDate")
    private Date _lastVisitedDate;
    @SerializedName("InactiveDate")
    private Date _inactiveDate;

    /**
     * Copies every field of this class after the superclass copy; the Date objects are shared, not
     * cloned.
     */
    EncounterSpecificProviderBase(EncounterSpecificProviderBase that) {
        super(that);
        _role = that._role;
        _themeColor = that._themeColor;
        _isCurrent = that._isCurrent;
        _isActive = that._isActive;
        _isComplete = that._isComplete;
        _isVisibleByDefault = that._isVisibleByDefault;
        _linkedEncounter = that._linkedEncounter;
        _recencyDate = that._recencyDate;
        _lastVisitedDate = that._lastVisitedDate;
        _inactiveDate = that._inactiveDate;
    }

    /**
     * Reads in the order writeToParcel writes: superclass fields, role, theme colour, the four
     * flags as bytes, the linked encounter, then the three dates. Adding or moving a field means
     * changing both methods together, because subclasses read their own fields right after these.
     */
    EncounterSpecificProviderBase(Parcel source) {
        super(source);
        _role = source.readString();
        _themeColor = source.readString();
        _isCurrent = source.readByte() != 0;
        _isActive = source.readByte() != 0;
        _isComplete = source.readByte() != 0;
        _isVisibleByDefault = source.readByte() != 0;
        _linkedEncounter = source.readString();
        _recencyDate = readDate(source);
        _lastVisitedDate = readDate(source);
        _inactiveDate = readDate(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_role);
        dest.writeString(_themeColor);
        dest.writeByte((byte) (_isCurrent ? 1 : 0));
        dest.writeByte((byte) (_isActive ? 1 : 0));
        dest.writeByte((byte) (_isComplete ? 1 : 0));
        dest.writeByte((byte) (_isVisibleByDefault ? 1 : 0));
        dest.writeString(_linkedEncounter);
        writeDate(dest, _recencyDate);
        writeDate(dest, _lastVisitedDate);
        writeDate(dest, _inactiveDate);
    }

    /**
     * Long.MIN_VALUE stands for a null date, so a date whose time is exactly Long.MIN_VALUE also
     * reads back as null.
     */
    private static Date readDate(Parcel source) {
        long time = source.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    /**
     * Writes exactly one long per date, null or not, so the read side always takes the same number
     * of values.
     */
    private static void writeDate(Parcel dest, Date date) {
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    /**
     * Never returns null: a missing role gives an empty string. The context is not used.
     */
    public String getRoleName(Context context) {
        return _role != null ? _role : "";
    }

    /**
     * @return the provider's colour from the server, or black when it sent none
     */
    public int getThemeColor(Context context) {
        // A parse result of 0 counts as no colour, so any colour that parses to 0 is also replaced
        // by the black resource.
        int color = GsonUtil.ColorJsonAdapter.parseColor(_themeColor);
        return color != 0 ? color : ContextCompat.getColor(context, R.color.wp_Black);
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    public boolean isCurrent() {
        return _isCurrent;
    }

    public boolean isActive() {
        return _isActive;
    }

    public boolean isComplete() {
        return _isComplete;
    }

    public boolean isVisibleByDefault() {
        return _isVisibleByDefault;
    }

    public String getLinkedEncounter() {
        return _linkedEncounter;
    }

    public Date getRecencyDate() {
        return _recencyDate;
    }

    public Date getLastVisitedDate() {
        return _lastVisitedDate;
    }

    public Date getInactiveDate() {
        return _inactiveDate;
    }
}
