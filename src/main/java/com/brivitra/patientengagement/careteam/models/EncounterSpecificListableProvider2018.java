/*
 * Extends the listable provider with about-me questions, an about-me statement and a role
 * description, carried through JSON and Parcel. The three fields are appended after the parent's
 * in the parcel, and the getters return them as stored, so each may be null.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails.QuestionAnswerPair;
import com.google.gson.annotations.SerializedName;

public class EncounterSpecificListableProvider2018 extends EncounterSpecificListableProvider {
    @SerializedName("AboutMeQuestions")
    private final QuestionAnswerPair[] _aboutMeQuestions;
    @SerializedName("AboutMeStatement")
    private final String _aboutMeStatement;
    @SerializedName("RoleDescription")
    private final String _roleDescription;

    /**
     * The constructor is private, so CREATOR is the only way to build one from a Parcel. Reading
     * the statement, then the role description, then the questions must match the order in
     * writeToParcel.
     */
    private EncounterSpecificListableProvider2018(Parcel source) {
        super(source);
        _aboutMeStatement = source.readString();
        _roleDescription = source.readString();
        _aboutMeQuestions = source.createTypedArray(QuestionAnswerPair.CREATOR);
    }

    QuestionAnswerPair[] getAboutMeQuestions() {
        return _aboutMeQuestions;
    }

    String getAboutMeStatement() {
        return _aboutMeStatement;
    }

    String getRoleDescription() {
        return _roleDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_aboutMeStatement);
        dest.writeString(_roleDescription);
        dest.writeTypedArray(_aboutMeQuestions, flags);
    }

    public static final Creator<EncounterSpecificListableProvider2018> CREATOR = new Creator<EncounterSpecificListableProvider2018>() {
        @NonNull
        public EncounterSpecificListableProvider2018 createFromParcel(Parcel source) {
            return new EncounterSpecificListableProvider2018(source);
        }

        @NonNull
        public EncounterSpecificListableProvider2018[] newArray(int size) {
            return new EncounterSpecificListableProvider2018[size];
        }
    };
}
