// Server response of saving personal preferences: whether the save succeeded.
package epic.mychart.android.library.personalize;

import com.google.gson.annotations.SerializedName;

public class SavePersonalPreferencesResponse {

    @SerializedName("Success")
    private boolean _success;

    public boolean isSuccessful() {
        return _success;
    }
}
