/*
 * Position-based contract: test selection, set a start-to-end range, remove an item.
 */
package epic.mychart.android.library.custominterfaces;

public interface SelectionHandler {
    boolean isSelected(int position);
    void setRange(int start, int end);
    void removeItem(int position);
}
