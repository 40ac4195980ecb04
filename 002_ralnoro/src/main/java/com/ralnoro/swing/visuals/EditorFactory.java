package com.ralnoro.swing.visuals;

import com.ralnoro.datatypes.BaseDateType;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.IntegerType;

import java.util.Locale;

/**
 * Makes the editor that suits a data type: a date picker for dates, times and
 * periods, an integer editor for integers, a text editor for the rest.
 */
public class EditorFactory
{
    public static final EditorFactory defaultInstance = new EditorFactory();

    public EditorFactory()
    {
    }

    public EditorInterface getEditor(DataTypeInterface dataType, Locale locale)
    {
        if (dataType instanceof BaseDateType) {
            BaseDateType dateType = (BaseDateType) dataType;
            return new DatePicker(dateType.getPeriodType(), dateType.getTimeZone(), locale);
        }
        if (dataType instanceof IntegerType) {
            IntegerEditor editor = new IntegerEditor();
            if (locale != null) {
                editor.setLocale(locale);
            }
            return editor;
        }
        return new TextEditor(dataType, locale);
    }

    /**
     * Frees an editor made by this factory: it stops listening to other objects.
     */
    public void cleanupEditor(EditorInterface editor)
    {
        if (editor != null) {
            editor.removeListeners();
        }
    }
}
