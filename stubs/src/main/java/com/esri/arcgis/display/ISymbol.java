// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

/** A symbol that draws a shape (see SymbolPainter). */
public interface ISymbol
{
}
