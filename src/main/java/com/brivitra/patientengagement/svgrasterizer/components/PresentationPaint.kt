/*
 * Turns an element's SVG presentation attributes into Android Paint objects. The factory parses
 * the stroke and fill colors, builds a Paint for each, applies opacity, and wraps the result with
 * an optional error. A color that fails to parse stops the build and yields an instance with no
 * paints, carrying only the error. Callers read the paints list, which puts the fill before the
 * stroke.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.RasterCanvas
import com.brivitra.patientengagement.svgrasterizer.transforms.TransformParser
import kotlin.math.max
import kotlin.math.min

public class PresentationPaint(private val fill: Paint?, private val stroke: Paint?, public val error: String?) {
    /**
     * Builds a new list on each read and leaves out absent paints, so an element with only a
     * stroke gives a one-item list.
     */
    public val paints: List<Paint>
        get() {
            val paints = mutableListOf<Paint>()
            fill?.let { paints.add(it) }
            stroke?.let { paints.add(it) }
            return paints
        }

    public companion object PaintFactory{
        /**
         * Returns a color or an error, never both: blank and currentColor give black, "none" gives
         * neither, and a parse failure gives an error carrying the exception's message.
         */
        private fun parseColor(color:String?):Pair<Int?,String?>{
            if(color.isNullOrBlank()){
                return Pair(Color.BLACK,null)
            }
            if(color == "none"){
                return Pair(null, null)
            }
            if(color == "currentColor"){
                return Pair(Color.BLACK, null)
            }
            //For 3 digit hex codes (Example "#CCC")
            //Color.parseColor does not accept the short form, so each digit is doubled
            try {
                // Only a four-character string starting with # takes the short form, e.g. "#1a2"
                // becomes "#11aa22".
                val c = if(color.length == 4 && color.startsWith("#")){
                    Color.parseColor("${color[0]}${color[1]}${color[1]}${color[2]}${color[2]}${color[3]}${color[3]}")
                } else {
                    Color.parseColor(color)
                }
                return Pair(c, null)
            } catch (e:Exception){
                return Pair(null, "Invalid Color: ${e.message}")
            }
        }

        public fun createFromAttributes(canvas:RasterCanvas, viewBox:Rect, attributes: SvgAttributes):PresentationPaint{
            var stroke:Paint? = null
            // Stroke is read first, so a bad stroke color is reported even when the fill color is
            // also bad.
            if(!attributes.stroke.isNullOrBlank()){
                val strokeColor = parseColor(attributes.stroke)
                if(strokeColor.second != null){
                    return PresentationPaint(null, null, strokeColor.second)
                }
                val s = strokeColor.first
                if(s != null){
                    stroke = Paint(Paint.ANTI_ALIAS_FLAG)
                    stroke.color = s
                    stroke.style = Paint.Style.STROKE
                    // Width defaults to 1 when absent or not a number, then is scaled with the
                    // viewBox and canvas.
                    val strokeWidth = (attributes.strokeWidth?.toFloatOrNull() ?: 1F)
                    stroke.strokeWidth = TransformParser.horizontalScale(strokeWidth, viewBox, canvas)
                    // Miter limit defaults to 4 and is raised to at least 1, so "0.5" gives 1.
                    stroke.strokeMiter = max(1f, attributes.strokeMiterlimit?.toFloatOrNull()?:4f)
                    stroke.strokeCap = when(attributes.strokeLinecap?.lowercase()){
                        "round"-> Paint.Cap.ROUND
                        "square"-> Paint.Cap.SQUARE
                        "butt" -> Paint.Cap.BUTT
                        else -> Paint.Cap.BUTT
                    }
                    // Paint has no miter-clip or arcs join, so both map to MITER, as do unknown
                    // values.
                    stroke.strokeJoin = when(attributes.strokeLinejoin?.lowercase()){
                        "miter" -> Paint.Join.MITER
                        "miter-clip"-> Paint.Join.MITER
                        "bevel"-> Paint.Join.BEVEL
                        "arcs"-> Paint.Join.MITER
                        "round"-> Paint.Join.ROUND
                        else -> Paint.Join.MITER
                    }
                }
            }

            var fill:Paint? = null
            if(!attributes.fill.isNullOrBlank()){
                val fillColor = parseColor(attributes.fill)
                if(fillColor.second != null){
                    return PresentationPaint(null, null, fillColor.second)
                }
                val c = fillColor.first
                if(c != null){
                    fill = Paint(Paint.ANTI_ALIAS_FLAG)
                    fill.color = c
                    fill.style = Paint.Style.FILL
                }
            }
            // With neither paint built and fill not "none", the element is filled black; e.g.
            // stroke="none" with no fill still draws black, while fill="none" alone draws nothing.
            if (stroke == null && fill == null && attributes.fill?.lowercase() != "none") {
                fill = Paint(Paint.ANTI_ALIAS_FLAG).also {
                    it.color = Color.BLACK
                    it.style = Paint.Style.FILL
                }
            }

            // Setting alpha replaces the alpha of the parsed color. Opacity is scaled and clamped
            // to 0..255, e.g. "0.5" gives 127 and "2" gives 255; an unparsable value gives 255.
            if (!attributes.opacity.isNullOrBlank()) {
                val alpha = (attributes.opacity?.toFloatOrNull() ?: 1f)
                val alphaInt = max(0, min(255,(0xFF * alpha).toInt()))
                stroke?.alpha = alphaInt
                fill?.alpha = alphaInt
            }
            // Runs after opacity, so on the fill it replaces the opacity alpha rather than
            // multiplying it; the stroke keeps the opacity value.
            if (!attributes.fillOpacity.isNullOrBlank()) {
                val alpha = (attributes.fillOpacity?.toFloatOrNull() ?: 1f)
                val alphaInt = max(0, min(255,(0xFF * alpha).toInt()))
                fill?.alpha = alphaInt
            }
            return PresentationPaint(fill, stroke, null)
        }
    }

    override fun equals(other: Any?): Boolean {
        if(this === other){
            return true
        }
        if(other !is PresentationPaint){
            return false
        }
        if(fill != other.fill) {
            return false
        }

        if(stroke != other.stroke) {
            return false
        }

        if (error != other.error) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = fill?.hashCode() ?: 0
        result = 31 * result + (stroke?.hashCode() ?: 0)
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PresentationPaint(fill=$fill, stroke=$stroke, error=$error)"
    }
}
