package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneSetting {
    @SerializedName("AlertWhenTimeZoneDiffers")
    private boolean _alertWhenTimeZoneDiffers = false;
    @SerializedName("NotificationTimeZoneTitle")
    private String _notificationTimeZoneTitle;
    @SerializedName("ServerTimeZoneTitle")
    private String _serverTimeZoneTitle;
    @SerializedName("AvailableTimeZones")
    private List<String> _availableTimeZoneTitles = new ArrayList<>();

    /**
     * Without arguments, both titles take the device's current zone.
     */
    public TimeZoneSetting() {
        _notificationTimeZoneTitle = TodoUtil.getCurrentTimeZoneInfo().getTitle();
        _serverTimeZoneTitle = TodoUtil.getCurrentTimeZoneInfo().getTitle();
    }

    public TimeZoneSetting(TimeZoneInfo notificationTimeZone, TimeZoneInfo serverTimeZone) {
        _notificationTimeZoneTitle = notificationTimeZone.getTitle();
        _serverTimeZoneTitle = serverTimeZone.getTitle();
    }

    public TimeZoneSetting(String notificationTimeZoneTitle, String serverTimeZoneTitle,
                                boolean alertWhenTimeZoneDiffers)
    {
        this._notificationTimeZoneTitle = notificationTimeZoneTitle;
        this._serverTimeZoneTitle = serverTimeZoneTitle;
        this._alertWhenTimeZoneDiffers = alertWhenTimeZoneDiffers;
    }

    /**
     * Returns the backing list itself, as a raw List.
     */
    public List getAvailableTimeZoneTitles() {
        return _availableTimeZoneTitles;
    }

    // Setters
    public void setNotificationTimeZone(TimeZoneInfo timeZone) {
        _notificationTimeZoneTitle = timeZone.getTitle();
    }

    public void setNotificationTimeZoneTitle(String timeZoneTitle) {
        _notificationTimeZoneTitle = timeZoneTitle;
    }

    public void setAlertWhenTimeZoneDiffers(boolean alertWhenTimeZoneDiffers) {
        _alertWhenTimeZoneDiffers = alertWhenTimeZoneDiffers;
    }

    // Getters
    public TimeZoneInfo getNotificationTimeZone() {
        if (StringUtils.isBlank(_notificationTimeZoneTitle)) {
            return TodoUtil.getCurrentTimeZoneInfo();
        }
        return new TimeZoneInfo(_notificationTimeZoneTitle);
    }

    /**
     * Unlike getNotificationTimeZone, this writes the device fallback into the field, so
     * hasTimeZone returns true after this call.
     */
    public String getNotificationTimeZoneTitle() {
        if (StringUtils.isBlank(_notificationTimeZoneTitle)) {
            _notificationTimeZoneTitle = TodoUtil.getCurrentTimeZoneInfo().getTitle();
        }
        return _notificationTimeZoneTitle;
    }

    public TimeZoneInfo getServerTimeZone() {
        if (StringUtils.isBlank(_serverTimeZoneTitle)) {
            return TodoUtil.getCurrentTimeZoneInfo();
        }
        return new TimeZoneInfo(_serverTimeZoneTitle);
    }

    /**
     * @return true when the server sent a notification time zone (the getters fall back to the
     * device zone otherwise)
     */
    public boolean hasTimeZone() {
        // A blank title, including one Gson left null, counts as absent.
        return !StringUtils.isBlank(_notificationTimeZoneTitle);
    }

    public boolean isAlertWhenTimeZoneDiffers() {
        return _alertWhenTimeZoneDiffers;
    }
}
