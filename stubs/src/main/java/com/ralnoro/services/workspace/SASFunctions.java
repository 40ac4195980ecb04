// Stand-in for the SAS functions of the workspace server's PROC SQL: the few SAS functions that the query
// services write into their SQL (TODAY, DATETIME, INTNX, PUT, UPCASE, LOWCASE), registered by the workspace
// server stand-in in its JDBC database.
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

    public static Date today() {
        return Date.valueOf(LocalDate.now());
    }

    public static Timestamp datetime() {
        return Timestamp.valueOf(LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
    }

    public static Date intnx(String interval, Date from, int increment) {
        return intnx(interval, from, increment, "BEGINNING");
    }

    /**
     * The date <code>increment</code> intervals (DAY, WEEK, MONTH, QTR, YEAR) after the one of <code>from</code>,
     * aligned to the BEGINNING, MIDDLE or END of the interval, or the SAME day in it.
     */
    public static Date intnx(String interval, Date from, int increment, String alignment) {
        if (from == null)
            return null;
        LocalDate d = from.toLocalDate();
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
        return Date.valueOf(result);
    }

    /** The value written with the SAS format (e.g. DOLLAR12.2, DATE9.). */
    public static String put(Object value, String format) {
        if (value instanceof Date)
            value = new java.util.Date(((Date) value).getTime());
        return SASFormat.getInstance(format).format(value).trim();
    }

    public static String upcase(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    public static String lowcase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }
}
