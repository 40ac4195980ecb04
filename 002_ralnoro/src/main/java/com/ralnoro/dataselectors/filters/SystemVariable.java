/*
 * Holds one system variable as plain mutable state: a type code, name, description, SQL data type,
 * multivalued flag, example value and an attached data payload. The three constructors chain down
 * to the seven-argument one, and the shorter ones fill in defaults. Accessors read and write the
 * fields directly, with no checks.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.sql.Types;

/**
 * <p>Title: SystemVariable</p>
 * <p>Description: A default implementation of the
 * SystemVariableInterface interface reflecting an arbitrary property
 * that will be defined at a later time.  I.e., this is not a currently active filter
 * expression.</p>
 */
@SASScope
public class SystemVariable implements SystemVariableInterface {

    /**
     * Type code fixed at construction; unlike name, description, example and data, it has no
     * setter.
     */
    protected int      _type;

    protected String   _name;
    /**
     * A java.sql.Types code, read-only after construction; the shorter constructors set it to
     * VARCHAR.
     */
    protected int      _dataType;
    protected String   _desc;
    protected boolean  _bMultivalued;
    protected Object   _exampleValue;
    protected Object   _data;

    public SystemVariable(
            int type, String name, String desc,
            int dataType, boolean bMult,
            Object example, Object data)
    {

        _type            = type;

        _name            = name;
        _desc            = desc;
        _dataType        = dataType;
        _bMultivalued    = bMult;
        _exampleValue    = example;

        _data            = data;
    }

    /**
     * Treats the variable as a single-valued VARCHAR whose example is an empty string.
     */
    public SystemVariable(
            int type, String name, String desc, Object data)
    {
        this(type, name, desc,
             Types.VARCHAR, false,
             "", data);
    }

    /**
     * Chains through the four-argument constructor, so a name-only variable gets an empty
     * description, null data, VARCHAR type, a single value and an empty example.
     */
    public SystemVariable(
            int type, String name)
    {
        this(type, name, "",
             null);
    }


    /** @see SystemVariableInterface#getType()  */
    public int getType() {
        return _type;
    }

    /** @see SystemVariableInterface#getData() */
    public Object getData() {
        return _data;
    }

    /** @see SystemVariableInterface#setData(java.lang.Object)  */
    public void setData(Object data) {
        _data = data;
    }


    /** @see SystemVariableInterface#getName() */
    public String getName() {
        return _name;
    }

    /**
     * @see SystemVariableInterface#setName(java.lang.String)
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * @see SystemVariableInterface#getDescription()
     */
    public String getDescription() {
        return _desc;
    }

    /**
     * @see SystemVariableInterface#setDescription(java.lang.String)
     */
    public void setDescription(String desc) {
        _desc = desc;
    }

    /**
     * @see SystemVariableInterface#isMultivalued()
     */
    public boolean isMultivalued() {
        return _bMultivalued;
    }

    /**
     * @see SystemVariableInterface#getDataType()
     */
    public int getDataType() {
        return _dataType;
    }

    /**
     * @see SystemVariableInterface#getExample()
     */
    public Object getExample() {
        return _exampleValue;
    }

    /**
     * @see SystemVariableInterface#setExample(java.lang.Object)
     */
    public void setExample(Object value) {
        _exampleValue = value;
    }

    /**
     * Final, so every subclass renders as its bare name; it returns null if the name was null.
     */
    public final String toString() {
        return _name;
    }
}
