/*
 * An EncounterContext that can travel in a Parcel; it is built from four identifiers or read back
 * through CREATOR.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The encounter context of a patient's current hospital stay (bedside / MyChart Now).
 */
public class BedsideContext extends EncounterContext implements Parcelable {

    /**
     * Package-private, so outside code gets instances from ContextProvider.getBedsideContext.
     */
    BedsideContext(String orgIdentifier, String userIdentifier, String patientIdentifier,
                   String encounterIdentifier) {
        super(orgIdentifier, userIdentifier, patientIdentifier, encounterIdentifier);
    }

    /**
     * All reading is done by the parent's Parcel constructor, so the parent's format governs this
     * class too.
     */
    BedsideContext(Parcel in) {
        super(in);
    }

    /**
     * Equal to any EncounterContext for the same encounter, not only another BedsideContext, as
     * isSameEncounter decides.
     */
    @Override
    public boolean equals(Object otherContext) {
        return otherContext instanceof EncounterContext && isSameEncounter((EncounterContext) otherContext);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BedsideContext> CREATOR = new Parcelable.Creator<BedsideContext>() {
        public BedsideContext createFromParcel(Parcel in) {
            return new BedsideContext(in);
        }

        public BedsideContext[] newArray(int size) {
            return new BedsideContext[size];
        }
    };
}
