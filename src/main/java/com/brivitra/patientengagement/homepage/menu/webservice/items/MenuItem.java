package com.brivitra.patientengagement.homepage.menu.webservice.items;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.homepage.IconLoader;
import com.brivitra.patientengagement.homepage.menu.MenuAction;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The MenuItem represents a single clickable destination in the Menu.
 */
public class MenuItem implements MenuAction {

    @SerializedName("Id")
    private String _id;

    @SerializedName("Name")
    private String _displayText;

    @SerializedName("ActivityDescriptor")
    private String _launchUri;

    @SerializedName("IconDescriptor")
    private String _iconDescriptor;

    /**
     * The colour arrives as a hex string and is turned into an int by the adapter; an absent value
     * leaves the int at 0.
     */
    @SerializedName("ColorHex")
    @JsonAdapter(GsonUtil.ColorJsonAdapter.class)
    private int _color;

    @SerializedName("Synonyms")
    private String[] _synonyms;

    @SerializedName("Applications")
    private String[] _applications;

    public MenuItem() {
    }

    public MenuItem(MenuAction menuAction) {
        _id = menuAction.getId();
        // getDisplayText is a CharSequence, so it is converted to String here; null stays null
        // rather than throwing.
        _displayText = menuAction.getDisplayText() == null ? null : menuAction.getDisplayText().toString();
        _launchUri = menuAction.getLaunchUri();
        _synonyms = menuAction.getSynonyms();
        // Items built from a MenuAction always get exactly one application, "MYCHART", so
        // isValidApp passes them only for a list containing that name.
        _applications = new String[1];
        _applications[0] = "MYCHART";
    }

    /**
     * Gets the display text of the menu item.
     * @return A string object representing the display string of the MenuItem.
     */
    @Override
    public String getDisplayText() {
        return _displayText;
    }

    /**
     * Gets the icon of the menu item.
     * @param context the current context
     * @return an IImageDataSource representing the icon of the MenuItem.
     */
    @Override
    public IImageDataSource getIcon(Context context) {
        return IconLoader.loadIcon(context, this.getIconDescriptor());
    }

    /**
     * Gets the icon descriptor of the menu item
     * @return A String representing the menu item's icon descriptor.
     */
    public String getIconDescriptor() {
        return _iconDescriptor;
    }


    /**
     * Gets the id of the menu item.
     * @return A string object representing the ID of the MenuItem.
     */
    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getLaunchUri() {
        return _launchUri;
    }

    @Override
    public String[] getSynonyms() {
        return _synonyms;
    }

    /**
     * Matches if any of this item's applications equals any entry in apps, ignoring case. An empty
     * apps list, or a null or empty application list, returns false; a null entry in apps throws.
     */
    public boolean isValidApp(List<String> apps) {
        // Defaulting to *not* allowing launch if application list does not exist or is empty.
        if (_applications == null) {
            return false;
        }
        for (String app : _applications) {
            for (String innerApp : apps) {
                if (innerApp.equalsIgnoreCase(app)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSynonyms(String[] synonyms) {
        _synonyms = synonyms;
    }
}
