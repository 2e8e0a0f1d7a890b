/*
 * Declares a single check that accepts or rejects a proposed text value.
 */
package com.brivitra.patientengagement.core.compose

public interface ITextFieldValidator {
  public abstract fun validate(newValue: String): Boolean
}
