// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.system;

import java.io.IOException;

public interface ILongArray
{
	int getCount() throws IOException;

	int getElement(int index) throws IOException;

	void add(int value) throws IOException;

	void insert(int index, int value) throws IOException;
}
