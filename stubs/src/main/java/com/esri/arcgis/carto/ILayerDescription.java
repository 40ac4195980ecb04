// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.IColor;
import com.esri.arcgis.geodatabase.IFIDSet;

import java.io.IOException;

public interface ILayerDescription
{
	int getID() throws IOException;

	boolean isVisible() throws IOException;

	void setVisible(boolean visible) throws IOException;

	/** The where clause that limits the features drawn and identified; null for all. */
	String getDefinitionExpression() throws IOException;

	void setDefinitionExpression(String where) throws IOException;

	IFIDSet getSelectionFeatures() throws IOException;

	void setSelectionFeatures(IFIDSet ids) throws IOException;

	IColor getSelectionColor() throws IOException;

	void setSelectionColorByRef(IColor color) throws IOException;

	void setSetSelectionSymbol(boolean set) throws IOException;
}
