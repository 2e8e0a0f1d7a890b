// The bio of one treatment team provider: the list entry's fields plus the role description, the
// about-me statement and the provider's answers to the about-me questions.
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import android.util.Pair;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Built either from a 2018 list entry or by Gson from the bio answer. getQuestions,
 * getMemberStatus and getLastInRoomText turn its fields into display text, and none of them uses
 * the patient context.
 */
public class EncounterSpecificProviderBioDetails extends EncounterSpecificProviderBase {
    @SerializedName("AboutMeQuestions")
    private QuestionAnswerPair[] _aboutMeQuestions;
    @SerializedName("AboutMeStatement")
    private String _aboutMeStatement;
    @SerializedName("RoleDescription")
    private String _roleDescription;

    /**
     * Copies the base fields and the entry's three bio fields, so a 2018 list entry can be shown
     * as a bio.
     */
    public EncounterSpecificProviderBioDetails(EncounterSpecificListableProvider2018 provider) {
        super(provider);
        _aboutMeQuestions = provider.getAboutMeQuestions();
        _aboutMeStatement = provider.getAboutMeStatement();
        _roleDescription = provider.getRoleDescription();
    }

    /**
     * Reads after the base fields, in the order writeToParcel writes them: statement, role
     * description, then the question array.
     */
    private EncounterSpecificProviderBioDetails(Parcel source) {
        super(source);
        _aboutMeStatement = source.readString();
        _roleDescription = source.readString();
        _aboutMeQuestions = source.createTypedArray(QuestionAnswerPair.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_aboutMeStatement);
        dest.writeString(_roleDescription);
        // A null question array is written as a marker that createTypedArray on the read side
        // turns back into null.
        dest.writeTypedArray(_aboutMeQuestions, flags);
    }

    /**
     * @return the rows under the header: role description, about-me statement, then each answered
     * question, as (label, text) pairs
     */
    public ArrayList getQuestions(Context context, PatientContext patientContext) {
        // Example: a role description, no statement, and three questions answered A, blank and B
        // give three rows: (role name, description), (first question, A), (third question, B).
        ArrayList<Pair<CharSequence, CharSequence>> rows = new ArrayList<>();
        if (!StringUtils.isBlank(_roleDescription)) {
            rows.add(new Pair<>(getRoleName(context), _roleDescription));
        }
        if (!StringUtils.isBlank(_aboutMeStatement)) {
            rows.add(new Pair<>(context.getString(R.string.wp_care_team_item_about_me_label), _aboutMeStatement));
        }
        // Null entries and questions with a blank answer are skipped; the question text itself is
        // not checked.
        if (_aboutMeQuestions != null) {
            for (QuestionAnswerPair pair : _aboutMeQuestions) {
                if (pair != null && !StringUtils.isBlank(pair._answer)) {
                    rows.add(new Pair<>(pair._question, pair._answer));
                }
            }
        }
        return rows;
    }

    /**
     * @return "Inactive" with the date the provider left the team, or "" for an active provider
     */
    public String getMemberStatus(Context context, PatientContext patientContext) {
        // An active provider shows no status line.
        if (isActive()) {
            return "";
        }
        // With no inactive date, only the plain inactive label is shown.
        if (getInactiveDate() == null) {
            return context.getString(R.string.wp_care_team_member_inactive);
        }
        return context.getString(R.string.wp_careteam_providerbio_inactive_since,
                DateUtil.formatDate(getInactiveDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES));
    }

    /**
     * @return when the provider was last in the patient's room, or "" when never
     */
    public String getLastInRoomText(Context context, PatientContext patientContext) {
        // A current provider shows the in-room-now text whatever its recency date.
        if (isCurrent()) {
            return context.getString(R.string.wp_careteam_providerbio_in_room_now);
        }
        // Without a recency date there is no in-room line.
        if (getRecencyDate() == null) {
            return "";
        }
        return context.getString(R.string.wp_careteam_providerbio_last_in_room,
                DateUtil.formatDate(getRecencyDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES));
    }

    /**
     * Parcel creator for the bio, reading through the private parcel constructor.
     */
    public static final Creator<EncounterSpecificProviderBioDetails> CREATOR = new Creator<EncounterSpecificProviderBioDetails>() {
        public EncounterSpecificProviderBioDetails createFromParcel(Parcel source) {
            return new EncounterSpecificProviderBioDetails(source);
        }

        public EncounterSpecificProviderBioDetails[] newArray(int size) {
            return new EncounterSpecificProviderBioDetails[size];
        }
    };

    /**
     * One about-me question and the provider's answer.
     */
    public static class QuestionAnswerPair implements Parcelable {
        /**
         * Gson sets these final fields by reflection; the only constructor in the class reads from
         * a parcel.
         */
        @SerializedName("Question")
        private final String _question;
        @SerializedName("Answer")
        private final String _answer;

        /**
         * Reads the question and then the answer, matching writeToParcel.
         */
        private QuestionAnswerPair(Parcel source) {
            _question = source.readString();
            _answer = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_question);
            dest.writeString(_answer);
        }

        public static final Creator<QuestionAnswerPair> CREATOR = new Creator<QuestionAnswerPair>() {
            public QuestionAnswerPair createFromParcel(Parcel source) {
                return new QuestionAnswerPair(source);
            }

            public QuestionAnswerPair[] newArray(int size) {
                return new QuestionAnswerPair[size];
            }
        };
    }
}
