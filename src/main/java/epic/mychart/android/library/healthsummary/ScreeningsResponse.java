// Server response of getScreenings: the screenings the patient is asked to complete.
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScreeningsResponse
{
    @SerializedName("Screenings")
    private List<Screening> _screenings;

    public List<Screening> getScreenings()
    {
        return _screenings;
    }
}
