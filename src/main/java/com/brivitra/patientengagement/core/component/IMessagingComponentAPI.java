/*
 * Messaging contract in which every screen factory returns a web view fragment built from a
 * patient or encounter context plus an Android context. It creates thread, inbox, compose, list,
 * messages, new message and encounter message screens. Builder methods pack the patient context,
 * titles, URLs, provider and topic data into Bundles. Patient and encounter messaging have
 * separate access checks. The nested provider interface describes a message recipient, including
 * PCP status, whether its id is encrypted, its organization and an out-of-contact end date.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;
import java.util.List;

/**
 * Component API for Messaging integrations.
 */
public interface IMessagingComponentAPI extends IComponentAPI {

    MyChartWebViewFragment createMessageThreadFragment(@NonNull PatientContext context, @NonNull Context componentContext, @NonNull String topicId);

    ComponentAccessResult getMessagingAccess(@NonNull PatientContext context);

    MyChartWebViewFragment createMessageInboxFragment(@NonNull PatientContext context, @NonNull Context componentContext, boolean isProxy);

    /**
     * The provider is nullable here, as it is in buildProviderMessageArgs and the native messages
     * intent.
     */
    MyChartWebViewFragment createMessageComposeFragment(@NonNull PatientContext context, @NonNull Context componentContext, @Nullable IMessageProvider provider);

    /**
     * Takes provider ids in unencrypted form, whereas an IMessageProvider reports its id's
     * encryption through isIdEncrypted.
     */
    MyChartWebViewFragment createMessageListFragment(@NonNull PatientContext context, @NonNull Context componentContext, @NonNull List<String> unencryptedProviderIds);

    Bundle buildProviderArgs(@NonNull PatientContext context, @Nullable String title);

    Bundle buildMessageArgs(@NonNull PatientContext context, @Nullable String title, @Nullable String url);

    Bundle buildProviderMessageArgs(@NonNull PatientContext context, @Nullable IMessageProvider provider);

    Bundle buildComposeArgs(@NonNull PatientContext context, @NonNull String providerId, @Nullable String sourceScreen);

    /**
     * Every parameter except the context and the encounter flag is nullable.
     */
    Bundle buildReplyArgs(@NonNull PatientContext context, @Nullable String topicId, @Nullable String topicTitle, boolean isEncounter, @Nullable String myChartUrl);

    MyChartWebViewFragment createMessagesFragment(@NonNull PatientContext context, @NonNull Context componentContext);

    MyChartWebViewFragment createNewMessageFragment(@NonNull PatientContext context, @NonNull Context componentContext);

    MyChartWebViewFragment createEncounterMessagesFragment(@NonNull EncounterContext encounterContext, @NonNull Context componentContext, @NonNull String providerId);

    ComponentAccessResult getEncounterMessagingAccess(EncounterContext encounterContext);

    /**
     * Recipient description consumed by the compose fragment, the provider args builder and the
     * native messages intent.
     */
    interface IMessageProvider {
        boolean isPcp();

        String getPcpType();

        String getId();

        String getName();

        boolean isIdEncrypted();

        PEOrganizationInfo getPEOrganizationForMessage();

        String getPhotoUrl();

        Date getOutOfContactEndDate();
    }
}
