// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerContext
{
	/** A new object of the class with that id (each class's static getClsid()). */
	Object createObject(String clsid) throws IOException;

	Object getServerObject() throws IOException;

	/** Saves an object (an IXMLSerialize) to an XML string. */
	String saveObject(Object obj) throws IOException;

	/** The object that saveObject saved to the string. */
	Object loadObject(String xml) throws IOException;

	void removeAll() throws IOException;

	void releaseContext() throws IOException;
}
