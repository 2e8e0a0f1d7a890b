/*
 * Maps free-text unit labels on flowsheet readings to a fixed set of units, each holding a
 * canonical symbol and a list of accepted spellings. Parsing goes through fromString, which
 * normalizes the input and scans the entries for a matching spelling; toString goes the other way
 * and gives back the canonical symbol.
 */
package epic.mychart.android.library.healthlinks

import epic.mychart.android.library.utilities.TextHelper

/**
 * The unitString is what toString returns, and it need not appear among the synonyms: Joules
 * prints "J" while its only short synonym is "j", and FluidOunces prints "fl_oz_us", which no list
 * holds.
 */
enum class FlowsheetReadingUnit(
    private val unitString: String,
    val synonyms: Array<String>
) {
    Inch("in", arrayOf("in", "inch", "inches")),
    Foot("ft", arrayOf("ft", "foot", "feet")),
    Mile("mi", arrayOf("mi", "mile", "miles")),

    Meter("m", arrayOf("m", "meter", "meters")),
    Centimeter("cm", arrayOf("cm", "centimeter", "centimeters")),
    Kilometer("km", arrayOf("km", "kilometer", "kilometers")),

    Ounce("oz", arrayOf("oz", "ounce", "ounces")),
    Pound("lb", arrayOf("lb", "pound", "pounds")),

    Microgram("mcg", arrayOf("\u03bcg", "mcg", "microgram", "micrograms")),
    Milligram("mg", arrayOf("mg", "milligram", "milligrams")),
    Gram("g", arrayOf("g", "gram", "grams")),
    Kilogram("kg", arrayOf("kg", "kilogram", "kilograms")),

    DegreesFahrenheit("degF", arrayOf("\u02daf", "degf", "fahrenheit")),
    DegreesCelsius("degC", arrayOf("\u02dac", "degc", "celsius")),

    MillimolesPerLiter("mmol/L", arrayOf("mmol", "mmoll", "mmol/l")),

    MilligramsPerDeciliter("mg/dL", arrayOf("mgdl", "mg/dl")),

    Calories("cal", arrayOf("cal", "calorie", "calories")),
    Joules("J", arrayOf("j", "joule", "joules")),

    Kilocalories("kcal", arrayOf("kcal", "kilocalorie", "kilocalories")),
    Kilojoules("kJ", arrayOf("kj", "kilojoule", "kilojoules")),

    FluidOunces("fl_oz_us", arrayOf("fl oz", "fluid ounce", "fluid ounces")),
    Milliliters("mL", arrayOf("ml", "milliliter", "milliliters")),
    Liters("L", arrayOf("l", "liter", "liters")),

    Count("count", arrayOf("count")),

    Percentage("%", arrayOf("%", "percent", "percentage")),

    CountPerMinute("1/min", arrayOf("1/min", "count/min")),

    MillilitersPerKilogramPerMinute("mL/kg/min", arrayOf("ml/kg/min", "ml/min/kg", "ml/(kg*min)", "ml/(min*kg)")),

    MillimetersOfMercury("mmHg", arrayOf("mmhg")),

    Minute("min", arrayOf("min", "minute", "minutes")),
    Second("s", arrayOf("s", "sec", "second", "seconds")),
    Millisecond("ms", arrayOf("ms", "millisecond", "milliseconds"));

    override fun toString(): String {
        return unitString
    }

    companion object {
        /**
         * Returns null for null, empty or whitespace-only input, and also when no synonym matches
         * the normalized text.
         */
        fun fromString(s: String?): FlowsheetReadingUnit? {
           if (s.isNullOrBlank()) {
               return null
           }

            val s1 = TextHelper.normalizeString(s)

            // Entries are scanned in declaration order and the first unit whose synonyms contain
            // the normalized text wins, so a spelling added to two lists would resolve to the
            // earlier unit.
            for (unit in entries) {
                if (unit.synonyms.contains(s1)) {
                    return unit
                }
            }

            return null
        }
    }
}
