package com.renlevia.android.picoplaca.util;

import java.util.Date;

/**
 * Holiday Settings Service
 */
public interface HolidaySchedule {
  /**
   * Returns int array with restricted plate values for the specified date
   *
   * @param date Date to check
   * @return Restricted plate values
   */
  int[] getRestrictedPlates(Date date);

  /**
   * Returns restriction range for the given date
   *
   * @param date Date to check
   * @return Restriction range, null if there is not restriction
   */
  String getRangeLabel(Date date);
}
