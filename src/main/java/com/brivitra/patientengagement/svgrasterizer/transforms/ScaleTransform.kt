package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

/**
 * Transformation via the Scale function.
 * Scale function with with ONE or TWO parameters.
 * When the second parameter scale is not provided, the matrix will be scaled by [scaleX] by duplicating its value:
 * scale(0.25) == scale(0.25 0.25); scale(1.5) == scale(1.5 1.5).
 * the [parameters] is a string containing the list values expected to be solved into a Scaling matrix.
 * @property [scaleX] is the value to apply to the width of the View.
 * @property [scaleY] is the value to apply to the height of the View. Optional. Defaults to matrix transformation scaleX value.
 * @see parseTransforms
 * @see buildMatrix
 */
class ScaleTransform(parameters: String) : SvgTransform() {
    private var scaleX: Float?
    private var scaleY: Float? = null

    init {
        // Single-space splitting means "0.5  2" with two spaces yields three pieces and throws.
        val values = parameters.split(" ")
        if (values.size == 1) {
            this.scaleX = values[0].toFloatOrNull()
        } else if (values.size == 2) {
            this.scaleX = values[0].toFloatOrNull()
            this.scaleY = values[1].toFloatOrNull()
        } else {
            // The message says Translate although this is the scale parser; callers only see the
            // text.
            throw Exception("Invalid Translate Parameters")
        }
    }

    /**
     * Applies this scale transformation to [matrix].
     * @param matrix to apply the transformation into.
     * @return [Pair] containing the new matrix if success, otherwise containing an error message.
     */
    override fun apply(matrix: Matrix): Pair<Matrix?, String?>  {
        val endScaleX = this.scaleX ?: return Pair(null, "Invalid parameters for Scale")
        // A missing or unparsable second value reuses scaleX, so scale(0.25) behaves as scale(0.25
        // 0.25).
        val endScaleY = this.scaleY ?: endScaleX
        matrix.preScale(endScaleX, endScaleY)
        return Pair(matrix, null)
    }
}
