/*
 * Abstract class with no members; it declares no state or behavior.
 */
package com.brivitra.patientengagement.shareeverywhere;

public abstract class ShareEverywhereBase {
}
