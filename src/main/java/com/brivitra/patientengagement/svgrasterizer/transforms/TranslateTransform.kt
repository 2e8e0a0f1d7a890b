package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

/**
 * Transformation via the Translate function.
 * Translate parameters accepts ONE or TWO float values.
 * It doesn't seems mandatory to include a decimal point. e.g.: translate(1) or translate(1.13)
 * e.g.: translate(20 200.023), translate(1024) or translate(0.130).
 * It is expected in [parameters] a list of 1 or 2 float values.
 * When the [translateY] is not provided the vertical translation is 0.
 * @property [translateX] horizontal transformation.
 * @property [translateY] vertical transformation. Optional.
 * @see parseTransforms
 * @see buildMatrix
 */
class TranslateTransform(parameters: String) : SvgTransform() {
    private var translateX: Float?
    private var translateY: Float? = null

    init {
        val values = parameters.split(" ")
        if (values.size == 1) {
            this.translateX = values[0].toFloatOrNull()
        } else if (values.size == 2) {
            this.translateX = values[0].toFloatOrNull()
            this.translateY = values[1].toFloatOrNull()
        } else {
            throw Exception("Invalid Translate Parameters")
        }
    }

    /**
     * Applies this translation to [matrix].
     * @param matrix to apply the transformation into.
     * @return [Pair] containing the new matrix if success, otherwise containing an error message.
     */
    override fun apply(matrix: Matrix): Pair<Matrix?, String?> {
        val xTransform = this.translateX ?: return Pair(null, "Invalid parameters for Translate")
        // A missing or unparsable Y value becomes 0, so translate(20) moves only horizontally.
        val yTransform = this.translateY ?: 0f
        // preTranslate keeps the attribute order: this translation acts before the transforms
        // applied earlier.
        matrix.preTranslate(xTransform, yTransform)
        return Pair(matrix, null)
    }
}
