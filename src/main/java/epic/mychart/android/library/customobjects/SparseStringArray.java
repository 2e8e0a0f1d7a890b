/*
 * SparseArray of String that can cross a Parcel: writeToParcel emits the entry count and then each
 * key/value pair in index order, and the Parcel constructor reads that count back as its capacity
 * and appends that many pairs.
 */
package epic.mychart.android.library.customobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * A parcelable version of the default Android {@link android.util.SparseArray} however limited to
 * the type String.
 */
public class SparseStringArray extends SparseArray<String> implements Parcelable {

    private final int capacity;

    public SparseStringArray(int capacity) {
        super(capacity);
        this.capacity = capacity;
    }

    public SparseStringArray() {
        this(10);
    }

    public SparseStringArray(Parcel in) {
        this(in.readInt());
        // Capacity here equals the written count, so the loop reads exactly the pairs written;
        // append stays cheap because the keys arrive in the ascending order keyAt yields.
        for (int i=0; i<capacity; i++) {
            append(in.readInt(), in.readString());
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            out.writeInt(keyAt(i));
            out.writeString(valueAt(i));
        }
    }

    public static final Creator<SparseStringArray> CREATOR = new Creator<SparseStringArray>() {
        public SparseStringArray createFromParcel(Parcel in) {
            return new SparseStringArray(in);
        }

        public SparseStringArray[] newArray(int size) {
            return new SparseStringArray[size];
        }
    };
}
