/*
 * Exposes a display label paired with a string value, both read through getters only.
 */
package com.ralnoro.dataselectors;

import com.ralnoro.codepolicy.SASScope;

@SASScope("ALL")
public interface LabeledStringValueInterface
{
    public String  getLabel();

    public String  getValue();
}
