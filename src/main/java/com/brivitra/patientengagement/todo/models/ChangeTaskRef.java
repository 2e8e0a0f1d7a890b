// A to-do change action that added tasks: the type and the tasks added.
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the change action type together with its task list and carries both across a Parcel.
 */
public class ChangeTaskRef extends ChangeAction implements Parcelable {

    private List<Task> tasks;

    public ChangeTaskRef(ChangeActionType type, List<Task> tasks) {
        super(type);
        // A null list becomes an empty one, so getTasks never returns null.
        this.tasks = tasks != null ? tasks : new ArrayList<Task>();
    }

    protected ChangeTaskRef(Parcel in) {
        // Reads in the order writeToParcel writes: first the type as its int value, then the typed
        // task list. Changing one side without the other misreads the Parcel.
        changeActionType = ChangeActionType.fromInt(in.readInt());
        tasks = new ArrayList<>();
        in.readTypedList(tasks, Task.CREATOR);
    }

    public List<Task> getTasks() {
        return tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(changeActionType.getValue());
        dest.writeTypedList(tasks);
    }

    public static final Parcelable.Creator<ChangeTaskRef> CREATOR = new Parcelable.Creator<ChangeTaskRef>() {
        @Override
        public ChangeTaskRef createFromParcel(Parcel in) {
            return new ChangeTaskRef(in);
        }

        @Override
        public ChangeTaskRef[] newArray(int size) {
            return new ChangeTaskRef[size];
        }
    };
}
