package com.brivitra.patientengagement.core.component;

/**
 * Interface for attaching component fragment in a pop up
 * */
public interface IComponentHostPopup extends IComponentHost {

    /**
     * Shows or dismisses the popup that holds the component fragment.
     */
    void showPopup();
    void dismissPopup();
}
