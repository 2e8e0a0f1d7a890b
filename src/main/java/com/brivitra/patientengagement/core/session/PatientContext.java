package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.List;
import java.util.Objects;

/***
 * This class is a subclass of UserContext. It represents a specific patient and the user that contains that patient
 */
public class PatientContext extends UserContext implements Parcelable {

    /**
     * Only the patient identifier is held; the patient object is looked up when needed.
     */
    String _patientIdentifier;

    /**
     * No-op constructor for subclass use
     */
    PatientContext() {}

    /**
     * Creates a new PatientContext for a specific patient and user that is within a specific organization.
     *
     * @param orgIdentifier             A CommonConstant orgIdentifier
     * @param userIdentifier     A CommonConstant userIdentifier
     * @param patientIdentifier A CommonConstant patientIdentifier
     */
    protected PatientContext(String orgIdentifier, String userIdentifier, String patientIdentifier) {
        super(orgIdentifier, userIdentifier);
        _patientIdentifier = patientIdentifier;
    }

    /**
     * Creates a new PatientContext using the supplied Parcel.
     *
     * @param in Parcel to create the patientContext from.
     */
    PatientContext(Parcel in) {
        super(in);
        _patientIdentifier = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object otherContext) {
        if (otherContext == null) {
            return false;
        }

        // Matches the exact class only, so a subclass such as an EncounterContext never equals a
        // PatientContext.
        if (otherContext.getClass().equals(PatientContext.class)) {
            return isSamePatient((PatientContext) otherContext);
        }

        return false;
    }

    public List<IPEEncounter> getEncounters(){
        IPEOrganization organization = getOrganization();
        IPEUser user = getUser();
        IPEPatient patient = getPatient();

        if(organization != null && user != null && patient != null){
            // Returns null when the organization, user or patient cannot be found.
            return ContextProvider.getInstance().getEncounters(organization, user, patient);
        }
        return null;
    }

    public IPEPatient getPatient() {
        IPEOrganization org = getOrganization();
        IPEPerson user = getUser();
        if(org == null || user == null){
            return null;
        }

        // Returns null without querying the provider when the organization or user cannot be
        // found.
        return ContextProvider.getInstance().getPatient(org.getIdentifier(),
                user.getIdentifier(), _patientIdentifier);
    }

    @Override
    public int hashCode() {
        // Hashes only the identifiers that equals compares, so equal contexts get equal hashes.
        return Objects.hash(_userIdentifier,_orgIdentifier, _patientIdentifier);
    }

    /**
     * Returns if the user this context represents is a proxy user
     * @return True if is proxy user or cannot be determined; False if not a proxy
     */
    public boolean isPatientProxy() {
        IPEUser user = getUser();
        IPEPatient patient;
        if (user == null) {
            // A missing user or missing own patient counts as proxy, so callers lean toward proxy
            // handling.
            return true;//cannot be determined
        }
        patient = getUser().getPatient();
        if (patient == null) {
            return true;
        }
        // Compares by reference, so two distinct objects for the same patient count as proxy.
        return getUser().getPatient() != getPatient();
    }

    /**
     * Determines if this PatientContext represents the same user and patient as the {@param PatientContext}
     */
    public boolean isSamePatient(PatientContext otherContext) {
        if (otherContext == null) {
            return false;
        }

        // Null identifiers equal each other, so two contexts with all identifiers null count as
        // the same.
        return StringUtils.equalsNullSafe(otherContext._userIdentifier,  _userIdentifier)
                && StringUtils.equalsNullSafe(otherContext._orgIdentifier, _orgIdentifier)
                && StringUtils.equalsNullSafe(otherContext._patientIdentifier, _patientIdentifier);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the parent fields, matching the read order in the parcel constructor.
        out.writeString(_patientIdentifier);
    }

    public static final Parcelable.Creator<PatientContext> CREATOR = new Parcelable.Creator<PatientContext>() {
        public PatientContext createFromParcel(Parcel in) {
            return new PatientContext(in);
        }

        public PatientContext[] newArray(int size) {
            return new PatientContext[size];
        }
    };
}
