package com.ralnoro.util.transforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.MissingValues;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class BaseTransformsTest
{
    @Test
    void textBecomesTheTargetType() throws TransformException
    {
        BaseTransforms t = BaseTransforms.defaultInstance;
        assertEquals(Integer.valueOf(42), t.transform("42", Integer.class));
        assertEquals(Integer.valueOf(42), t.transform("42", int.class));
        assertEquals(Double.valueOf(2.5), t.transform("2.5", Double.class));
        assertEquals(Boolean.TRUE, t.transform("true", boolean.class));
        assertEquals(java.sql.Date.valueOf("2024-03-05"), t.transform("2024-03-05", java.sql.Date.class));
        assertEquals("7", t.transform(Integer.valueOf(7), String.class));
        assertTrue(t.isTransformable(String.class, Long.class));
        assertFalse(t.isTransformable(String.class, Thread.class));
        assertThrows(TransformException.class, () -> t.transform("abc", Integer.class));
        assertThrows(TransformException.class, () -> t.transform("maybe", Boolean.class));
        assertTrue(t.lookupTransform(String.class, Double.class) instanceof StringToDoubleTransform);
    }

    @Test
    void localeFormsAreRead() throws TransformException
    {
        assertEquals(Double.valueOf(1234.5), new StringToDoubleTransform(Locale.GERMANY).transform("1.234,5"));
        assertThrows(TransformException.class, () -> new StringToDoubleTransform(Locale.US).transform("12x"));
        ObjectToStringTransform toText = new ObjectToStringTransform(Locale.US);
        toText.setNullString("-");
        assertEquals("-", toText.transform(null));
        assertEquals(".", toText.transform(MissingValues.Dot));
        assertEquals("1,234.5", toText.transform(Double.valueOf(1234.5)));
    }
}
