package com.brivitra.patientengagement.homepage.menu.webservice.items;

import com.brivitra.patientengagement.homepage.HomePageLinks;
import com.brivitra.patientengagement.homepage.menu.views.MenuHeaderView;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The MenuGroup represents a collection of MenuItems.
 */
public class MenuGroup implements MenuHeaderView.MenuHeaderItem {

    @SerializedName("Id")
    private String _id;

    @SerializedName("Name")
    private String _displayText;

    @SerializedName("Items")
    private MenuItem[] _items;

    /**
     * Filters the menu items in this group based on the provided app list
     *
     * @param apps List of apps to filter
     */
    public void filterMenuItems(List<String> apps) {
        // Replaces the group's array with a new, filtered one; callers holding the old array from
        // getMenuItems still see the unfiltered items.
        _items = filterMenuItems(apps, _items);
    }

    public MenuGroup(String id) {
        _id = id;
    }

    public MenuGroup() {
    }

    /**
     * Keeps only non-null items whose application list matches one of the given apps, preserving
     * their order. A null items array throws; an empty one yields an empty array.
     */
    public static MenuItem[] filterMenuItems(List<String> apps, MenuItem[] items) {
        List<MenuItem> filteredItems = new ArrayList<>();

        for (MenuItem item : items) {
            if (item != null && item.isValidApp(apps)) {
                filteredItems.add(item);
            }
        }
        // Copies into an exact-size array so the result never has trailing null slots.
        MenuItem[] result = new MenuItem[filteredItems.size()];

        for (int itemNo = 0; itemNo < filteredItems.size(); itemNo++) {
            result[itemNo] = filteredItems.get(itemNo);
        }
        return result;
    }

    /**
     * Build a MenuGroup containing menu items for internal builds
     *
     * @return MenuGroup containing the internal tools menu items
     */
    public static MenuGroup getMenuForInternalBuilds() {
        MenuGroup internalBuildGroup = new MenuGroup();
        internalBuildGroup._id = "internal";
        internalBuildGroup._displayText = "Acme Internal Tools";
        // Fixed at three entries; the constructor used below tags each item with the single
        // application "MYCHART", so filtering keeps them only when that app is in the list.
        internalBuildGroup._items = new MenuItem[3];
        internalBuildGroup._items[0] = new MenuItem(HomePageLinks.getFirstInternalTool());
        internalBuildGroup._items[1] = new MenuItem(HomePageLinks.getSecondInternalTool());
        internalBuildGroup._items[2] = new MenuItem(HomePageLinks.getThirdInternalTool());
        return internalBuildGroup;
    }

    /**
     * Gets the ordered list of MenuItems in the MenuGroup.
     *
     * @return MenuItem[]
     */
    public MenuItem[] getMenuItems() {
        return _items;
    }

    @Override
    public CharSequence getDisplayText() {
        return _displayText;
    }
}
