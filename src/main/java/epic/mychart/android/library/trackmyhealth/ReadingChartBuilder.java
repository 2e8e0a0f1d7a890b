package epic.mychart.android.library.trackmyhealth;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.graphics.DataPoint;
import epic.mychart.android.library.graphics.InsulinChart;
import epic.mychart.android.library.graphics.LineSeries;
import epic.mychart.android.library.graphics.ValueSeries;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A utility class for building flowsheet series from flowsheet reading rows.
 */
public final class ReadingChartBuilder {

    // Suppress default constructor for noninstantiability
    private ReadingChartBuilder() {
        // This constructor is intentionally empty. Nothing special is needed here.
    }

    /**
     * Readings are walked from the end of the list, so the last index holds the oldest reading.
     * Returns the oldest index taken at or after startDate, the last index when startDate is null,
     * and -1 when none qualify or the list is empty.
     */
    private static int findReadingIndex(List<FlowsheetReading> readings, Date startDate) {
        if (startDate == null) {
            return readings.size() - 1;
        }

        for (int idx = readings.size() - 1; idx >= 0; idx--) {
            FlowsheetReading reading = readings.get(idx);
            if (!reading.getTakenTime().before(startDate)) {
                return idx;
            }
        }

        return -1;
    }

    /**
     * Gets half the length of the given sampling interval in seconds.
     * 
     * @param interval The sampling interval.
     * @param startDate The start of the period.
     * @return Half the period length in seconds.
     */
    public static long getPeriodSeconds(String interval, Date startDate) {
        // Returns half of one sampling period, used to center a point in its period: "2" gives
        // 1800 seconds and "3" gives 43200 seconds. Other codes give 0.
        switch (interval) {
            case "2": return 30 * 60;
            case "3": return 12 * 3600;
            case "5":
                // Month length depends on the number of days, so get the number of days
                // between the first date/time and one month later.

                // Increment by one month
                Calendar cal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
                cal.setTime(startDate);
                cal.add(Calendar.MONTH, 1);
                Date endDate = cal.getTime();

                // Get days between dates
                int numberOfDays = DateUtil.getDaysBetween(startDate, endDate);

                // Return half the month length in seconds
                return (long)((numberOfDays / 2f) * 24 * 3600);
            default: return 0;
        }
    }

    /**
     * Creates a value series from the specified flowsheet readings
     * 
     * @param readings The flowsheet readings.
     * @param startDate The start date/time. The series will end with the current date/time.
     * @return From readings between startDate and the current date/time. The value of each
     *         entry is the sum of all of the flowsheet readings that occurred on that day.
     */
    public static ValueSeries buildChart(FlowsheetRowWithReadings readings, Date startDate) {
        String titleKey  = readings.getTitleKey();
        String title     = readings.getTitle();
        Date   endDate   = new Date();

        int numberOfDays = 0;
        // Create an array representing days between start date and end date
        if( startDate == null ) {
            // With no start date, the last element is taken as the oldest reading, so the range
            // starts there; an empty list throws here.
            FlowsheetReading reading = (FlowsheetReading) readings.getReadings().get( readings.getReadings().size() - 1 );
            numberOfDays = DateUtil.getDaysBetween( reading.getTakenTime(), endDate );
        } else {
            numberOfDays = DateUtil.getDaysBetween( startDate, endDate );
        }
        double[] vals = new double[numberOfDays];

        for( FlowsheetReading reading : (List<FlowsheetReading>) readings.getReadings()) {
            // Stop for readings taken before the start date
            Date d = reading.getTakenTime();
            if( startDate != null && d.before( startDate ) ) {
                // Stops at the first reading before startDate, which assumes newest-first order.
                break;
            }

            // Add the value of the reading to the array
            int idx = numberOfDays - DateUtil.getDaysBetween( reading.getTakenTime(), endDate );
            vals[idx] += reading.getNumericValue();
        }

        ValueSeries.ValueSeriesBuilder builder = new ValueSeries.ValueSeriesBuilder( titleKey, vals, readings.getSortOrder() );
        if( ! StringUtils.isBlank( title ) ) {
            builder.label( title );
        }

        if( readings.isVisible() ) {
            // Populate min/max values in the chart builder
            builder.max( readings.getLowerBound() );
        }

        if( readings.isRequired() ) {
            builder.min( readings.getUpperBound() );
        }

        return builder.build();
    }

