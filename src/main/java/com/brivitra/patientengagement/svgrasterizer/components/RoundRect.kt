/*
 * Builds a rounded-rectangle Path from the shape's origin, size and corner radii, or reports an
 * error when width or height is missing.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path
import android.graphics.RectF

public class RoundRect(name:String?, private val x:Float, private val y:Float, private val width:Float?, private val height:Float?, private val rx:Float, private val ry:Float, attributes: SvgAttributes):
    Shape(name, attributes) {
    override fun createPath(): Pair<Path?, String?> {
        if(width == null || height == null){
            return Pair(null, "Missing property")
        }
        val path = Path()
        // The rectangle spans (x, y) to (x + width, y + height) and is drawn clockwise.
        path.addRoundRect(RectF(x, y, width + x, y + height), rx, ry, Path.Direction.CW)
        return Pair(path, null)
    }
}
