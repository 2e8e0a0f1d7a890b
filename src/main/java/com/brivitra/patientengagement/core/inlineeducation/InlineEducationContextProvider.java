package com.brivitra.patientengagement.core.inlineeducation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Knows which kinds of inline education (patient education linked from health record items) the
 * organization's server offers, from the content source flags it sends at login.
 */
public class InlineEducationContextProvider {

    /**
     * The health record items inline education can be offered for; a server flag names each.
     */
    public enum InlineEducationType {
        ALLERGIES,
        DIAGNOSES,
        KEYWORD_DIAGNOSES,
        IMMUNIZATIONS
    }

    private static final InlineEducationContextProvider instance = new InlineEducationContextProvider();

    private final Set<String> enabledFlags = new HashSet<>();

    private InlineEducationContextProvider() {}

    @NonNull
    public static InlineEducationContextProvider getInstance() {
        return instance;
    }

    /**
     * Replaces the flags with the ones the server sent.
     */
    public synchronized void setEducationContentSourceFlags(@Nullable List<String> flags) {
        enabledFlags.clear();
        if (flags != null) {
            for (String flag : flags) {
                if (flag != null) {
                    enabledFlags.add(flag.trim().toUpperCase(Locale.ROOT));
                }
            }
        }
    }

    public synchronized boolean isEducationTypeEnabled(@Nullable InlineEducationType type) {
        return type != null && enabledFlags.contains(type.name());
    }

    public boolean isEducationEnabled(@Nullable InlineEducationType type) {
        return isEducationTypeEnabled(type);
    }
}
