// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.system;

import java.io.IOException;

import org.w3c.dom.Element;

/** An object that writes its state into an XML element and reads it back (see XMLSerializer). */
public interface IXMLSerialize
{
	void serialize(Element node) throws IOException;

	void deserialize(Element node) throws IOException;
}
