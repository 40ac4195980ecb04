package com.ralnoro.util;

import java.io.Serializable;

/**
 * Which special values a prompt or editor accepts besides real values:
 * all values ({@link com.ralnoro.SpecialValues#ALL}), the values not listed
 * ({@link com.ralnoro.SpecialValues#OTHER}) and the missing value, which may
 * be accepted yet not offered in the choices.
 */
public class SupportedSpecialValues implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    private boolean m_all;
    private boolean m_other;
    private boolean m_missingValues;
    private boolean m_missingValuesHiddenIfSupported;

    public SupportedSpecialValues()
    {
    }

    public SupportedSpecialValues(boolean all, boolean other, boolean missingValues)
    {
        this(all, other, missingValues, false);
    }

    public SupportedSpecialValues(boolean all, boolean other, boolean missingValues, boolean missingValuesHidden)
    {
        m_all = all;
        m_other = other;
        m_missingValues = missingValues;
        m_missingValuesHiddenIfSupported = missingValuesHidden;
    }

    public boolean isAllSupported() { return m_all; }
    public void setAllSupported(boolean b) { m_all = b; }
    public boolean isOtherSupported() { return m_other; }
    public void setOtherSupported(boolean b) { m_other = b; }
    public boolean isMissingValuesSupported() { return m_missingValues; }
    public void setMissingValuesSupported(boolean b) { m_missingValues = b; }

    /** True when a supported missing value is accepted but not offered among the choices. */
    public boolean isMissingValuesHiddenIfSupported() { return m_missingValuesHiddenIfSupported; }
    public void setMissingValuesHiddenIfSupported(boolean b) { m_missingValuesHiddenIfSupported = b; }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof SupportedSpecialValues))
            return false;
        SupportedSpecialValues s = (SupportedSpecialValues) o;
        return m_all == s.m_all && m_other == s.m_other && m_missingValues == s.m_missingValues
            && m_missingValuesHiddenIfSupported == s.m_missingValuesHiddenIfSupported;
    }

    public int hashCode()
    {
        return (m_all ? 1 : 0) | (m_other ? 2 : 0) | (m_missingValues ? 4 : 0) | (m_missingValuesHiddenIfSupported ? 8 : 0);
    }
}
