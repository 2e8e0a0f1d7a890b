/*
 * Wraps one response of test results: the result array, per-organization IncrementalLoadingTracker
 * entries, a next-lab link and a visibility string, filled by Gson from the named JSON keys. It
 * also holds two client-side fields, a list and a loading-more flag, changed only through their
 * setters. Only the four server fields are written to a Parcel, in the order the private
 * constructor reads them.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.webservice.IH2GEnabledWebResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestResultListResponse implements Parcelable, IH2GEnabledWebResponse<PEOrganizationInfo> {
    @SerializedName("TestList")
    private final TestResult[] _testResults;
    @SerializedName("nextLabMap")
    private final IncrementalLoadingTracker[] _nextLabMap;
    @SerializedName("NextLabLink")
    private final String _nextLabLink;
    @SerializedName("ResultVisibility")
    private final String _resultVisibility;

    /**
     * Raw List set by callers; a copy rebuilt from a Parcel starts with null here and loadingMore
     * false, since writeToParcel skips both fields.
     */
    private List results;
    private boolean loadingMore = false;

    public String getNextLabLink() { return  _nextLabLink; }

    public IncrementalLoadingTracker[] getNextLabMap() { return _nextLabMap; }

    @Override
    public int describeContents() {
        return 0;
    }


    public TestResultListResponse(TestResult[] results, IncrementalLoadingTracker[] nextLabMap, String nextLabLink,  String resultVisibility) {
        _testResults = results;
        _nextLabMap = nextLabMap;
        _nextLabLink = nextLabLink;
        _resultVisibility = resultVisibility;
    }

    public TestResult[] getTestResults() {
        return  _testResults;
    }

    public List getResults(){
        return results;
    }

    public boolean isLoadingMore(){
        return loadingMore;
    }

    public void setResults(List results){
        this.results =results;
    }

    public void setLoadingMore(boolean loadingMore){
        this.loadingMore = loadingMore;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Arrays go out with writeTypedArray and come back through createTypedArray with each
        // element type's CREATOR, and a null array reads back as null; the order must match the
        // private constructor.
        dest.writeTypedArray(_testResults, flags);
        dest.writeTypedArray(_nextLabMap, flags);
        dest.writeString(_nextLabLink);
        dest.writeString(_resultVisibility);
    }


    private TestResultListResponse(Parcel in) {
        _testResults = in.createTypedArray(TestResult.CREATOR);
        _nextLabMap = in.createTypedArray(IncrementalLoadingTracker.CREATOR);
        _nextLabLink = in.readString();
        _resultVisibility = in.readString();
    }

    public static final Creator<TestResultListResponse> CREATOR = new Creator<TestResultListResponse>() {
        @Override
        public TestResultListResponse createFromParcel(Parcel in) {
            return new TestResultListResponse(in);
        }

        @Override
        public TestResultListResponse[] newArray(int size) {
            return new TestResultListResponse[size];
        }
    };

}
