package epic.mychart.android.library.customobjects;

import android.os.Bundle;

import java.util.HashMap;

/**
 * A generic container object that can hold a list of objects and a map of extras
 * This implementation can be read from and written to a Bundle
 */
public class DeliveryMethodListImpl extends AlertCollection {

    public static final String PARCEL_EXTRA_ELEMENTS = "Parcel extraElements";
    public static final String PARCEL_OBJECT_LIST = "Parcel objectList";

    public DeliveryMethodListImpl(int arrayInitialCapacity) {
        super(arrayInitialCapacity);
    }

    public DeliveryMethodListImpl() {
        super();
    }

    /**
     * Missing keys give null, which the setters ignore, so the empty defaults remain.
     */
    public DeliveryMethodListImpl(Bundle bundle) {
        super();
        this.setObjects(bundle.getParcelableArrayList(PARCEL_OBJECT_LIST));
        this.setExtras((HashMap) bundle.getSerializable(PARCEL_EXTRA_ELEMENTS));
    }

    /**
     * Uses the same keys the bundle constructor reads. The stored objects must be Parcelable, and
     * the extras' values must be serializable for the bundle to be marshalled.
     */
    public Bundle toBundle() {
        Bundle bundleObject = new Bundle();

        //Put extraElements and objectList into bundle
        bundleObject.putSerializable(PARCEL_EXTRA_ELEMENTS, this.getExtras());
        bundleObject.putParcelableArrayList(PARCEL_OBJECT_LIST, this.getObjects());

        return bundleObject;
    }
}