    /**
     * Creates an insulin chart from the specified flowsheet readings.
     * 
     * @param insulinRow The insulin flowsheet row.
     * @param startDate The start date/time.
     * @return The insulin chart.
     */
    public static InsulinChart buildInsulinChart(FlowsheetInsulinRowWithReadings insulinRow, Date startDate) {
        LineSeries baseLine = new LineSeries.LineSeriesBuilder(insulinRow.getBaseRow().getTitleKey(), insulinRow.getSortOrder()).build();
        // Both insulin lines are stepped and shifted to mid-period.
        addSteppedPoints(baseLine, insulinRow.getBaseRow().getReadings(), startDate, insulinRow.getInterval(), true);
        LineSeries activityLine = new LineSeries.LineSeriesBuilder(insulinRow.getActivityRow().getTitleKey(), insulinRow.getSortOrder()).build();
        addSteppedPoints(activityLine, insulinRow.getActivityRow().getReadings(), startDate, insulinRow.getInterval(), true);

        return new InsulinChart(insulinRow.getTitleKey(), baseLine, activityLine, insulinRow.getSortOrder());
    }

    /**
     * Adds reading values to the specified line series
     * 
     * @param line The series to add data to.
     * @param readings The readings to add.
     * @param startDate The start date/time, before which readings will not be included.
     */
    private static void addReadingPoints(LineSeries line, List<FlowsheetReading> readings, Date startDate) {
        int startIdx = findReadingIndex(readings, startDate);

        // Adds points oldest first, moving toward index 0.
        for (int idx = startIdx; idx >= 0; idx--) {
            FlowsheetReading reading = readings.get(idx);

            double posMillis = reading.getTakenTime().getTime();
            if (reading.isNumeric()) {
                double val = reading.getNumericValue();
                boolean isAbnormal = reading.isAbnormal();
                line.addPoint(new DataPoint(posMillis, val, isAbnormal, reading.getComment()));
            } else {
                line.addPoint(new DataPoint(posMillis, reading.isAbnormal(), reading.getComment()));
            }
        }
    }

    /**
     * Calculates and adds data points sampled at the specified interval for readings.
     * 
     * @param line The series to add the data to.
     * @param readings The list of readings.
     * @param startDate The start date/time.
     * @param interval The interval to sample the values over.
     */
    private static void addSamplePoints(LineSeries line, List<FlowsheetReading> readings, Date startDate, String interval) {
        addSteppedPoints(line, readings, startDate, interval, false);
    }

    /**
     * Adds the specified reading points (x is the sample date/time, y is the sum of the
     * sampled readings) to the line series.
     * 
     * @param line The line series to add the points to.
     * @param readings The readings to include in the series.
     * @param startDate The start date/time, before which data will not be included.
     * @param interval The interval to sample the readings over.
     * @param useTimeMorning Shifts x by half the reading period if true; otherwise x is the
     *                       beginning of the reading period.
     */
    private static void addSteppedPoints(LineSeries line, List<FlowsheetReading> readings, Date startDate, String interval, boolean useTimeMorning) {
        int startIdx = findReadingIndex(readings, startDate);
        // Stops here when no reading falls at or after startDate.
        if (startIdx == -1) {
            return;
        }

        FlowsheetReading firstReading = readings.get(startIdx);
        int[] calendarFields = getCalendarFields(interval);
        // Truncating the fields for the interval sets the bucket key; for "3", 14:37 on a day
        // becomes 00:00 that day.
        Date sampleDate = DateUtil.truncateDate(firstReading.getTakenTime(), calendarFields);
        double sum = firstReading.getNumericValue();

        if (readings.size() > 1) {
            for (int idx = startIdx - 1; idx >= 0; idx--) {
                if ( sampleDate != null ) {
                    FlowsheetReading reading = readings.get(idx);
                    Date sampleDateNext = DateUtil.truncateDate( reading.getTakenTime(), calendarFields );

                    // Are we still in the current sample period?
                    if ( sampleDate.compareTo( sampleDateNext ) == 0 ) {
                        // If so, just add the value to the sum and move on
                        sum += reading.getNumericValue();
                    } else {
                        // Add what we have and start again with the new one
                        long millisMorning = ( useTimeMorning ? getPeriodSeconds( interval, sampleDate ) * 1000 : 0 );
                        // The point uses the abnormal flag of the first reading in the next
                        // bucket, not the closed one.
                        line.addPoint(new DataPoint(sampleDate.getTime() + millisMorning, sum, reading.isAbnormal(), null));
                        sum = reading.getNumericValue();
                        sampleDate = sampleDateNext;
                    }
                }
            }
        }

        if ( sampleDate != null ) {
            long millisMorning = ( useTimeMorning ? getPeriodSeconds( interval, sampleDate ) * 1000 : 0 );
            // The last open bucket is always emitted, flagged as not abnormal.
            line.addPoint(new DataPoint(sampleDate.getTime() + millisMorning, sum, false, null));
        }
    }

