/*
 * Holds a prompt's id, name, translated label and description, data type, single or multiple mode,
 * default value and value provider, and converts incoming values to the data type. checkValue is
 * the entry point: arrays become lists, and collections are checked element by element through
 * checkSingleValue, which reads texts as numbers with the locale's NumberFormat or as dates
 * through parseDate's fixed patterns. setDefaultValue runs the same conversion, so a stored
 * default is already in converted form. Persistence writes an element named by
 * getPersistenceElementName whose contents PromptUtil fills.
 */
package com.ralnoro.prompts.definitions;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.prompts.LocalizedText;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A prompt of a given {@link PromptDataType}: single or multiple values, an optional default
 * value and an optional provider of the values to choose from. It persists in the XML form of
 * {@link PromptUtil}.
 */
public class PromptDefinition extends AbstractPersistence implements ValueProviderDefinitionInterface {
    private String _id;
    private String _name;
    private final LocalizedText _label = new LocalizedText();
    private final LocalizedText _description = new LocalizedText();
    private PromptDataType _dataType;
    private boolean _multipleValues;
    private Object _defaultValue;
    private ValueProviderInterface _valueProvider;
    private final Map _userInfo = new HashMap();

    public PromptDefinition(String id, String name, PromptDataType dataType) {
        // A null id falls back to the name, so the id is null only when both are.
        _id = id == null ? name : id;
        _name = name;
        // A null data type becomes TEXT, so checkSingleValue always has a type to branch on.
        _dataType = dataType == null ? PromptDataType.TEXT : dataType;
        // The name is the default label (locale null), so getPromptLabel returns the name for any
        // locale without a translation until setPromptLabel(label, null) replaces it.
        _label.setText(name, null);
    }

    public String getPromptID() {
        return _id;
    }

    public String getPromptName() {
        return _name;
    }

    public String getPromptLabel(Locale locale) {
        return _label.getText(locale);
    }

    /** Sets the label for the locale (null: the default label). */
    public void setPromptLabel(String label, Locale locale) {
        _label.setText(label, locale);
    }

    public String getPromptDescription(Locale locale) {
        return _description.getText(locale);
    }

    public void setPromptDescription(String description, Locale locale) {
        _description.setText(description, locale);
    }

    public PromptDataType getPromptDataType() {
        return _dataType;
    }

    public Map getUserInfo() {
        // The live map is returned; callers change the prompt's settings by editing it.
        return _userInfo;
    }

    public boolean isMultipleValues() {
        return _multipleValues;
    }

    public void setMultipleValues(boolean multipleValues) {
        // checkValue reads this flag at call time, so a default set before changing it keeps its
        // old shape (a List or a single object).
        _multipleValues = multipleValues;
    }

    /** The value used when none is given, or null. */
    public Object getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(Object defaultValue) throws InvalidPromptValueException {
        // The default is converted in the JVM default locale, not a caller's, so a number text is
        // read with that locale's decimal separator.
        _defaultValue = defaultValue == null ? null : checkValue(defaultValue, Locale.getDefault());
    }

    public ValueProviderInterface getValueProvider() {
        return _valueProvider;
    }

    public void setValueProvider(ValueProviderInterface valueProvider) {
        _valueProvider = valueProvider;
    }

    /**
     * The value converted to the prompt's type: texts are read as numbers or dates for such
     * prompts; lists (and arrays) are allowed for multiple-value prompts; the special values
     * (ALL, OTHER) and missing values are allowed as they are.
     */
    public Object checkValue(Object value, Locale locale) throws InvalidPromptValueException {
        if (value instanceof Object[]) {
            // Wrapping arrays in a List sends them through the collection branch below.
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            Collection values = (Collection) value;
            // A single-value prompt accepts a collection of zero or one element; two or more
            // throw.
            if (!_multipleValues && values.size() > 1) {
                throw new InvalidPromptValueException(IQDataServicesResourceBundle.getMessageString("PromptDefinition.SingleValue.fmt.txt", new Object[] { _name, String.valueOf(values) }));
            }
            List checked = new ArrayList(values.size());
            for (Iterator it = values.iterator(); it.hasNext();) {
                checked.add(checkSingleValue(it.next(), locale));
            }
            // Example: ["7"] on a single-value INTEGER prompt gives Long 7; an empty collection
            // gives null there, but an empty List on a multiple-value prompt.
            return _multipleValues ? (Object) checked : (checked.isEmpty() ? null : checked.get(0));
        }
        return checkSingleValue(value, locale);
    }

