/*
 * Models one test result row as the server sends it, parsed by Gson from the JSON keys named on
 * each field, and lets it be written to and rebuilt from a Parcel. It also implements
 * IProviderImageDataSource, exposing the preview provider's photo URL, id, blob flag and
 * organization. Only the read flag can change after construction, through setRead. writeToParcel
 * and the private Parcel constructor share one fixed field order, with booleans encoded as
 * "TRUE"/"FALSE" strings and the result date as epoch milliseconds in text.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.careteam.models.OrganizationInfo;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TestResult implements Parcelable, IProviderImageDataSource {
    @SerializedName("ObjectID")
    private final String _objectId;
    @SerializedName("Name")
    private final String _name;
    @SerializedName("DAT")
    private final String _dat;
    @SerializedName("OrderedBy")
    private final String _orderedBy;
    @SerializedName("Status")
    private final String _status;
    @SerializedName("IsAbnormal")
    private final boolean _isAbnormal;
    @SerializedName("IsResultTimeNull")
    private final boolean _isResultTimeNull;
    /**
     * Not final because the Parcel constructor assigns it only when a non-blank date string was
     * stored, and otherwise leaves it null.
     */
    @SerializedName("ResultDate")
    private AdjustedLocalDate _resultDate;
    @SerializedName("ResultType")
    private ResultType _resultType = ResultType.UNKNOWN;
    /**
     * Mutable so setRead can mark the result read in place when its row is tapped.
     */
    @SerializedName("Read")
    private boolean _read;
    @SerializedName("PreviewBody")
    private final String _previewBody;
    @SerializedName("PreviewName")
    private final String _previewName;
    @SerializedName("PreviewProviderPhotoURL")
    private final String _previewProviderPhotoURL;
    @SerializedName("PreviewProviderID")
    private final String _previewProviderId;
    /**
     * Boxed, yet hasImageOnBlob and writeToParcel both unbox it, so it must be non-null whenever
     * either runs.
     */
    @SerializedName("HasPreviewProviderPhotoOnBlob")
    private final Boolean _hasPreviewProviderPhotoOnBlob;
    @SerializedName("Organization")
    private final OrganizationInfo _organization;
    @SerializedName("HideDetails")
    private final boolean _hideDetails;

    public void setRead(boolean isRead){
            _read = isRead;
    }

    public boolean isHideDetails(){
        return _hideDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Boolean getAbnormal(){
        return _isAbnormal;
    }

    public String getName(){
        return  _name;
    }

    @Override
    public String getImageURL(){
        return _previewProviderPhotoURL;
    }

    @Override
    public String getProviderID(){
        return _previewProviderId;
    }

    public String getObjectId(){
        return _objectId;
    }

    @Override
    public boolean hasImageOnBlob(){
        return _hasPreviewProviderPhotoOnBlob;
    }

    @Override
    public boolean isProviderIdEncrypted(){
        return false;
    }

    public String getOrderedBy(){
        return _orderedBy;
    }

    @Override
    public OrganizationInfo getOrganization() {
        return _organization;
    }

    public String getPreviewBody(){
        return _previewBody;
    }

    public String getPreviewName() {
        return _previewName;
    }

    /**
     * Returns the stored AdjustedLocalDate, which is null on an object rebuilt from a Parcel that
     * held no date.
     */
    public Date getResultDate(){
        return _resultDate;
    }

    public TestResult.ResultType getResultType(){
        return _resultType;
    }

    public Boolean getRead(){
        return _read;
    }

    /**
     * Every Boolean argument except hasPreviewProviderPhotoOnBlob is unboxed into a primitive
     * field, so null for read, abnormal, isResultTimeNull or hideDetails throws
     * NullPointerException. The given date is wrapped in a new AdjustedLocalDate rather than
     * stored as passed.
     */
    public TestResult(String objectId, String name,String dat, String orderedBy, String status, Boolean read, Date resultDate, Boolean abnormal, ResultType resultType, Boolean isResultTimeNull, String previewBody, String previewProviderPhotoURL, Boolean hasPreviewProviderPhotoOnBlob, String previewName, String previewProviderId, OrganizationInfo organization, Boolean hideDetails) {
        _objectId = objectId;
        _name = name;
        _dat = dat;
        _orderedBy = orderedBy;
        _status = status;
        _read = read;
        _resultDate = new AdjustedLocalDate(resultDate);
        _isAbnormal = abnormal;
        _resultType = resultType;
        _isResultTimeNull = isResultTimeNull;
        _previewBody = previewBody;
        _previewProviderPhotoURL = previewProviderPhotoURL;
        _hasPreviewProviderPhotoOnBlob = hasPreviewProviderPhotoOnBlob;
        _previewName = previewName;
        _previewProviderId = previewProviderId;
        _organization = organization;
        _hideDetails = hideDetails;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format; the private Parcel constructor reads the same order,
        // so any added or moved field must change on both sides together.
        dest.writeString(_objectId);
        dest.writeString(_name);
        dest.writeString(_dat);
        dest.writeString(_orderedBy);
        dest.writeString(_status);
        dest.writeString(_isAbnormal ? "TRUE" : "FALSE");
        // Enum constants are Serializable and serialize by name, so the same constant comes back
        // on read.
        dest.writeSerializable(_resultType);
        dest.writeString(_isResultTimeNull ? "TRUE" : "FALSE");
        dest.writeString(_read ? "TRUE" : "FALSE");
        dest.writeString(_hasPreviewProviderPhotoOnBlob ? "TRUE" : "FALSE");
        dest.writeString(_hideDetails ? "TRUE" : "FALSE");
        // Writes the date as its millisecond count in decimal text, or an empty string when there
        // is none; a date whose getTime() is 5000 is written as "5000".
        dest.writeString(_resultDate != null ? _resultDate.getTime() + "" : "");
        dest.writeString(_previewBody);
        dest.writeString(_previewName);
        dest.writeString(_previewProviderPhotoURL);
        dest.writeString(_previewProviderId);
        dest.writeParcelable(_organization, flags);
    }

    private TestResult(Parcel in) {
        _objectId = in.readString();
        _name = in.readString();
        _dat = in.readString();
        _orderedBy = in.readString();
        _status = in.readString();
        // Any string other than "TRUE" decodes as false, the counterpart of the encoding in
        // writeToParcel.
        _isAbnormal = "TRUE".equals(in.readString());
        _resultType = (ResultType)in.readSerializable();
        _isResultTimeNull = "TRUE".equals(in.readString());
        _read = "TRUE".equals(in.readString());
        // Always becomes a non-null Boolean here, so a parceled copy never fails when this flag is
        // unboxed.
        _hasPreviewProviderPhotoOnBlob = "TRUE".equals(in.readString());
        _hideDetails = "TRUE".equals(in.readString());
        String resultDate = in.readString();
        // The blank string written for a null date leaves _resultDate null; otherwise the text is
        // parsed with Long.parseLong, so "5000" becomes a date built from 5000L.
        if (!StringUtils.isBlank(resultDate)) {
            _resultDate = new AdjustedLocalDate(Long.parseLong(resultDate));
        }
        _previewBody = in.readString();
        _previewName = in.readString();
        _previewProviderPhotoURL = in.readString();
        _previewProviderId = in.readString();
        _organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }


    /**
     * Used by createFromParcel for single objects and by TestResultListResponse when it rebuilds
     * its typed result array.
     */
    public static final Creator<TestResult> CREATOR = new Creator<TestResult>() {
        @Override
        public TestResult createFromParcel(Parcel in) {
            return new TestResult(in);
        }

        @Override
        public TestResult[] newArray(int size) {
            return new TestResult[size];
        }
    };

    /**
     * The SerializedName values map the server's numeric codes "0" to "4" onto these constants
     * when Gson parses a ResultType.
     */
    public enum ResultType {
        @SerializedName("0")
        UNKNOWN,
        @SerializedName("1")
        LAB,
        @SerializedName("2")
        IMAGING,
        @SerializedName("3")
        PROCEDURE,
        @SerializedName("4")
        OTHER;

        /**
         * Maps each type to an unread badge style; LAB and UNKNOWN share the lab style, as would
         * any unlisted constant through default.
         */
        public UnreadIndicatorView.UnreadIndicatorStyle getUnreadIndicatorStyle() {
            switch (this) {
                case IMAGING:
                    return UnreadIndicatorView.UnreadIndicatorStyle.IMAGING_RESULT;
                case PROCEDURE:
                    return UnreadIndicatorView.UnreadIndicatorStyle.PROCEDURE_RESULT;
                case OTHER:
                    return UnreadIndicatorView.UnreadIndicatorStyle.OTHER_RESULT;
                case LAB:
                case UNKNOWN:
                default:
                    return UnreadIndicatorView.UnreadIndicatorStyle.LAB_RESULT;
            }
        }
    }
}
