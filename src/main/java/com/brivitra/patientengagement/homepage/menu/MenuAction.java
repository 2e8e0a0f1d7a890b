package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;

/**
 * Something the home page menu, shortcuts and person switcher can offer: its text, icon, search
 * synonyms and the link it opens.
 */
public interface MenuAction {
    String getId();

    String getDisplayText();

    IImageDataSource getIcon(Context context);

    String getLaunchUri();

    String[] getSynonyms();
}
