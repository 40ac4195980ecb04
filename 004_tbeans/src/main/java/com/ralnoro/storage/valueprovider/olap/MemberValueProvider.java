/*
 * Fetches the members that the filter selects from the metadata each time values are asked for;
 * nothing is cached between calls. getValues returns them either as a flat list of ValueItems or
 * as a tree model, and search returns the matching members as items. An OLAPException raised while
 * reading members is rethrown as a ValueProviderException that carries the same message and cause.
 */
package com.ralnoro.storage.valueprovider.olap;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.tree.MetadataEntityTreeNode;
import com.ralnoro.storage.valueprovider.ListSearchInterface;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderUtil;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Provides the members of an OLAP cube that a {@link Filter} selects (e.g. all members of a
 * hierarchy or level): as a list of items (label, unique name), or as a tree of
 * {@link MetadataEntityTreeNode}s following the members' parents.
 */
public class MemberValueProvider implements DynamicValueProviderInterface, ListSearchInterface {
    private final MetadataInterface m_metadata;
    private final Filter m_filter;

    public MemberValueProvider(MetadataInterface metadata, Filter filter) {
        m_metadata = metadata;
        m_filter = filter;
    }

    private MemberInterface[] getMembers() throws ValueProviderException {
        try {
            // Every caller goes through this method, so each getValues or search call queries the
            // metadata again.
            return m_metadata.getMembers(m_filter, 0, -1);
        } catch (OLAPException e) {
            throw new ValueProviderException(e.getMessage(), e);
        }
    }

    /** The members as a tree when they span several levels, else as a list. */
    public Object getValues(Locale locale) throws ValueProviderException {
        return getValues(locale, ValueType.TREETHENLIST);
    }

    public Object getValues(Locale locale, ValueType type) throws ValueProviderException {
        MemberInterface[] members = getMembers();
        // LIST always gives a list. TREETHENLIST gives a list only when all members share one
        // level depth. Every other type gives a tree: members at depths 2, 2, 2 become a list,
        // while depths 1, 2, 2 become a tree.
        if (type == ValueType.LIST || (type == ValueType.TREETHENLIST && !isHierarchical(members))) {
            return toItems(members);
        }
        return toTree(members);
    }

    private static boolean isHierarchical(MemberInterface[] members) throws ValueProviderException {
        try {
            // Each member is compared with the first one; an empty or single-member array yields
            // false and so a list.
            for (int i = 1; i < members.length; i++) {
                if (members[i].getLevel().getDepth() != members[0].getLevel().getDepth()) {
                    return true;
                }
            }
            return false;
        } catch (OLAPException e) {
            throw new ValueProviderException(e.getMessage(), e);
        }
    }

    private static List toItems(MemberInterface[] members) throws ValueProviderException {
        List items = new ArrayList(members.length);
        try {
            for (int i = 0; i < members.length; i++) {
                items.add(toItem(members[i]));
            }
        } catch (OLAPException e) {
            throw new ValueProviderException(e.getMessage(), e);
        }
        return items;
    }

    private static ValueItem toItem(MemberInterface member) throws OLAPException {
        String uniqueName = member.getUniqueName();
        ValueItem item = new ValueItem(member.getLabel(), uniqueName);
        // The PARENT attribute holds whatever splitOLAPName returns for the unique name.
        item.setAttribute(ValueItem.PARENT, ValueProviderUtil.splitOLAPName(uniqueName));
        return item;
    }

    /** A tree model: each member under the closest member whose unique name starts its own. */
    private DefaultTreeModel toTree(MemberInterface[] members) throws ValueProviderException {
        // The root holds the filter's hierarchy unique name, or null when there is no filter.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(m_filter == null ? null : m_filter.getUniqueHierarchyName());
        Map nodes = new HashMap();
        try {
            for (int i = 0; i < members.length; i++) {
                // All nodes are created first, so a member can find its parent node whatever order
                // the members come in.
                nodes.put(members[i].getUniqueName(), new MetadataEntityTreeNode(members[i]));
            }
            for (int i = 0; i < members.length; i++) {
                String name = members[i].getUniqueName();
                DefaultMutableTreeNode parent = root;
                // The loop cuts the name back one `.[` segment at a time, and the first prefix
                // that is itself a member becomes the parent. For `[Geo].[Europe].[France]` it
                // tries `[Geo].[Europe]` and then `[Geo]`. The cut > 0 test stops before an empty
                // prefix.
                for (int cut = name.lastIndexOf(".["); cut > 0; cut = name.lastIndexOf(".[", cut - 1)) {
                    DefaultMutableTreeNode found = (DefaultMutableTreeNode) nodes.get(name.substring(0, cut));
                    if (found != null) {
                        parent = found;
                        break;
                    }
                }
                // A member with no ancestor among the fetched members goes directly under the
                // root.
                parent.add((MetadataEntityTreeNode) nodes.get(name));
            }
        } catch (OLAPException e) {
            throw new ValueProviderException(e.getMessage(), e);
        }
        return new DefaultTreeModel(root);
    }

    /** Member names are strings. */
    public DataTypeInterface getDataType() throws ValueProviderException {
        return StringType.DEFAULT_INSTANCE;
    }

    public boolean isValueDisplayed() {
        return false;
    }

    /**
     * The criteria are given a member's label first and then its name; a match on either adds the
     * member once. Results keep the order in which the members were fetched.
     */
    public List search(SearchCriteria criteria, Locale locale) throws ValueProviderException {
        MemberInterface[] members = getMembers();
        List found = new ArrayList();
        try {
            for (int i = 0; i < members.length; i++) {
                if (criteria.matches(members[i].getLabel()) || criteria.matches(members[i].getName())) {
                    found.add(toItem(members[i]));
                }
            }
        } catch (OLAPException e) {
            throw new ValueProviderException(e.getMessage(), e);
        }
        return found;
    }
}
