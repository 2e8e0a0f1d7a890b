package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.utilities.LocaleUtil
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException

class FormatterUtil {

    companion object {
        /**
         * Gets the number format object for the current locale
         */
        fun getCurrencyFormat(): NumberFormat {
            // Throws if no current locale is set.
            val currentLocale = LocaleUtil.getCurrentLocale()!!
            // Arabic or English in Saudi Arabia, Egypt or the UAE is formatted with English digits
            // and that region's currency.
            if (isSupportedLocale(currentLocale)) {
                return NumberFormat.getCurrencyInstance(
                    PELocale(Language.english, currentLocale.region).toLocale()
                )
            } else if (currentLocale.region == Region.UNITED_STATES) {
                // US amounts use a fixed pattern, e.g. -1234.5 becomes "-$1,234.50", regardless of
                // language.
                return DecimalFormat("$#,##0.00;-$#,##0.00")
            }
            return NumberFormat.getCurrencyInstance(currentLocale.toLocale())
        }

        @JvmStatic
        fun getNumberFormat(): NumberFormat {
            val format = NumberFormat.getNumberInstance(LocaleUtil.getCurrentJavaLocale())
            // Keeps up to 10 fraction digits so parsed or shown values are not rounded to the
            // default 3.
            format.maximumFractionDigits = 10
            return format
        }

        @JvmStatic
        fun formatCurrency(amount: Any?): String? {
            // format throws IllegalArgumentException if amount is not a Number.
            return getCurrencyFormat().format(amount)
        }

        @JvmStatic
        fun formatAmountString(amount: String): String? {
            var formattedAmountString: String? = amount
            try {
                formattedAmountString = formatCurrency(amount.toDouble())
            } catch (e: IllegalArgumentException) {
                // Not a number: keep the original string
            }
            return formattedAmountString
        }

        @JvmStatic
        fun isArabicLocale(): Boolean {
            // True only for Arabic in one of the supported regions; Arabic elsewhere returns
            // false.
            return isSupportedLocale(LocaleUtil.getCurrentLocale(), true)
        }

        /**
         * Checks whether the given PELocale matches one of the supported locales.
         * @param locale The PELocale to check for support
         * @return Whether or not the given locale is a supported PELocale instance
         */
        fun isSupportedLocale(locale: PELocale, arabicOnly: Boolean = false): Boolean {
            val supportedRegions = arrayOf(
                Region.SAUDI_ARABIA,
                Region.EGYPT,
                Region.UNITED_ARAB_EMIRATES
            )
            // Without arabicOnly, English in these regions also counts as supported.
            val supportedLanguages = if (arabicOnly)
                arrayOf(Language.arabic)
            else
                arrayOf(Language.arabic, Language.english)

            return supportedRegions.contains(locale.region) &&
                    supportedLanguages.contains(locale.language)
        }

        /**
         * Parse a string for its numeric value using the current NumberFormat instance.
         *
         * @param value The string containing a localized number to be parsed.
         * @return Parsed value
         * @throws ParseException if the string cannot be parsed
         */
        @JvmStatic
        @Throws(ParseException::class)
        fun parseNumber(value: String): Double {
            // Parsing uses the current locale, so "1,5" is 1.5 under German but 15 under US
            // English; trailing text is ignored.
            val number = getNumberFormat().parse(value)
            if (number != null) {
                return number.toDouble()
            } else {
                throw ParseException("Null value received from NumberFormat parse", -1)
            }
        }
    }
}
