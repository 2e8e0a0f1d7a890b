package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Class to hold details for inpatient tasks
 */
public class InpatientTaskEventDetails {
    /**
     * Field names in the serialized annotations are the wire keys read by Gson; renaming a key
     * here stops that field from being filled.
     */
    @SerializedName("Comments")
    private String _comments;
    @SerializedName("IsComplete")
    private Boolean _isComplete;
    @SerializedName("CompletedByProvider")
    private InpatientEventDetailsProvider _completedByProvider;
    @SerializedName("CompletedInstant")
    private Date _completedAt;
    @SerializedName("CompletedInstantISO")
    private String _completedInstantISO;
    @SerializedName("Frequency")
    private String _frequency;
    @SerializedName("Status")
    private Status _status;

    /**
     * @return The task comments
     */
    public String getComments() {
        return _comments;
    }

    /**
     * @return True if completed (or cancelled), false if not
     */
    public Boolean getIsComplete() {
        return _isComplete;
    }

    /**
     * @param context A Context
     * @return A string to indicate if the task has been completed (or cancelled) and when. Empty string if not completed.
     */
    public String getCompletionText(Context context) {
        // Unboxes the Boolean, so a null IsComplete throws here rather than returning the empty
        // string.
        if (_isComplete) {
            if(_status == Status.CANCELED) {
                return context.getString(R.string.wp_happening_soon_task_details_canceled);
            } else if(_status == Status.SKIPPED) {
                return context.getString(R.string.wp_happening_soon_task_details_skipped);
            } else if (_completedAt != null) {
                // prefer the ISO instant, fall back to the plain date
                Date date = DateUtil.parseISODate(_completedInstantISO);
                // Parsing failure or a missing ISO string falls back to the plain date, so the
                // completion time is shown in either case.
                date = date == null ? _completedAt : date;
                return context.getString(R.string.wp_happening_soon_task_details_completed, DateUtil.formatDate(date, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
            }
        }
        return "";
    }

    /**
     * @return The provider who completed the task
     */
    public @Nullable InpatientEventDetailsProvider getCompletedByProvider() {
        return _completedByProvider;
    }

    /**
     * @param context A Context
     * @return A string to indicate the task frequency, or an empty string if the frequency is unknown
     */
    public String getFrequencyText(Context context) {
        if (!StringUtils.isBlank(_frequency)) {
            return context.getString(R.string.wp_happening_soon_task_details_frequency, _frequency.toLowerCase());
        }
        return "";
    }

    @DrawableRes
    public int getStatusIconRes() {
        // Unboxes the Boolean; a null IsComplete throws. Completed tasks get the check icon only
        // for COMPLETED; canceled, skipped or any other finished status get the incomplete icon.
        if(_isComplete) {
            if(_status == Status.COMPLETED) {
                return R.drawable.complete_task_or_med;
            } else {
                return R.drawable.incomplete_task_or_med;
            }
        } else {
            // -1 is not a valid drawable id; callers need to check for it before setting an image.
            return -1;
        }
    }

    /**
     * @return The status of the task.
     */
    public Status getStatus() {
        return _status;
    }

    public enum Status {
        /**
         * Status arrives as a numeric string; the names map from "0" to "5" in this order.
         */
        @SerializedName("0") INCOMPLETE,
        @SerializedName("1") COMPLETED,
        @SerializedName("2") CANCELED,
        @SerializedName("3") REMOVED,
        @SerializedName("4") FORWARDED,
        @SerializedName("5") SKIPPED
    }
}
