package com.ralnoro.swing.models;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Role;

/**
 * Tells the role (row, column, page, ...) a data item plays in a query or view, for
 * listing the filters that apply to it.
 */
public interface DataItemRoleProvider
{
    /** @return the role of the data item, or null when it plays none */
    Role getRole(DataItem item);
}
