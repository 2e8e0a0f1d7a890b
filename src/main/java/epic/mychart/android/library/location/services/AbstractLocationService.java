/*
 * Declares an empty abstract base class with no members or behavior.
 */
package epic.mychart.android.library.location.services;

public abstract class AbstractLocationService {}
