// Stand-in for the SAS IOM StringSeqHolder: the out parameter that carries a sequence of strings back
// from a server call.
package com.ralnoro.iom.SASIOMDefs;

public final class StringSeqHolder {

    public String[] value;

    public StringSeqHolder() {
        value = new String[0];
    }
}
