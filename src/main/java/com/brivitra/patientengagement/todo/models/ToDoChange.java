package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ToDoChange implements Parcelable {
    @SerializedName("ChangeReason")
    private List<String> _changeReason;
    @SerializedName("ChangeID")
    private String _changeId;
    @SerializedName("ChangeDAT")
    private String _changeDAT;
    @SerializedName("ViewedByUser")
    private boolean _viewedByUser;
    @SerializedName("ChangeInstant")
    private Date _changeInstant;

    public List getChangeItems() {
        return changeItems;
    }

    /**
     * Keeps source order and casts each match to ChangeAction. Throws if changeItems has not been
     * built.
     */
    public List getItemsOfType(Class type) {
        List result = new ArrayList<>();
        for (int i = 0; i < changeItems.size(); i++) {
            if (type.isInstance(changeItems.get(i))) {
                result.add((ChangeAction)changeItems.get(i));
            }
        }
        return result;
    }

    private List changeItems;

    // This list of dummy objects is turned into the real change items
    @SerializedName("ChangeActions")
    private List<ToDoChangeActionDummy> _dummyActions;

    public ToDoChange() {}

    @Override
    public int describeContents() {
        return 0;
    }

    public void setViewedByUser(boolean viewedByUser) {
        _viewedByUser = viewedByUser;
    }

    public String getChangeDAT() {
        return _changeDAT;
    }

    // Getters
    public String getChangeId() {
        return _changeId;
    }

    public Date getChangeInstant() {
        return _changeInstant;
    }

    /**
     * For example, ["Moved", "Renamed"] gives "Moved\nRenamed", and an empty list gives "". A null
     * reason list throws.
     */
    public String getChangeReasonText() {
        StringBuilder changeReasonStringBuilder = new StringBuilder();

        for (String changeReason : _changeReason) {
            if (changeReasonStringBuilder.length() > 0) {
                changeReasonStringBuilder.append("\n");
            }
            changeReasonStringBuilder.append(changeReason);
        }
        return changeReasonStringBuilder.toString();
    }

    public boolean isViewedByUser() {
        return _viewedByUser;
    }

    /**
     * Replaces changeItems on each call instead of appending, so calling it twice does not
     * duplicate items.
     */
    public void refreshChangeItems() {
        // Assumes that the dummy actions exist
        changeItems = new ArrayList<>();

        for (int i = 0; i < _dummyActions.size(); i++) {
            changeItems.add(_dummyActions.get(i).toChangeAction());
        }
    }

    /**
     * Reads in writeToParcel's order. The instant comes back from epoch milliseconds, and the
     * rebuilt list puts all task refs before all messages whatever their original order.
     * _dummyActions is not restored, so refreshChangeItems cannot run on a restored instance.
     */
    public ToDoChange(Parcel in) {
        _changeId = in.readString();
        _changeDAT = in.readString();
        boolean[] bools = new boolean[1];
        in.readBooleanArray(bools);
        _viewedByUser = bools[0];
        _changeInstant = new Date(in.readLong());
        _changeReason = new ArrayList<>();
        in.readStringList(_changeReason);

        ArrayList<ChangeTaskRef> taskRefs = new ArrayList<>();
        ArrayList<MessageSentChange> msgRefs = new ArrayList<>();

        in.readTypedList(taskRefs, ChangeTaskRef.CREATOR);
        in.readTypedList(msgRefs, MessageSentChange.CREATOR);

        changeItems = new ArrayList<>();
        changeItems.addAll(taskRefs);
        changeItems.addAll(msgRefs);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_changeId);
        dest.writeString(_changeDAT);

        boolean[] bools = new boolean[] {
          _viewedByUser
        };
        dest.writeBooleanArray(bools);
        // Requires a non-null change instant.
        dest.writeLong(_changeInstant.getTime());
        dest.writeStringList(_changeReason);

        // The double cast through a raw List retypes the filtered result so it can be passed to
        // writeTypedList.
        List<ChangeTaskRef> taskRefs = (List<ChangeTaskRef>)(List)getItemsOfType(ChangeTaskRef.class);
        List<MessageSentChange> msgRefs = (List<MessageSentChange>)(List)getItemsOfType(MessageSentChange.class);

        dest.writeTypedList(taskRefs);
        dest.writeTypedList(msgRefs);
    }

    public static final Creator<ToDoChange> CREATOR = new Creator<ToDoChange>() {
        @Override
        public ToDoChange createFromParcel(Parcel in) {
            return new ToDoChange(in);
        }

        @Override
        public ToDoChange[] newArray(int size) {
            return new ToDoChange[size];
        }
    };
}
