/*
 * Holds a questionnaire series taken from JSON: a series answer ID, a list of candidate
 * questionnaire IDs, and a category that maps to a SeriesType. pickQuestionnaireId combines these
 * into a single questionnaire key. The class is Parcelable so it can travel inside Task, which
 * writes it with writeParcelable.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuestionnaireSeries implements Parcelable {

    @SerializedName("SeriesAnswerID")
    private String _seriesAnswerID;

    @SerializedName("QuestionnaireIDs")
    private List<String> _questionnaireIDs;

    @SerializedName("PersistentQuestionnaireType")
    private Category _persistentQuestionnaireType;

    public enum SeriesType {
        GENERAL(1),
        SYMPTOM_CHECK_IN( 2),
        INVALID(-1);

        private final int _value;

        SeriesType(int seriesTypeInt) { _value = seriesTypeInt; }

        /**
         * Searches the constants in order, comparing each with the category's value cast to int. A
         * value with no matching constant, such as 7, returns INVALID rather than throwing.
         */
        public static SeriesType fromCategory(Category seriesTypeCategory)
        {
            int seriesTypeInt = (int)seriesTypeCategory.getValue();

            for(SeriesType seriesType : values()) {
                if(seriesType._value == seriesTypeInt) {
                    return seriesType;
                }
            }

            return INVALID;
        }

        public int getValue() {
            return _value;
        }
    }

    public SeriesType getSeriesType() {
        return SeriesType.fromCategory(_persistentQuestionnaireType);
    }

    // Picks one questionnaire ID deterministically, seeded by the given IDs and the series answer ID
    public String pickQuestionnaireId(String seriesDisplayId, String orgId) {
        // Returns an empty string when there is no answer ID or the ID list is empty. Otherwise
        // the Random seed is the hash of the three concatenated strings, so the same inputs always
        // give the same pick; a null argument is concatenated as "null". Example: with IDs [A, B,
        // C] and answer ID 9, nextInt(3) chooses the index, so the result is A_9, B_9 or C_9.
        if(_seriesAnswerID != null && _questionnaireIDs != null && _questionnaireIDs.size() > 0) {
            String seedString = seriesDisplayId + orgId + _seriesAnswerID;
            Random rand = new Random(seedString.hashCode());
            return _questionnaireIDs.get(rand.nextInt(_questionnaireIDs.size())) + "_" + _seriesAnswerID;
        }

        return "";
    }
    public QuestionnaireSeries() {

    }

    public String getSeriesAnswerId() {
        if (_seriesAnswerID != null) {
            return _seriesAnswerID;
        }
        return "";
    }

    /**
     * PARCELABLE
     */
    public QuestionnaireSeries(Parcel in) {
        _seriesAnswerID = in.readString();
        // readStringList fills a list that already exists, so a new list is allocated first.
        _questionnaireIDs = new ArrayList<>();
        in.readStringList(_questionnaireIDs);
        _persistentQuestionnaireType = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_seriesAnswerID);
        dest.writeStringList(_questionnaireIDs);
        dest.writeParcelable(_persistentQuestionnaireType, flags);
    }

    public static final Parcelable.Creator<QuestionnaireSeries> CREATOR = new Parcelable.Creator<QuestionnaireSeries>() {
        @Override
        public QuestionnaireSeries createFromParcel(Parcel in) {
            return new QuestionnaireSeries(in);
        }

        @Override
        public QuestionnaireSeries[] newArray(int size) {
            return new QuestionnaireSeries[size];
        }
    };

}
