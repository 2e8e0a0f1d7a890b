/*
 * Parses a points list into coordinate pairs once at construction and, when asked, builds a closed
 * Path through them in order.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

class Polyline(name: String?, pointsText: String, attributes: SvgAttributes) : Shape(name, attributes) {

    private val points = ArrayList<Pair<Float, Float>>()

    init {
        // Points are split on any run of whitespace and/or commas.
        //
        var splitValues = pointsText.trim().split(Regex("[\\s,]+")).filter { it.isNotEmpty() }
        if (splitValues.size == 1) {
            splitValues = pointsText.split(',')
        }

        // Values pair up in order; an odd trailing value is dropped and an unparseable one becomes
        // 0, so "1,2 x,4 5" gives (1,2) and (0,4).
        var i = 0
        while (i + 1 < splitValues.size) {
            val x = splitValues[i].toFloatOrNull() ?: 0f
            val y = splitValues[i + 1].toFloatOrNull() ?: 0f
            points.add(Pair(x, y))
            i += 2
        }
    }

    override fun createPath(): Pair<Path?, String?> {
        // Fewer than two values give no point and therefore this error.
        if (points.isEmpty()) return Pair(null, "Missing property")

        val path = Path()
        path.moveTo(points.first().first, points.first().second)

        for (i in 1 until points.size) {
            path.lineTo(points[i].first, points[i].second)
        }

        // Appears that poly lines are implicit closing
        path.close()

        return Pair(path, null)
    }
}
