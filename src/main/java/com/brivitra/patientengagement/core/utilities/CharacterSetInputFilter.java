package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.Nullable;

/**
 * Keeps typed text within the characters the server can store: characters outside the Basic
 * Multilingual Plane (emoji and other surrogate pairs) are dropped as they are entered.
 */
public class CharacterSetInputFilter implements InputFilter {

    public CharacterSetInputFilter(@Nullable Context context) {
    }

    @Nullable
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isSurrogate(c)) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        // null keeps the input as it is
        return kept;
    }
}
