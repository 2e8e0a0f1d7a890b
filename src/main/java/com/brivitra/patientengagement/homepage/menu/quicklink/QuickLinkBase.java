/*
 * Abstract base class with no state and only a no-argument constructor.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

public abstract class QuickLinkBase {
    public QuickLinkBase() {
    }
}