    /**
     * Gets the calendar fields to truncate dates to for the given interval.
     * 
     * @param interval The interval to sample points over.
     * @return A list of calendar fields to truncate at.
     */
    public static int[] getCalendarFields(String interval) {
        switch (interval) {
            case "2": return new int[]{Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
            case "3": return new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
            case "5": return new int[]{Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
            // Unknown intervals truncate only milliseconds, so each distinct taken time forms its
            // own bucket.
            default: return new int[]{Calendar.MILLISECOND};
        }
    }

    /**
     * Builds a chart for the specified flowsheet row.
     * 
     * @param readings The flowsheet row to build the chart for.
     * @param startDate The first date/time to include in the chart.
     * @return The line series for the flowsheet readings. If the flowsheet is a two-row flowsheet,
     *         the returned array will contain two entires. The first entry will be for the
     *         primary lines (corresponding to getReadings()), and the second will be for
     *         the secondary lines (corresponding to getSecondReadings()).
     *         If the flowsheet is a single row, the returned array will contain one entry for
     *         the primary lines (corresponding to getReadings()).
     */
    public static LineSeries[] buildChartSeries(FlowsheetRowWithReadings readings, Date startDate) {
        // Create primary line
        String titleKey = readings.getTitleKey();
        String title    = readings.getTitle();
        boolean isReadOnly = readings.isReadOnly();

        LineSeries.LineSeriesBuilder  lineBuilder = new LineSeries.LineSeriesBuilder( titleKey, readings.getSortOrder() );
        if( ! StringUtils.isBlank( title ) ) {
            lineBuilder.label( title );
        }

        if (isReadOnly) {
            if( readings.isVisible() ) {
                lineBuilder.max(readings.getLowerBound());
            }

            if( readings.isRequired() ) {
                lineBuilder.min(readings.getUpperBound());
            }
        }

        LineSeries primaryLine = lineBuilder.build();
        if (readings.isSeparate()) {
            // Separate rows are summed per "3" bucket; other rows plot every reading.
            addSamplePoints(primaryLine, readings.getReadings(), startDate, "3");
        } else {
            addReadingPoints(primaryLine, readings.getReadings(), startDate);
        }

        if(readings instanceof FlowsheetTwoRowsWithReadings ) {
            FlowsheetTwoRowsWithReadings readingsTwo = (FlowsheetTwoRowsWithReadings)readings;

            // Create 2nd line
            String titleKey2 = readingsTwo.getTitleKey2();
            String title2    = readingsTwo.getSecondTitle();
            // The read-only check for the second line reuses the primary row's flag.
            boolean isReadOnly2 = readings.isReadOnly();

            LineSeries.LineSeriesBuilder builder2 = new LineSeries.LineSeriesBuilder( titleKey2, readings.getSortOrder() );
            if( ! StringUtils.isBlank( title2 ) ) {
                builder2.label( title2 );
            }

            if (isReadOnly2) {
                if (readingsTwo.isSecondRequired()) {
                    // The second line's bounds follow the same swapped pairing, under its own
                    // flags.
                    builder2.max(readingsTwo.getSecondLowerBound());
                }

                if (readingsTwo.isSecondAscending()) {
                    builder2.min(readingsTwo.getSecondUpperBound());
                }
            }

            LineSeries secondaryLine = builder2.build();

            if (readingsTwo.isSecondHighlighted()) {
                addSamplePoints(secondaryLine, readingsTwo.getSecondReadings(), startDate, "3");
            } else {
                addReadingPoints(secondaryLine, readingsTwo.getSecondReadings(), startDate);
            }

            // Return line series
            return new LineSeries[]{ primaryLine, secondaryLine };
        }

        return new LineSeries[]{ primaryLine };
    }
}
