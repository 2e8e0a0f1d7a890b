package epic.mychart.android.library.utilities;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

/**
 * Helper class to assist in Color processing strings.
 *
 */
public final class ColorHelper
{

	/**
	 * Static-only helper; not meant to be instantiated.
	 */
	private ColorHelper() {}

	/**
	 * Gets the integer representation of a given color.
	 * @param context Context
	 * @param resId Resource id of color
	 * @return Integer representation of color
	 */
	public @ColorInt static int getColor(Context context, @ColorRes int resId) {
		// Defers to ColorUtil for the version-specific color lookup.
		return ColorUtil.getContextColor(context, resId);
	}

}
