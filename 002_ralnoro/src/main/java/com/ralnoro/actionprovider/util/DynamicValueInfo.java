package com.ralnoro.actionprovider.util;

import com.ralnoro.actionprovider.ActionSupportFilter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Describes how a dynamic value of an action is found for a request: either
 * it is a filter attribute (under its own name or an alias), or it is the
 * result of a method taking the {@link ActionSupportFilter}, invoked on a
 * value object.
 */
public class DynamicValueInfo {

    private String valueName;
    private boolean filterValue;
    private String filterAlias;
    private Object valueObject;
    private Method valueMethod;
    private boolean nullValid;

    public DynamicValueInfo() {
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    /** @return whether the value is read from a filter attribute */
    public boolean isFilterValue() {
        return filterValue;
    }

    public void setFilterValue(boolean filterValue) {
        this.filterValue = filterValue;
    }

    /** @return the filter attribute holding the value, when it isn't the value name */
    public String getFilterAlias() {
        return filterAlias;
    }

    public void setFilterAlias(String filterAlias) {
        this.filterAlias = filterAlias;
    }

    /** @return the object the value method is invoked on (null for a static method) */
    public Object getValueObject() {
        return valueObject;
    }

    public void setValueObject(Object valueObject) {
        this.valueObject = valueObject;
    }

    public Method getValueMethod() {
        return valueMethod;
    }

    public void setValueMethod(Method valueMethod) {
        this.valueMethod = valueMethod;
    }

    /** @return whether null is a real value that no default replaces */
    public boolean isNullValid() {
        return nullValid;
    }

    public void setNullValid(boolean nullValid) {
        this.nullValid = nullValid;
    }

    /**
     * Finds the value for a request.
     * @param filter the request's filter
     * @return the filter attribute or the result of the value method; null
     * when there is neither or the method fails
     */
    public Object getValue(ActionSupportFilter filter) {
        if (filter == null) {
            return null;
        }
        if (filterValue || valueMethod == null) {
            return filter.getAttribute((filterAlias != null) ? filterAlias : valueName);
        }
        Object target = (valueObject instanceof Class) ? null : valueObject;
        try {
            return valueMethod.invoke(target, filter.getArgumentObjectArray());
        } catch (IllegalAccessException iae) {
            return null;
        } catch (InvocationTargetException ite) {
            return null;
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    public String toString() {
        return "DynamicValueInfo[" + valueName
            + (filterValue ? " from filter " + ((filterAlias != null) ? filterAlias : valueName)
                           : " from " + ((valueMethod != null) ? valueMethod.getName() : "?"))
            + "]";
    }
}
