// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import java.io.IOException;

public interface IGeometry
{
	IEnvelope getEnvelope() throws IOException;

	ISpatialReference getSpatialReference() throws IOException;

	void setSpatialReferenceByRef(ISpatialReference sr) throws IOException;

	void project(ISpatialReference sr) throws IOException;
}
