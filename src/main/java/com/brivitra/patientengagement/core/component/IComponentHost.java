package com.brivitra.patientengagement.core.component;

import android.util.Pair;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * A component host is the container through which component fragments interact
 * with the application (other than globally via a {@link android.content.Context}).
 */
public interface IComponentHost {

    /**
     * Hosts may leave the defaults in place: refresh and progress do nothing, and the host is
     * never busy.
     */
    default void setRefreshEnabled(boolean refreshEnabled){}

    default boolean isBusy(){
        return false;
    }

    default void setProgressVisible(boolean visible){}

    default void setToolbarVisible(boolean visible){}

    void showTitle(String title);

    /** The same as showTitle, under the name some callers use. */
    default void showMessage(String message) {
        showTitle(message);
    }

    /**
     * The return value tells the caller whether the host dealt with the error.
     */
    boolean handleWebServiceError(WebServiceFailedException error);

    boolean handleFatalError(WebServiceFailedException error);

    default boolean canNavigateBack(){
        // By default the host reports that it cannot navigate back.
        return false;
    }

    /**
     * The NavigationType decides how the fragment is shown.
     */
    void navigateTo(Fragment f, NavigationType t);

    void navigateWithTransitions(Fragment f, NavigationType t, Pair<View, String>[] transitions);

    void setTitleResource(@StringRes int titleResourceId);

    default void onNavigationDone(){}

    /**
     * Shows the component's title: as the activity's title when the host is an activity.
     */
    default void setComponentTitle(String title) {
        if (this instanceof android.app.Activity) {
            ((android.app.Activity) this).setTitle(title);
        }
    }

    /**
     * Shows a component's fragment; the same as {@link #navigateTo(Fragment, NavigationType)}.
     */
    default void launchComponent(Fragment f, NavigationType t) {
        navigateTo(f, t);
    }

    /**
     * Closes the component whose fragment has the given id: goes back past it, or finishes the
     * hosting activity when nothing is before it.
     */
    default void closeComponent(int fragmentId) {
        androidx.fragment.app.FragmentActivity activity = null;
        androidx.fragment.app.FragmentManager fragmentManager = null;
        if (this instanceof androidx.fragment.app.FragmentActivity) {
            activity = (androidx.fragment.app.FragmentActivity) this;
            fragmentManager = activity.getSupportFragmentManager();
        } else if (this instanceof Fragment && ((Fragment) this).isAdded()) {
            activity = ((Fragment) this).getActivity();
            fragmentManager = ((Fragment) this).getChildFragmentManager();
        }
        if (fragmentManager == null) {
            return;
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Shows the fragment as the host's content, in place of the current one; null clears the
     * content, which closes the current component.
     */
    default void setContent(@androidx.annotation.Nullable Fragment fragment) {
        if (fragment == null) {
            closeComponent(0);
        } else {
            navigateTo(fragment, NavigationType.REPLACEMENT);
        }
    }

    /**
     * How a component asks its host to present it.
     */
    final class HostConfiguration {
        public final boolean toolbarVisible;
        public final boolean refreshEnabled;

        public HostConfiguration(boolean toolbarVisible, boolean refreshEnabled) {
            this.toolbarVisible = toolbarVisible;
            this.refreshEnabled = refreshEnabled;
        }
    }

    /**
     * Presents the component as the configuration asks; null leaves the host as it is.
     */
    default void applyHostConfiguration(@androidx.annotation.Nullable HostConfiguration configuration) {
        if (configuration != null) {
            setToolbarVisible(configuration.toolbarVisible);
            setRefreshEnabled(configuration.refreshEnabled);
        }
    }
}
