/*
 * Contract that yields a fragment for an Android context; the result may be null, so callers must
 * check it.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public interface IHealthSummaryBridgingComponentAPI extends IComponentAPI {

    @Nullable
    Fragment createFragment(@NonNull Context context);
}
