package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * This class is a subclass of OrganizationContext. It represents a specific user and contains
 * the methods for returning the user's information or patients.
 */
public class UserContext extends OrganizationContext implements Parcelable {

    /**
     * Only the user identifier is held; the user object is looked up through ContextProvider.
     */
    String _userIdentifier;

    public UserContext() {
        super();
    }

    /**
     * Creates a new UserContext for a specific user in a specific organization
     *
     * @param orgIdentifier         The CommonConstant org identifier
     * @param userIdentifier The CommonConstant user identifier
     */
    protected UserContext(String orgIdentifier, String userIdentifier) {
        super(orgIdentifier);
        _userIdentifier = userIdentifier;
    }

    /**
     * Creates a new UserContext from a previously parceled context string
     *
     * @param in Parcel to create the UserContext from
     */
    UserContext(Parcel in) {
        super(in);
        _userIdentifier = in.readString();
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

        // Matches the exact class only, so a PatientContext never equals a UserContext.
        if (otherContext.getClass().equals(UserContext.class)) {
            return isSameUser((UserContext) otherContext);
        }

        return false;
    }

    public List<IPEPatient> getPatients() {
        // Passes a null organization or user straight to the provider without checking.
        return ContextProvider.getInstance().getPatients(getOrganization(), getUser());
    }

    /**
     * Creates a list of persons that the user context has access to: the user, if the user has
     * no patient of their own and is not restricted to proxy subject access, followed by the
     * user's patients.
     *
     * @return A list of IPEPersons the user context has access to.
     */
    public List<IPEPerson> getPersonList() {
        List<IPEPerson> persons = new ArrayList<>();

        // Adds the user if they have no patient of their own and are not restricted to proxy subjects
        if (getUser() != null && getUser().getPatient() == null && !getUser().isRestrictedToProxySubjectAccess()) {
            persons.add(getUser());
        }

        // Subjects
        if (getPatients() != null && getPatients().size() > 0) {
            persons.addAll(getPatients());
        }

        return persons;
    }


    public IPEUser getUser() {
        IPEOrganization org = getOrganization();
        // Returns null when the organization cannot be found.
        return org == null ? null
                : ContextProvider.getInstance().getUser(org.getIdentifier(), _userIdentifier);
    }

    public boolean hasProxySubjects() {
        // More than one entry means the user, or a lone patient, is joined by at least one other
        // person, e.g. the user plus one patient gives 2.
        return this.getPersonList().size() > 1;
    }

    /**
     * Determines if this UserContext represents the same user as the {@param UserContext}
     */
    public boolean isSameUser(UserContext otherContext) {
        if (otherContext == null) {
            return false;
        }

        // Null identifiers equal each other, so unset contexts count as the same user.
        return StringUtils.equalsNullSafe(otherContext._userIdentifier, _userIdentifier)
                && StringUtils.equalsNullSafe(otherContext._orgIdentifier, _orgIdentifier);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the organization fields; UserContext(Parcel) reads in the same order.
        out.writeString(_userIdentifier);
    }

    public static final Parcelable.Creator<UserContext> CREATOR = new Parcelable.Creator<UserContext>() {
        public UserContext createFromParcel(Parcel in) {
            return new UserContext(in);
        }

        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };
}
