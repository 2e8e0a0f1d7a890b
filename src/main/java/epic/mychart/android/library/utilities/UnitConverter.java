package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.locales.Region;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * A utility class with static methods for converting measurement units.
 */
public class UnitConverter {

    //region Constructors (private)

    private UnitConverter() {

    }

    //endregion

    //region Public methods

    /**
     * Converts from kilograms to pounds.
     * @param kg The weight in kilograms.
     * @return The weight in pounds.
     */
    public static double kilogramsToPounds(double kg) {
        // Each factor is a fixed approximation; results carry that rounding error.
        return kg * 2.20462;
    }

    /**
     * Convert from kilograms to ounces.
     * @param kg The weight in kilograms.
     * @return The weight in ounces.
     */
    public static double kilogramsToOunces(double kg) {
        return kg * 35.27396;
    }

    /**
     * Converts from meters to feet.
     * @param m The height in meters.
     * @return The height in feet.
     */
    public static double metersToFeet(double m) {
        return m * 3.28084;
    }

    /**
     * Converts from meters to inches.
     * @param m The height in meters.
     * @return The height in inches.
     */
    public static double metersToInches(double m) {
        return m * 39.3701;
    }

    /**
     * Converts millimeters to meters.
     * @param mm The value in millimeters.
     * @return The value in meters.
     */
    public static double millimetersToMeters(double mm) {
        return mm / 1000;
    }

    /**
     * Converts meters to centimeters.
     * @param m The value in meters.
     * @return The value in centimeters.
     */
    public static double metersToCentimeters(double m) {
        return m * 100;
    }

    /**
     * Converts meters to miles
     *
     * @param m The value in meters.
     * @return The value in miles.
     */
    public static double metersToMiles(double m) {
        return m * 0.000621371;
    }

    /**
     * Converts mmol per liter to mg per decilitre
     * @param mmol mmol per liter
     * @return mg per decilitre
     */
    public static double mmolToMgPerDl(double mmol) {
        return mmol * 18.0182;
    }

    /**
     * Converts from Celsius to Fahrenheit
     *
     * @param c The temperature in Celsius
     *
     * @return The temperature in Fahrenheit
     */
    public static double celsiusToFahrenheit(double c) {
        return c * 1.8 + 32;
    }

    /**
     * Converts the given temperature string to a localized system, the United States will
     * show the temperature in fahrenheit and the rest will have temperatures in C
     * @param temperature a string representing the temperature in fahrenheit
     * @return the temperature formatted in C or F based on the user localization
     */
    public static String formatTemperature(String temperature) {
        // Null or blank input comes back unchanged.
        if (StringUtils.isBlank(temperature)) {
            return temperature;
        }

        Region currentRegion = LocaleUtil.getCurrentPELocale().getRegion();
        if (Region.Companion.getUNITED_STATES().equals(currentRegion)) {
            //The United States will display the temperature in F
            return temperature + "\u02daF";
        }
        //Otherwise display the temperature in C
        double degreesC = (Double.parseDouble(temperature) - 32) * 5 / 9;
        //Use the formatter locale to make sure the number uses the .
        // "0.#" keeps at most one decimal; for example 37.04 prints as 37.
        String formattedDeg = new DecimalFormat("0.#", new DecimalFormatSymbols(LocaleUtil.getAndroidFormatterLocale())).format(degreesC);
        formattedDeg += "\u02daC";
        return formattedDeg;
    }

    //endregion
}
