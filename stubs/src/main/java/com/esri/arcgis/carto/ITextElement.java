// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import java.io.IOException;

public interface ITextElement extends IElement
{
	String getText() throws IOException;

	void setText(String text) throws IOException;
}
