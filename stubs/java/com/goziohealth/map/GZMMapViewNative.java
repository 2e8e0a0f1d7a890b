/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: the native map
 * view, here a plain empty View. It loads no map: configure reports a failed init to the listeners
 * and every drawing call does nothing. It keeps the user's place (the map shown, the position
 * handed in) and the destination that navigation starts to, which it tells the listeners as a new
 * route (nav event 1001); the route's steps are a lift ride when the destination is on another
 * floor or building, then the arrival at the destination, named by the listeners' label for its
 * key. Lookups between given places give no steps.
 */
package com.goziohealth.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GZMMapViewNative extends View {
  private static final GZMNavStepInfo[] NO_STEPS = new GZMNavStepInfo[0];
  private static final int NAV_EVENT_ROUTE = 1001;
  private static final int ICON_MARKER = 1;
  private static final int ICON_ELEVATOR = 9;
  private final List<MapViewListener> listeners = new CopyOnWriteArrayList<>();
  private boolean centeredOnUser;
  private int userBuildingId;
  private int userFloorId;
  private GZMPlaceMapId destination;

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

  public void showMap(int siteId, int buildingId, int floorId, boolean animate) {
    userBuildingId = buildingId;
    userFloorId = floorId;
  }

  public void showPOI(int siteId, int buildingId, int floorId, String mapKey) {}

  public void startNavigation(int siteId, int buildingId, int floorId, String mapKey) {
    destination = new GZMPlaceMapId(siteId, buildingId, floorId, mapKey);
    for (MapViewListener listener : listeners) {
      listener.onNavEvent(NAV_EVENT_ROUTE, 0, null);
    }
  }

  public void updateUserLocation(int siteId, int buildingId, int floorId, int region, double x, double y,
      float accuracy, float heading, long timeStamp) {
    showMap(siteId, buildingId, floorId, false);
  }

  public GZMNavStepInfo[] getNavSteps() {
    if (destination == null) {
      return NO_STEPS;
    }
    List<GZMNavStepInfo> steps = new ArrayList<>();
    if (userBuildingId != destination.buildingId || userFloorId != destination.floorId) {
      steps.add(step(steps.size(), ICON_ELEVATOR, "Take the elevator", null));
    }
    steps.add(step(steps.size(), ICON_MARKER, "Arrive at " + placeName(), destination.key));
    return steps.toArray(NO_STEPS);
  }

  private GZMNavStepInfo step(int index, int iconId, String title, String endKey) {
    GZMNavStepInfo step = new GZMNavStepInfo();
    step.index = index;
    step.iconId = iconId;
    step.title = title;
    step.text = title;
    step.startMapBuildingId = userBuildingId;
    step.startMapFloorId = userFloorId;
    step.endMapBuildingId = destination.buildingId;
    step.endMapFloorId = destination.floorId;
    step.endMapKey = endKey;
    return step;
  }

  private String placeName() {
    for (MapViewListener listener : listeners) {
      GZMLabelInfo label = listener.getLabelInfo(destination.siteId, destination.buildingId, destination.floorId,
          destination.key);
      if (label != null && label.longName != null && !label.longName.isEmpty()) {
        return label.longName;
      }
    }
    return destination.key;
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
