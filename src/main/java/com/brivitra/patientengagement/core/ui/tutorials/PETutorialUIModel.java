// A feature's first-use tutorial: its pages (read from a raw JSON file) and the dialog that shows them.
package com.brivitra.patientengagement.core.ui.tutorials;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

public class PETutorialUIModel {

    /** One page: a title and its message. */
    public static class Page {
        @NonNull
        final String title;
        @NonNull
        final String message;

        Page(@NonNull String title, @NonNull String message) {
            this.title = title;
            this.message = message;
        }
    }

    @NonNull
    final String key;
    @NonNull
    final List<Page> pages;
    @Nullable
    AlertDialog dialog;

    PETutorialUIModel(@NonNull String key, @NonNull List<Page> pages) {
        this.key = key;
        this.pages = pages;
    }
}