    private Object checkSingleValue(Object value, Locale locale) throws InvalidPromptValueException {
        // null, special and missing values pass unchanged whatever the data type.
        if (value == null || value instanceof SpecialValues || value instanceof MissingValues) {
            return value;
        }
        if (_dataType == PromptDataType.TEXT) {
            return value instanceof String ? value : value.toString();
        }
        if (_dataType == PromptDataType.NUMERIC || _dataType == PromptDataType.INTEGER) {
            Number number;
            if (value instanceof Number) {
                number = (Number) value;
            } else if (value instanceof String) {
                String text = ((String) value).trim();
                ParsePosition position = new ParsePosition(0);
                Number parsed = NumberFormat.getInstance(locale == null ? Locale.getDefault() : locale).parse(text, position);
                try {
                    // The locale's parse counts only when it read the whole text, else
                    // Double.valueOf reads it: "1,5" under Locale.GERMANY gives 1.5, while "1e3"
                    // stops NumberFormat at index 1 and Double.valueOf gives 1000.0.
                    number = parsed != null && position.getIndex() == text.length() ? parsed : Double.valueOf(text);
                } catch (NumberFormatException e) {
                    throw new InvalidPromptValueException(IQDataServicesResourceBundle.getMessageString("PromptDefinition.NotANumber.fmt.txt", new Object[] { _name, value }), e);
                }
            } else {
                throw new InvalidPromptValueException(IQDataServicesResourceBundle.getMessageString("PromptDefinition.NotANumberType.fmt.txt", new Object[] { _name, value.getClass().getName() }));
            }
            if (_dataType == PromptDataType.INTEGER) {
                // A value with a fractional part is rejected: 3.0 passes and becomes Long 3, 3.5
                // throws.
                if (number.doubleValue() != Math.rint(number.doubleValue())) {
                    throw new InvalidPromptValueException(IQDataServicesResourceBundle.getMessageString("PromptDefinition.NotAWholeNumber.fmt.txt", new Object[] { _name, String.valueOf(number) }));
                }
                return Long.valueOf(number.longValue());
            }
            // NUMERIC always yields a Double, so Integer 5 becomes 5.0.
            return Double.valueOf(number.doubleValue());
        }
        // dates, times and timestamps: a Date or a date period object is kept, a text is read
        if (value instanceof String) {
            // Only DATE, TIME and TIMESTAMP reach this point, as the branches above return for the
            // other types.
            return parseDate((String) value);
        }
        return value;
    }

    private Date parseDate(String text) throws InvalidPromptValueException {
        String[] patterns;
        // Patterns are tried in order and the first that parses wins; TIMESTAMP also accepts a
        // date alone, giving midnight in the JVM default time zone.
        if (_dataType == PromptDataType.TIME) {
            patterns = new String[] { "HH:mm:ss", "HH:mm" };
        } else if (_dataType == PromptDataType.TIMESTAMP) {
            patterns = new String[] { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
        } else {
            patterns = new String[] { "yyyy-MM-dd" };
        }
        for (int i = 0; i < patterns.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(patterns[i], Locale.ROOT);
            // Non-lenient parsing rejects out-of-range fields such as minute 75 instead of rolling
            // them over, so the next pattern is tried.
            format.setLenient(false);
            try {
                return format.parse(text.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // Reached only after every pattern failed; the message names the prompt, its type and the
        // text.
        throw new InvalidPromptValueException(IQDataServicesResourceBundle.getMessageString("PromptDefinition.BadValue.fmt.txt", new Object[] { _name, String.valueOf(_dataType), text }));
    }

    protected String getPersistenceElementName() {
        return "PromptDefinition";
    }

    protected void writeContents(Document doc, Element element, PromptsWritingContext context) {
        PromptUtil.writeContents(doc, element, this);
    }

    public String toString() {
        return _name + " (" + _dataType + ")";
    }
}
