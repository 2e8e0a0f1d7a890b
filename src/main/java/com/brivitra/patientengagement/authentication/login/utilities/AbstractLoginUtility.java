/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

public abstract class AbstractLoginUtility {
}
