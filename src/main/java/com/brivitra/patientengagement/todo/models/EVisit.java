/*
 * Holds the eVisit fields that Gson fills from the server's JSON and turns the response flags into
 * one status. getEVisitStatus checks the flags in a fixed order, so when several are set the
 * earliest one in that order wins, and the provider-initiated flag plays no part in it. The five
 * flags go into a Parcel as one boolean array, and the Parcel constructor reads them back by
 * position.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The eVisit part of an appointment: the reason for the visit and the response flags that give
 * its status.
 */
public class EVisit implements Parcelable {

    public enum EVisitStatus {
        NOT_SUBMITTED, SUBMITTED, UNDER_REVIEW, READ_MESSAGE, NEW_MESSAGE, DELETED_RESPONSE
    }

    /**
     * Keys are the JSON names Gson reads and writes for these fields.
     */
    @SerializedName("ReasonForVisit")
    private String _reasonForVisit;
    @SerializedName("ReasonForVisitID")
    private String _reasonForVisitId;
    @SerializedName("HasResponsibleProvider")
    private boolean _hasResponsibleProvider;
    @SerializedName("HasUnreadResponse")
    private boolean _hasUnreadResponse;
    @SerializedName("HasAnyResponse")
    private boolean _hasAnyResponse;
    @SerializedName("HasDeletedResponse")
    private boolean _hasDeletedResponse;
    @SerializedName("IsProviderInitiated")
    private boolean _isProviderInitiated;

    /**
     * The no-argument constructor leaves all flags false and both strings null, so a completed
     * questionnaire with no flag set gets the status SUBMITTED.
     */
    public EVisit() {
    }

    protected EVisit(Parcel in) {
        _reasonForVisit = in.readString();
        _reasonForVisitId = in.readString();
        // The array length and positions must match the array writeToParcel builds: responsible
        // provider, unread, any response, deleted, provider-initiated. A different length makes
        // readBooleanArray fail, and a different order assigns flags to the wrong fields.
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        _hasResponsibleProvider = flags[0];
        _hasUnreadResponse = flags[1];
        _hasAnyResponse = flags[2];
        _hasDeletedResponse = flags[3];
        _isProviderInitiated = flags[4];
    }

    /**
     * Not submitted until the questionnaire is completed; then a deleted response comes first,
     * then an unread response, a read response, provider review, and plain submission.
     */
    public EVisitStatus getEVisitStatus(boolean isCompleted) {
        // Example: a completed questionnaire with HasUnreadResponse and HasResponsibleProvider
        // both true gives NEW_MESSAGE, because the unread check comes before the provider check.
        if (!isCompleted) {
            return EVisitStatus.NOT_SUBMITTED;
        } else if (_hasDeletedResponse) {
            return EVisitStatus.DELETED_RESPONSE;
        } else if (_hasUnreadResponse) {
            return EVisitStatus.NEW_MESSAGE;
        } else if (_hasAnyResponse) {
            return EVisitStatus.READ_MESSAGE;
        } else if (_hasResponsibleProvider) {
            return EVisitStatus.UNDER_REVIEW;
        }
        return EVisitStatus.SUBMITTED;
    }

    public String getReasonForVisit() {
        return _reasonForVisit;
    }

    public void setReasonForVisit(String reasonForVisit) {
        _reasonForVisit = reasonForVisit;
    }

    public void setReasonForVisitId(String reasonForVisitId) {
        _reasonForVisitId = reasonForVisitId;
    }

    public boolean hasResponsibleProvider() {
        return _hasResponsibleProvider;
    }

    public void setHasResponsibleProvider(boolean hasResponsibleProvider) {
        _hasResponsibleProvider = hasResponsibleProvider;
    }

    public boolean hasUnreadResponse() {
        return _hasUnreadResponse;
    }

    public void setHasUnreadResponse(boolean hasUnreadResponse) {
        _hasUnreadResponse = hasUnreadResponse;
    }

    public boolean hasAnyResponse() {
        return _hasAnyResponse;
    }

    public void setHasAnyResponse(boolean hasAnyResponse) {
        _hasAnyResponse = hasAnyResponse;
    }

    public void setHasDeletedResponse(boolean hasDeletedResponse) {
        _hasDeletedResponse = hasDeletedResponse;
    }

    public boolean isProviderInitiated() {
        return _isProviderInitiated;
    }

    public void setIsProviderInitiated(boolean isProviderInitiated) {
        _isProviderInitiated = isProviderInitiated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Strings go first and the flags array last; the Parcel constructor reads them in this
        // same order.
        out.writeString(_reasonForVisit);
        out.writeString(_reasonForVisitId);
        out.writeBooleanArray(new boolean[]{_hasResponsibleProvider, _hasUnreadResponse, _hasAnyResponse,
                _hasDeletedResponse, _isProviderInitiated});
    }

    public static final Creator<EVisit> CREATOR = new Creator<EVisit>() {
        @Override
        public EVisit createFromParcel(Parcel in) {
            return new EVisit(in);
        }

        @Override
        public EVisit[] newArray(int size) {
            return new EVisit[size];
        }
    };
}
