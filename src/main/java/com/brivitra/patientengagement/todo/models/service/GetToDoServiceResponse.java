/*
 * Holds the to-do service response as Gson fills it: appointments, health advisories, tasks, the
 * notification flag and extra time zone settings. Field initializers give empty lists,
 * notifications on and a blank TimeZoneSetting whenever the JSON omits those keys. additionalItems
 * has no serialized name and starts empty.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetToDoServiceResponse {
    @SerializedName("Appointments")
    private List<Appointment> _appointments = new ArrayList<>();

    @SerializedName("HealthAdvisories")
    private List<HealthAdvisory> _healthAdvisories = new ArrayList<>();

    @SerializedName("Tasks")
    private List<Task> _tasks = new ArrayList<>();

    @SerializedName("IsNotifOn")
    private boolean _isNotifOn = true;

    @SerializedName("AdditionalTimeZoneSettings")
    private TimeZoneSetting _timeZoneSetting = new TimeZoneSetting();

    private List additionalItems = new ArrayList();

    /**
     * Private, so instances come from deserialization; Gson can still call it reflectively, which
     * keeps the field defaults.
     */
    private GetToDoServiceResponse() {}

    public List getAppointments() {
        return _appointments;
    }

    /**
     * Recreates the time zone setting when the JSON carried null for it, then stores the current
     * zone as the notification time zone.
     */
    public void applyTimeZoneInfo(TimeZoneInfo currentTimeZoneInfo) {
        if (_timeZoneSetting == null) {
            _timeZoneSetting = new TimeZoneSetting();
        }
        _timeZoneSetting.setNotificationTimeZone(currentTimeZoneInfo);
    }

    public List getHealthAdvisories() {
        return _healthAdvisories;
    }

    public boolean isNotifOn() {
        return _isNotifOn;
    }

    public List getTasks() {
        return _tasks;
    }
    public List getAdditionalItems() { return additionalItems; }


    /**
     * When the field is null, a new TimeZoneSetting is returned but not stored, so changes made to
     * it are lost; applyTimeZoneInfo keeps its instance instead.
     */
    public TimeZoneSetting getTimeZoneSetting() {
        return _timeZoneSetting != null ? _timeZoneSetting : new TimeZoneSetting();
    }
}
