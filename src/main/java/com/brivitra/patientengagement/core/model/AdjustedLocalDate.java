package com.brivitra.patientengagement.core.model;

import androidx.annotation.Nullable;

import java.util.Date;

/**
 * A date the server sends as local time, already adjusted by the organization's offset, so that
 * it shows the same day and time on every device.
 */
public class AdjustedLocalDate extends Date {

    /**
     * @param date the adjusted instant; a missing date gives the epoch
     */
    public AdjustedLocalDate(@Nullable Date date) {
        this(date == null ? 0L : date.getTime());
    }

    public AdjustedLocalDate(long time) {
        super(time);
    }
}
