/*
 * Holds a circular region (center, radius, dwell delay) that converts to a Play Services geofence
 * builder and round-trips through a JSONObject under the fence.lat, fence.long, fence.radius and
 * fence.delay keys. Only the coordinate constructors raise the radius to at least 100; the JSON
 * constructor stores whatever value it reads.
 */
package epic.mychart.android.library.geofence;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class Geofence
{
    public com.google.android.gms.location.Geofence.Builder buildLocationRequest()
    {
        // Geofences built from this report after at most 30000 ms and expire after 1000*60*60*24*7
        // = 604,800,000 ms, which is seven days.
        return new com.google.android.gms.location.Geofence.Builder().setTransitionTypes(5)
                .setCircularRegion(center.latitude, center.longitude, radius).setLoiteringDelay(delay)
                .setNotificationResponsiveness(30*1000).setExpirationDuration(1000*60*60*24*7);
    }

    public Geofence(LatLng center, float radius)
    {
        this(center, radius, 1000*60);
    }

    public Geofence(LatLng center, float radius, int delayInMilliseconds)
    {
        this.center = center;
        this.radius = radius >= 100 ? radius : 100;
        this.delay = delayInMilliseconds;
    }

    public Geofence(JSONObject jsonObject)
    {
        // A null object leaves center null and radius and delay zero.
        if(jsonObject == null) return;
        try{
            double it_lat = jsonObject.getDouble("fence.lat");
            double it_long = jsonObject.getDouble("fence.long");
            center = new LatLng(it_lat, it_long);
            radius = (float)jsonObject.getDouble("fence.radius");
            delay = jsonObject.getInt("fence.delay");
        } catch (JSONException e) {
            // Any missing or non-numeric key replaces all three fields with (0,0), 100 and one
            // minute, including fields already read.
            center = new LatLng(0, 0);
            radius = 100;
            delay = 1000*60;
        }
    }

    public JSONObject toJson()
    {
        JSONObject jsonop = new JSONObject();
        try{
            jsonop.put("fence.lat", center.latitude);
            jsonop.put("fence.long", center.longitude);
            jsonop.put("fence.radius", radius);
            jsonop.put("fence.delay", delay);
        } catch (JSONException e) {
            // Returns null rather than a partly filled object if any put fails.
            return null;
        }

        return jsonop;
    }

    public LatLng getCenter() {
        return center;
    }

    protected LatLng center; //lat, long

    protected float radius;

    protected int delay;

    public double getLatitude()
    {
        return center.latitude;
    }

    public double getLongitude()
    {
        return center.longitude;
    }

    public double getRadius()
    {
        return radius;
    }
}
