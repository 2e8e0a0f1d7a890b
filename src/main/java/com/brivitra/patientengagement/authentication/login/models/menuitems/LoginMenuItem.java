/*
 * A link on the login screen (a feature, a login method or a support option): its name, its URI
 * and the name of a bundled icon, from the organization's login configuration.
 */
package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginMenuItem implements Serializable {
    @SerializedName("Name")
    private String _name;

    @SerializedName("Uri")
    private String _uri;

    @SerializedName("Icon")
    private String _iconName;

    public LoginMenuItem() {
    }

    /** Builds the item from a configuration file feature, with its name in the given language. */
    public LoginMenuItem(Feature feature, String language) {
        _name = feature.getName() == null ? null : feature.getName().getString(language);
        _uri = feature.getUri();
        _iconName = feature.getIcon();
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getUri() {
        return _uri;
    }

    public void setUri(String uri) {
        _uri = uri;
    }

    /** @return the bundled drawable the configuration names as icon, or null when it names none. */
    @Nullable
    public Drawable getIcon(Context context) {
        if (context == null || StringUtils.isBlank(_iconName)) {
            return null;
        }
        int id = context.getResources().getIdentifier(_iconName, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
