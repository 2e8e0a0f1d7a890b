/*
 * Counts completed and total tasks for one doc type, which is stored as its integer code and
 * filled from JSON, a parcel or the type constructor. getProgress turns the counts into a
 * fraction.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "WeakerAccess", "WeakerAccess", "WeakerAccess", "WeakerAccess"})
public class TaskTypeProgress implements Parcelable {
    @SerializedName("Complete")
    private int _completeTasks = 0;

    @SerializedName("Total")
    private int _totalTasks = 0;

    @SerializedName("ContentType")
    private int _contentInt;

    // Constructors
    public TaskTypeProgress() {}

    public TaskTypeProgress(Task.DocType contentType) {
        // The long code is narrowed to int here and mapped back through fromCategoryValue in
        // getContentType.
        _contentInt = (int) contentType.getLongValue();
        _completeTasks = 0;
        _totalTasks = 0;
    }

    // Getters
    public int getCompleteTasks() {
        return _completeTasks;
    }

    // Getters
    public Task.DocType getContentType() {
        return Task.DocType.fromCategoryValue(_contentInt);
    }

    // For example, 3 complete of 4 gives 0.75. 0 of 0 gives 0, while a nonzero complete count with
    // a total of 0 gives NaN, so callers must handle NaN.
    public float getProgress() {
        if (_totalTasks == 0 && _completeTasks == 0) {
            return 0f;
        } else if (_totalTasks == 0) {
            return Float.NaN;
        } else {
            return (float)_completeTasks / (float)_totalTasks;
        }
    }

    public int getTotalTasks() {
        return _totalTasks;
    }

    // Reads the type, then complete, then total, the same order writeToParcel writes them.
    public TaskTypeProgress(Parcel in) {
        _contentInt = in.readInt();
        _completeTasks = in.readInt();
        _totalTasks = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_contentInt);
        dest.writeInt(_completeTasks);
        dest.writeInt(_totalTasks);
    }

    public static final Creator<TaskTypeProgress> CREATOR = new Creator<TaskTypeProgress>() {
        @Override
        public TaskTypeProgress createFromParcel(Parcel in) {
            return new TaskTypeProgress(in);
        }

        @Override
        public TaskTypeProgress[] newArray(int size) {
            return new TaskTypeProgress[size];
        }
    };
}
