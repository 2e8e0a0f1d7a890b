/*
 * Single no-argument callback, invoked when something is dismissed.
 */
package epic.mychart.android.library.custominterfaces;

public interface DismissListener {
    void onDismiss();
}
