package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import kotlin.math.atan2

/**
 * Adds an SVG elliptical arc ("A"/"a" path command) to a path as cubic Bezier segments, converting
 * the endpoint form to the centre form as the SVG specification describes (appendix F.6).
 */
class ArcProvider {

    /**
     * Draws the arc from (x0, y0) to (x, y); the flags count as set when they are not zero.
     */
    fun addArc(
        path: Path,
        x0: Float,
        y0: Float,
        rx: Float,
        ry: Float,
        xAxisRotation: Float,
        largeArcFlag: Float,
        sweepFlag: Float,
        x: Float,
        y: Float,
    ) {
        if (x0 == x && y0 == y) return
        if (rx == 0f || ry == 0f) {
            path.lineTo(x, y)
            return
        }
        val phi = Math.toRadians(xAxisRotation.toDouble())
        val cosPhi = cos(phi)
        val sinPhi = sin(phi)
        val dx2 = (x0 - x) / 2.0
        val dy2 = (y0 - y) / 2.0
        val x1p = cosPhi * dx2 + sinPhi * dy2
        val y1p = -sinPhi * dx2 + cosPhi * dy2

        var radiusX = abs(rx.toDouble())
        var radiusY = abs(ry.toDouble())
        val lambda = (x1p * x1p) / (radiusX * radiusX) + (y1p * y1p) / (radiusY * radiusY)
        if (lambda > 1) {
            radiusX *= sqrt(lambda)
            radiusY *= sqrt(lambda)
        }

        val rx2 = radiusX * radiusX
        val ry2 = radiusY * radiusY
        val numerator = rx2 * ry2 - rx2 * y1p * y1p - ry2 * x1p * x1p
        val denominator = rx2 * y1p * y1p + ry2 * x1p * x1p
        val sign = if ((largeArcFlag != 0f) == (sweepFlag != 0f)) -1.0 else 1.0
        val coefficient = if (denominator == 0.0) 0.0 else sign * sqrt((numerator / denominator).coerceAtLeast(0.0))
        val cxp = coefficient * radiusX * y1p / radiusY
        val cyp = -coefficient * radiusY * x1p / radiusX
        val cx = cosPhi * cxp - sinPhi * cyp + (x0 + x) / 2.0
        val cy = sinPhi * cxp + cosPhi * cyp + (y0 + y) / 2.0

        val startAngle = angle(1.0, 0.0, (x1p - cxp) / radiusX, (y1p - cyp) / radiusY)
        var sweepAngle = angle(
            (x1p - cxp) / radiusX, (y1p - cyp) / radiusY,
            (-x1p - cxp) / radiusX, (-y1p - cyp) / radiusY,
        )
        if (sweepFlag == 0f && sweepAngle > 0) sweepAngle -= 2 * Math.PI
        if (sweepFlag != 0f && sweepAngle < 0) sweepAngle += 2 * Math.PI

        // At most a quarter turn per cubic segment keeps the approximation close.
        val segments = ceil(abs(sweepAngle) / (Math.PI / 2)).toInt().coerceAtLeast(1)
        val delta = sweepAngle / segments
        val t = 4.0 / 3.0 * tan(delta / 4)
        var theta = startAngle
        for (i in 0 until segments) {
            val next = theta + delta
            val cos1 = cos(theta)
            val sin1 = sin(theta)
            val cos2 = cos(next)
            val sin2 = sin(next)
            val p1x = cx + radiusX * cosPhi * cos1 - radiusY * sinPhi * sin1
            val p1y = cy + radiusX * sinPhi * cos1 + radiusY * cosPhi * sin1
            val d1x = -radiusX * cosPhi * sin1 - radiusY * sinPhi * cos1
            val d1y = -radiusX * sinPhi * sin1 + radiusY * cosPhi * cos1
            val p2x = cx + radiusX * cosPhi * cos2 - radiusY * sinPhi * sin2
            val p2y = cy + radiusX * sinPhi * cos2 + radiusY * cosPhi * sin2
            val d2x = -radiusX * cosPhi * sin2 - radiusY * sinPhi * cos2
            val d2y = -radiusX * sinPhi * sin2 + radiusY * cosPhi * cos2
            // The last segment ends exactly on the requested end point.
            val endX = if (i == segments - 1) x.toDouble() else p2x
            val endY = if (i == segments - 1) y.toDouble() else p2y
            path.cubicTo(
                (p1x + t * d1x).toFloat(), (p1y + t * d1y).toFloat(),
                (p2x - t * d2x).toFloat(), (p2y - t * d2y).toFloat(),
                endX.toFloat(), endY.toFloat(),
            )
            theta = next
        }
    }

    /** The signed angle in radians from vector (ux, uy) to vector (vx, vy). */
    private fun angle(ux: Double, uy: Double, vx: Double, vy: Double): Double =
        atan2(ux * vy - uy * vx, ux * vx + uy * vy)
}
