package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix
import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.RasterCanvas
import kotlin.math.max

/**
 * This class contains methods to parse the SVG transforms and calculate a Matrix.
 */
class TransformParser {
    companion object {

        /**
         * Normalizes the point A with the BasisSide / TargetSide ratio.
         * @param pointA any point of the SVG object (Rectangle, Patch, Shade, etc).
         * @param imageRect the View Box dimensions of the SVG Element.
         * @param canvas the canvas where the SVG Element will be placed, to get its dimensions and transform into.
         * @return [Float] number with the point A transformed into the normalized position in the canvas.
         */
        private fun normalize(pointA: Float, imageRect: Rect, canvas: RasterCanvas): Float {
            // Each ratio divides a viewBox side by the matching canvas side. Example: viewBox
            // 200x100 on a 100x400 canvas gives 2 and 0.25; the larger, 2, is the divisor.
            val svgAspectRatio = imageRect.width().toFloat() / canvas.width
            val viewBoxAspectRatio = imageRect.height().toFloat() / canvas.height
            val biggestRatio = max(svgAspectRatio, viewBoxAspectRatio)

            // Both axes use the same divisor, so the aspect ratio of the content is kept; a zero
            // canvas side gives an infinite or NaN ratio.
            return (pointA / biggestRatio)
        }

        /**
         * Normalizes the Y co-ordinates. Uses [normalize] function.
         * @param [pointY] is the y co-ordinate of the object that requires to be normalized.
         * @param [imageRect] is the rectangular dimension (Size of the View Box) of the SVG Element.
         * @param [canvas] is the raster canvas the element is drawn into.
         * @return [Float] with the new y co-ordinate.
         *
         * @see normalize
         */
        private fun verticalScale(pointY: Float, imageRect: Rect, canvas: RasterCanvas): Float {
            return normalize(pointY, imageRect, canvas)

        }

        /**
         * Normalizes the X co-ordinates. Uses [normalize] function.
         * @param [pointX] is the x co-ordinate of the object that requires to be normalized.
         * @param [viewBox] is the rectangular dimension (Size of the View Box) of the SVG Element.
         * @param [canvas] is the raster canvas the element is drawn into.
         * @return [Float] with the new x co-ordinate.
         *
         * @see normalize
         */
        fun horizontalScale(pointX: Float, viewBox: Rect, canvas: RasterCanvas): Float {
            return normalize(pointX, viewBox, canvas)
        }

        /**
         * Parses the transforms attribute string into a valid list of SVGTransforms defined.
         * Each transform element contains one or more space separated parameters; a transform
         * with an unsupported number of parameters throws an exception.
         *
         * @param transformString is a String formatted as "translate(num num) scale(num) rotate(num num num) ...".
         * Basically the value of the "transform" attribute
         * @return [Pair] containing a list of SvgTransforms ready to be applied to the Matrix,
         * otherwise a String with the error message to be printed.
         */
        private fun parseTransforms(transformString: String): Pair<List<SvgTransform>?, String?> {
            val transforms = mutableListOf<SvgTransform>()
            var i = 0
            while (i < transformString.length) {
                val startParen = transformString.indexOf("(", i)
                // A missing "(" makes indexOf return -1 and substring throw; buildMatrix catches
                // this and returns the message.
                val name = transformString.substring(i, startParen)
                val endParen = transformString.indexOf(")", startParen + 1)
                val args = transformString.substring(startParen + 1, endParen)

                // Names match exactly and case-sensitively; a space or comma before "(" makes the
                // name unknown.
                when (name) {
                    "translate" -> transforms.add(TranslateTransform(args))
                    "rotate" -> transforms.add(RotateTransform(args))
                    "scale" -> transforms.add(ScaleTransform(args))
                    "matrix" -> transforms.add(MatrixTransform(args))
                    else -> return Pair(null, "Invalid transform function $name")
                }

                i = endParen + 1
                // Only spaces separate transforms; a comma separator becomes part of the next name
                // and is rejected.
                while (i < transformString.length && transformString[i] == ' ') {
                    i++
                }
            }
            return Pair(transforms, null)
        }

        /**
         * Builds the matrix to be applied to the rasterizing process (Transforms the SVG element to fit into the View).
         * @param transformString is a String formatted as "translate(num num) scale(num) rotate(num num num) ...".
         * Basically the value of the "transform" attribute
         * @param canvas is a RasterCanvas object that provides a scale to the matrix to fit into the View.
         * @param viewBox is the View Box Rectangle of the SVG Element.
         * @return [Pair] with the matrix set if it is possible to build the matrix, otherwise a String with the error message.
         *
         * @see RasterCanvas
         */
        fun buildMatrix(transformString: String?, canvas: RasterCanvas, viewBox: Rect): Pair<Matrix?, String?> {
            var mtx = Matrix()

            try {
                // A null attribute skips parsing and yields only the viewBox-to-canvas scale.
                transformString?.let {
                    val transforms = parseTransforms(transformString)
                    if (transforms.second != null) return Pair(null, transforms.second)

                    for (t in transforms.first ?: return Pair(null, "Failed to parse transforms")) {
                        val matrix = t.apply(mtx)
                        if (matrix.second != null) return Pair(null, matrix.second)

                        mtx = matrix.first ?: return Pair(null, "Failed to perform transform")
                    }
                }
            } catch (e: Exception) {
                // Catches the parameter-count exceptions thrown by the transform constructors and
                // parse errors such as missing parentheses.
                return Pair(null, e.message.toString())
            }

            // Both calls pass 1, so each gives the single fit factor 1 / biggestRatio, and X and Y
            // are scaled equally.
            val scaleX = this.horizontalScale(1F, viewBox, canvas)
            val scaleY = this.verticalScale(1F, viewBox, canvas)

            // postScale comes after all SVG transforms, so the fit scaling applies last to the
            // already transformed coordinates.
            mtx.postScale(scaleX, scaleY)
            return Pair(mtx, null)
        }
    }
}
