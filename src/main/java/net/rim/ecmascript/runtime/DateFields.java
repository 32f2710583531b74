package net.rim.ecmascript.runtime;

import java.util.TimeZone;

import net.rim.ecmascript.util.Misc;

final class DateFields {
  protected int year;
  protected int date;
  protected int month;
  protected int weekDay;
  protected long hours;
  protected long minutes;
  protected long seconds;
  protected long milliseconds;
  /**
   * NaN marks an unset time, and timeClip also yields NaN for out-of-range values.
   */
  protected double time = Double.NaN;
  protected int tzOffset;

  /**
   * Creates a new instance of DateFields with a NaN time.
   */
  public DateFields() {
  }

  /**
   * Copies contents of current instance to target
   */
  public final void copyTo(DateFields targetFields) {
    targetFields.year = year;
    targetFields.date = date;
    targetFields.month = month;
    targetFields.weekDay = weekDay;

    targetFields.hours = hours;
    targetFields.minutes = minutes;
    targetFields.seconds = seconds;
    targetFields.milliseconds = milliseconds;

    targetFields.time = time;
    targetFields.tzOffset = tzOffset;
  }

  /**
   * Returns whether the argument is finite number (not an infinity and not NaN)
   * 
   * @param d The double number being tested
   * @return Return true if argument is a finite number, false otherwise
   */
  private static boolean isFinite(double d) {
    // Return true if argument represents a finite number (neither
    // infinite nor NaN).
    if (Double.isNaN(d))
      return false;

    if (d == Double.POSITIVE_INFINITY)
      return false;

    if (d == Double.NEGATIVE_INFINITY)
      return false;

    return true;
  }

  static double timeClip(double time) {
    if (!isFinite(time))
      return Double.NaN;

    // 8.64e15 ms is 100,000,000 days either side of 1970-01-01 UTC. The cast then drops any
    // fractional millisecond.
    if (time > 8.64e15 || time < -8.64e15)
      return Double.NaN;

    return (long)time;
  }

  /**
   * The caller must specify in each call whether to load broken-out time fields
   * relative to GMT value, or gmt + tzoffs.
   */
  public final void setTime(double t, boolean gmtRel) {
    time = timeClip(t);

    // A NaN time casts to 0, so the broken-out fields then describe the epoch.
    long lt = (long)time;

    if (!gmtRel) {
      long l0;

      TimeZone zone = Misc.getTimeZone();
      // local time adds the zone's offset and its daylight offset
      l0 = lt + Misc.getLocalTZA(zone) + getDaylightOffset(lt, zone);

      // tzOffset is local minus UTC in milliseconds, with the daylight offset included.
      tzOffset = (int)(l0 - lt);

      lt = l0;
    }
    else
      tzOffset = 0;

    // extract broken-out elements

    hours = Arithmetic.positiveModulo(Arithmetic.floorDivide(lt, 3600000L), 24L);
    // As for hours, floorDivide and positiveModulo keep fields in range before 1970: lt = -1 gives
    // 23:59:59.999.
    minutes = Arithmetic.positiveModulo(Arithmetic.floorDivide(lt, 60000L), 60L);
    seconds = Arithmetic.positiveModulo(Arithmetic.floorDivide(lt, 1000L), 60L);
    milliseconds = Arithmetic.positiveModulo(lt, 1000L);

    year = yearFromTime(lt);
    month = monthFromTime(lt);
    date = dateFromTime(lt);
    weekDay = weekDayFromTime(lt);
  }

  /**
   * Allows caller to load date fields and then set this object's time from those
   * settings.
   */
  public final double computeTime(boolean gmtRel) {
    double t = timeClip(makeDate(makeDay(year, month, date), makeTime(hours, minutes, seconds,
        milliseconds)));

    if (!gmtRel) {
      TimeZone zone = Misc.getTimeZone();
      // The daylight offset is looked up at t minus the standard offset, an estimate of the UTC
      // instant being computed.
      time = t - Misc.getLocalTZA(zone) - getDaylightOffset((long)t - Misc.getLocalTZA(zone), zone);
      tzOffset = (int)(t - time);
    }
    else {
      tzOffset = 0;
      time = t;
    }

    return time;
  }

  /**
   * Sets new time zone offset, and recompute time (keep member variables in
   * sync). The resulting time is relative to zero meridian (Greenwich).
   */
  public final double adjustTimezone(int tzoffs) {
    // Fields are read as local to tzoffs: 12:00 with tzoffs 3600000 gives 11:00 UTC.
    time = timeClip(makeDate(makeDay(year, month, date), makeTime(hours, minutes, seconds,
        milliseconds))
        - tzoffs);

    tzOffset = tzoffs;

    return time;
  }

  /**
   * Retrieves the current daylight time offset (if daylight savings is active in
   * this TimeZone)
   * 
   * @param t The time
   * @param zone The current TimeZone
   * @return The time offset for daylight time
   */
  private static long getDaylightOffset(long t, TimeZone zone) {
    if (!zone.useDaylightTime())
      return 0L;

    int year = yearFromTime(t);
    int month = monthFromTime(t);
    int day = dateFromTime(t);
    // TimeZone.getOffset takes era 1 (AD in GregorianCalendar), a 0-based month and a weekday with
    // Sunday = 1, hence the +1.
    int weekDay = weekDayFromTime(t) + 1;

    // Milliseconds into the UTC day, from 0 to 86399999.
    int dayMillis = Arithmetic.positiveModulo(t, 86400000L);

    return zone.getOffset(1, year, month, day, weekDay, dayMillis) - zone.getRawOffset();
  }

