package com.ralnoro.graphics.util.gtk.datatree;

import com.ralnoro.graphics.util.gtk.OLAPLevelVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the root of a data tree groups by: its group variables, outermost first.
 */
public class DataTreeInfo {

    private final List groupVariables = new ArrayList();

    public DataTreeInfo(List groupVariables) {
        this.groupVariables.addAll(groupVariables);
    }

    public OLAPLevelVariable getGroupVariableAt(int index) {
        return (OLAPLevelVariable) groupVariables.get(index);
    }
}
