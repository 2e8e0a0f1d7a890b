/*
 * Holds one visit from the to-do service's JSON, read by Gson through the SerializedName keys on
 * its fields. Raw values are kept as sent and the getters derive what the screen needs: the status
 * enum from its code, the time zone from its ID, and whether to show the arrival time. A panel
 * visit nests its component visits as more Appointment objects.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * A visit shown among the to-do items, as the to-do service sends it; a panel visit holds its
 * component visits.
 */
public class Appointment {

    /** Status of the visit; unmatched values read as UNKNOWN. */
    public enum AppointmentStatus {
        /**
         * The codes match the integer in the Status field.
         */
        UNKNOWN(0), SCHEDULED(1), COMPLETED(2), CANCELED(3), IN_PROGRESS(4);

        private final int value;

        AppointmentStatus(int value) {
            this.value = value;
        }

        public static AppointmentStatus fromValue(int value) {
            // Linear scan; a code with no constant, such as 7, gives UNKNOWN.
            for (AppointmentStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    /** A named place: the visit's location or department. */
    public static class Place {
        @SerializedName("Name")
        private String _name;

        public String getName() {
            return _name;
        }
    }

    @SerializedName("Title")
    private String _title;
    @SerializedName("Status")
    private int _status;
    @SerializedName("StartTime")
    private Date _startTime;
    @SerializedName("ArrivalTime")
    private Date _arrivalTime;
    @SerializedName("ShowArrivalTime")
    private boolean _showArrivalTime;
    @SerializedName("TimeZoneID")
    private String _timeZoneId;
    @SerializedName("UseDeviceTimeZone")
    private boolean _useDeviceTimeZone;
    @SerializedName("IsOnDemand")
    private boolean _isOnDemand;
    @SerializedName("IsEVisit")
    private boolean _isEVisit;
    @SerializedName("EVisit")
    private EVisit _eVisit;
    @SerializedName("Location")
    private Place _location;
    @SerializedName("Department")
    private Place _department;
    @SerializedName("PanelLocation")
    private String _panelLocation;
    /**
     * Starts empty when the JSON has no ComponentAppointments, but an explicit null can still
     * replace it, hence the null check in the count.
     */
    @SerializedName("ComponentAppointments")
    private ArrayList<Appointment> _componentAppointments = new ArrayList<>();

    public String getTitle() {
        return _title;
    }

    public AppointmentStatus getStatus() {
        return AppointmentStatus.fromValue(_status);
    }

    public Date getStartTime() {
        return _startTime;
    }

    public Date getArrivalTime() {
        return _arrivalTime;
    }

    public boolean shouldShowArrivalTime() {
        // Needs both the flag and a time: flag true with no arrival time gives false.
        return _showArrivalTime && _arrivalTime != null;
    }

    /** The visit's own zone, or null when the service gave none. */
    public TimeZone getTimeZone() {
        // Null or empty gives null; a non-empty ID the platform does not know gives GMT, as
        // TimeZone.getTimeZone does.
        return _timeZoneId == null || _timeZoneId.isEmpty() ? null : TimeZone.getTimeZone(_timeZoneId);
    }

    public boolean shouldUseDeviceTimeZone() {
        return _useDeviceTimeZone;
    }

    public boolean isOnDemand() {
        return _isOnDemand;
    }

    public boolean isEVisit() {
        return _isEVisit;
    }

    public EVisit getEVisit() {
        return _eVisit;
    }

    public Place getLocation() {
        return _location;
    }

    public Place getDepartment() {
        return _department;
    }

    public String getPanelLocation() {
        return _panelLocation;
    }

    public ArrayList<Appointment> getComponentAppointments() {
        return _componentAppointments;
    }

    public int getComponentAppointmentCount() {
        // Zero for a null list, so callers need no check.
        return _componentAppointments == null ? 0 : _componentAppointments.size();
    }
}
