// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.awt.Color;
import java.io.IOException;

/** Colours between two colours, interpolated through HSV (0), CIE Lab (1) or CIE LCh (2). */
public class AlgorithmicColorRamp extends BaseColorRamp implements IAlgorithmicColorRamp
{
	private int m_algorithm;
	private IColor m_from;
	private IColor m_to;

	public AlgorithmicColorRamp()
	{
	}

	public AlgorithmicColorRamp(Object obj) throws IOException
	{
		super(obj, AlgorithmicColorRamp.class);
	}

	/**
	 * The class name is returned here, unlike ArcObjects, where getClsid gives the COM class ID.
	 */
	public static String getClsid()
	{
		return AlgorithmicColorRamp.class.getName();
	}

	private AlgorithmicColorRamp t()
	{
		return (AlgorithmicColorRamp) target();
	}

	public void setAlgorithm(int algorithm)
	{
		t().m_algorithm = algorithm;
	}

	public void setFromColor(IColor color)
	{
		t().m_from = (IColor) Dispatch.unwrap(color);
	}

	public void setToColor(IColor color)
	{
		t().m_to = (IColor) Dispatch.unwrap(color);
	}

	boolean isComplete()
	{
		return t().m_from != null && t().m_to != null;
	}

	Color colorAt(double f) throws IOException
	{
		Color a = SymbolPainter.toColor(t().m_from), b = SymbolPainter.toColor(t().m_to);
		if (t().m_algorithm == 0)
		{
			float[] p = Color.RGBtoHSB(a.getRed(), a.getGreen(), a.getBlue(), null);
			float[] q = Color.RGBtoHSB(b.getRed(), b.getGreen(), b.getBlue(), null);
			return Color.getHSBColor((float) hue(p[0], q[0], f, 1), (float) mix(p[1], q[1], f), (float) mix(p[2], q[2], f));
		}
		double[] p = lab(a), q = lab(b), r = new double[3];
		if (t().m_algorithm == 2)
		{
			double hp = Math.atan2(p[2], p[1]), hq = Math.atan2(q[2], q[1]);
			double c = mix(Math.hypot(p[1], p[2]), Math.hypot(q[1], q[2]), f), h = hue(hp, hq, f, 2 * Math.PI);
			r[0] = mix(p[0], q[0], f);
			r[1] = c * Math.cos(h);
			r[2] = c * Math.sin(h);
		}
		else
		{
			for (int i = 0; i < 3; i++)
			{
				r[i] = mix(p[i], q[i], f);
			}
		}
		return rgb(r);
	}

	private static double mix(double a, double b, double f)
	{
		return a + (b - a) * f;
	}

	/** Interpolates an angle the short way round a circle of the given length. */
	private static double hue(double a, double b, double f, double full)
	{
		double d = b - a;
		if (Math.abs(d) > full / 2)
		{
			d -= Math.signum(d) * full;
		}
		double h = a + d * f;
		return h < 0 ? h + full : h;
	}

	private static final double XN = 0.95047, YN = 1.0, ZN = 1.08883;

	private static double[] lab(Color c)
	{
		double r = lin(c.getRed()), g = lin(c.getGreen()), b = lin(c.getBlue());
		double x = fwd((0.4124 * r + 0.3576 * g + 0.1805 * b) / XN);
		double y = fwd((0.2126 * r + 0.7152 * g + 0.0722 * b) / YN);
		double z = fwd((0.0193 * r + 0.1192 * g + 0.9505 * b) / ZN);
		return new double[] { 116 * y - 16, 500 * (x - y), 200 * (y - z) };
	}

	private static Color rgb(double[] lab)
	{
		double fy = (lab[0] + 16) / 116, fx = fy + lab[1] / 500, fz = fy - lab[2] / 200;
		double x = inv(fx) * XN, y = inv(fy) * YN, z = inv(fz) * ZN;
		double r = 3.2406 * x - 1.5372 * y - 0.4986 * z;
		double g = -0.9689 * x + 1.8758 * y + 0.0415 * z;
		double b = 0.0557 * x - 0.2040 * y + 1.0570 * z;
		return new Color(gam(r), gam(g), gam(b));
	}

	private static double lin(int v)
	{
		double c = v / 255.0;
		return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
	}

	private static int gam(double c)
	{
		double v = c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
		return (int) Math.round(Math.max(0, Math.min(1, v)) * 255);
	}

	private static double fwd(double t)
	{
		return t > 216.0 / 24389 ? Math.cbrt(t) : (24389.0 / 27 * t + 16) / 116;
	}

	private static double inv(double f)
	{
		return f * f * f > 216.0 / 24389 ? f * f * f : (116 * f - 16) / (24389.0 / 27);
	}
}
