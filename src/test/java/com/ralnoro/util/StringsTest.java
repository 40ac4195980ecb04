package com.ralnoro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StringsTest
{
    @Test
    void countAndReplaceWorkOnInclusiveRanges()
    {
        assertEquals(2, Strings.count("a\nb\nc", 0, -1, '\n'));
        assertEquals(1, Strings.count("a\nb\nc", 0, 2, '\n'));
        assertEquals("my_order_list", Strings.replace("my order list", 0, 12, " ", "_"));
        assertEquals("a b_c", Strings.replace("a b c", 2, -1, " ", "_"));
        assertEquals("x\ny", Strings.replace("x\\ny", 0, -1, "\\n", "\n"));
        StringBuffer sb = new StringBuffer("say \"hi\"");
        assertEquals("say &quot;hi&quot;", Strings.replace(sb, "\"", "&quot;").toString());
    }

    @Test
    void escapesForJavaScriptAndMessages()
    {
        assertEquals("it\\'s \\\"x\\\"\\n", Strings.escapeForJavaScript("it's \"x\"\n"));
        assertEquals("it's \\\"x\\\"", Strings.escapeForJavaScript("it's \"x\"", true));
        assertEquals("<\\/script>", Strings.escapeForJavaScript("</script>"));
        assertEquals("don''t {0}", Strings.padSingleQuotesForMessage("don't {0}"));
        assertTrue(Strings.equal(" A ", "a", true, true));
        assertFalse(Strings.equal("A", "a", false, false));
    }

    @Test
    void templatesFillSlotsAndConditionalParts()
    {
        SimpleTemplate t = new SimpleTemplate("%BASE(%BASE)%SUFFIX(%SUFFIX)CLASS=x&id=%id%EXTRA(&%EXTRA)");
        Map values = new HashMap();
        values.put("BASE", "ajax");
        values.put("SUFFIX", "?");
        values.put("id", "p1");
        t.setValueDictionary(values);
        assertEquals("ajax?CLASS=x&id=p1", t.format());
        values.put("EXTRA", "a=1");
        assertEquals("ajax?CLASS=x&id=p1&a=1", t.format());
        assertEquals(Arrays.asList("BASE", "SUFFIX", "id", "EXTRA"), new ArrayList(t.getNameDictionary().keySet()));
        assertEquals("100%", new SimpleTemplate("100%").format());
    }

    @Test
    void permuterMovesSelectedElements()
    {
        List list = new ArrayList(Arrays.asList("a", "b", "c", "d", "e"));
        JavaCollectionPermuter.move(list, new int[] {1, 3}, 1);
        assertEquals(Arrays.asList("a", "c", "b", "e", "d"), list);
        JavaCollectionPermuter.move(list, 0, 2);
        assertEquals(Arrays.asList("c", "b", "a", "e", "d"), list);
        assertThrows(IllegalArgumentException.class, () -> JavaCollectionPermuter.move(list, 4, 1));
    }

    @Test
    void mapWithDefaultsFallsBackToItsDefaults()
    {
        Map defaults = new HashMap();
        defaults.put("color", "red");
        defaults.put("size", "10");
        MapWithDefaults map = new MapWithDefaults(defaults);
        map.put("size", "12");
        assertEquals("red", map.get("color"));
        assertEquals("12", map.get("size"));
        assertEquals(2, map.size());
        map.remove("size");
        assertEquals("10", map.get("size"));
    }

    @Test
    void passwordsDecode()
    {
        assertEquals("secret", SasPasswordString.decode(SasPasswordString.encode("secret")));
        assertEquals("plain", SasPasswordString.decode("plain"));
        assertThrows(IllegalArgumentException.class, () -> SasPasswordString.decode("{sas002}ABCD"));
    }
}
