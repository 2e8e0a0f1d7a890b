// The callback the location of an appointment sends when the patient asks for directions.
package epic.mychart.android.library.appointments.ViewModels;

import com.google.android.gms.maps.model.LatLng;

public final class LocationViewModel {
    private LocationViewModel() {
    }

    public interface Listener {
        void onLocation(String name, LatLng latLng);
    }
}
