package com.brivitra.patientengagement.svgrasterizer

import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.components.SvgAttributes
import com.brivitra.patientengagement.svgrasterizer.platform.SvgEventReader

/**
 * Parses only the top-level symbol elements of the SVG text; everything else at that level is
 * skipped. Parsing failures leave the symbols parsed so far.
 */
class SvgFile(rawFile: String) {

  /**
   * A dictionary of SVG element definitions.  Each defined element can be rendered independently as needed.
   */
  val symbols: MutableMap<String?, SvgGroup> = mutableMapOf()

  lateinit var url: String

  init {

    // Any exception ends parsing silently, so a malformed file gives a partial or empty symbols
    // map.
    try {

      // Initialize the XML file parser
      val parser = SvgEventReader(rawFile)

      // We will parse any SVG element symbols we need to be able to use later
      var evt = parser.transform
      // Stops at end of document or when the reader returns null.
      while (evt != null && evt.eventType != EventType.EndOfDocument) {
        when (evt.eventType) {
          EventType.StartTag -> {
            // Tag and attribute names are compared lowercased, so "Symbol" and "viewBox" match.
            when (evt.name.lowercase()) {
              "symbol" -> {
                // Each symbol element is parsed as its own group

                // Create a representation of the symbol
                val newSymbol = SvgGroup()

                var newSymbolId: String? = null
                var newSymbolViewBox: Rect? = null

                var width: String? = null
                var height: String? = null

                // Attributes of the symbol, passed on to its children
                val symbolAttributes = SvgAttributes(null)

                // Names of the attributes read from the event
                val unhandledAttributes = symbolAttributes.applyEvent(evt)

                // Attributes already consumed by symbolAttributes are not reported as unknown.
                evt.attributes.forEach {
                  when (it.key.lowercase()) {
                    "xmlns" -> {
                      // Not currently used
                    }

                    "width" -> width = it.value
                    "height" -> height = it.value
                    "viewbox" -> {
                      // Splits on single spaces only; a comma-separated or doubly spaced viewBox
                      // yields a part count other than 4 or an unparsable part, and is ignored.
                      val parts = it.value.split(" ")
                      if (parts.size == 4) {
                        val left = parts[0].toFloatOrNull()
                        val top = parts[1].toFloatOrNull()
                        val right = parts[2].toFloatOrNull()
                        val bottom = parts[3].toFloatOrNull()

                        if (left != null && top != null && right != null && bottom != null) {
                          // The third and fourth numbers are width and height, added to the origin
                          // for right and bottom, and fractions are truncated, so "0 0 24.7 24.7"
                          // gives Rect(0, 0, 24, 24).
                          newSymbolViewBox = Rect(
                            left.toInt(),
                            top.toInt(),
                            (left + right).toInt(),
                            (top + bottom).toInt(),
                          )
                        }
                      }
                    }

                    "id" -> newSymbolId = it.value
                    else -> {
                      if (!unhandledAttributes.contains(it.key.lowercase())) {
                        newSymbol.warnings.add("Encountered unknown attribute for symbol: ${it.key}")
                      }
                    }
                  }
                }

                // If we found a symbol element with an ID
                if (newSymbolId != null) {

                  // Preserve the ID
                  newSymbol.elementId = newSymbolId

                  // A valid viewBox always wins over width and height.
                  if (newSymbolViewBox == null) {
                    // If size data exists, create a rect to describe the bounds of the symbol.
                    if (width?.isNotBlank() == true && height?.isNotBlank() == true) {

                      // Non-numeric sizes such as "24px" fail toFloatOrNull and leave the view box
                      // null.
                      val widthf = width!!.toFloatOrNull()
                      val heightf = height!!.toFloatOrNull()

                      if (widthf != null && heightf != null) {
                        newSymbolViewBox = Rect(
                          0, 0,
                          widthf.toInt(),
                          heightf.toInt(),
                        )
                      }
                    }
                  }

                  // May still be null when neither viewBox nor numeric width and height were
                  // given.
                  newSymbol.setViewBox(newSymbolViewBox)

                  // Parse the children of the symbol
                  newSymbol.parse(parser, symbolAttributes)

                  // Store the new symbol in the file
                  symbols[newSymbol.elementId] = newSymbol
                }
              }

              else -> {
                // Ignore other elements at this level.
              }
            }
          }

          EventType.EndTag -> {
            when (evt.name.lowercase()) {
              "symbol" -> {
                // Nothing to do at the end of a symbol
              }
            }
          }

          else -> {}
        }

        // Get the next event
        evt = parser.transform
      }
    } catch (ex: Exception) {
      // Malformed SVG
    }
  }

  /**
   * Renders the SVG defined with the specified key to a bitmap using the rasterizer
   */
  fun rasterize(key: String): RasterizeResponse {
    // An unknown key returns a response with no bitmap instead of throwing.
    val symbol = symbols[key] ?: return RasterizeResponse(
      key, null, listOf("No SVG Definition found for key")
    )

    // Every symbol is rendered at a fixed 256 by 256 pixels regardless of its view box.
    val desiredWidth = 256
    val desiredHeight = 256

    val request = SVGRasterizerRequest(this, symbol, key, desiredWidth, desiredHeight)
    return SvgRasterizer.rasterize(request)
  }
}
