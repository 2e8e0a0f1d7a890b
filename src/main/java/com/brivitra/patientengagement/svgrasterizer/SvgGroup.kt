/*
 * Parses SVG elements from an XML event stream into an ordered list of drawable components, then
 * draws them onto a RasterCanvas. parse turns rect, path, line, ellipse, circle, polygon and use
 * tags into components. It folds the attributes of enclosing g elements into each shape instead of
 * creating nested groups, and builds separate SvgGroup instances for defs and clipPath contents.
 * Warnings about unknown or invalid input pile up in warnings during parse and are returned from
 * render, together with each child's own render warning. render scales against the viewBox only
 * when setViewBox was called with a non-null value first, and findClipPath resolves ids only after
 * a defs element has been parsed.
 */
package com.brivitra.patientengagement.svgrasterizer

import android.graphics.Path
import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.components.ClipPath
import com.brivitra.patientengagement.svgrasterizer.components.CircleShape
import com.brivitra.patientengagement.svgrasterizer.components.EllipseShape
import com.brivitra.patientengagement.svgrasterizer.components.LineShape
import com.brivitra.patientengagement.svgrasterizer.components.NamedSvgComponent
import com.brivitra.patientengagement.svgrasterizer.components.PathShape
import com.brivitra.patientengagement.svgrasterizer.components.Polyline
import com.brivitra.patientengagement.svgrasterizer.components.RoundRect
import com.brivitra.patientengagement.svgrasterizer.components.SvgAttributes
import com.brivitra.patientengagement.svgrasterizer.components.UseElement

/**
 * parse creates a fresh instance for each defs and clipPath element it meets, so a document can
 * produce a small tree of groups linked through parent and ClipPath children.
 */
class SvgGroup {
    /**
     * Drawn in insertion order by render, which is the order the tags appeared in the stream, so
     * later elements paint over earlier ones.
     */
    val children = arrayListOf<NamedSvgComponent>()
    /**
     * Set only when parse meets a defs element; it points at the group built from that defs
     * content, and a later defs replaces it.
     */
    var parent: SvgGroup? = null
        private set
    /**
     * Filled during parse and never cleared; render copies it rather than adding to it, so
     * repeated renders do not duplicate entries.
     */
    val warnings = arrayListOf<String>()
    /**
     * Both the denominator of the scale factor in render and the bounds handed to children when no
     * preferred size is given.
     */
    private var viewBox: Rect? = null

    fun setViewBox(viewBox: Rect?) {
        this.viewBox = viewBox
    }

    var elementId: String? = null

    /**
     * Returns a new list that starts with the parse warnings and then adds each child's warning,
     * skipping null or blank ones.
     */
    fun render(canvas: RasterCanvas, svgFile: SvgFile,
               parentAttributes: SvgAttributes?,
               preferredSize: Rect?): List<String> {
        // A local list shadows the field so child warnings from one render never leak into the
        // next.
        val warnings = mutableListOf<String>()
        warnings.addAll(this.warnings)
        var nestedAttributes = SvgAttributes(parentAttributes)
        // Scaling needs both sizes; if either is missing, children inherit parentAttributes
        // unchanged.
        if (preferredSize != null && viewBox != null) {
            // Maps view box units to output pixels per axis, e.g. preferred 200x100 over a 100x50
            // view box gives scaleX 2.0 and scaleY 2.0.
            val scaleX = preferredSize.width().toFloat() / (viewBox?.width()?.toFloat() ?: 1f)
            val scaleY = preferredSize.height().toFloat() / (viewBox?.height()?.toFloat() ?: 1f)
            if (parentAttributes == null) {
                nestedAttributes = SvgAttributes(null)
            }
            // The scale is appended after any inherited transform, e.g. "translate(5 5)" becomes
            // "translate(5 5) scale(2.0 2.0)"; with no transform it stands alone.
            if (!nestedAttributes.transform.isNullOrBlank()) {
                nestedAttributes.transform += " scale($scaleX $scaleY)"
            } else {
                nestedAttributes.transform = "scale($scaleX $scaleY)"
            }
        }
        // Every child gets the same nestedAttributes object and this group as its owner, which
        // lets children reach findClipPath.
        this.children.forEach {
            // The bounds passed are the preferred size when given, otherwise the view box, and
            // null when neither is set.
            val childWarning = it.render(canvas,
                preferredSize ?: this.viewBox, svgFile, this, nestedAttributes)
            if (!childWarning.isNullOrBlank()) {
                warnings.add(childWarning)
            }
        }


        // Order is parse warnings first, then child warnings in child order.
        return warnings
    }

