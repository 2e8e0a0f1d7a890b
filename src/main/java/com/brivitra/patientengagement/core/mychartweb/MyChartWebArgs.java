/*
 * Holds everything one MyChart web view session opens with: the signed-in user context, an
 * optional patient and encounter, the target web activity, extra parameters, organization info and
 * an optional title. Public constructors fill the fixed fields, with a default PEOrganizationInfo
 * when none is given. Only the parameter list and the title can change afterwards. The object
 * crosses process and fragment boundaries as a Parcelable, and the read and write order must match
 * field for field.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * What a MyChartWebViewFragment opens: the MyChart web activity (target mode) to sign into, for
 * which user, patient (and encounter), with which extra query parameters, at which organization.
 * The organization context is set only for an organization-level session (no user's login token).
 */
public class MyChartWebArgs implements Parcelable {

    @NonNull
    private final UserContext userContext;
    @Nullable
    private final PatientContext patientContext;
    @Nullable
    private final EncounterContext encounterContext;
    @NonNull
    private final String target;
    /**
     * Not final: addParameter swaps in a new list rather than changing the one the caller passed
     * in.
     */
    @Nullable
    private List<Parameter> parameters;
    @NonNull
    private final PEOrganizationInfo organizationInfo;
    /**
     * Every public constructor sets this to null; only the Parcel constructor restores whatever
     * writeToParcel wrote.
     */
    @Nullable
    private final OrganizationContext organizationContext;
    @Nullable
    private String title;

    public MyChartWebArgs(@NonNull UserContext userContext, @Nullable PatientContext patientContext, @NonNull String relPath,
                          @Nullable List<Parameter> parameters) {
        // No encounter, and an empty default PEOrganizationInfo.
        this(userContext, patientContext, null, relPath, parameters, new PEOrganizationInfo());
    }

    public MyChartWebArgs(@NonNull UserContext userContext, @Nullable PatientContext patientContext, @NonNull String relPath,
                          @Nullable List<Parameter> parameters, @Nullable PEOrganizationInfo organizationInfo) {
        // A null organizationInfo is replaced by a new default, so getOrganizationInfo never
        // returns null.
        this(userContext, patientContext, null, relPath, parameters, organizationInfo);
    }

    public MyChartWebArgs(@NonNull UserContext userContext, @Nullable PatientContext patientContext,
                          @Nullable EncounterContext encounterContext, @NonNull String relPath,
                          @Nullable List<Parameter> parameters) {
        this(userContext, patientContext, encounterContext, relPath, parameters, new PEOrganizationInfo());
    }

    /**
     * The relative path is stored as the target, which getTarget, getWebActivity and getAction all
     * return.
     */
    private MyChartWebArgs(@NonNull UserContext userContext, @Nullable PatientContext patientContext,
                           @Nullable EncounterContext encounterContext, @NonNull String relPath,
                           @Nullable List<Parameter> parameters, @Nullable PEOrganizationInfo organizationInfo) {
        this.userContext = userContext;
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.target = relPath;
        this.parameters = parameters;
        this.organizationInfo = organizationInfo != null ? organizationInfo : new PEOrganizationInfo();
        this.organizationContext = null;
    }

    /**
     * Reads in exactly the order writeToParcel writes: user, patient, encounter, target,
     * parameters, organization info, organization context, title. Changing one method without the
     * other shifts every later field. A null parameter list written by writeTypedList comes back
     * as null.
     */
    protected MyChartWebArgs(Parcel in) {
        userContext = in.readParcelable(UserContext.class.getClassLoader());
        patientContext = in.readParcelable(PatientContext.class.getClassLoader());
        encounterContext = in.readParcelable(EncounterContext.class.getClassLoader());
        target = in.readString();
        parameters = in.createTypedArrayList(Parameter.CREATOR);
        organizationInfo = in.readParcelable(PEOrganizationInfo.class.getClassLoader());
        organizationContext = in.readParcelable(OrganizationContext.class.getClassLoader());
        title = in.readString();
    }

    @NonNull
    public UserContext getUserContext() {
        return userContext;
    }

    /**
     * The user the session signs in, as some callers name it.
     */
    @NonNull
    public UserContext getUser() {
        return userContext;
    }

    @Nullable
    public PatientContext getPatientContext() {
        return patientContext;
    }

    @Nullable
    public EncounterContext getEncounterContext() {
        return encounterContext;
    }

    @Nullable
    public OrganizationContext getOrganizationContext() {
        return organizationContext;
    }

    /**
     * @return The web activity (mode) the session lands on: the login token's target.
     */
    @NonNull
    public String getTarget() {
        return target;
    }

    @NonNull
    public String getWebActivity() {
        return target;
    }

    @NonNull
    public String getAction() {
        return target;
    }

    @Nullable
    public List<Parameter> getParameters() {
        return parameters;
    }

    public void addParameter(@NonNull Parameter parameter) {
        // Copy-then-add: with parameters [a], adding p leaves a list [a, p]. A list obtained
        // earlier from getParameters still holds only [a], and a null list starts empty.
        List<Parameter> list = parameters != null ? new ArrayList<>(parameters) : new ArrayList<>();
        list.add(parameter);
        parameters = list;
    }

    @NonNull
    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    /**
     * The title is not set by any constructor, but it is parceled, so it survives the round trip.
     */
    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(userContext, flags);
        dest.writeParcelable(patientContext, flags);
        dest.writeParcelable(encounterContext, flags);
        dest.writeString(target);
        dest.writeTypedList(parameters);
        dest.writeParcelable(organizationInfo, flags);
        dest.writeParcelable(organizationContext, flags);
        dest.writeString(title);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<MyChartWebArgs> CREATOR = new Creator<MyChartWebArgs>() {
        @Override
        public MyChartWebArgs createFromParcel(Parcel in) {
            return new MyChartWebArgs(in);
        }

        @Override
        public MyChartWebArgs[] newArray(int size) {
            return new MyChartWebArgs[size];
        }
    };
}
