// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import java.io.IOException;

public interface IFIDSet
{
	int count() throws IOException;

	void add(int id) throws IOException;

	void delete(int id) throws IOException;

	/** Sets found[0] to whether the id is in the set. */
	void find(int id, boolean[] found) throws IOException;

	/** Puts the next id into id[0], or -1 after the last. */
	void next(int[] id) throws IOException;

	void reset() throws IOException;

	void setEmpty() throws IOException;
}
