// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import java.io.IOException;

public interface IImageType
{
	/** 1 BMP, 2 JPEG, 4, 5, 6 or 13 PNG, 11 GIF. */
	int getFormat() throws IOException;

	void setFormat(int format) throws IOException;

	/** 0: the image goes to a file whose URL comes back, 1: its bytes come back. */
	int getReturnType() throws IOException;

	void setReturnType(int type) throws IOException;
}
