// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import java.io.IOException;

public interface IMapDescription
{
	String getName() throws IOException;

	IMapArea getMapArea() throws IOException;

	void setMapArea(IMapArea area) throws IOException;

	ILayerDescriptions getLayerDescriptions() throws IOException;

	IGraphicElements getCustomGraphics() throws IOException;

	void setCustomGraphics(IGraphicElements elements) throws IOException;
}
