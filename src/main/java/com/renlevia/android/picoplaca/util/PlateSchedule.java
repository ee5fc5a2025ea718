/*
 * Works out which pair of final plate digits is restricted on a date by stepping a fixed rotation
 * of five digit pairs through the year. Settings come from a map with a required start index and
 * optional holidays, a next-year start index and a Saturday flag. Dates in a later year than the
 * current one use the next-year values. Sundays, skipped Saturdays and listed holidays yield -1,
 * and then null from both public methods.
 */
package com.renlevia.android.picoplaca.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Rotational pair digit schedule
 */
public class PlateSchedule implements HolidaySchedule {

  /**
   * The last row repeats the first, so an index of 5, which a start of 5 keeps on day 1 of the
   * year, still maps to 0 - 1.
   */
  private static final int[][] DIGIT_PAIRS = {
      { 0, 1 },
      { 2, 3 },
      { 4, 5 },
      { 6, 7 },
      { 8, 9 },
      { 0, 1 },
  };

  private final int nextStartIndex;
  private final int startIndex;
  /**
   * Holidays are day-of-year numbers, for example 1 for January 1.
   */
  private int[] holidays = new int[0];
  private int[] nextHolidays = new int[0];
  private boolean skipSaturdays = true;

  public PlateSchedule(Map<String, Object> map) {
    if (map.containsKey("holidays")) {
      holidays = (int[]) map.get("holidays");
    }

    if (map.containsKey("next_holidays")) {
      nextHolidays = (int[]) map.get("next_holidays");
    }

    if (!map.containsKey("start_index")) {
      throw new IllegalArgumentException("start_index setting key is missing");
    }

    startIndex = (Integer) map.get("start_index");
    nextStartIndex = map.containsKey("next_start_index") ? (Integer) map.get("next_start_index") : 0;

    if (map.containsKey("skip_saturdays")) {
      skipSaturdays = (Boolean) map.get("skip_saturdays");
    }
  }

  private int computeRotationIndex(Date date) {
    // Dates in years before the current one are treated with this year's settings.
    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    int index = startIndex;
    int[] currentHolidays = this.holidays;

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    if (calendar.get(Calendar.YEAR) > currentYear) {
      index = nextStartIndex;
      currentHolidays = this.nextHolidays;
    }

    int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

    // No restriction on sundays, nor on saturdays when they are skipped
    if ((dayOfWeek == Calendar.SUNDAY)
        || (dayOfWeek == Calendar.SATURDAY && skipSaturdays)) {
      return -1;
    }

    // No restriction on holidays
    for (int holiday : currentHolidays) {
      if (holiday == dayOfYear) {
        return -1;
      }
    }

    // Advance the rotation once for every previous day of the year except sundays
    for (int i = 1; i < dayOfYear; i++) {
      // Saturdays and holidays still advance the rotation; only Sundays do not. Example: a start
      // of 0 and a date on day 3, with neither day 1 nor day 2 a Sunday, gives 2, the pair 4 - 5.
      // Day of year was read before this loop, so moving the calendar here does not affect it.
      calendar.set(Calendar.DAY_OF_YEAR, i);
      int day = calendar.get(Calendar.DAY_OF_WEEK);

      if (day != Calendar.SUNDAY) {
        index += 1;
        // Example: 4 advances to 5, which resets to 0; a start of 5 advances to 6, which wraps to 1.
        if (index >= DIGIT_PAIRS.length - 1) {
          index -= DIGIT_PAIRS.length - 1;
        }
      }
    }

    return index;
  }

  @Override
  public String getRangeLabel(Date date) {
    int index = computeRotationIndex(date);
    if (index == -1) {
      return null;
    }

    int[] pair = DIGIT_PAIRS[index];
    return pair[0] + " - " + pair[1];
  }

  @Override
  public int[] getRestrictedPlates(Date date) {
    int index = computeRotationIndex(date);
    if (index == -1) {
      return null;
    }
    return DIGIT_PAIRS[index];
  }
}
