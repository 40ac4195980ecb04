// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

public interface esriGeometryType
{
	int esriGeometryPoint = 1;
	int esriGeometryMultipoint = 2;
	int esriGeometryPolyline = 3;
	int esriGeometryPolygon = 4;
	int esriGeometryEnvelope = 5;
	int esriGeometryRing = 11;
	int esriGeometryBag = 17;
}
