package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

/**
 * Transformation via the Rotate function.
 * Rotate function with the parameters could be one float [angle] or [angle], [pivotX], [pivotY] list of float values.
 * e.g.: rotate(180 130 110.5),
 * The nums inside the parenthesys are splitted by spaces likewise.
 * @param [parameters] is a string containing the list values expected to be solved into a Rotation.
 * @property angle is the angle to apply the rotation in degrees. WARNING: Android rotation is done with degrees. No radians are accepted.
 * @property [pivotX] is the rotation center X co-ordinate. Optional, defaults to 0.
 * @property [pivotY] is the rotation center Y co-ordinate. Optional, defaults to 0.
 */
class RotateTransform(parameters: String) : SvgTransform() {
    private var angle: Float?
    private var pivotX: Float? = null
    private var pivotY: Float? = null

    init {
        // Exactly one or three space-separated values are accepted; two values throw, matching
        // SVG's rotate forms.
        val values = parameters.split(" ")
        if (values.size == 1) {
            this.angle = values[0].toFloatOrNull()
        } else if (values.size == 3) {
            this.angle = values[0].toFloatOrNull()
            this.pivotX = values[1].toFloatOrNull()
            this.pivotY = values[2].toFloatOrNull()
        } else {
            throw Exception("Invalid Rotation Parameters")
        }
    }

    /**
     * Applies this rotation transformation to [matrix].
     * @param matrix to apply the transformation into.
     * @return [Pair] containing the new matrix if success, otherwise containing an error message.
     */
    override fun apply(matrix: Matrix): Pair<Matrix?, String?> {
        val angle = this.angle
        if (angle != null) {
            // The angle is in degrees, which Android preRotate expects directly, so no conversion
            // is done.
            val finalAngle = angle
            var x = this.pivotX
            var y = this.pivotY
            // The pivot is used only when both coordinates parsed; if either is null the rotation
            // falls back to the origin.
            if (!(x == null || y == null)) {
                matrix.preRotate(finalAngle, x!!, y!!)
            } else {
                matrix.preRotate(finalAngle)
            }
            return Pair(matrix, null)
        }
        return Pair(null, "Invalid parameters for Rotation")
    }
}
