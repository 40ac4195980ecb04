package com.ralnoro.swing.visuals.treetable;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

/** 
 * Reference implementation of a generic comparator.  Numeric, date and boolean types are
 * compared first.  String comparison (or the collator, if set) is used otherwise.
 *
 */
public class ObjectComparator implements Comparator {
	Collator collator = null;	
		
	/**
	 * Allows sub-classes to use an alternative collation method.
	 * @param c a collator  - null is the default. 
	 */
	public void setCollator(Collator c) {
		collator = c;
	}
	
	/**
	 * Allows sub-classes to use an alternative collation method.
	 * @return the current collator. 
	 */
	public Collator getCollator() { return collator; }
		
	public int compare(Object x1, Object x2) {
		if (x1 == null || x2 == null) return x1 == x2 ? 0 : (x1 == null ? -1 : 1);

		Class type = x1.getClass();

		// Numbers
		if (type.getSuperclass() == Number.class) {
			double d1 = ((Number) x1).doubleValue();
			double d2 = ((Number) x2).doubleValue();
			return (d1 < d2 ? -1 : (d1 > d2 ? 1 : 0));
		}

		// Dates
		if (type == Date.class) {
			long n1 = ((Date) x1).getTime();
			long n2 = ((Date) x2).getTime();
			return (n1 < n2 ? -1 : (n1 > n2 ? 1 : 0));
		}

		// Booleans
		if (type == Boolean.class) {
			boolean b1 = ((Boolean) x1).booleanValue();
			boolean b2 = ((Boolean) x2).booleanValue();
			return b1 == b2 ? 0 : (b1 ? 1 : -1);
		}

		// Strings
		String s1, s2;
		if (type == String.class) {
			s1 = (String) x1;
			s2 = (String) x2;
		}
		else {
			s1 = x1.toString();
			s2 = x2.toString();
		}
		
		int i = (collator != null) ? collator.compare(s1, s2) : s1.compareTo(s2);
		return (i < 0 ? -1 : (i > 0 ? 1 : 0));
	}
	
	public boolean equals(Object x) {
		return x != null && x.getClass().equals(getClass());
	}
}
