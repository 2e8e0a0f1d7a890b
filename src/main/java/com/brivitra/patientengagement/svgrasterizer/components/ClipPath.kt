/*
 * Wraps a group of clip definitions that is not drawn itself; only its first child supplies a
 * path.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path
import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.RasterCanvas
import com.brivitra.patientengagement.svgrasterizer.SvgFile
import com.brivitra.patientengagement.svgrasterizer.SvgGroup

internal class ClipPath(
    name: String?,
    private val definitions: SvgGroup
) : NamedSvgComponent(name) {
    override fun render(
        canvas: RasterCanvas,
        boundingRect: Rect?,
        svgFile: SvgFile,
        forSvg: SvgGroup,
        attributes: SvgAttributes?
    ): String {
        // Drawing a clip path directly is refused; the returned string is the error.
        return "Invalid Draw call to clip path"
    }

    val firstPath: Path?
        get() {
            return if (definitions.children.isEmpty()) {
                null
            } else {
                val firstChild = definitions.children.first()
                // A first child that is not a Shape gives no clip path.
                val firstShape = firstChild as? Shape ?: return null
                val shapePath = firstShape.createPath()

                // Error text from createPath is dropped here.
                shapePath.first
            }
        }
}
