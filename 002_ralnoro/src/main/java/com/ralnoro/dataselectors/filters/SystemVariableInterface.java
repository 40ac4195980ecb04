package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

/**
 * <p>Title: SystemVariableInterface</p>
 * <p>Description: A <code>SystemVariableInterface</code> represents a system-wide
 * property class at a particular application level.  Each
 * <code>SystemVariableInterface</code> should have an associated
 * <code>SystemVariableProviderInterface</code> that can interpret the value enclosed
 * by this property.</p> <p>This is an generic interface, allowing each
 * information delivery system to interpret the <code>SystemVariable</code>
 * provided by a filter as specific types of database-specific system variable keywords.</p>
 */
@SASScope
public interface SystemVariableInterface {

    public static final int IDENTITY_DRIVEN_PROPERTY = 1;

    public int getType();

    public Object getData();

    public void setData(Object data);

    public String getName();

    public void setName(String name);

    public String getDescription();

    public void setDescription(String desc);

    public boolean isMultivalued();

    public int getDataType();

    public Object getExample();

    public void setExample(Object value);

}
