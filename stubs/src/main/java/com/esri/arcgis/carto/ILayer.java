// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IEnvelope;

import java.io.IOException;

public interface ILayer
{
	String getName() throws IOException;

	boolean isVisible() throws IOException;

	/** The extent of the layer's data. */
	IEnvelope getAreaOfInterest() throws IOException;
}
