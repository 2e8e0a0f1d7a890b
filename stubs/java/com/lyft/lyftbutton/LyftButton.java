/*
 * Stand-in for the Lyft Android SDK, which no registry serves: the Lyft button, here a plain button
 * labelled "Lyft" that loads no ride information: loading reports a failure.
 */
package com.lyft.lyftbutton;

import android.content.Context;
import android.widget.Button;

import com.lyft.networking.ApiConfig;
import com.lyft.networking.apiObjects.CostEstimate;
import com.lyft.networking.apiObjects.Eta;

/**
 * Style, config and ride params are only stored; load contacts no server, unlike the SDK button,
 * which fetches an ETA and cost from Lyft.
 */
public class LyftButton extends Button {
  private LyftStyle lyftStyle;
  private ApiConfig apiConfig;
  private RideParams rideParams;
  private ResultLoadedCallback resultLoadedCallback;

  public LyftButton(Context context) {
    super(context);
    setText("Lyft");
  }

  public LyftStyle getLyftStyle() {
    return lyftStyle;
  }

  public void setLyftStyle(LyftStyle lyftStyle) {
    this.lyftStyle = lyftStyle;
  }

  public ApiConfig getApiConfig() {
    return apiConfig;
  }

  public void setApiConfig(ApiConfig apiConfig) {
    this.apiConfig = apiConfig;
  }

  public RideParams getRideParams() {
    return rideParams;
  }

  public void setRideParams(RideParams rideParams) {
    this.rideParams = rideParams;
  }

  public ResultLoadedCallback getResultLoadedCallback() {
    return resultLoadedCallback;
  }

  public void setResultLoadedCallback(ResultLoadedCallback resultLoadedCallback) {
    this.resultLoadedCallback = resultLoadedCallback;
  }

  public void load() {
    if (resultLoadedCallback != null) {
      resultLoadedCallback.onFailure(new UnsupportedOperationException("Lyft ride information is not available"));
    }
  }

  public interface ResultLoadedCallback {
    void onSuccess(Eta eta);

    void onSuccess(CostEstimate costEstimate);

    void onFailure(Throwable throwable);
  }
}
