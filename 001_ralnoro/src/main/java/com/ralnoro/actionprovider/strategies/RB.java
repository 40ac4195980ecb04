/*
 * Static lookup of localized strings from the "Resources" bundle through one shared instance. The
 * two-part forms join the keys without a separator: "OLAPStrategy." plus "expand.txt" reads
 * "OLAPStrategy.expand.txt".
 */
package com.ralnoro.actionprovider.strategies;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {
	private static RB rb = new RB();

	public RB() {
		super("Resources");
	}

	static public String getStringResource(String classKey, String subKey) {
		return rb._getStringResource(classKey + subKey);
	}

	static public String getStringResource(String classKey, String subKey, Locale l) {
		return rb._getStringResource(classKey + subKey, l);
	}

	static public String getStringResource(String key) {
		return rb._getStringResource(key);
	}

	static public String getStringResource(String key, Locale l) {
		return rb._getStringResource(key, l);
	}

	static public ResourceBundle getResources() {
		return rb._getResources();
	}
}
