/*
 * Holds SVG presentation attributes as raw strings, copied from an optional source at
 * construction. Events apply named attributes, including ones packed in a style string, and report
 * which names they set. merge combines a child with its parent so unset child fields inherit and
 * transforms stack parent-first.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import com.brivitra.patientengagement.svgrasterizer.SvgEvent

/**
 * Passing an instance copies all ten fields; passing null leaves all of them null.
 */
class SvgAttributes(
    incomingAttributes: SvgAttributes?
) {
    var fill: String? = incomingAttributes?.fill
    var opacity: String? = incomingAttributes?.opacity
    var fillOpacity: String? = incomingAttributes?.fillOpacity
    var transform: String? = incomingAttributes?.transform
    var stroke: String? = incomingAttributes?.stroke
    var strokeWidth: String? = incomingAttributes?.strokeWidth
    var strokeMiterlimit: String? = incomingAttributes?.strokeMiterlimit
    var strokeLinecap: String? = incomingAttributes?.strokeLinecap
    var strokeLinejoin: String? = incomingAttributes?.strokeLinejoin
    var clipPath: String? = incomingAttributes?.clipPath

    /**
     * Name matching ignores case but values are kept as given. Returns the names set by this call,
     * empty for an unknown name.
     */
    private fun applyAttribute(name: String, value: String): MutableList<String> {
        val set = mutableListOf<String>()

        when (name.lowercase()) {
            "fill" -> {
                fill = value
                set.add("fill")
            }
            "opacity" -> {
                opacity = value
                set.add("opacity")
            }
            "fill-opacity" -> {
                fillOpacity = value
                set.add("fill-opacity")
            }
            "transform" -> {
                val current = transform
                if (current != null) {
                    // Transforms accumulate rather than replace, including one copied in at
                    // construction: "translate(5,0)" then "scale(2)" becomes "translate(5,0)
                    // scale(2)".
                    transform = "$current $value"
                } else {
                    transform = value
                }
                set.add("transform")
            }
            "stroke" -> {
                stroke = value
                set.add("stroke")
            }
            "stroke-width" -> {
                strokeWidth = value
                set.add("stroke-width")
            }
            "stroke-miterlimit" -> {
                strokeMiterlimit = value
                set.add("stroke-miterlimit")
            }
            "stroke-linejoin" -> {
                strokeLinejoin = value
                set.add("stroke-linejoin")
            }
            "stroke-linecap" -> {
                strokeLinecap = value
                set.add("stroke-linecap")
            }
            "clip-path" -> {
                clipPath = value
                set.add("clip-path")
            }
            "style" -> {
                // Explode
                var shouldSet = true
                // Each "name:value" entry is applied recursively but its returned names are
                // dropped, so "fill:red;stroke:blue" sets both fields and reports only "style". An
                // entry without exactly one colon, such as "a:b:c" or a lone space, is skipped and
                // stops "style" from being reported, while the other entries still apply.
                value.split(";").forEach {
                    // Only an exactly empty piece, such as the one after a trailing ';', is
                    // ignored.
                    if (it.isEmpty()) return@forEach
                    val attribute = it.split(":")
                    if (attribute.size != 2) {
                        shouldSet = false
                        return@forEach
                    }
                    applyAttribute(attribute[0].trim(), attribute[1].trim())
                }
                if (shouldSet) {
                    set.add("style")
                }
            }
        }

        return set
    }

    /**
     * Applies the event's entries in iteration order and returns their reported names
     * concatenated, without removing duplicates.
     */
    fun applyEvent(event: SvgEvent): MutableList<String> {
        val applied = mutableListOf<String>()
        event.attributes.forEach {
            applied.addAll(applyAttribute(it.key, it.value))
        }
        return applied
    }

    companion object {

        /**
         * Always returns a new object. Each field takes the child's value when it is non-null,
         * otherwise the parent's; transforms are combined with the parent's first.
         */
        fun merge(child: SvgAttributes?, parent: SvgAttributes?): SvgAttributes {

            // When either side is null the result is a plain copy of the other, so a lone child's
            // transform comes back unchanged.
            if (child == null && parent == null) return SvgAttributes(null)
            if (child != null && parent == null) return SvgAttributes(child)
            if (parent != null && child == null) return SvgAttributes(parent)
            val svgAttributes = SvgAttributes(child)

            // Inheritance is per field: a child that sets only stroke still takes fill, opacity
            // and the rest from the parent.
            if (svgAttributes.fill == null) svgAttributes.fill = parent?.fill
            if (svgAttributes.opacity == null) svgAttributes.opacity = parent?.opacity
            if (svgAttributes.fillOpacity == null) svgAttributes.fillOpacity = parent?.fillOpacity
            // A child transform is appended after the parent's so both are applied.
            if (svgAttributes.transform == null) svgAttributes.transform = parent?.transform
            else if (parent?.transform != null) svgAttributes.transform = "${parent.transform} ${svgAttributes.transform}"
            if (svgAttributes.stroke == null) svgAttributes.stroke = parent?.stroke
            if (svgAttributes.strokeWidth == null) svgAttributes.strokeWidth = parent?.strokeWidth
            if (svgAttributes.strokeMiterlimit == null) svgAttributes.strokeMiterlimit = parent?.strokeMiterlimit
            if (svgAttributes.strokeLinecap == null) svgAttributes.strokeLinecap = parent?.strokeLinecap
            if (svgAttributes.strokeLinejoin == null) svgAttributes.strokeLinejoin = parent?.strokeLinejoin
            if (svgAttributes.clipPath == null) svgAttributes.clipPath = parent?.clipPath

            return svgAttributes
        }
    }
}
