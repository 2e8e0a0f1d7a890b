package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Objects;

/**
 * This subclass of PatientContext represents an encounter.
 */
public abstract class EncounterContext extends PatientContext implements Parcelable {

    /**
     * Only the encounter's own identifier is held here; organization, user and patient identifiers
     * come from the parent contexts.
     */
    String encounterIdentifier;

    /*
    No-op constructor for implementing classes
     */
    EncounterContext() {}

    /**
     * Constructor for a EncounterContext that represents a specific encounter
     * @param orgIdentifier A constant orgIdentifier
     * @param userIdentifier A constant userIdentifier
     * @param patientIdentifier A constant patientIdentifier
     * @param encounterIdentifier A constant encounterIdentifier
     */
    EncounterContext(String orgIdentifier, String userIdentifier, String patientIdentifier,
                            String encounterIdentifier){
        super(orgIdentifier, userIdentifier, patientIdentifier);
        this.encounterIdentifier = encounterIdentifier;
    }

    /**
     * Constructor from its parcelable form
     * @param in The parcel to create the encounter context from
     */
    EncounterContext(Parcel in) {
        super(in);
        // Must be read after the parent fields, matching the order writeToParcel writes them.
        encounterIdentifier = in.readString();
    }

    /**
     * Get the encounter represented by this EncounterContext
     * @return The encounter represented by this EncounterContext
     */
    public IPEEncounter getEncounter() {
        IPEOrganization organization = getOrganization();
        IPEPerson user = getUser();
        IPEPerson patient = getPatient();

        // Returns null rather than querying the provider when any of the three lookups is missing.
        if (organization != null && user != null && patient != null) {
            return ContextProvider.getInstance().getEncounter(organization.getIdentifier(),
                    user.getIdentifier(), patient.getIdentifier(), encounterIdentifier);
        }
        return null;
    }

    /**
     * Determines if this encounter context represents the same encounter as otherEncounter
     * @param otherEncounter the encounter to check against this for equality
     * @return true if this represents the same encounter as otherEncounter, false otherwise
     */
    public boolean isSameEncounter(EncounterContext otherEncounter) {
        if (otherEncounter == null) {
            return false;
        }

        // Requires the same user, organization and patient as well, so an equal encounter
        // identifier under another patient does not match.
        return isSamePatient(otherEncounter)
                && StringUtils.equalsNullSafe(otherEncounter.encounterIdentifier, encounterIdentifier);
    }

    @Override
    public int hashCode() {
        String id = "";
        // Hashes the looked-up encounter's secondary identifier, falling back to its primary
        // identifier, and uses an empty id when neither is present or the lookup returns null.
        if(getEncounter() != null){
            if(!StringUtils.isBlank(getEncounter().getSecondaryIdentifier())) {
                id = getEncounter().getSecondaryIdentifier();
            } else if (!StringUtils.isBlank(getEncounter().getIdentifier())) {
                id = getEncounter().getIdentifier();
            }
        }
        return Objects.hash(_userIdentifier, _orgIdentifier, _patientIdentifier, id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent fields are written first; the parcel constructor reads them in the same
        // order.
        super.writeToParcel(dest, flags);
        dest.writeString(encounterIdentifier);
    }
}
