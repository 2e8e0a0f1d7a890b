package epic.mychart.android.library.utilities;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.firebase.FirebaseApp;

/**
 * Gives the app's default Firebase app, set up from the app's resources on first use.
 */
public final class FirebaseOptionsFactory {
    private FirebaseOptionsFactory() {
    }

    /** @return the default Firebase app, or null when the app's resources hold no Firebase options */
    @Nullable
    public static FirebaseApp getDefaultFirebaseApp(Context context) {
        try {
            return FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            return FirebaseApp.initializeApp(context.getApplicationContext());
        }
    }
}
