// Stand-in for the SAS Open Metadata (OMR) client model: the list of the objects an OMR object is associated with
// under one association name.
package com.ralnoro.metadata.remote;

import java.util.ArrayList;

public class AssociationList extends ArrayList {

    private static final long serialVersionUID = 1L;

    public AssociationList() {
    }
}
