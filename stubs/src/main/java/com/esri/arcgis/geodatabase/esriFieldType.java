// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

/**
 * ArcObjects defines more field types after OID; this stub omits them.
 */
public interface esriFieldType
{
	int esriFieldTypeSmallInteger = 0;
	int esriFieldTypeInteger = 1;
	int esriFieldTypeSingle = 2;
	int esriFieldTypeDouble = 3;
	int esriFieldTypeString = 4;
	int esriFieldTypeDate = 5;
	int esriFieldTypeOID = 6;
}
