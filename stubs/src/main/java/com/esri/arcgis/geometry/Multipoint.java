// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

public class Multipoint extends PointCollection
{
	protected int dimension()
	{
		return POINTS;
	}
}
