package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import java.util.ArrayList;

/**
 * Defines what the UI needs to sort care team items.
 */
public interface CareTeamItem extends Parcelable, IProviderImageDataSource {
    /**
     * @return the list of sort options available
     */
    ArrayList getSortOptions(Context context);

    /**
     * Get the name of the item.
     * @return The name of the item
     */
    String getName();

    /**
     * Get the role name of the item.
     * @return The role name of the item
     */
    String getRoleName(Context context);
}
