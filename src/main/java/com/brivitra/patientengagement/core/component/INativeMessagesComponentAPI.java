/*
 * Contract that builds a native messages intent from a patient context and an Android context,
 * optionally addressed to a messaging provider.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Component API for Native messages integrations.
 */
public interface INativeMessagesComponentAPI extends IComponentAPI {

    Intent createNativeMessagesIntent(@NonNull PatientContext context, @NonNull Context componentContext, @Nullable IMessagingComponentAPI.IMessageProvider messageProvider);
}
