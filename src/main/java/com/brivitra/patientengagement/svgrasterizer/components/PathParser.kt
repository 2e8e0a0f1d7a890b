/*
 * Turns an SVG path-data string into an android.graphics.Path by moving a single cursor, position,
 * through the text. readCommand and readFloat each step past the cursor, skip spaces and commas,
 * and leave the cursor on the last character they used. parseInto keeps the current point, the
 * subpath start and the last control point between commands, and turns relative (lower-case)
 * coordinates into absolute ones. It repeats a command while numbers keep following it, and stops
 * at the first problem, returning the path built so far with a message.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

class PathParser(inputPathData: String) {

    /**
     * Only tabs are removed; newlines stay in the text and are not separators for skipSeparators.
     */
    private val pathData = inputPathData.replace("\t", "")
    /**
     * Starts one before the first character because every read increments it first.
     */
    private var position = -1

    companion object {
        private const val NumericValues = "0123456789"
        private const val CommandValues = "qwertyuioplkjhgfdsazxcvbnm"
    }

    /**
     * Looks at the character after i, skipping spaces (but not commas), to decide whether a new
     * command letter, or the end of the data, follows the last number.
     */
    private fun isCommandNext(i: Int): Boolean {
        if (i + 1 >= pathData.length) return true
        val next = pathData.get(i + 1)
        if (next == ' ') return isCommandNext(i + 1)
        // Any Latin letter in either case counts, so a letter that is not a path command still
        // ends the number list and reaches the unknown-command branch; a digit, dot, minus or
        // comma means the current command repeats.
        return CommandValues.contains(next.lowercaseChar())
    }

    /**
     * True while a character remains after the cursor; parseInto uses it to detect that the last
     * number ended the data.
     */
    private fun hasNext(): Boolean {
        return position + 1 < pathData.length
    }

    /**
     * Returns the next non-separator character without checking that it is a letter, or null when
     * only separators remain.
     */
    private fun readCommand(): Char? {
        position++
        skipSeparators()
        if (position >= pathData.length) return null
        return pathData[position]
    }

    /**
     * Accepts a leading minus, digits and at most one dot, so compact input splits apart: after M
     * at index 0 in "M10-5.5.5", three reads give 10, -5.5 and .5, because a minus after the start
     * and a second dot both end a number. A letter or the end of data gives an empty token and so
     * null; '+' and exponents are not accepted.
     */
    private fun readFloat(): Float? {
        position++
        skipSeparators()
        val start = position
        if (start >= pathData.length) return null
        var hasFoundDecimal = false
        var pos = start
        var isNumeric = true
        while (isNumeric && pos < pathData.length) {
            when {
                pos == start && pathData[pos] == '-' -> { pos++ }
                NumericValues.contains(pathData[pos]) -> { pos++ }
                pathData[pos] == '.' -> {
                    if (!hasFoundDecimal) {
                        hasFoundDecimal = true
                        pos++
                    } else {
                        isNumeric = false
                    }
                }
                else -> {
                    isNumeric = false
                }
            }
        }

        val value = pathData.substring(start, pos).toFloatOrNull()
        // Leaves the cursor on the last consumed character so the next read's increment lands just
        // after the number; on an empty token this is one before start.
        position = pos - 1
        return value
    }

    /**
     * The cursor may end equal to the length, which every caller checks before indexing.
     */
    private fun skipSeparators() {
        while (position < pathData.length && (pathData[position] == ' ' || pathData[position] == ',')) {
            position++
        }
    }

    /**
     * Starts from an empty Path and a new ArcProvider; parseInto lets a caller append to an
     * existing path instead.
     */
    fun parse(): PathParserResult {
        return parseInto(Path(), ArcProvider())
    }

    fun parseInto(path: Path, arcProvider: ArcProvider): PathParserResult {
        var cmd: Char? = readCommand()
        // Also covers empty or separator-only data, where readCommand returns null.
        if (cmd != 'm' && cmd != 'M') return PathParserResult(path, "SVG must start with m or M")
        // Current point; relative coordinates are added to the value it had before the command.
        var x = 0f
        var y = 0f
        // Last control point, reflected by the S/s and T/t commands
        var px = 0f
        var py = 0f
        // Start of the current subpath, set by each M/m and restored by Z/z.
        var startX = 0f
        var startY = 0f
        // Each pass consumes one set of arguments for cmd; the tail of the loop decides whether
        // the next pass reads a new letter or repeats this command.
        while (position < pathData.length) {
            if (cmd == 'm' || cmd == 'M') {
                var nx = readFloat() ?: return PathParserResult(path, "M/m command must have an X value")
                var ny = readFloat() ?: return PathParserResult(path, "M/m command must have an Y value")
                if (cmd == 'm') {
                    nx += x
                    ny += y
                }
                path.moveTo(nx, ny)
                // Extra coordinate pairs after a moveto are lines, so "M0 0 10 10" moves to (0,0)
                // and then draws a line to (10,10).
                cmd = if (cmd == 'm') 'l' else 'L'
                startX = nx
                startY = ny
                x = nx
                y = ny
                // Setting the control point to the current point makes a following S/s or T/t
                // start from the current point, since 2 * x - px then equals x.
                px = nx
                py = ny
            } else if (cmd == 'l' || cmd == 'L') {
                var nx = readFloat() ?: return PathParserResult(path, "L/l command must have an X value")
                var ny = readFloat() ?: return PathParserResult(path, "L/l command must have an Y value")
                if (cmd == 'l') {
                    nx += x
                    ny += y
                }
                path.lineTo(nx, ny)
                x = nx
                y = ny
                px = x
                py = y
            } else if (cmd == 'z' || cmd == 'Z') {
                path.close()
                x = startX
                y = startY
            } else if (cmd == 'a' || cmd == 'A') {
                // Only the end point is made relative; radii, rotation and both flags go to
                // ArcProvider.addArc as read, the flags as floats.
                val rx = readFloat() ?: return PathParserResult(path, "A/a command must have an rx value")
                val ry = readFloat() ?: return PathParserResult(path, "A/a command must have an ry value")
                val xAxisRotation = readFloat() ?: return PathParserResult(path, "A/a command must have an xAxisRotation value")
                val largeArcFlag = readFloat() ?: return PathParserResult(path, "A/a command must have an largeArcFlag value")
                val sweepFlag = readFloat() ?: return PathParserResult(path, "A/a command must have an sweepFlag value")
                var nx = readFloat() ?: return PathParserResult(path, "A/a command must have an X value")
                var ny = readFloat() ?: return PathParserResult(path, "A/a command must have an Y value")

                if (cmd == 'a') {
                    nx += x
                    ny += y
                }

                arcProvider.addArc(
                    path,
                    x,
                    y,
                    rx,
                    ry,
                    xAxisRotation,
                    largeArcFlag,
                    sweepFlag,
                    nx,
                    ny,
                )

                px = nx
                py = ny
                x = nx
                y = ny
            } else if (cmd == 'h' || cmd == 'H') {
                var nx = readFloat() ?: return PathParserResult(path, "H/h command must have an X value")
                if (cmd == 'h') {
                    nx += x
                }
                path.lineTo(nx, y)
                x = nx
                px = nx
                py = y
            } else if (cmd == 'v' || cmd == 'V') {
                var ny = readFloat() ?: return PathParserResult(path, "V/v command must have an Y value")
                if (cmd == 'v') {
                    ny += y
                }
                path.lineTo(x, ny)
                y = ny
                px = x
                py = ny
            } else if (cmd == 'c' || cmd == 'C') {
                var x1p = readFloat() ?: return PathParserResult(path, "C/c command must have an x1 value")
                var y1p = readFloat() ?: return PathParserResult(path, "C/c command must have an y1 value")
                var x2p = readFloat() ?: return PathParserResult(path, "C/c command must have an x2 value")
                var y2p = readFloat() ?: return PathParserResult(path, "C/c command must have an y2 value")
                var nx = readFloat() ?: return PathParserResult(path, "C/c command must have an X value")
                var ny = readFloat() ?: return PathParserResult(path, "C/c command must have an Y value")

                if (cmd == 'c') {
                    x1p += x
                    y1p += y
                    x2p += x
                    y2p += y
                    nx += x
                    ny += y
                }

                path.cubicTo(x1p, y1p, x2p, y2p, nx, ny)

                // Kept so a following S/s can reflect it: after C ending at (10,10) with second
                // control (8,6), S starts with control (12,14).
                px = x2p
                py = y2p
                x = nx
                y = ny
            } else if (cmd == 's' || cmd == 'S') {
                // Uses the state left by the previous command; after Q/q or T/t this reflects the
                // quadratic control point, since px and py are shared.
                val x1p = 2 * x - px
                val y1p = 2 * y - py
                var x2p = readFloat() ?: return PathParserResult(path, "S/s command must have an x2 value")
                var y2p = readFloat() ?: return PathParserResult(path, "S/s command must have an y2 value")
                var nx = readFloat() ?: return PathParserResult(path, "S/s command must have an X value")
                var ny = readFloat() ?: return PathParserResult(path, "S/s command must have an Y value")

                if (cmd == 's') {
                    x2p += x
                    y2p += y
                    nx += x
                    ny += y
                }
                path.cubicTo(x1p, y1p, x2p, y2p, nx, ny)

                px = x2p
                py = y2p
                x = nx
                y = ny
            } else if (cmd == 'q' || cmd == 'Q') {
                var x1p = readFloat() ?: return PathParserResult(path, "Q/q command must have an x1 value")
                var y1p = readFloat() ?: return PathParserResult(path, "Q/q command must have an y1 value")
                var nx = readFloat() ?: return PathParserResult(path, "Q/q command must have an X value")
                var ny = readFloat() ?: return PathParserResult(path, "Q/q command must have an Y value")

                if (cmd == 'q') {
                    x1p += x
                    y1p += y
                    nx += x
                    ny += y
                }

                path.quadTo(x1p, y1p, nx, ny)

                // Kept for T/t reflection, the same way C/c keeps its second control point.
                px = x1p
                py = y1p
                x = nx
                y = ny
            } else if (cmd == 't' || cmd == 'T') {
                val x1p = 2 * x - px
                val y1p = 2 * y - py
                var nx = readFloat() ?: return PathParserResult(path, "T/t command must have an X value")
                var ny = readFloat() ?: return PathParserResult(path, "T/t command must have an Y value")

                if (cmd == 't') {
                    nx += x
                    ny += y
                }

                path.quadTo(x1p, y1p, nx, ny)

                px = x1p
                py = y1p
                x = nx
                y = ny
            } else {
                // Reached for any letter outside the handled set, including letters isCommandNext
                // treats as boundaries.
                return PathParserResult(path, "Encountered unknown path command: $cmd")
            }
            // On the last character, readCommand moves the cursor to the length and returns null,
            // ending the loop; otherwise a new command is read only when a letter or the end
            // follows, with trailing spaces acting like the end.
            if (!hasNext()) {
                cmd = readCommand()
            } else if (isCommandNext(position)) {
                cmd = readCommand()
            }
        }
        // A null error means every command parsed; the path is the same object that was passed in.
        return PathParserResult(path, null)
    }
}
