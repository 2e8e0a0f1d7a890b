/*
 * RecyclerView adapter for the SVG library screen: allImageKeys holds every key added so far, and
 * showKeys is the subset currently shown. addKey and setFilter both rebuild showKeys through
 * applyFilter and redraw the whole list. Each bound row asks the image loader for the rasterized
 * bitmap and also renders the same key through a WebView, so both forms appear in the row.
 */
package epic.mychart.android.library.general

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.session.theme.ThemeImageLoader
import com.brivitra.patientengagement.svgrasterizer.RasterizeResponse
import epic.mychart.android.library.R
import java.util.Locale

internal class SvgLibraryAdapter(
    private val imageLoader: ThemeImageLoader,
    private val allImageKeys: MutableList<String>,
    private var showKeys: MutableList<String>,
    private var filter: String
) : RecyclerView.Adapter<SvgLibraryAdapter.SvgViewHolder>() {

    /**
     * showKeys is rebuilt from scratch, keeping the order of allImageKeys. Matching is a
     * case-insensitive substring test using Locale.ROOT: the filter Arr keeps arrow_left and
     * Back_Arrow. A blank filter, including one of spaces only, shows every key.
     */
    private fun applyFilter() {
        if (filter.isBlank()) {
            showKeys.clear()
            showKeys.addAll(allImageKeys)
        } else {
            showKeys.clear()
            for (key in allImageKeys) {
                if (key.lowercase(Locale.ROOT).contains(filter.lowercase(Locale.ROOT))) {
                    showKeys.add(key)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return showKeys.size
    }

    override fun onBindViewHolder(holder: SvgViewHolder, position: Int) {
        bindRow(holder, position)
    }

    fun setFilter(newFilter: String) {
        this.filter = newFilter
        applyFilter()
        // The whole list is refreshed because the rebuilt subset can differ at any position, not
        // only at one.
        notifyDataSetChanged()
    }

    class SvgViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView
        val imageView: ImageView
        val webView: WebView
        val remakeButton: Button

        init {
            // Views are looked up once per holder and force-unwrapped, so a row layout missing any
            // of these ids throws on creation.
            label = view.findViewById<TextView>(R.id.svg_text)!!
            imageView = view.findViewById<ImageView>(R.id.svg_image)!!
            webView = view.findViewById<WebView>(R.id.svg_webview)!!
            remakeButton = view.findViewById<Button>(R.id.svg_remake)!!
        }
    }

    /**
     * With an index the key is inserted there and later keys shift down; without one it is
     * appended. The filter is reapplied, so a new key appears only if it matches.
     */
    fun addKey(key: String, index: Int? = null) {
        if (index != null) {
            allImageKeys.add(index, key)
        } else {
            allImageKeys.add(key)
        }
        applyFilter()
        notifyDataSetChanged()
    }

    fun bindRow(viewHolder: SvgViewHolder, i: Int) {
        val imageKey = showKeys.get(i)
        viewHolder.itemView.tag = imageKey
        // The result callback may arrive after the holder has been recycled; bindImageResult checks
        // the key against both the result and the holder's current row.
        imageLoader.requestLocalImage(
            imageKey,
            { bindImageResult(imageKey, viewHolder, it) }
        )

        // The inline page draws the key as a fragment of a sprite file under the same base URL, in
        // a 150 by 150 box.
        viewHolder.webView.loadDataWithBaseURL(
            "https://svgtest.example/library/",
            "<html><head></head><body style=\"margin: 0px;\"><svg width=\"150\" height=\"150\"><use xlink:href=\"https://svgtest.example/library/en-US/images/library.svg#${imageKey}\"></use>    </svg></body></html>",
            "text/html",
            "UTF-8",
            null
        )

        // The remake button requests the key again and discards the result, so the row is not
        // redrawn by that request.
        viewHolder.remakeButton.setOnClickListener {
            imageLoader.requestLocalImage(
                imageKey,
                { ignoreImageResult(it) }
            )
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SvgViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.wp_svg_item_svg_row, viewGroup, false)

        return SvgViewHolder(view)
    }

    private fun ignoreImageResult(imageResult: RasterizeResponse) {
    }

    private fun bindImageResult(imageKey: String, viewHolder: SvgViewHolder, imageResult: RasterizeResponse) {
        if (imageKey == imageResult.key && viewHolder.itemView.tag == imageKey) {
            viewHolder.imageView.setImageBitmap(imageResult.bitmap)
            // The label is the key followed by its joined errors. An error-free image shows the
            // key with nothing after the colon in black, while a failing one lists its errors in
            // red.
            viewHolder.label.text = "$imageKey: ${imageResult.errors.joinToString(", ")}"
            if (imageResult.errors.isEmpty()) {
                viewHolder.label.setTextColor(Color.BLACK)
            } else {
                viewHolder.label.setTextColor(Color.RED)
            }
        }
    }
}
