// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.system;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class ILongArrayProxy extends Dispatch implements ILongArray
{
	public ILongArrayProxy(Object obj) throws IOException
	{
		super(obj, ILongArray.class);
	}

	private ILongArray t()
	{
		return (ILongArray) target();
	}

	public int getCount() throws IOException
	{
		return t().getCount();
	}

	public int getElement(int index) throws IOException
	{
		return t().getElement(index);
	}

	public void add(int value) throws IOException
	{
		t().add(value);
	}

	public void insert(int index, int value) throws IOException
	{
		t().insert(index, value);
	}
}
