// Stand-in for the SAS functions of the workspace server's PROC SQL: the few SAS functions that the query
// services write into their SQL (TODAY, DATETIME, INTNX, PUT, UPCASE, LOWCASE), registered by the workspace
// server stand-in in its JDBC database. As in SAS, dates are numbers of days since 1 January 1960 and
// datetimes numbers of seconds since then.
package com.ralnoro.services.workspace;

import com.ralnoro.text.SASFormat;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

public final class SASFunctions {

    private static final String[] ALIASES = { "TODAY", "DATETIME", "INTNX", "PUT", "UPCASE", "LOWCASE" };

    private SASFunctions() {
    }

    /** Makes the functions known to the database of the connection. */
    static void register(Connection connection) throws SQLException {
        Statement s = connection.createStatement();
        try {
            for (int i = 0; i < ALIASES.length; i++)
                s.execute("CREATE ALIAS IF NOT EXISTS " + ALIASES[i] + " FOR '" + SASFunctions.class.getName() + "."
                        + ALIASES[i].toLowerCase(Locale.ROOT) + "'");
        } finally {
            s.close();
        }
    }

    /** 1 January 1960, the origin of SAS dates. */
    static final LocalDate SAS_EPOCH = LocalDate.of(1960, 1, 1);

    /** Today as a SAS date. */
    public static double today() {
        return ChronoUnit.DAYS.between(SAS_EPOCH, LocalDate.now());
    }

    /** Now as a SAS datetime. */
    public static double datetime() {
        return ChronoUnit.SECONDS.between(SAS_EPOCH.atStartOfDay(), LocalDateTime.now());
    }

    public static Double intnx(String interval, Double from, int increment) {
        return intnx(interval, from, increment, "BEGINNING");
    }

    /**
     * The SAS date <code>increment</code> intervals (DAY, WEEK, MONTH, QTR, YEAR) after the one of the SAS date
     * <code>from</code>, aligned to the BEGINNING, MIDDLE or END of the interval, or the SAME day in it.
     */
    public static Double intnx(String interval, Double from, int increment, String alignment) {
        if (from == null)
            return null;
        LocalDate d = SAS_EPOCH.plusDays((long) Math.floor(from.doubleValue()));
        String unit = interval.trim().toUpperCase(Locale.ROOT);
        String align = alignment == null ? "B" : alignment.trim().toUpperCase(Locale.ROOT);
        LocalDate start;
        LocalDate end;
        LocalDate same;
        switch (unit) {
        case "DAY":
            start = end = same = d.plusDays(increment);
            break;
        case "WEEK":
            start = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).plusWeeks(increment);
            end = start.plusDays(6);
            same = d.plusWeeks(increment);
            break;
        case "MONTH":
            start = d.withDayOfMonth(1).plusMonths(increment);
            end = start.plusMonths(1).minusDays(1);
            same = d.plusMonths(increment);
            break;
        case "QTR":
            start = d.withDayOfMonth(1).withMonth((d.getMonthValue() - 1) / 3 * 3 + 1).plusMonths(3L * increment);
            end = start.plusMonths(3).minusDays(1);
            same = d.plusMonths(3L * increment);
            break;
        case "YEAR":
            start = d.withDayOfYear(1).plusYears(increment);
            end = start.plusYears(1).minusDays(1);
            same = d.plusYears(increment);
            break;
        default:
            throw new IllegalArgumentException("INTNX: interval " + interval + " is not supported by the stand-in.");
        }
        LocalDate result;
        if (align.startsWith("E"))
            result = end;
        else if (align.startsWith("M"))
            result = start.plusDays(ChronoUnit.DAYS.between(start, end) / 2);
        else if (align.startsWith("S"))
            result = same;
        else
            result = start;
        return Double.valueOf(ChronoUnit.DAYS.between(SAS_EPOCH, result));
    }

    /**
     * The value written with the SAS format (e.g. DOLLAR12.2, $10., DATE9.). The database hands over every
     * value as text: numbers (SAS dates too) as they are read, and the values of DATE and TIMESTAMP columns
     * as yyyy-mm-dd[ hh:mm:ss].
     */
    public static String put(String value, String format) {
        if (value == null)
            return null;
        SASFormat sasFormat = SASFormat.getInstance(format);
        Object v = value;
        if (!sasFormat.isCharacterFormat() && value.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            v = value.length() > 10 ? (Object) Timestamp.valueOf(value) : Date.valueOf(value);
            v = new java.util.Date(((java.util.Date) v).getTime());
        }
        return sasFormat.format(v).trim();
    }

    public static String upcase(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    public static String lowcase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }
}
