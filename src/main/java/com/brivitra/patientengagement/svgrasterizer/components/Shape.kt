/*
 * Renders any shape by merging its attributes with the parent's, building its path through the
 * subclass's createPath, and moving the path and any clip path through the same transform matrix.
 * The path is then drawn once per paint the merged attributes produce. The first failing step ends
 * the render and its message is returned. A clip path comes either from a url(#id) reference
 * looked up in the group or from an inline path('...') string parsed with PathParser.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.RasterCanvas
import com.brivitra.patientengagement.svgrasterizer.SvgFile
import com.brivitra.patientengagement.svgrasterizer.SvgGroup
import com.brivitra.patientengagement.svgrasterizer.transforms.TransformParser

/**
 * Base class of all shape components, a shape must define how to create its path
 */
abstract class Shape(name: String?, private val attributes: SvgAttributes) : NamedSvgComponent(name) {

    /**
     * Returns (path, null) on success, (null, null) when no clip-path is set, and (null, message)
     * otherwise. "url(#clip1)" looks up "clip1"; "path('M0 0 L4 0 Z')" parses the quoted data. A
     * missing closing bracket makes substring throw, and the caught message becomes the error, as
     * the text "null" if it has none.
     */
    private fun resolveClipPath(svgGroup: SvgGroup, svgAttributes: SvgAttributes): Pair<Path?, String?> {
        val clipPathData = svgAttributes.clipPath ?: return Pair(null, null) // No error if there is simply no clip path
        if (clipPathData.startsWith("url(#")) {
            try {
                val key = clipPathData.substring(5, clipPathData.indexOf(")"))
                return Pair(svgGroup.findClipPath(key) ?: return Pair(null, "Unable to find clip path for key"), null)
            } catch (e: Exception) {
                return Pair(null, e.message.toString())
            }
        } else if (clipPathData.startsWith("path('")) {
            try {
                val value = clipPathData.substring(6, clipPathData.indexOf("')"))
                val pathParser = PathParser(value)
                val result = pathParser.parse()
                if (result.error != null) {
                    return Pair(null, result.error)
                }
                return Pair(result.path, null)
            } catch (e: Exception) {
                return Pair(null, e.message.toString())
            }
        }
        return Pair(null, "Invalid Clip Path Pointer")
    }

    /**
     * Main render function shared by all shapes
     */
    final override fun render(
        canvas: RasterCanvas,
        viewBox: Rect?,
        svgFile: SvgFile,
        forSvg: SvgGroup,
        parentAttributes: SvgAttributes?
    ): String? {

        // Checked first because both the transform matrix and the paints are built from the view
        // box.
        if (viewBox == null) return "Invalid ViewBox"

        // Merge Attributes to apply parents to children
        val attributes = SvgAttributes.merge(
            attributes,
            parentAttributes
        )

        val (matrix, matrixError) = TransformParser.buildMatrix(attributes.transform, canvas, viewBox)
        matrixError?.let { return it }
        matrix ?: return "Invalid transform matrix"

        // A path that comes with an error is still drawn; the error is returned only at the end.
        val (path, error) = createPath()
        path ?: return "Invalid path"

        // Render path
        val presentation = PresentationPaint.createFromAttributes(canvas, viewBox, attributes)
        presentation.error?.let { return it }

        // Transformed in place after the paints are built; the clip path below gets the same
        // matrix so both share one coordinate space.
        path.transform(matrix)

        val (clipPath, clipPathError) = resolveClipPath(forSvg, attributes)
        clipPathError?.let { return it }

        clipPath?.transform(matrix)

        // Every early return above leaves before this point, so clipPath and reset run only for a
        // render that reaches the draws.
        canvas.clipPath(clipPath)

        // Each paint the attributes produce draws the same transformed path.
        for (paint: Paint in presentation.paints) {
            canvas.drawPath(path, paint)
        }

        canvas.reset()

        return error
    }

    /**
     * Each shape must build its path
     */
    abstract fun createPath(): Pair<Path?, String?>
}
