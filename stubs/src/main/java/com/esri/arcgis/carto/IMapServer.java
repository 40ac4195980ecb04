// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geodatabase.IFIDSet;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPointCollection;
import com.esri.arcgis.system.ILongArray;

import java.io.IOException;

public interface IMapServer
{
	String getDefaultMapName() throws IOException;

	IMapServerInfo getServerInfo(String mapName) throws IOException;

	IMapImage exportMapImage(IMapDescription desc, IImageDescription imageDesc) throws IOException;

	/** The features of the given layers that lie within tolerance pixels of the geometry. */
	IMapServerIdentifyResults identify(IMapDescription desc, IImageDisplay display, IGeometry geometry, int tolerance, int option, ILongArray layerIDs) throws IOException;

	IFIDSet queryFeatureIDs(String mapName, int layerID, IQueryFilter filter) throws IOException;

	/** The map points of the image's pixels. */
	IPointCollection toMapPoints(IMapDescription desc, IImageDisplay display, ILongArray xs, ILongArray ys) throws IOException;
}
