/*
 * Models one encounter: Gson fills it from JSON, and its features list passes through a custom
 * adapter on the way in. writeToParcel and the Parcel constructor copy it across parcels in
 * matching field order. Most display getters forward to the NowContextID constant and return an
 * empty string, null or 0 when that constant is absent. It also answers the IPEEncounter queries:
 * the identifier, secondary identifier and web service URL map onto its own fields, and encounter
 * alerts are collected from a patient.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unused", "NullableProblems"})
public class NowEncounter implements IPEEncounter, Parcelable {

    @SerializedName("NowContextID")
    private NowContextID _nowContextID;

    @SerializedName("ContactSerialNumber")
    private String _contactSerialNumber;

    @SerializedName("DepartmentName")
    private String _departmentName;

    @SerializedName("LocationName")
    private String _locationName;
    @SerializedName("StartInstant")
    private Date _startInstant;
    @SerializedName("EndInstant")
    private Date _endInstant;

    @SerializedName("EncounterReasons")
    private ArrayList<EncounterReason> _encounterReasons;

    // The adapter drops any feature whose activity type Gson could not map, so after JSON parsing
    // each feature in the list has a non-null activity.
    @JsonAdapter(FeatureAdapterFactory.class)
    @SerializedName("Features")
    private ArrayList<Feature> _features;

    @SerializedName("EncounterURI")
    private String _encounterUri;

    @SerializedName("UniqueContactIdentifier")
    private String _uniqueContactIdentifier;

    // default constructor
    NowEncounter() {
    }

    private NowEncounter(Parcel in) {
        int type = in.readInt();
        // Null context IDs travel as -1 and others as ordinals, so the write and read sides must
        // use the same enum order.
        _nowContextID = type == -1 ? null : NowContextID.values()[type];
        _contactSerialNumber = in.readString();
        _departmentName = in.readString();
        _locationName = in.readString();
        long instantStart = in.readLong();
        // Long.MIN_VALUE marks a null date, so a date whose time is exactly that value would come
        // back as null.
        _startInstant = instantStart == Long.MIN_VALUE ? null : new Date(instantStart);
        long instantEnd = in.readLong();
        _endInstant = instantEnd == Long.MIN_VALUE ? null : new Date(instantEnd);
        // createTypedArrayList returns null when writeTypedList was given a null list, so null
        // lists stay null after the round trip.
        _encounterReasons = in.createTypedArrayList(EncounterReason.CREATOR);
        _features = in.createTypedArrayList(Feature.CREATOR);
        _encounterUri = in.readString();
        _uniqueContactIdentifier = in.readString();
    }

    /**
     * Json adapter factory which makes GSON build the features list from only those features that have a known
     * activity type and drop all others.
     */
    class FeatureAdapterFactory implements TypeAdapterFactory {
        /**
         * The delegate is Gson's ordinary Feature adapter; this wrapper handles only the
         * surrounding array and the filtering.
         */
        private TypeAdapter createFeatureListAdapter(final TypeAdapter delegate) {
            return new TypeAdapter<ArrayList>() {
                @Override
                public ArrayList read(JsonReader in) throws IOException {
                    // A JSON null for the whole array yields a null list rather than an empty one.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }

                    ArrayList out = new ArrayList();
                    in.beginArray();
                    while (in.hasNext()) {
                        Feature feature = (Feature) delegate.read(in);
                        // Example: for three entries where one carries an Activity value Gson
                        // cannot map to an enum constant, the result holds the other two.
                        if (feature != null && feature.getActivityType() != null) {
                            out.add(feature);
                        }
                    }

                    in.endArray();
                    return out;
                }

                // Writing does not filter, so every feature in the list is emitted through the
                // delegate.
                public void writeList(JsonWriter out, ArrayList features) throws IOException {
                    if (features == null) {
                        out.nullValue();
                    } else {
                        out.beginArray();
                        for (Feature feature : (ArrayList<Feature>) features) {
                            delegate.write(out, feature);
                        }
                        out.endArray();
                    }
                }

                @Override
                public void write(JsonWriter out, ArrayList value) throws IOException {
                    writeList(out, value);
                }
            };
        }

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

            Type mainType = type.getType();
            // Only ArrayList<Feature> gets the filtering adapter; a raw ArrayList or any other
            // element type returns null.
            if (type.getRawType() == ArrayList.class && mainType instanceof ParameterizedType) {
                Type typeOfT = mainType;
                Type elementType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
                if (elementType != TypeToken.get(Feature.class).getType()) {
                    // return null to let the default features list adapter take care of it
                    return null;
                }
                //create and return the adapter for our Feature
                TypeAdapter nowGenericAdapter = gson.getAdapter(Feature.class);
                return createFeatureListAdapter(nowGenericAdapter);
            }
            return null;
        }
    }

    // Ignores this encounter's own data: it scans the patient's alerts and returns a new list of
    // those that are encounter alerts, in the patient's order.
    @Override
    public List getEncounters(IPEPatient patient) {
        List<IPEEncounterAlert> encounters = new ArrayList<>();
        for (Object alert : patient.getAlerts()) {
            if (alert instanceof IPEEncounterAlert) {
                encounters.add((IPEEncounterAlert) alert);
            }
        }
        return encounters;
    }

    @Override
    public String getSecondaryIdentifier() {
        return _uniqueContactIdentifier;
    }

    public ArrayList getEncounterReasons() {
        return _encounterReasons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getDisplayName() {
        // Passes the possibly null context ID to the static lookup, so the null case is decided
        // there.
        return NowContextID.getStringFromValue(_nowContextID);
    }

    public CharSequence getEndDateText(Context context) {
        // Returns an empty string rather than null when the end time, the context ID or the
        // Android context is missing.
        if (_endInstant == null) {
            return "";
        } else if (_nowContextID == null || context == null) {
            return "";
        }

        return _nowContextID.getEndDateString(context, _endInstant);
    }

    @Override
    public String getIdentifier() {
        return _contactSerialNumber;
    }

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        return _encounterUri;
    }

    public CharSequence getShortDescription(Context context, PatientContext patientContext) {
        if (_nowContextID != null) {
            return _nowContextID.getShortDescription(context, patientContext);
        }

        return "";
    }

    public CharSequence getStartDateText(Context context) {
        if (_startInstant == null) {
            return "";
        } else if (_nowContextID == null || context == null) {
            return "";
        }

        return _nowContextID.getStartDateString(context, _startInstant);
    }

    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext) {
        // Unlike the date and description getters, the greeting and header return null, not an
        // empty string, when there is no context ID.
        if (_nowContextID == null) {
            return null;
        } else {
            return _nowContextID.getWelcomeGreeting(context, patientContext, this);
        }
    }

    public ArrayList<Feature> getFeatures() {
        return _features;
    }

    public int getIconResource() {
        if (_nowContextID != null) {
            return _nowContextID.getIcon();
        }

        // Without a context ID the result is 0, which Android never assigns as a resource ID.
        return 0;
    }

    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext) {
        if (_nowContextID == null) {
            return null;
        } else {
            return _nowContextID.getWelcomeHeader(context, patientContext, this);
        }
    }

    public String getLocationName() {
        return _locationName;
    }

    public NowContextID getNowContextId() {
        return _nowContextID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_nowContextID == null ? -1 : _nowContextID.ordinal());
        dest.writeString(_contactSerialNumber);
        dest.writeString(_departmentName);
        dest.writeString(_locationName);
        dest.writeLong(_startInstant == null ? Long.MIN_VALUE : _startInstant.getTime());
        dest.writeLong(_endInstant == null ? Long.MIN_VALUE : _endInstant.getTime());
        // Reasons and features are written as typed lists, each element through its own
        // writeToParcel, and must be read back in this same order.
        dest.writeTypedList(_encounterReasons);
        dest.writeTypedList(_features);
        dest.writeString(_encounterUri);
        dest.writeString(_uniqueContactIdentifier);
    }

    public static final Creator<NowEncounter> CREATOR = new Creator<NowEncounter>() {
        @Override
        public NowEncounter createFromParcel(Parcel in) {
            return new NowEncounter(in);
        }

        @Override
        public NowEncounter[] newArray(int size) {
            return new NowEncounter[size];
        }
    };
}
