package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

/**
 * Transformation via the Matrix function.
 * Matrix function with 6 parameters; matrix take as parameter a list of 6 values or a space separated string of 6 values.
 * e.g.: matrix(1 0 0 0.7313537016191705 25 123.64705882352942), matrix(0.732 0 0 0.730 37.366 202.164) or a mix.
 * @param [parameters] is a string containing 6 float values expected to be solved into a Matrix.
 */
class MatrixTransform(parameters: String) : SvgTransform() {
    private var scaleX: Float?
    private var skewY: Float?
    private var skewX: Float?
    private var scaleY: Float?
    private var translateX: Float?
    private var translateY: Float?

    private fun parseValue(str: String): String {
        // Strips only leading and trailing commas, so "0.5," becomes "0.5" while an inner comma
        // still makes toFloatOrNull return null.
        return str.trim(',')
    }

    init {
        // Splitting on single spaces means a double space or a comma without a space changes the
        // count, so "1, 0, 0, 1, 0, 0" parses but "1,0,0,1,0,0" throws.
        val values = parameters.split(" ")
        if (values.size == 6) {
            // An unparsable value is stored as null here instead of throwing; apply reports it
            // later as an error message.
            this.scaleX = this.parseValue(values[0]).toFloatOrNull()
            this.skewY = this.parseValue(values[1]).toFloatOrNull()
            this.skewX = this.parseValue(values[2]).toFloatOrNull()
            this.scaleY = this.parseValue(values[3]).toFloatOrNull()
            this.translateX = this.parseValue(values[4]).toFloatOrNull()
            this.translateY = this.parseValue(values[5]).toFloatOrNull()
        } else {
            throw Exception("Invalid Matrix Parameters")
        }
    }

    /**
     * Applies this matrix transformation to [matrix].
     * @param matrix to apply the transformation into.
     * @return [Pair] containing the new matrix if success, otherwise containing an error message.
     */
    override fun apply(matrix: Matrix): Pair<Matrix?, String?> {
        if (this.scaleX != null && this.skewY != null && this.skewX != null && this.scaleY != null && this.translateX != null && this.translateY != null) {
            val newMatrix = Matrix()
            // svg matrix: a c e       android matrix: a b c
            // b d f                                   d e f
            // 0 0 1                                   g h i
            val values = floatArrayOf(this.scaleX ?: 0f, this.skewX ?: 0f, this.translateX ?: 0f, this.skewY ?: 0f, this.scaleY ?: 0f, this.translateY ?: 0f, 0f, 0f, 1f)
            newMatrix.setValues(values)
            // preConcat applies this matrix before the transforms already in the matrix, so the
            // leftmost transform in the attribute ends up outermost.
            matrix.preConcat(newMatrix)

            return Pair(matrix, null)
        }
        return Pair(null, "Invalid parameters for Matrix")
    }
}
