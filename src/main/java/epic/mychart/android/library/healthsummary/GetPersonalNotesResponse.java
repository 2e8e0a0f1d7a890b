// Server response of getPersonalNotes: the patient's notes of the requested type.
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

public class GetPersonalNotesResponse
{
    @SerializedName("PersonalNotesInfo")
    private PersonalNotesInfo _personalNotesInfo;

    public PersonalNotesInfo getPersonalNotesInfo()
    {
        return _personalNotesInfo;
    }
}
