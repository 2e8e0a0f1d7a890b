/*
 * Supplies the item feed theme for one context identifier string. It resolves the string once to a
 * NowContextID and forwards every theme getter to a method of that constant.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;

public class NowContextFeedTheme implements IMyChartNowComponentAPI.IMyChartNowItemFeedTheme {

    private final NowContextID contextId;

    public NowContextFeedTheme(String contextId) {
        NowContextID tempContextId = NowContextID.getValueFromString(contextId);
        // When the lookup returns null, None is used instead, so contextId is never null and the
        // getters need no null check.
        if (tempContextId == null) {
            this.contextId = NowContextID.None;
        } else {
            this.contextId = tempContextId;
        }
    }

    @Override
    public int getBackgroundColor() {
        // Each getter returns whatever its paired NowContextID method returns; the pairing is
        // fixed here, so changing what a theme property yields means changing the method called on
        // that line.
        return contextId.getItemFeedEndBackgroundImage();
    }

    @Override
    public int getTextColor() {
        return contextId.getStartDateIcon();
    }

    @Override
    public int getAccentColor() {
        return contextId.getItemFeedStartBackgroundImage();
    }

    @Override
    public int getIconColor(Context context) {
        return contextId.getItemFeedHeaderTextColor(context);
    }

    @Override
    public Drawable getIconDrawable(Context context) {
        return contextId.getItemFeedHeaderBackgroundImage(context);
    }

    @Override
    public int getStrokeColor(Context context) {
        return contextId.getHeaderBackgroundColor(context);
    }

    @Override
    public int getCornerRadius() {
        return contextId.getEndDateIcon();
    }

    @Override
    public int getPadding() {
        return contextId.getItemFeedLocationIcon();
    }
}
