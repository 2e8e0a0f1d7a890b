package com.brivitra.patientengagement.core.utilities;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small helpers that fit no other utility class.
 */
public final class GenericUtil {

    private GenericUtil() {}

    /**
     * Closes the stream, ignoring a null stream and any error in closing.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing more can be done with a stream that fails to close
        }
    }
}
