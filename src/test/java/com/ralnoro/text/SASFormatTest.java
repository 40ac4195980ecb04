package com.ralnoro.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.MissingValues;

import java.text.ParsePosition;

import org.junit.jupiter.api.Test;

class SASFormatTest
{
    @Test
    void numericFormats()
    {
        assertEquals("  1,234.57", SASFormat.getInstance("COMMA10.2").format(Double.valueOf(1234.567)));
        assertEquals("-$1,234", SASFormat.getInstance("DOLLAR7.").format(Double.valueOf(-1234.4)).trim());
        assertEquals("12.50%", SASFormat.getInstance("PERCENT8.2").format(Double.valueOf(0.125)).trim());
        assertEquals("0.3333333333", SASFormat.getInstance("BEST12.").format(Double.valueOf(1.0 / 3)).trim());
        assertEquals("00042", SASFormat.getInstance("Z5.").format(Integer.valueOf(42)));
        assertEquals("    .", SASFormat.getInstance("5.1").format(MissingValues.Dot));
        assertEquals(Double.valueOf(-0.05), SASFormat.getInstance("PERCENT8.").parseObject("(5%)", new ParsePosition(0)));
        assertThrows(IllegalArgumentException.class, () -> SASFormat.getInstance("NOSUCH8."));
    }

    @Test
    void characterFormatsPadOnTheRight()
    {
        SASFormat f = SASFormat.getInstance("$5.");
        assertTrue(f.isCharacterFormat());
        assertEquals("ab   ", f.format("ab"));
        assertEquals("abcde", f.format("abcdefg"));
    }

    @Test
    void dateFormatsUseSasDays() throws Exception
    {
        SASFormat f = SASFormat.getInstance("DATE9.");
        assertTrue(f instanceof SASDateTimeFormat);
        assertEquals("01JAN1960", f.format(Integer.valueOf(0)));
        assertEquals("05MAR2024", f.format(Double.valueOf(23440)));
        assertEquals(23440.0, ((SASDateTimeFormat) f).informat("05mar2024"));
        assertEquals("2024Q1", SASFormat.getInstance("YYQ6.").format(Double.valueOf(23440)));
        assertEquals("14:30:00", SASFormat.getInstance("TIME8.").format(Double.valueOf(52200)));
        assertEquals(0L, SASDateTimeFormat.SASDateToJavaDate(3653));
        assertEquals(1000L, SASDateTimeFormat.SASTimeToJavaDate(1));
    }

    @Test
    void messagesFormatTheirArguments()
    {
        assertEquals("File a.txt has 3 lines", Message.format("File {0} has {1} lines", "a.txt", Integer.valueOf(3)));
        assertEquals("it's x", new Message("it''s {0}", "x").toString());
    }
}
