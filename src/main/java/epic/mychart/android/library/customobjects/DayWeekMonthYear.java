package epic.mychart.android.library.customobjects;

import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

public enum DayWeekMonthYear {
	/**
	 * Each constant gives its own start date; every range ends at the end of today.
	 */
	DAY(0) {
		@Override
		public Date getStartDate() {
			return DateUtil.getStartOfDay(new Date());
		}
	},
	WEEK(1) {
		@Override
		public Date getStartDate() {

            // WEEK starts three weeks back, not one.
            return DateUtil.getStartOfDayThreeWeeksAgo();
		}
	},
	MONTH(2) {
		@Override
		public Date getStartDate() {
            return DateUtil.getStartOfDayOneMonthAgo();
        }
	},
	YEAR(3) {
		@Override
		public Date getStartDate() {
            return DateUtil.getStartOfDayOneYearAgo();
        }
	};

	private int _position;

	DayWeekMonthYear(int position) {
		_position = position;
	}

	public abstract Date getStartDate();

	public Date getEndDate() {
		return DateUtil.getEndOfDay(new Date());
	}

	/**
	 * Returns the position for the item.
	 *
	 * @param reverse Whether or not to return this element's position from the end of the enumeration rather than the beginning.
	 * For example, given enum values 1, 2[, 3]:
	 * The value initialized as 1 will return 1 if reverse is false; 2 for the middle value if reverse is true
	 * the value initialized as 2 will return 2 if reverse is false; 1 for the first value if reverse is true.
	 * @return The int value of the item.
	 */
	public int getPosition(boolean reverse) {
		// Maps 0..3 to 3..0 when reversed, for example WEEK(1) gives 2.
		return reverse ? 3 - _position : _position;
	}

	/**
	 * Returns the enum type corresponding to the given int value.
	 *
	 * @param position The position of the given enum type.
	 * @param reverse Whether or not the given position should be relative to the beginning or the end of the enum values.
	 * For example, given Day, Week, Month, Year:
	 *      get(2, false) would return Month, whereas get(2, true) would return Week.
	 * @return The enum corresponding to the given int.
	 */
	public static DayWeekMonthYear get(int position, boolean reverse) {
		for (DayWeekMonthYear item : DayWeekMonthYear.values()) {
			if (item.getPosition(reverse) == position) {
				return item;
			}
		}
		// Any position outside 0..3 falls back to MONTH instead of failing.
		return MONTH; // position out of range
	}
}