    /**
     * Looks only in the defs group recorded as parent, not in this group's own children, and
     * returns the first path of the first ClipPath whose name matches key.
     */
    fun findClipPath(key: String): Path? {
        // Before any defs element has been parsed there is nothing to search, so every lookup
        // yields null.
        val parent = this.parent ?: return null

        parent.children.forEach {
            // Non-clip children such as shapes inside defs are skipped.
            val clip = it as? ClipPath ?: return@forEach
            if (clip.name == key) {
                // Returns at the first match, so a duplicated id resolves to the clip path that
                // appeared first.
                return clip.firstPath
            }
        }

        return null
    }

    /**
     * Reads events from the shared stream until the end of the document or a closing `defs`,
     * `symbol` or `clipPath` tag; the closing tag of a `symbol` opened inside this group does not
     * end it. Nested groups call this on the same stream, so when a nested
     * call returns, the stream sits just past that element's closing tag and the outer loop
     * carries on from there. Any exception ends parsing, and children added so far are kept.
     */
    fun parse(xmlStreamParser: TransformProvider, attributes: SvgAttributes?) {
        try {
            // Attributes of the currently open <g> elements, keyed by nesting level
            val attributeStack = LinkedHashMap<Int, SvgAttributes?>()
            // Starts at -1 so the first g is stored at level 0; it always equals the number of
            // open g elements minus one.
            var stackLevel = -1
            // `<symbol>` elements opened inside this group whose closing tag has not been read yet
            var openSymbols = 0
            // Attributes every new shape copies from; it changes as g elements open and close.
            var currentAttributes = attributes
            root@ while (true) {
                // Each pass reads one event; a null event means the stream is exhausted and ends
                // the loop like EndOfDocument does.
                val transform = xmlStreamParser.transform ?: break@root
                if (transform.eventType == EventType.EndOfDocument) {
                    break@root
                }
                when (transform.eventType) {
                    // Tag names are matched case-insensitively, which is why "clippath" matches a
                    // clipPath tag.
                    EventType.StartTag -> when (transform.name.lowercase()) {
                        "rect" -> {
                            // Each shape copies the inherited attributes and then applies its own
                            // tag's attributes on top.
                            val rectAttributes = SvgAttributes(currentAttributes)
                            // applyEvent returns the attribute names it consumed; those are exempt
                            // from the unknown-attribute warnings in the loop below.
                            val attributeBlacklist =
                                rectAttributes.applyEvent(transform)

                            var x: String = ""
                            var y: String = ""
                            var width: String = ""
                            var height: String = ""
                            var rx: String = ""
                            var ry: String = ""
                            var id: String = ""
                            // Later duplicates of an attribute overwrite earlier ones, and
                            // unlisted names only add a warning.
                            for ((key, value) in transform.attributes) {
                                when (key.lowercase()) {
                                    "x" -> x = value
                                    "y" -> y = value
                                    "width" -> width = value
                                    "height" -> height = value
                                    "rx" -> rx = value
                                    "ry" -> ry = value
                                    "id" -> id = value
                                    "data-name" -> continue
                                    "class" -> continue
                                    else -> {
                                        // Keys are lowercased both for matching and for the
                                        // blacklist lookup, so an attribute applyEvent consumed
                                        // under any casing is not reported.
                                        if (!attributeBlacklist.contains(key.lowercase())) {
                                            warnings.add("Encountered unknown attribute for rect: $key")
                                        }
                                    }
                                }
                            }

                            // A rect needs both width and height text; x and y may be missing and
                            // default to 0. Non-numeric but non-blank sizes still pass this check
                            // and reach RoundRect as null.
                            if (width.isBlank() || height.isBlank()) {
                                warnings.add("Encountered invalid parameters for rect")
                            } else {
                                // A corner radius that is missing or not a number becomes null
                                // here.
                                var rectRx = rx.toFloatOrNull()
                                var rectRy = ry.toFloatOrNull()
                                // A single given radius is used for both axes, e.g. rx="4" with no
                                // ry gives 4 and 4; if neither parses, both become 0.
                                if (rectRx == null && rectRy != null) {
                                    rectRx = rectRy
                                } else if (rectRy == null && rectRx != null) {
                                    rectRy = rectRx
                                }

                                // The empty string is passed as id when the tag has none.
                                this.children.add(RoundRect(
                                    id,
                                    x.toFloatOrNull() ?: 0f,
                                    y.toFloatOrNull() ?: 0f,
                                    width.toFloatOrNull(),
                                    height.toFloatOrNull(),
                                    rectRx ?: 0f,
                                    rectRy ?: 0f,
                                    rectAttributes
                                ))
                            }
                        }

                        "path" -> {
                            // Besides d, fill-rule and id, the keys data-name, class and isolation
                            // are passed over silently.
                            val pathAttributes = SvgAttributes(currentAttributes)
                            val attributeBlacklist =
                                pathAttributes.applyEvent(transform)

                            var d: String = ""
                            var id: String = ""
                            var fillRule: String = ""
                            for ((key, value) in transform.attributes) {
                                when (key.lowercase()) {
                                    "d" -> d = value
                                    "fill-rule" -> fillRule = value
                                    "data-name" -> continue
                                    "id" -> id = value
                                    "class" -> continue
                                    "isolation" -> continue
                                    else -> {
                                        if (!attributeBlacklist.contains(key.lowercase())) {
                                            warnings.add("Encountered unknown attribute for path: $key")
                                        }
                                    }
                                }
                            }

                            // A path with empty or blank d is dropped without any warning.
                            if (d.isNotBlank()) {
                                this.children.add(PathShape(
                                    id, d, fillRule, pathAttributes
                                ))
                            }
                        }

                        "line" -> {
                            // A line is always added; every missing or non-numeric endpoint
                            // coordinate becomes 0, so a bare line tag yields a zero-length line
                            // at the origin.
                            val lineAttributes = SvgAttributes(currentAttributes)
                            val attributeBlacklist =
                                lineAttributes.applyEvent(transform)

                            var x1: String = ""
                            var y1: String = ""
                            var x2: String = ""
                            var y2: String = ""
                            var id: String = ""
                            for ((key, value) in transform.attributes) {
                                when (key.lowercase()) {
                                    "x1" -> x1 = value
                                    "y1" -> y1 = value
                                    "x2" -> x2 = value
                                    "y2" -> y2 = value
                                    "id" -> id = value
                                    "data-name" -> continue
                                    "class" -> continue
                                    else -> {
                                        if (!attributeBlacklist.contains(key.lowercase())) {
                                            warnings.add("Encountered unknown attribute for line: $key")
                                        }
                                    }
                                }
                            }

                            // No validation happens here, unlike rect, ellipse and circle, which
                            // reject blank values.
                            this.children.add(LineShape(
                                id,
                                x1.toFloatOrNull() ?: 0f,
                                y1.toFloatOrNull() ?: 0f,
                                x2.toFloatOrNull() ?: 0f,
                                y2.toFloatOrNull() ?: 0f,
                                lineAttributes
                            ))
                        }

                        "g" -> {
                            // Built on the current attributes, so nested groups accumulate, e.g.
                            // fill on an outer g and stroke on an inner g both reach shapes inside
                            // the inner g.
                            val groupAttribute = SvgAttributes(currentAttributes)
                            val attributeBlacklist =
                                groupAttribute.applyEvent(transform)

                            for ((key, value) in transform.attributes) {
                                when (key.lowercase()) {
                                    "data-name" -> continue
                                    "id" -> continue
                                    "class" -> continue
                                    else -> {
                                        if (!attributeBlacklist.contains(key.lowercase())) {
                                            warnings.add("Encountered unknown attribute for path: $key")
                                        }
                                    }
                                }
                            }

                            // Push: the new level holds the combined attributes until the matching
                            // g end tag pops it.
                            stackLevel++
                            currentAttributes = groupAttribute
                            attributeStack[stackLevel] = currentAttributes
                        }

                        "ellipse" -> {
                            // Ellipse and circle need every coordinate text present; present but
                            // non-numeric values are passed on as null.
                            val ellipseAttributes = SvgAttributes(currentAttributes)
                            val attributeBlacklist =
                                ellipseAttributes.applyEvent(transform)

                            var cx: String = ""
                            var cy: String = ""
                            var rx: String = ""
                            var ry: String = ""
                            var id: String = ""
                            for ((key, value) in transform.attributes) {
                                when (key.lowercase()) {
                                    "cx" -> cx = value
                                    "cy" -> cy = value
                                    "rx" -> rx = value
                                    "ry" -> ry = value
                                    "id" -> id = value
                                    "data-name" -> continue
                                    "class" -> continue
                                    else -> {
                                        if (!attributeBlacklist.contains(key.lowercase())) {
                                            warnings.add("Encountered unknown attribute for ellipse: $key")
                                        }
                                    }
                                }
                            }

                            // Any blank value rejects the whole ellipse with one warning and adds
                            // nothing.
                            if (cx.isBlank() || cy.isBlank() || rx.isBlank() || ry.isBlank()) {
                                warnings.add("Encountered invalid parameters for ellipse")
                            } else {
                                // Empty string id is passed when no id attribute exists.
                                this.children.add(EllipseShape(
                                    id,
                                    cx.toFloatOrNull(),
                                    cy.toFloatOrNull(),
                                    rx.toFloatOrNull(),
                                    ry.toFloatOrNull(),
                                    ellipseAttributes
                                ))
                            }
                        }

                        "circle" -> {
                            val circleAttributes = SvgAttributes(currentAttributes)
                            val attributeBlacklist =
                                circleAttributes.applyEvent(transform)

                            var cx: String = ""
                            var cy: String = ""
                            var r: String = ""
                            var id: String = ""
                            for ((key, value) in transform.attributes) {
                                when (key.lowercase()) {
                                    "cx" -> cx = value
                                    "cy" -> cy = value
                                    "r" -> r = value
                                    "id" -> id = value
                                    "data-name" -> continue
                                    "class" -> continue
                                    else -> {
                                        if (!attributeBlacklist.contains(key.lowercase())) {
                                            warnings.add("Encountered unknown attribute for circle: $key")
                                        }
                                    }
                                }
                            }

                            // Same rule as ellipse: center and radius must all be non-blank.
                            if (cx.isBlank() || cy.isBlank() || r.isBlank()) {
                                warnings.add("Encountered invalid parameters for circle")
                            } else {
                                this.children.add(CircleShape(
                                    id,
                                    cx.toFloatOrNull(),
                                    cy.toFloatOrNull(),
                                    r.toFloatOrNull(),
                                    circleAttributes
                                ))
                            }
                        }

                        "polygon" -> {
                            // Polygon tags are stored as Polyline components; the points text is
                            // handed over unparsed.
                            val polylineAttributes = SvgAttributes(currentAttributes)
                            val attributeBlacklist = polylineAttributes
                                .applyEvent(transform)

                            var points: String = ""
                            var id: String = ""
                            for ((key, value) in transform.attributes) {
                                when (key.lowercase()) {
                                    "points" -> points = value
                                    "id" -> id = value
                                    "class" -> continue
                                    "data-name" -> continue
                                    else -> {
                                        if (!attributeBlacklist.contains(key.lowercase())) {
                                            warnings.add("Encountered unknown attribute for polygon: $key")
                                        }
                                    }
                                }
                            }

                            // Only an empty or blank points value is rejected here; malformed
                            // point lists are left to Polyline.
                            if (points.isBlank()) {
                                warnings.add("Encountered invalid parameters for polygon")
                            } else {
                                this.children.add(Polyline(
                                    id,
                                    points,
                                    polylineAttributes
                                ))
                            }
                        }
                        "use" -> {
                            // Unlike the other shapes, id, class and data-name are not skipped for
                            // use, so they warn unless applyEvent consumed them.
                            val useAttributes = SvgAttributes(currentAttributes)
                            val attributeBlacklist =
                                useAttributes.applyEvent(transform)

                            // Both spellings of the reference are recorded separately and passed
                            // on as given.
                            var href = ""
                            var xlinkHref = ""
                            for ((key, value) in transform.attributes) {
                                when (key.lowercase()) {
                                    "href" -> href = value
                                    "xlink:href" -> xlinkHref = value
                                    else -> {
                                        if (!attributeBlacklist.contains(key.lowercase())) {
                                            warnings.add("Encountered unknown attribute for use: $key")
                                        }
                                    }
                                }
                            }

                            // A use element is always added with a null id, even when both
                            // references are empty.
                            this.children.add(UseElement(
                                null,
                                href,
                                xlinkHref,
                                useAttributes
                            ))
                        }

                        "defs" -> {
                            // Defs content is parsed into its own group with no inherited
                            // attributes; the nested call returns after reading the closing defs
                            // tag.
                            val nested = SvgGroup()
                            nested.parse(xmlStreamParser, null)
                            // This makes the defs group the one findClipPath searches, so clip
                            // paths must appear inside defs for lookups to find them.
                            this.parent = nested
                            this.warnings.addAll(nested.warnings)
                        }

                        "clippath" -> {
                            // Only id is read; there is no applyEvent call for clipPath, so every
                            // other attribute produces a warning.
                            var id: String = ""
                            for ((key, value) in transform.attributes) {
                                when (key.lowercase()) {
                                    "id" -> id = value
                                    else -> {
                                        warnings.add("Encountered unknown attribute for clippath: $key")
                                    }
                                }
                            }

                            // The clip content is parsed with no inherited attributes and stops at
                            // the closing clipPath tag, leaving the stream just past it.
                            val nested = SvgGroup()
                            nested.parse(xmlStreamParser, null)
                            this.children.add(ClipPath(
                                id,
                                nested
                            ))
                            // Warnings from the nested clip group are merged here so render
                            // reports them through this group.
                            this.warnings.addAll(nested.warnings)
                        }
                        else -> {
                            // Counting symbol start tags lets their end tags be matched inside
                            // this group instead of ending the parse.
                            if (transform.name.lowercase() == "symbol") openSymbols++
                            warnings.add("Encountered unknown SVG component: ${transform.name}")
                        }
                    }
                    // End tags for shapes and unknown elements are ignored; only these four names
                    // affect parsing.
                    EventType.EndTag -> {
                        // A closing defs or clipPath ends this call, which is how a nested parse
                        // returns control to the group that started it.
                        when (transform.name.lowercase()) {
                            "defs" -> break@root
                            "symbol" -> if (openSymbols == 0) break@root else openSymbols--
                            "clippath" -> break@root
                            "g" -> {
                                // Pop: drops the closed g's entry and moves back one level.
                                attributeStack.remove(stackLevel)
                                stackLevel--
                                currentAttributes = if (stackLevel >= 0) {
                                    // Returns to the enclosing g's attributes; after the outermost
                                    // g closes, later shapes get null rather than the attributes
                                    // passed into parse.
                                    attributeStack[stackLevel]
                                } else {
                                    null
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        } catch (ex: Exception) {

        }
    }
}
