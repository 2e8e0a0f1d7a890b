// Loads a feature's tutorial from a raw JSON file ([{"title": ..., "message": ...}, ...]) and shows it once, page by page, over the feature's screen.
package com.brivitra.patientengagement.core.ui.tutorials;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PETutorialController {

    private static final String PREFERENCES_NAME = "PETutorialController.Preferences";
    private static final String KEY_SEEN = "PETutorialController.Seen.";

    private PETutorialController() {
    }

    /**
     * The tutorial of the raw file, or null when there is no context or the file cannot be read.
     * The session context (patient or encounter) is the one the feature is opened in.
     */
    @Nullable
    public static PETutorialUIModel createTutorialModel(@Nullable Context context, @RawRes int rawResId, @Nullable Object sessionContext) {
        if (context == null) {
            return null;
        }
        try (InputStream stream = context.getResources().openRawResource(rawResId)) {
            byte[] bytes = new byte[stream.available()];
            int read = stream.read(bytes);
            JSONArray array = new JSONArray(new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8));
            List<PETutorialUIModel.Page> pages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject page = array.getJSONObject(i);
                pages.add(new PETutorialUIModel.Page(page.optString("title"), page.optString("message")));
            }
            return new PETutorialUIModel(context.getResources().getResourceEntryName(rawResId), pages);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static PETutorialUIModel loadTutorial(@Nullable Context context, @RawRes int rawResId, @Nullable Object sessionContext) {
        return createTutorialModel(context, rawResId, sessionContext);
    }

    /** Shows the tutorial over the fragment unless it was seen before or is showing. */
    public static void showTutorial(@Nullable PETutorialUIModel model, @NonNull Fragment fragment) {
        Context context = fragment.getContext();
        if (model == null || context == null || model.pages.isEmpty() || model.dialog != null) {
            return;
        }
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_SEEN + model.key, false)) {
            return;
        }
        showPage(context, model, 0, preferences);
    }

    private static void showPage(Context context, PETutorialUIModel model, int index, SharedPreferences preferences) {
        PETutorialUIModel.Page page = model.pages.get(index);
        boolean isLast = index == model.pages.size() - 1;
        model.dialog = new AlertDialog.Builder(context)
                .setTitle(page.title)
                .setMessage(page.message)
                .setCancelable(false)
                .setPositiveButton(isLast ? R.string.wp_core_tutorial_done : R.string.wp_core_tutorial_next, (dialog, which) -> {
                    model.dialog = null;
                    if (isLast) {
                        preferences.edit().putBoolean(KEY_SEEN + model.key, true).apply();
                    } else {
                        showPage(context, model, index + 1, preferences);
                    }
                })
                .show();
    }

    /** Closes the tutorial if it is showing; it shows again next time, as it was not finished. */
    public static void hideTutorial(@Nullable PETutorialUIModel model) {
        if (model != null && model.dialog != null) {
            AlertDialog dialog = model.dialog;
            model.dialog = null;
            dialog.dismiss();
        }
    }

    public static void dismissTutorial(@Nullable PETutorialUIModel model) {
        hideTutorial(model);
    }
}
