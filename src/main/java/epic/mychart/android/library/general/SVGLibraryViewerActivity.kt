/*
 * Debug screen that lists every image key of the current theme's image loader, shows how many
 * rasterize without errors, and lets the list be filtered by text. onCreate finds the loader,
 * wires the adapter, requests each key once and hooks up the filter box. Each result goes through
 * handleImageResult, which adds the key to the adapter and refreshes the count. The adapter starts
 * empty and fills only as results arrive.
 */
package epic.mychart.android.library.general

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.session.theme.models.ThemeAssetProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.svgrasterizer.RasterizeResponse
import epic.mychart.android.library.R
import epic.mychart.android.library.general.theme.BrandedTheme
import epic.mychart.android.library.general.theme.BrandingPaths
import epic.mychart.android.library.prelogin.WebServer

class SVGLibraryViewerActivity : CoreActivity() {
    private lateinit var customAdapter: SvgLibraryAdapter
    private lateinit var overallText: TextView
    private lateinit var keys: List<String>
    private lateinit var filterText: EditText
    private var validCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_svg_activity_svg_library_viewer)

        setTitle("SVG Library Viewer")

        val theme = WebServer.getCurrentTheme()
        // The loader may come from either kind of asset provider on a branded theme; any other
        // theme, or a provider of another type, yields null.
        val imageLoader = ((theme as? BrandedTheme)?.assetsProvider as? ThemeAssetProvider)?.imageLoader
                ?: ((theme as? BrandedTheme)?.assetsProvider as? BrandingPaths)?.imageLoader
        // Returning here means none of the later fields are set and no images are requested.
        if (imageLoader == null) {
            ToastUtil.makeText(this, "Current theme does not support SVG Library", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        ToastUtil.makeText(this, "Show SVG Library", Toast.LENGTH_SHORT).show()

        val recycler = findViewById<RecyclerView>(R.id.svg_list)!!

        // keys, customAdapter and overallText are all assigned before the requests below, because
        // the result callbacks read them.
        keys = imageLoader.availableImageKeys
        customAdapter = SvgLibraryAdapter(imageLoader, mutableListOf(), mutableListOf(), "")
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = customAdapter

        overallText = findViewById<TextView>(R.id.svg_overall_info)!!

        // Each key is requested once here, so the header compares error-free results received
        // against keys.size.
        for (key in keys) {
            imageLoader.requestLocalImage(key, { handleImageResult(it) })
        }

        filterText = findViewById<EditText>(R.id.svg_filter)!!
        filterText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit re-filters the full key list held by the adapter.
            override fun afterTextChanged(s: Editable?) {
                customAdapter.setFilter(filterText.text.toString())
            }
        })

        with(SystemBarsUtils) {
            applyBrandedBackgroundsWithTheme(
                findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.svg_container)
            )
        }
    }

    private fun handleImageResult(imageResult: RasterizeResponse) {
        // Valid images are appended, images with errors go to the top of the list
        if (imageResult.errors.isEmpty()) {
            customAdapter.addKey(imageResult.key ?: "")
            validCount++
        } else {
            customAdapter.addKey(imageResult.key ?: "", 0)
        }
        updateOverallText()
    }

    private fun updateOverallText() {
        // For example, with 12 keys of which 9 have arrived error-free, this shows Valid SVGS:
        // 9/12. Failed results lengthen the list but do not raise the numerator.
        overallText.setText("Valid SVGS: $validCount/${keys.size}")
    }
}
