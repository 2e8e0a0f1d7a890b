/*
 * Renders the element a use reference points to. The id comes from href, or from xlinkHref when
 * href yields none; only values starting with # count. Siblings under forSvg's parent are searched
 * by name first, then registered symbols, with an error string when neither matches.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.RasterCanvas
import com.brivitra.patientengagement.svgrasterizer.SvgFile
import com.brivitra.patientengagement.svgrasterizer.SvgGroup

public class UseElement(name:String?, private val href:String, private val xlinkHref:String, private val attributes: SvgAttributes):
    NamedSvgComponent(name) {

    private fun extractId(href:String):String?{
        if(href.startsWith("#")){
            return href.substring(1)
        }
        return null
    }

    private fun resolveTarget():String?{
        return if(extractId(href).isNullOrBlank()) {
            if(extractId(xlinkHref).isNullOrBlank())
                null
            else
                extractId(xlinkHref)
        } else {
            extractId(href)
        }
    }

    override fun render(canvas: RasterCanvas, viewBox: Rect?, svgFile: SvgFile, forSvg:SvgGroup, parentAttributes: SvgAttributes?):String? {
        val target = forSvg.parent?.children?.find {
            it.name == resolveTarget()
        } ?: run {
            val symbol = svgFile.symbols[resolveTarget()]
            if(symbol == null) {
                return "No SVG found for href link"
            }
            // Symbols get this element's attributes merged with the parent's, and their results
            // are joined by commas into one string.
            return symbol.render(canvas, svgFile, SvgAttributes.merge(attributes, parentAttributes), viewBox).joinToString(", ")
        }
        // A sibling target is rendered with this element's attributes only.
        return target.render(canvas, viewBox, svgFile, forSvg, attributes)
    }


}
