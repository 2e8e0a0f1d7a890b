package epic.mychart.android.library.customobjects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A generic container object that can hold a list of objects and a map of extras
 */
public class AlertCollection {
    /**
     * Raw types, so callers cast the contents themselves. The setters ignore null, so both fields
     * stay non-null after construction.
     */
    private HashMap extras;
    private ArrayList objects;

    public AlertCollection() {
        extras = new HashMap();
        objects = new ArrayList();
    }

    public AlertCollection(int arrayInitialCapacity) {
        extras = new HashMap();
        objects = new ArrayList(arrayInitialCapacity);
    }

    public void setObjects(ArrayList objects) {
        if(objects != null) {
            this.objects = objects;
        }
    }

    public void setExtras(HashMap extras) {
        if(extras != null) {
            this.extras = extras;
        }
    }

    /**
     * True only when at least one object is held.
     */
    public boolean hasObjects() {
        return objects != null && objects.size() > 0;
    }

    public HashMap getExtras() {
        return extras;
    }

    /** The extras, under the name the message list uses for them (properties). */
    public void setProperties(HashMap properties) {
        setExtras(properties);
    }

    public HashMap getProperties() {
        return extras;
    }

    public ArrayList getObjects() {
        return objects;
    }

    /** The held objects, under the names the callers use for them (items, list, alerts, web servers, value). */
    public ArrayList getItems() {
        return objects;
    }

    public ArrayList getList() {
        return objects;
    }

    public ArrayList getAlerts() {
        return objects;
    }

    public ArrayList getWebServers() {
        return objects;
    }

    public ArrayList getValue() {
        return objects;
    }

    public void setItems(ArrayList items) {
        setObjects(items);
    }

    /** The extras: the simple elements read beside the objects, by tag name. */
    public HashMap getTagValues() {
        return extras;
    }
}
