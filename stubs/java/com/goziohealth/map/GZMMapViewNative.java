/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: the native map
 * view, here a plain empty View. It loads no map: configure reports a failed init to the listeners,
 * every drawing call does nothing, and route lookups give no steps.
 */
package com.goziohealth.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GZMMapViewNative extends View {
  private static final GZMNavStepInfo[] NO_STEPS = new GZMNavStepInfo[0];
  private final List<MapViewListener> listeners = new CopyOnWriteArrayList<>();
  private boolean centeredOnUser;

  public GZMMapViewNative(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addListener(MapViewListener listener) {
    listeners.add(listener);
  }

  public void removeListener(MapViewListener listener) {
    listeners.remove(listener);
  }

  public void configure(int version, String manifestPath, int siteId) {
    for (MapViewListener listener : listeners) {
      listener.onInit(false);
    }
  }

  public void onResume() {}

  public void onPause() {}

  public void resumeRendering() {}

  public void release() {}

  public boolean isMapCenteredOnUser() {
    return centeredOnUser;
  }

  public void centerMapOnUser(boolean follow) {
    centeredOnUser = follow;
  }

  public void setNavInstruction(int flag) {}

  public void setMapMode(int flag) {}

  public void showMap(int siteId, int buildingId, int floorId, boolean animate) {}

  public void showPOI(int siteId, int buildingId, int floorId, String mapKey) {}

  public void startNavigation(int siteId, int buildingId, int floorId, String mapKey) {}

  public void updateUserLocation(int siteId, int buildingId, int floorId, int region, double x, double y,
      float accuracy, float heading, long timeStamp) {}

  public GZMNavStepInfo[] getNavSteps() {
    return NO_STEPS;
  }

  public GZMNavStepInfo[] getNavSteps(int fromSite, int fromBuilding, int fromFloor, double fromX, double fromY,
      int toSite, int toBuilding, int toFloor, float toX, float toY) {
    return NO_STEPS;
  }

  public GZMNavStepInfo[] getNavSteps(int fromSite, int fromBuilding, int fromFloor, double fromX, double fromY,
      int toSite, int toBuilding, int toFloor, String toKey) {
    return NO_STEPS;
  }

  public interface MapViewListener {
    void onInit(boolean success);

    void onMapLoaded(int siteId, int buildingId, int floorId, long mapHandle, boolean primaryMap);

    void onFocusChange(int siteId, int buildingId, int floorId, boolean followUser);

    GZMLabelInfo getLabelInfo(int siteId, int buildingId, int floorId, String mapKey);

    void onPOISelected(int siteId, int buildingId, int floorId, float x, float y, String mapKey);

    void onMapMoved();

    void onSingleTapEvent(float x, float y);

    void onLongTapEvent(float x, float y);

    void onNavStep(GZMNavStepInfo stepInfo);

    void onNavNextStep(GZMNavStepInfo stepInfo);

    void onNavStepUpdate(int index, long distToNextStep, long distToDest, long distToStep);

    void onNavEvent(int navEvent, int dataInt, String dataString);
  }
}
