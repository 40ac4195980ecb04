// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;

import java.io.IOException;

public interface IUniqueValueRenderer
{
	void setFieldCount(int count) throws IOException;

	void setField(int index, String name) throws IOException;

	/** Draws the features whose field values read value with the symbol; a value added again keeps its first symbol. */
	void addValue(String value, String heading, ISymbol symbol) throws IOException;
}
