package de.ixvoza.mobiletv.util;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * The DateUtils provides useful methods to print/parse different DateTime formats.
 * There are also some custom function which provides translation of Joda DateTime to different formats.
 *
 */
public final class DateUtils {
    private static final DateTimeFormatter HourMinFormatter = DateTimeFormat.forPattern("HH:mm");
    private static final DateTimeFormatter CustomDateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DayMonthFormatter = DateTimeFormat.forPattern("dd.MM");
    private static final DateTimeFormatter WeekDayFormat = DateTimeFormat.forPattern("EEEE");

    /**
     * withOffsetParsed keeps the offset given in the string instead of converting to the default
     * zone. Input must have seconds and no milliseconds, for example 2000-01-01T20:15:00+01:00.
     */
    private static final DateTimeFormatter IsoDateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis().withOffsetParsed();

    public static DateTime parseIsoDateTime(String isoUtcDateTimeString) {
        // Joda throws IllegalArgumentException for text that does not match the format.
        return IsoDateTimeFormatter.parseDateTime(isoUtcDateTimeString);
    }

    public static String printIsoDateTime(ReadableInstant readableInstantTime) {
        return IsoDateTimeFormatter.print(readableInstantTime);
    }

    /**
     * Translate a Joda DateTime into a time representation.
     * @param instant The DateTime.
     * @return A time string like "12:00".
     */
    public static String extractHourMinFromDateTime(ReadableInstant instant) {
        return HourMinFormatter.print(instant);
    }

    /**
     * Translate a Joda DateTime into a full day name.
     * @param instant The DateTime.
     * @return A full day name of converted DateTime like "Monday".
     */
    public static String formatDaySelector(DateTime instant) {
        // Uses the default locale, so the day name follows the device language.
        return WeekDayFormat.print(instant);
    }

    /**
     * Formats the future show start with the reminder date string.
     * @param instant The DateTime.
     * @return the reminder string filled with day, month and time of the DateTime.
     */
    public static String formatFutureShowStart(DateTime instant) {
        // reminder_date takes two arguments in order: day.month such as "24.12", then time such as
        // "20:15".
        return BaseApplication.Instance.getString(R.string.reminder_date, DayMonthFormatter.print(instant), HourMinFormatter.print(instant));
    }

}
