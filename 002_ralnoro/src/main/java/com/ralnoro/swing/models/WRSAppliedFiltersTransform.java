package com.ralnoro.swing.models;

import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the text of an applied relational filter readable the way the report viewer
 * shows it: every business item reference written as <code>&lt;&lt;id&gt;&gt;</code> (the
 * form of resource-aware expressions) is replaced by the item's label, looked up in the
 * business model. References the model does not know keep their id, without the brackets.
 */
public class WRSAppliedFiltersTransform implements TransformInterface
{
    private static final Pattern REFERENCE = Pattern.compile("(?:<<|&lt;&lt;)(.*?)(?:>>|&gt;&gt;)");

    private BusinessModel businessModel;

    public void setBusinessModel(BusinessModel model)
    {
        businessModel = model;
    }

    public Object transform(Object value) throws TransformException
    {
        if (value == null)
            return null;
        String text = value.toString();
        Matcher m = REFERENCE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find())
            m.appendReplacement(out, Matcher.quoteReplacement(labelOf(m.group(1))));
        m.appendTail(out);
        return out.toString();
    }

    private String labelOf(String id)
    {
        if (businessModel != null)
        {
            try
            {
                BusinessItem item = businessModel.getBusinessItemByID(id);
                if (item != null && item.getLabel() != null)
                    return item.getLabel();
            }
            catch (InvalidIDException e)
            {
                // unknown id: shown as it is
            }
            catch (RuntimeException e)
            {
                // unknown id: shown as it is
            }
        }
        return id;
    }
}
