package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.ImageKeyDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Loads the icon of a home page menu item from its icon descriptor, the app image key the
 * menu service names.
 */
public final class IconLoader {

    private IconLoader() {
    }

    public static IImageDataSource loadIcon(Context context, String iconDescriptor) {
        if (context == null || StringUtils.isBlank(iconDescriptor)) {
            return null;
        }
        return new ImageKeyDataSource(context, iconDescriptor, null, null);
    }
}
