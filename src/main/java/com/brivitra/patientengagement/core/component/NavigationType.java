package com.brivitra.patientengagement.core.component;

/**
 * How an {@link IComponentHost} shows a fragment it is asked to navigate to.
 */
public enum NavigationType {
    /** Pushed on top of the current screen, with back returning to it. */
    DRILLDOWN,
    /** Started as a new workflow of its own. */
    NEW_WORKFLOW,
    /** Replaces the current screen. */
    REPLACEMENT,
    /** Shown as an alert over the current screen. */
    ALERT,
    /** Shown as an information popover. */
    INFORMATION_POPOVER
}
