/*
 * Holds the notification settings response that Gson fills and decides which settings object
 * callers get. When task-type notifications are available for the patient, the nested Setting
 * object from the response is returned as it is. Otherwise a new setting is built from the flat
 * ReceiveTaskReminders, UseDailyDigest and DailyDigestTimeUTC fields.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;
import com.google.gson.annotations.SerializedName;

public class GetNotificationSettingsServiceResponse {
    @SerializedName("ReceiveTaskReminders")
    private boolean _receiveTaskReminders;
    @SerializedName("UseDailyDigest")
    private boolean _useDailyDigest;
    @SerializedName("DailyDigestTimeUTC")
    private String _dailyDigestTimeUTC;
    @SerializedName("Setting")
    private NotificationSetting _setting;

    /**
     * These defaults stay in place for any key the JSON omits, since Gson runs the no-argument
     * constructor before filling fields.
     */
    public GetNotificationSettingsServiceResponse() {
        _receiveTaskReminders = false;
        _useDailyDigest = false;
        _dailyDigestTimeUTC = "";

        _setting = new NotificationSetting();
    }

    /**
     * Copies the single reminder flag into all five task-type reminder settings. For example,
     * ReceiveTaskReminders false turns off medication, generic, questionnaire, flowsheet and
     * education reminders alike.
     */
    private NotificationSetting createDefaultSettings() {
        NotificationSetting notificationSetting = new NotificationSetting(true);
        notificationSetting.setUseDailyDigest(_useDailyDigest);
        notificationSetting.setDailyDigestTimeUTC(_dailyDigestTimeUTC);
        notificationSetting.setMedicationTaskReminders(_receiveTaskReminders);
        notificationSetting.setGenericTaskReminders(_receiveTaskReminders);
        notificationSetting.setQuestionnaireTaskReminders(_receiveTaskReminders);
        notificationSetting.setFlowsheetTaskReminders(_receiveTaskReminders);
        notificationSetting.setEducationTaskReminders(_receiveTaskReminders);

        return notificationSetting;
    }

    /**
     * Looks up availability per call, so the same response can give different objects for
     * different patient contexts.
     */
    public NotificationSetting getNotificationSettings(PatientContext patientContext) {
        return TodoUtil.isTaskTypeNotificationsAvailable(patientContext) ? _setting : createDefaultSettings();
    }
}
