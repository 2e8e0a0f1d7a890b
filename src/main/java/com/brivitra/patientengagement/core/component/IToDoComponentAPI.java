/*
 * To Do contract built on a patient context and an optional Android context. It has separate
 * access checks for the whole feature, list, detail, summary and notifications. Plain fragments
 * cover the list, settings, history and editing; web view fragments cover the filtered and
 * searched list and item details. An argument Bundle builder, a refresh with page and threshold
 * sizes, and an entry point to open one item complete it.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Component API for To Do integrations.
 */
public interface IToDoComponentAPI extends IComponentAPI {

    Fragment createToDoFragment(@NonNull PatientContext context, @Nullable Context componentContext, boolean isRTL);

    ComponentAccessResult getToDoAccess(@NonNull PatientContext context);

    ComponentAccessResult getToDoListAccess(@NonNull PatientContext context);

    MyChartWebViewFragment createToDoWebFragment(@NonNull PatientContext context, @Nullable Context componentContext, @Nullable String filter, @Nullable String search);

    ComponentAccessResult getToDoDetailAccess(@NonNull PatientContext context);

    /**
     * Takes the same filter and search strings as createToDoWebFragment and refreshToDoItems, plus
     * the RTL flag that createToDoFragment takes.
     */
    Bundle buildToDoArgs(@NonNull PatientContext context, @Nullable Context componentContext, @Nullable String filter, @Nullable String search, boolean isRTL);

    void refreshToDoItems(@NonNull PatientContext context, @Nullable Context componentContext, @Nullable String filter, @Nullable String search, int pageSize, int thresholdSize);

    ComponentAccessResult getToDoSummaryAccess(@NonNull PatientContext context);

    Fragment createToDoListFragment(@NonNull PatientContext context, @Nullable Context componentContext);

    /**
     * encounterContext here is a plain int, not an EncounterContext object.
     */
    MyChartWebViewFragment createToDoDetailWebFragment(@NonNull PatientContext context, @Nullable Context componentContext, @Nullable String myChartUri, @Nullable String groupId, int encounterContext);

    Fragment createToDoSettingsFragment(@NonNull PatientContext context, @Nullable Context componentContext);

    Fragment createToDoHistoryFragment(@NonNull PatientContext context, @Nullable Context componentContext);

    ComponentAccessResult getToDoNotificationAccess(@NonNull PatientContext context);

    /**
     * Item id and name are required here, unlike the nullable item id in openToDoItem.
     */
    Fragment createToDoEditFragment(@NonNull PatientContext context, @Nullable Context componentContext, @NonNull String toDoItemId, @NonNull String name, boolean isCustom);

    void openToDoItem(@NonNull PatientContext context, @Nullable Context componentContext, @Nullable String myChartUri, @Nullable String toDoItemId, boolean openToDoDetails);
}
