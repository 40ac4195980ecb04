/*
 * Common selector contract: a visibility flag, and a model held as Object, so callers must cast it
 * themselves.
 */
package com.ralnoro.dataselectors;

import com.ralnoro.codepolicy.SASScope;

@SASScope("ALL")
public interface DataSelectorInterface {

    public void setVisible(boolean c);

    public boolean isVisible();

    public void setSelectorModel (Object model);

    public Object getSelectorModel ();

}
