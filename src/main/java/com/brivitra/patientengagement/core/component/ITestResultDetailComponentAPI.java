/*
 * Test result detail contract. It builds the detail intent from a patient context, an optional
 * encounter, ordered item, group, organization, order type and filter type, plus a share-button
 * flag. Access is checked for a patient and an optional organization.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Component API for Test Result Detail integrations.
 */
public interface ITestResultDetailComponentAPI extends IComponentAPI {

    Intent createTestResultDetailIntent(@NonNull PatientContext context, @Nullable EncounterContext encounterContext, @NonNull Context componentContext, @Nullable String orderedItemId, @Nullable String groupId, @Nullable IOrganizationInfo orgInfo, @Nullable String orderType,  @Nullable String filterType, boolean shouldShowShareButton);

    ComponentAccessResult getTestResultDetailAccess(@NonNull PatientContext context, @Nullable IOrganizationInfo orgInfo);
}
