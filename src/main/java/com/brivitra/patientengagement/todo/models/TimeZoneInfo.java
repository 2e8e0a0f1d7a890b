/*
 * Wraps a Java time zone ID, the Gson "Title". The constructors derive a city name, long and short
 * display names and a "GMT±hh:mm" offset, using a reference date to decide daylight time. The zone
 * is transient, so after Gson the getters rerun initialize when their field is null or empty.
 * Equality and hashing use only the title. compareTo puts alternate zones first, then primary
 * zones, then sorts by city name.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneInfo implements Comparable {
    @SerializedName("Title")
    private String _title;

    private transient TimeZone zone;
    private boolean primary = false;
    private boolean alternate = false;
    private String cityName;
    private String shortName;
    private String longName;
    private String gmtOffset;

    // This is used to store a date for which we want to get the offset.
    // It will be used to determine whether we're in DST or not.
    private Date referenceDate;

    /**
     * TimeZone.getTimeZone returns GMT for an ID it does not know. The reference date defaults to
     * now in that zone only when it is unset, so reinitializing keeps a given date.
     */
    private void initialize() {
        zone = TimeZone.getTimeZone(_title);
        if(referenceDate == null){
            referenceDate = Calendar.getInstance(zone).getTime();
        }

        String tempString = zone.getID();

        // For example, "America/New_York" becomes "New York", and an ID without a slash such as
        // "GMT" stays as it is.
        String[] bits = tempString.split("/");
        tempString = bits[bits.length - 1];
        tempString = tempString.replace('_', ' ');
        cityName = tempString;

        boolean usesDST = zone.inDaylightTime(referenceDate);

        longName = zone.getDisplayName(usesDST, TimeZone.LONG);

        // Standard short name might be like EDT or EST, but we instead
        // want something like "GMT-04:00" when in DST or "GMT-05:00" when
        // outside of DST.
        shortName = zone.getDisplayName(usesDST, TimeZone.SHORT);

        // For example, a short name of "EST" gives "GMT-05:00", built from getUtcOffset. Names
        // that already start with GMT are used as they are.
        if (!shortName.startsWith("GMT")) {
            gmtOffset = "GMT" + formatOffset(getUtcOffset());
        } else {
            gmtOffset = shortName;
        }

        // For example, "GMT+01:00" becomes "GMT+1". A negative name such as "GMT-04:00" keeps its
        // zero and becomes "GMT-04".
        shortName = shortName.replace("+0","+");
        shortName = shortName.replace(":00", "");
    }

    /**
     * Negative offsets recurse on the absolute value with a leading minus. For example, -18000000
     * ms gives "-05:00" and 19800000 ms gives "05:30".
     */
    private String formatOffset(int offsetMilliSeconds) {
        String offset = "";

        if (offsetMilliSeconds < 0) {
            return "-" + formatOffset(-offsetMilliSeconds);
        } else {
            offset = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(offsetMilliSeconds),
                    TimeUnit.MILLISECONDS.toMinutes(offsetMilliSeconds) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(offsetMilliSeconds))
            );
        }

        return offset;
    }

    public String getCityName() {
        if (cityName == null || cityName.isEmpty()) {
            initialize();
        }
        return cityName;
    }

    // Constructors
    public TimeZoneInfo(String titleName) {
        _title = titleName;
        initialize();
    }

    public TimeZoneInfo(String titleName, Date referenceDate){
        _title = titleName;
        this.referenceDate = referenceDate;
        initialize();
    }

    public void setAlternate(boolean alternate) {
        this.alternate = alternate;
    }

    /**
     * Casts without a type check, so a non-TimeZoneInfo argument throws ClassCastException. The
     * alternate and primary checks test this instance before the other one, so when both are
     * alternate the result is -1.
     */
    @Override
    public int compareTo(Object other) {
        TimeZoneInfo otherTzInfo = (TimeZoneInfo) other;
        int result = 0;

        if (isAlternate()) {
            result = -1;
        } else if (otherTzInfo.isAlternate()) {
            result = 1;
        } else if (isPrimary()) {
            result = -1;
        } else if (otherTzInfo.isPrimary()) {
            result = 1;
        } else {
            result = this.getCityName().compareTo(otherTzInfo.getCityName());
        }

        return result;
    }

    /**
     * The raw offset plus one hour when the reference date falls in daylight time, or 0 for the
     * "GMT" ID. It needs zone and referenceDate set, which the constructors do.
     */
    public int getUtcOffset() {
        if (zone.getID().equals("GMT")) {
            return 0;
        }

        boolean usesDST = zone.inDaylightTime(referenceDate);

        // Get this offset using the TimeZone object.
        int offset = zone.getRawOffset();

        // If we're using DST, add 1 hour.
        if (usesDST) {
            offset += TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
        }

        return offset;
    }

    public long getOffsetMillis() {
        return getUtcOffset();
    }

    // Getters
    public String getGmtOffset() {
        // Each lazy getter runs initialize, which recomputes every derived field, not only the one
        // being read.
        if (gmtOffset == null || gmtOffset.isEmpty()) {
            initialize();
        }
        return gmtOffset;
    }

    public String getShortName() {
        if (shortName == null || shortName.isEmpty()) {
            initialize();
        }
        return shortName;
    }

    public String getLongName() {
        if (longName == null || longName.isEmpty()) {
            initialize();
        }
        return longName;
    }

    public TimeZone getTimeZone() {
        if (zone == null) {
            initialize();
        }
        return zone;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isAlternate() {
        return alternate;
    }

    public boolean isPrimary() {
        return primary;
    }

    @Override
    public boolean equals(Object o) {
        // Only the title is compared, so flags and reference dates do not affect equality, and
        // this agrees with hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeZoneInfo that = (TimeZoneInfo) o;
        return Objects.equals(getTitle(), that.getTitle());
    }

    @Override
    public int hashCode() {
        return Objects.hash(_title);
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }
}
