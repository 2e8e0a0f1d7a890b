/*
 * Declares an abstract class with no members, so it carries no state or behavior.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

public abstract class MyChartNowBaseFragment {
}
