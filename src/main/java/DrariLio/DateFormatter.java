package DrariLio;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time with a time zone, formatted and parsed with date patterns
 * ("yyyyMMddHHmmss", "MMM dd HH:mm", ...). Month and day names are English.
 */
class DateFormatter {

    private long millis;
    private ZoneId zone;

    /** The current time in the local zone. */
    DateFormatter() {
        this(System.currentTimeMillis());
    }

    /** The given time (milliseconds since 1970) in the local zone. */
    DateFormatter(long millis) {
        this.millis = millis;
        this.zone = ZoneId.systemDefault();
    }

    /** The current time in the given zone; an empty zone id means the local zone. */
    DateFormatter(String zoneId) {
        this(System.currentTimeMillis());
        if (zoneId != null && zoneId.length() > 0)
            this.zone = ZoneId.of(zoneId);
    }

    /** The local time that the text gives in the pattern; throws FtpException on bad text. */
    DateFormatter(String text, String pattern) {
        this(parse(text, new String[] {pattern}, true).getTime());
    }

    /** Sets the time in seconds since 1970. */
    DateFormatter setTime(int seconds) {
        this.millis = seconds * 1000L;
        return this;
    }

    long getMillis() {
        return millis;
    }

    int getDayOfMonth() {
        return Instant.ofEpochMilli(millis).atZone(zone).getDayOfMonth();
    }

    /** The same time in UTC. */
    DateFormatter toUtc() {
        DateFormatter utc = new DateFormatter(millis);
        utc.zone = ZoneOffset.UTC;
        return utc;
    }

    String format(String pattern) {
        return format(millis, zone, pattern);
    }

    String formatPattern(String pattern) {
        return format(pattern);
    }

    String formatLocal(String pattern) {
        return format(millis, ZoneId.systemDefault(), pattern);
    }

    String formatUtc(String pattern) {
        return format(millis, ZoneOffset.UTC, pattern);
    }

    /** Formats the date in the local zone. */
    static String format(Date date, String pattern) {
        return format(date.getTime(), ZoneId.systemDefault(), pattern);
    }

    /**
     * Parses the text with the first pattern that matches it whole. A zone or offset in the text
     * wins; otherwise the time is local when {@code local} is set, else UTC.
     */
    static Date parse(String text, String[] patterns, boolean local) {
        for (String pattern : patterns) {
            try {
                TemporalAccessor parsed = DateTimeFormatter.ofPattern(pattern, Locale.US).parse(text);
                ZoneId zone = parsed.query(TemporalQueries.zone());
                if (zone == null)
                    zone = local ? ZoneId.systemDefault() : ZoneOffset.UTC;
                return Date.from(LocalDateTime.from(parsed).atZone(zone).toInstant());
            } catch (DateTimeException | IllegalArgumentException e) {
                // try the next pattern
            }
        }
        throw new FtpException(202, "Invalid date value \"" + text + "\".");
    }

    private static String format(long millis, ZoneId zone, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochMilli(millis).atZone(zone));
    }
}
