// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IEnvelope;

import java.io.IOException;

public interface IMapServerInfo
{
	IMapDescription getDefaultMapDescription() throws IOException;

	/** The full extent of the map. */
	IEnvelope getExtent() throws IOException;

	IMapLayerInfos getMapLayerInfos() throws IOException;
}
