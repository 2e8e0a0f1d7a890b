/*
 * Holds a springboard entry's title and an integer id, which getOrder reports as the item's order,
 * and moves both to and from a Parcel.
 */
package epic.mychart.android.library.springboard;

import android.os.Parcel;

public abstract class SpringboardItem implements SpringboardItem2 {

    private String title;
    private int    id;

    public SpringboardItem(String title, int id) {
        this.title = title;
        this.id = id;
    }

    protected SpringboardItem(Parcel in) {
        // Reads title then id, the same order writeToParcel writes them; the two must stay in
        // step.
        title = in.readString();
        id = in.readInt();
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getOrder() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() { return title; }

    protected void writeToParcel(Parcel dest, @SuppressWarnings("unused") int flags) {
        dest.writeString(title);
        dest.writeInt(id);
    }
}
