package com.esri.arcgis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.IClassBreaksRendererProxy;
import com.esri.arcgis.carto.IImageDescription;
import com.esri.arcgis.carto.IImageDescriptionProxy;
import com.esri.arcgis.carto.IMapDescription;
import com.esri.arcgis.carto.IMap;
import com.esri.arcgis.carto.IMapDescriptionProxy;
import com.esri.arcgis.carto.IMapServer;
import com.esri.arcgis.carto.IMapServerIdentifyResults;
import com.esri.arcgis.carto.IMapServerObjectsProxy;
import com.esri.arcgis.carto.IMapServerProxy;
import com.esri.arcgis.carto.ImageDescription;
import com.esri.arcgis.carto.ImageDisplay;
import com.esri.arcgis.carto.ImageType;
import com.esri.arcgis.carto.SimpleRenderer;
import com.esri.arcgis.carto.UniqueValueRenderer;
import com.esri.arcgis.display.RgbColor;
import com.esri.arcgis.display.SimpleFillSymbol;
import com.esri.arcgis.geodatabase.FeatureClass;
import com.esri.arcgis.geodatabase.IFIDSet;
import com.esri.arcgis.geodatabase.QueryFilter;
import com.esri.arcgis.geodatabase.esriFieldType;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.server.IServerConnection;
import com.esri.arcgis.server.IServerContext;
import com.esri.arcgis.server.MapServiceRegistry;
import com.esri.arcgis.server.ServerConnection;
import com.esri.arcgis.system.LongArray;
import com.esri.arcgis.system.ServerInitializer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The ArcGIS Server stand-in: a registered service of two square regions, drawn, identified, queried.
 */
public class MapServerStandInTest
{
	private static IServerContext open() throws Exception
	{
		FeatureClass regions = new FeatureClass("Regions", esriGeometryType.esriGeometryPolygon);
		regions.addField("NAME", esriFieldType.esriFieldTypeString);
		regions.addField("POP", esriFieldType.esriFieldTypeDouble);
		Polygon west = new Polygon();
		west.addRing(0, 0, 0, 10, 10, 10, 10, 0);
		Polygon east = new Polygon();
		east.addRing(10, 0, 10, 10, 20, 10, 20, 0);
		regions.addFeature(west, "West", 1.5);
		regions.addFeature(east, "East", 3);
		FeatureLayer layer = new FeatureLayer();
		layer.setName("Regions");
		layer.setFeatureClassByRef(regions);
		MapServiceRegistry.register("Test", "Layers", layer);
		new ServerInitializer().initializeServer("", "tester", "");
		IServerConnection connection = new ServerConnection();
		connection.connect("localhost");
		return connection.getServerObjectManager().createServerContext("Test", "MapServer");
	}

	private static IImageDescription image(IServerContext ctx) throws IOException
	{
		ImageDescription desc = (ImageDescription) ctx.createObject(ImageDescription.getClsid());
		ImageDisplay display = (ImageDisplay) ctx.createObject(ImageDisplay.getClsid());
		display.setWidth(200);
		display.setHeight(100);
		desc.setDisplay(display);
		desc.setType((ImageType) ctx.createObject(ImageType.getClsid()));
		return desc;
	}

	@Test
	public void drawsIdentifiesAndQueriesTheRegions() throws Exception
	{
		IServerContext ctx = open();
		IMapServer server = new IMapServerProxy(ctx.getServerObject());
		IMapDescription desc = server.getServerInfo(server.getDefaultMapName()).getDefaultMapDescription();
		IImageDescription image = image(ctx);

		UniqueValueRenderer renderer = new UniqueValueRenderer();
		renderer.setFieldCount(1);
		renderer.setField(0, "NAME");
		SimpleFillSymbol red = new SimpleFillSymbol();
		RgbColor color = new RgbColor();
		color.setRed(255);
		red.setColor(color);
		renderer.addValue("East", "East", red);
		IMap map = new IMapServerObjectsProxy(ctx.getServerObject()).getMap("Layers");
		FeatureLayer layer = new FeatureLayer(map.getLayer(0));
		layer.setRendererByRef(renderer);

		BufferedImage img = ImageIO.read(new ByteArrayInputStream(server.exportMapImage(desc, image).getMimeData()));
		assertEquals(200, img.getWidth());
		assertEquals(0xFF0000, img.getRGB(150, 50) & 0xFFFFFF, "East is drawn red");
		assertEquals(0xFFFFFF, img.getRGB(50, 50) & 0xFFFFFF, "West has no symbol and is not drawn");

		LongArray xs = new LongArray(), ys = new LongArray(), ids = new LongArray();
		xs.add(50);
		ys.add(50);
		ids.add(0);
		Point p = (Point) server.toMapPoints(desc, image.getDisplay(), xs, ys).getPoint(0);
		assertEquals(5, p.getX(), 1e-9);
		assertEquals(5, p.getY(), 1e-9);
		IMapServerIdentifyResults found = server.identify(desc, image.getDisplay(), p, 3, 0, ids);
		Object[] keys = { null }, values = { null };
		found.getElement(0).getProperties().getAllProperties(keys, values);
		assertArrayEquals(new String[] { "NAME", "POP" }, (String[]) keys[0]);
		assertArrayEquals(new Object[] { "West", "1.5" }, (Object[]) values[0]);

		QueryFilter filter = new QueryFilter();
		filter.setWhereClause("NAME IN ('East', 'North') OR POP < 1");
		IFIDSet fids = server.queryFeatureIDs("Layers", 0, filter);
		int[] id = { 0 };
		fids.next(id);
		assertEquals(1, fids.count());
		assertEquals(2, id[0]);

		desc.getLayerDescriptions().getElement(0).setDefinitionExpression("POP > 2");
		IMapDescription loaded = new IMapDescriptionProxy(ctx.loadObject(ctx.saveObject(desc)));
		assertEquals("POP > 2", loaded.getLayerDescriptions().getElement(0).getDefinitionExpression());
		assertEquals(20, loaded.getMapArea().getExtent().getXMax(), 1e-9);
		IImageDescription image2 = new IImageDescriptionProxy(ctx.loadObject(ctx.saveObject(image)));
		assertEquals(100, image2.getDisplay().getHeight());
		ctx.releaseContext();
	}

	@Test
	public void wrappersCheckTheirInterfaceAndColoursPackBlueGreenRed() throws Exception
	{
		assertThrows(IOException.class, () -> new IClassBreaksRendererProxy(new SimpleRenderer()));
		RgbColor c = new RgbColor();
		c.setRed(1);
		c.setGreen(2);
		c.setBlue(3);
		assertEquals(0x030201, c.getRGB());
	}

	@Test
	public void refusesHostsOtherThanThisMachine() throws Exception
	{
		open();
		assertThrows(ConnectException.class, () -> new ServerConnection().connect("192.0.2.1"));
		assertThrows(IOException.class, () -> new ServerConnection().getServerObjectManager());
		assertTrue(Arrays.asList(MapServiceRegistry.getServiceNames()).contains("Test"));
	}
}
