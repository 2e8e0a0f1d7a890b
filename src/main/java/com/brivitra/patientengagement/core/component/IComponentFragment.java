package com.brivitra.patientengagement.core.component;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

/**
 * A fragment that is hosted as a component.
 */
public interface IComponentFragment {

    /**
     * A marker with no methods; implementing it carries no behavior here.
     */
    interface OnBeforeUnloadCallback {}

    /**
     * Checks if the component fragment is ready to unload.
     *
     * @return true if ready, false otherwise.
     */
    boolean isReadyToUnload();

    /**
     * This method is called on the component fragment when it is no longer bound to the host activity.
     */
    void onHostDetached();

    /**
     * Handles system insets
     */
    default void onApplyInsets(WindowInsetsCompat insets, View child){}

    /**
     * Handles back button presses.
     *
     * @return true if the back press should be consumed by the fragment
     */
    default boolean isBackHandled() {
        // The fragment leaves back presses to the host unless it overrides this method.
        return false;
    }
}
