/*
 * Holds map display settings on top of GraphModel: a legend model created at construction, a debug
 * flag that starts false, and a selection color that starts at RGB 247, 233, 167. Each setter
 * stores its argument as given, with no checks.
 */
package com.ralnoro.graphics.components.esrimap;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.graphics.components.GraphModel;
import com.ralnoro.graphics.components.LegendModel;

import java.awt.Color;

@SASScope("ALL")
public class ESRIMapModel extends GraphModel {
	@SASScope public static final String PROPERTY_LEVELTOLAYERMAP = "LevelToLayerMap";

	@SASScope private LegendModel legendModel;
	@SASScope private boolean debug = false;
	@SASScope private Color selectionColor = new Color(0xf7, 0xe9, 0xa7);
	
	public ESRIMapModel() {
		// Makes getLegendModel return a usable model until setLegendModel replaces it.
		legendModel = new LegendModel();
	}

	public LegendModel getLegendModel() {
		return legendModel;
	}

	/**
	 * Has no null check, so passing null makes getLegendModel return null.
	 */
	public void setLegendModel(LegendModel legendModel) {
		this.legendModel = legendModel;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public Color getSelectionColor() {
		return selectionColor;
	}

	public void setSelectionColor(Color color) {
		selectionColor = color;
	}

}
