/*
 * Formats with one pattern in UTC and parses by trying the plain pattern, then the millisecond
 * one, with each text carrying its own offset. iso8601ToMillisString chains the parse to a
 * millisecond count, and getRelativeTimeString hands the span to Android's DateUtils.
 */
package ymst.android.sylalix.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 dates as the API writes them, e.g. "2013-05-01T12:34:56Z" or
 * "2013-05-01T21:34:56.123+09:00", and relative times for display.
 */
public final class DateTimeUtils {
    private static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final String ISO8601_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    private DateTimeUtils() {
    }

    /**
     * Written in UTC, e.g. new Date(0) gives "1970-01-01T00:00:00Z".
     */
    public static String formatIso8601(final Date date) {
        // A new formatter per call, since SimpleDateFormat keeps parse state and isn't safe to
        // share across threads; Locale.US keeps the digits ASCII whatever the device locale.
        final SimpleDateFormat format = new SimpleDateFormat(ISO8601, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Reads both forms, with or without milliseconds. Text in neither form gives null.
     */
    public static Date parseIso8601(final String text) {
        if (text == null) {
            return null;
        }
        // Text with milliseconds fails the plain pattern at the dot and falls through to the
        // second; the offset in the text sets the instant, so no zone is set on the parser.
        for (final String pattern : new String[] { ISO8601, ISO8601_MILLIS }) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (final ParseException e) {
                // try the next form
            }
        }
        AppLog.logWarning("not an ISO 8601 date: " + text);
        return null;
    }

    /**
     * The instant as milliseconds since the epoch, e.g. "1970-01-01T00:00:01Z" gives "1000". Null
     * or unreadable text throws NullPointerException.
     */
    public static String iso8601ToMillisString(final String text) {
        return Long.toString(parseIso8601(text).getTime());
    }

    /**
     * Time passed from date to now in the device language, e.g. "5 min. ago" when abbreviated,
     * "5 minutes ago" when not.
     */
    public static String getRelativeTimeString(final Context context, final Date now, final Date date,
            final boolean abbreviated) {
        // MINUTE_IN_MILLIS is the smallest unit shown, so spans under a minute are given in
        // minutes; a date after now gives a future phrase.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                abbreviated ? DateUtils.FORMAT_ABBREV_RELATIVE : 0).toString();
    }
}
