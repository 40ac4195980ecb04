// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IEnvelope;

import java.io.IOException;

public interface IMapExtent extends IMapArea
{
	void setExtent(IEnvelope extent) throws IOException;
}
