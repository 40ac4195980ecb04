/*
 * Sorts members by the depth of their level, shallower first, then by unique name, with null names
 * first. A member whose level is null, or whose level lookup throws, gets depth -1, so it sorts
 * before top-level members. The shared instance holds no state.
 */
package com.ralnoro.storage.olap;

import java.util.Comparator;

/**
 * Orders members by the depth of their level, top level first; members of the same depth
 * keep their order by unique name.
 */
public class MemberLevelComparator implements Comparator {
    public static final MemberLevelComparator defaultInstance = new MemberLevelComparator();

    public int compare(Object o1, Object o2) {
        MemberInterface m1 = (MemberInterface) o1;
        MemberInterface m2 = (MemberInterface) o2;
        int d1 = depth(m1);
        int d2 = depth(m2);
        if (d1 != d2) {
            return d1 < d2 ? -1 : 1;
        }
        String n1 = name(m1);
        String n2 = name(m2);
        // Two null names compare equal, and a null name sorts before any non-null name.
        if (n1 == null) {
            return n2 == null ? 0 : -1;
        }
        return n2 == null ? 1 : n1.compareTo(n2);
    }

    private static int depth(MemberInterface member) {
        try {
            return member.getLevel() == null ? -1 : member.getLevel().getDepth();
        } catch (OLAPException e) {
            return -1;
        }
    }

    private static String name(MemberInterface member) {
        try {
            return member.getUniqueName();
        } catch (OLAPException e) {
            return null;
        }
    }
}