  // All calculations on dates assume UTC, regardless of whether your system
  // wants it or not
  // (this allows 1st Jan 1970 00:00:00.000 to be the absolute date origin
  // reference point)

  private static int dayFromTime(long t) {
    return (int)Arithmetic.floorDivide(t, 86400000L);
  }

  /**
   * Gregorian rule: 1900 has 365 days and 2000 has 366.
   */
  private static int daysInYear(int y) {
    // returns 366 days for leap years or 365 days for non-leap years

    return ((y % 4 == 0 && !(y % 100 == 0)) || y % 400 == 0) ? 366 : 365;
  }

  // returns the "day value" number of days since 01/01/1970 for year y
  private static int dayFromYear(int y) {
    // Leap days are counted with floor division, so years before 1970 also work. Example: 1973
    // gives 3 * 365 + 1 = 1096.
    int f = y - 1970;
    int q = y - 1969;
    int r = y - 1901;
    int s = y - 1601;

    return 365 * f + (int)Arithmetic.floorDivide(q, 4L) - (int)Arithmetic.floorDivide(r, 100L)
        + (int)Arithmetic.floorDivide(s, 400L);
  }

  private static long timeFromYear(int y) {
    return 86400000L * dayFromYear(y);
  }

  private static int yearFromTime(long t) {
    // binary search for the year

    int lower = -272002; // a bit of a margin to avoid rounding errors
    int upper = 275942; // a bit of margin to avoid rounding errors

    for (;;) {
      int y = (lower + upper) / 2;

      // Stops once lower and upper are adjacent.
      if (y == lower || y == upper)
        break;

      long v = timeFromYear(y);

      if (v <= t)
        lower = y;
      else
        upper = y;
    }

    // pick the later of the two remaining candidates if it has started

    return timeFromYear(upper) <= t ? upper : lower;
  }

  private static boolean inLeapYear(long t) {
    return daysInYear(yearFromTime(t)) == 366;
  }

  private static final int[] DAYS_BEFORE_MONTH = new int[] { 0, 31, 59, 90, 120, 151, 181, 212,
      243, 273, 304, 334, 365 };
  private static final int[] DAYS_BEFORE_MONTH_LEAP = new int[] { 0, 31, 60, 91, 121, 152, 182,
      213, 244, 274, 305, 335, 366 };

  private static int monthFromTime(long t) {
    // day in year to month, using the first day of every month
    int dv = dayWithinYear(t);
    int[] table = inLeapYear(t) ? DAYS_BEFORE_MONTH_LEAP : DAYS_BEFORE_MONTH;

    // dv is 0-based. Day 59 is March 1 in a common year but February 29 in a leap year.
    for (int i = 0; i < 12; ++i)
      if (dv < table[i + 1])
        return i;

    return 0;
  }

  private static int dayWithinYear(long t) {
    return dayFromTime(t) - dayFromYear(yearFromTime(t));
  }

  // lookup table for month to first day in month
  private static int dayOfMonthStart(int month, boolean inLeapYear) {
    int[] table = inLeapYear ? DAYS_BEFORE_MONTH_LEAP : DAYS_BEFORE_MONTH;
    return table[month];
  }

  private static int dateFromTime(long t) {
    return dayWithinYear(t) - dayOfMonthStart(monthFromTime(t), inLeapYear(t)) + 1;
  }

  private static int weekDayFromTime(long t) {
    // a week contains 7 days, so all we need is to take day from time,
    // add 4, since 1st Jan 1970 is a Thursday
    // (range is 0-6, also for negative days)
    return Arithmetic.positiveModulo(dayFromTime(t) + 4, 7L);
  }

  // all components are declared as double for convenience, the final result can
  // be converted to long if unambiguous

  private static double makeTime(double hour, double min, double sec, double ms) {
    return hour * 3.6E06 + min * 60000.0 + sec * 1000.0 + ms;
  }

  private static long makeDay(int year, int month, int date) {
    // Months outside 0 to 11 carry into the year: month 13 of 2000 is February 2001, and month -1
    // is December of the year before.
    int wrappedYear = year + (int)Arithmetic.floorDivide(month, 12L);
    int wrappedMonth = Arithmetic.positiveModulo(month, 12L);
    long day;

    day = Arithmetic.floorDivide(timeFromYear(wrappedYear), 86400000L);
    day += dayOfMonthStart(wrappedMonth, daysInYear(wrappedYear) == 366);
    // date is not range-checked, so date 0 is the last day of the previous month.
    day += date - 1;

    return day;
  }

  private static double makeDate(double day, double time) {
    if (!isFinite(day) || !isFinite(time))
      return Double.NaN;

    // Fractional days and milliseconds are truncated toward zero.
    long d = (long)day;
    long t = (long)time;

    return (double)(d * 86400000L + t);
  }
}
