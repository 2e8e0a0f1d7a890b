// One event on a hospital stay's schedule (GetInpatientEvents): its id and kind, its title, when it starts and who
// added it.
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.EventDetailsData;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Fields are filled from the JSON names in the SerializedName annotations. The parcel form writes
 * five values in a fixed order, and the Parcel constructor reads them back in that same order.
 */
public class InpatientEvent implements EventDetailsData, Parcelable {
    @SerializedName("EventID")
    private String _eventId;
    @SerializedName("EventType")
    private InpatientEventType _eventType;
    @SerializedName("Title")
    private String _title;
    @SerializedName("StartInstantISO")
    private String _startInstantISO;
    @SerializedName("CreatingUserName")
    private String _creatingUserName;

    /**
     * No-argument constructor for deserialization. Every field stays null until the JSON fills it.
     */
    public InpatientEvent() {
    }

    protected InpatientEvent(Parcel in) {
        _eventId = in.readString();
        // The type travels as an int: -1 stands for a null type, and any other value indexes
        // values(). For example, SURGERY has ordinal 2, so it is written as 2 and read back as
        // values()[2].
        int type = in.readInt();
        _eventType = type < 0 ? null : InpatientEventType.values()[type];
        // These reads must keep writeToParcel's order exactly. Otherwise each string lands in the
        // wrong field.
        _title = in.readString();
        _startInstantISO = in.readString();
        _creatingUserName = in.readString();
    }

    public String getEventId() {
        return _eventId;
    }

    public InpatientEventType getEventType() {
        return _eventType;
    }

    /** @return when the event starts, or null when the server gave no time */
    public Date getStartInstant() {
        // The stored ISO string is parsed again on every call. Nothing is cached, so the day text
        // and the time text each parse it separately.
        return DateUtil.parseISODate(_startInstantISO);
    }

    @Override
    public String getTitle(Context context) {
        return _title;
    }

    @Override
    public String getCreatingUserText(Context context) {
        // With no name, the method returns an empty string rather than an "added by" label with
        // nothing in it.
        if (StringUtils.isBlank(_creatingUserName)) {
            return "";
        }
        return context.getString(R.string.wp_happening_soon_added_by, _creatingUserName);
    }

    @Override
    public String getDayText(Context context) {
        // The day text and the time text format the same start instant in two styles.
        return DateUtil.formatDate(getStartInstant(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
    }

    @Override
    public String getTimeText(Context context) {
        return DateUtil.formatDate(getStartInstant(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
    }

    @Override
    public String getTimelineTimeText(Context context) {
        // On the timeline, the event shows the same text as its time.
        return getTimeText(context);
    }

    @Override
    public void loadIcon(Context context, IPEPatient patient, IconListener listener) {
        // Every event gets the same drawable, whatever its type or patient. The listener is called
        // before this method returns.
        listener.onIconLoaded(ContextCompat.getDrawable(context, R.drawable.wp_happening_soon_event_icon));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_eventId);
        // Writes -1 for a null type, which the Parcel constructor turns back into null.
        dest.writeInt(_eventType == null ? -1 : _eventType.ordinal());
        dest.writeString(_title);
        dest.writeString(_startInstantISO);
        dest.writeString(_creatingUserName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild an InpatientEvent, or an array of them, from a parcel.
     */
    public static final Creator<InpatientEvent> CREATOR = new Creator<InpatientEvent>() {
        @Override
        public InpatientEvent createFromParcel(Parcel in) {
            return new InpatientEvent(in);
        }

        @Override
        public InpatientEvent[] newArray(int size) {
            return new InpatientEvent[size];
        }
    };
}
