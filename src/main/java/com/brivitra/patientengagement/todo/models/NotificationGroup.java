package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.utilities.TodoUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A reminder time slot (bucket) of medication tasks, as the to-do service sends it.
 */
public class NotificationGroup implements Parcelable {

    /** The default groups by their ids; id 0 means no group. */
    public enum DefaultGroup {
        MORNING(1), MIDDAY(2), AFTERNOON(3), EVENING(4), BEDTIME(5), AS_NEEDED(6), ANYTIME(7), OTHER(8);

        private final int id;

        DefaultGroup(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    @SerializedName("ID")
    private int _id;
    @SerializedName("Name")
    private String _name;
    @SerializedName("DefaultTime")
    private Date _defaultTime;
    @SerializedName("PersonalizedTime")
    private Date _personalizedTime;

    protected NotificationGroup(Parcel in) {
        _id = in.readInt();
        _name = in.readString();
        _defaultTime = TodoUtil.readDate(in);
        _personalizedTime = TodoUtil.readDate(in);
    }

    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public Date getDefaultTime() {
        return _defaultTime;
    }

    public Date getPersonalizedTime() {
        return _personalizedTime;
    }

    @Override
    public boolean equals(Object other) {
        // Example: two groups with id 3 and different names are equal. A null other is never
        // equal, since instanceof is false for null.
        return other instanceof NotificationGroup && ((NotificationGroup) other)._id == _id;
    }

    @Override
    public int hashCode() {
        return _id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(_id);
        out.writeString(_name);
        TodoUtil.writeDate(out, _defaultTime);
        TodoUtil.writeDate(out, _personalizedTime);
    }

    public static final Creator<NotificationGroup> CREATOR = new Creator<NotificationGroup>() {
        @Override
        public NotificationGroup createFromParcel(Parcel in) {
            return new NotificationGroup(in);
        }

        @Override
        public NotificationGroup[] newArray(int size) {
            return new NotificationGroup[size];
        }
    };
}
