/*
 * Declares an abstract, empty base type with no members or behavior.
 */
package epic.mychart.android.library.trackmyhealth;

public abstract class TrackMyHealthBase {

}
