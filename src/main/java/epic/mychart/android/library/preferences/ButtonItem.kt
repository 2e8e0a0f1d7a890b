/*
 * Defines preference entries that act when tapped instead of storing a value. onPreferenceClick
 * branches on the item's key: some keys open a dialog fragment or another activity, while others
 * clear part or all of the WebView deep cache and confirm with a short toast. Keys without a
 * branch do nothing, and both the class and the method are open, so a subclass can replace the
 * click behavior.
 */
package epic.mychart.android.library.preferences

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache
import com.brivitra.patientengagement.core.session.theme.override.SiteWideThemeOverrideActivity
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipSelectorFragment

open class ButtonItem(
    key: MyChartPreference,
    @StringRes titleResId: Int,
    @StringRes summary: Int? = null,
    defaultEnabled: Boolean = true,
    epicEnabled: Boolean = true,
    selfSubmitEnabled: Boolean = true
) : MyChartPreferenceBase(
    key, titleResId, summary, defaultEnabled, epicEnabled, selfSubmitEnabled
) {
    /**
     * The dialog and theme-editor branches need an AppCompatActivity and silently do nothing for
     * any other context; the cache branches work with any context.
     */
    open fun onPreferenceClick(context: Context) {
        when (key) {
            // The about dialog is shown on the activity's support fragment manager under the tag
            // about, and the tool tips selector below uses the tag tool tips.
            MyChartPreference.About -> {
                (context as? AppCompatActivity)?.let { activity ->
                    AboutDialogFragment.newInstance().show(
                        activity.supportFragmentManager,
                        "about"
                    )
                }
            }

            MyChartPreference.ToolTips -> {
                (context as? AppCompatActivity)?.let { activity ->
                    ToolTipSelectorFragment.newInstance().show(
                        activity.supportFragmentManager,
                        "tool tips"
                    )
                }
            }

            // Clears the whole deep cache, while the next two branches clear only its RAM part or
            // only its disc part.
            MyChartPreference.ClearWebViewCache -> {
                WebViewDeepCache.clearCache()
                ToastUtil.makeText(
                    context, "Cleared WebView Cache", Toast.LENGTH_SHORT
                ).show()
            }

            MyChartPreference.ClearRamWebViewCache -> {
                WebViewDeepCache.clearRamCache()
                ToastUtil.makeText(
                    context, "Cleared Ram WebView Cache", Toast.LENGTH_SHORT
                ).show()
            }

            MyChartPreference.ClearDiscWebViewCache -> {
                WebViewDeepCache.clearDiscCache()
                ToastUtil.makeText(
                    context, "Cleared Disc WebView Cache", Toast.LENGTH_SHORT
                ).show()
            }

            // Opens SiteWideThemeOverrideActivity as a new screen on top of the preferences
            // activity.
            MyChartPreference.OpenSiteWideThemeEditor -> {
                (context as? AppCompatActivity)?.let { activity ->
                    activity.startActivity(
                        Intent(activity, SiteWideThemeOverrideActivity::class.java)
                    )
                }
            }

            else -> Unit
        }
    }
}
