// Server response of loading personal preferences: the changes for each account of the user.
package epic.mychart.android.library.personalize;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetPersonalPreferencesResponse {

    @SerializedName("Preferences")
    private List<UpdatedPreferences> _preferences;

    public List<UpdatedPreferences> getPreferences() {
        return _preferences;
    }
}
