// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface IFillSymbol
{
	void setColor(IColor color) throws IOException;

	ILineSymbol getOutline() throws IOException;

	void setOutline(ILineSymbol outline) throws IOException;
}
