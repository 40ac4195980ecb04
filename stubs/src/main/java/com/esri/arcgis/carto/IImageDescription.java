// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import java.io.IOException;

public interface IImageDescription
{
	IImageDisplay getDisplay() throws IOException;

	void setDisplay(IImageDisplay display) throws IOException;

	IImageType getType() throws IOException;

	void setType(IImageType type) throws IOException;
}
