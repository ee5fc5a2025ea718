package com.renlevia.android.picoplaca.util;

import com.renlevia.android.picoplaca.PicoPlacaApplication;
import com.renlevia.android.picoplaca.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Holiday Service is used to get information about a Holiday setting
 */
public class HolidayService {
  /**
   * Eagerly created singleton. setApplication must run before getSchedule can return a schedule.
   */
  private static HolidayService instance = new HolidayService();
  private PicoPlacaApplication application;
  private HolidaySchedule schedule;

  private HolidayService() {
  }

  private static PicoPlacaApplication getApplication() {
    return instance.application;
  }

  /**
   * Indicated restrictions by today
   *
   * @return Today restriction
   */
  public static String getTodayRestriction() {
    HolidaySchedule holidaySchedule = getSchedule();
    Date today = new Date();

    String range = holidaySchedule.getRangeLabel(today);

    // A null label means no restriction that day.
    if (range == null) {
      range = getApplication().getString(R.string.not_applicable);
    }

    return range;
  }

  /**
   * Find the next date, up to the end of next year, on which the specified plate is restricted
   *
   * @param plate Plate to check restriction
   * @return Next restricted day of the given plate, null if none is found
   */
  public static Date findNextRestrictedDate(int plate) {
    // Days are checked one by one starting tomorrow. The loop stops once the calendar passes into
    // the year after next.
    Calendar calendar = Calendar.getInstance();
    int nextYearToCheck = calendar.get(Calendar.YEAR) + 1;
    while (calendar.get(Calendar.YEAR) <= nextYearToCheck) {
      calendar.add(Calendar.DAY_OF_MONTH, 1);

      HolidaySchedule holidaySchedule = getSchedule();
      int[] restrictedPlates = holidaySchedule.getRestrictedPlates(calendar.getTime());
      if (restrictedPlates != null) {
        // binarySearch requires ascending arrays. Every DIGIT_PAIRS row is ascending.
        int i = Arrays.binarySearch(restrictedPlates, plate);
        if (i >= 0) {
          return calendar.getTime();
        }
      }
    }
    return null;
  }

  /**
   * Retrieve current holiday schedule
   *
   * @return Holiday schedule
   */
  public static HolidaySchedule getSchedule() {
    // The schedule is loaded once and cached. Callers dereference the result, so the application
    // must be set first.
    if (instance.schedule == null && instance.application != null) {
      instance.schedule = instance.application.getHolidayConfig();
    }
    return instance.schedule;
  }

  /**
   * Check if the specified plate is restricted in the specified date
   *
   * @param date On restriction date to check
   * @param plate Plate to check restriction
   * @return true if the given plate is restricted on the given date, false to not restricted
   */
  public static boolean isRestricted(Date date, int plate) {
    HolidaySchedule holidaySchedule = getSchedule();
    int[] restrictedPlates = holidaySchedule.getRestrictedPlates(date);

    if (restrictedPlates != null) {
      int i = Arrays.binarySearch(restrictedPlates, plate);
       return i >= 0;
    }

    return false;
  }

  public static void setApplication(PicoPlacaApplication application) {
    HolidayService.instance.application = application;
  }
}
