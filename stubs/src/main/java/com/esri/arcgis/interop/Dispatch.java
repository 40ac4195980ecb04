// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here): the base of
// the interface wrappers (IXxxProxy) and of the classes that can wrap an existing object (new Xxx(obj)).
// A wrapper made from an object that lacks the interface throws, as the real query-interface call does.
package com.esri.arcgis.interop;

public class Dispatch
{
	private final Object m_target;

	protected Dispatch()
	{
		m_target = null;
	}

	protected Dispatch(Object obj, Class<?> type) throws AutomationException
	{
		m_target = cast(obj, type);
	}

	/** The object this one stands for: itself, or the object it wraps. */
	protected Object target()
	{
		return m_target == null ? this : m_target;
	}

	public static Object unwrap(Object obj)
	{
		return obj instanceof Dispatch ? ((Dispatch) obj).target() : obj;
	}

	public static <T> T cast(Object obj, Class<T> type) throws AutomationException
	{
		Object target = unwrap(obj);
		if (!type.isInstance(target))
		{
			String what = target == null ? "null" : target.getClass().getSimpleName();
			throw new AutomationException("No such interface supported: " + what + " is not " + type.getSimpleName());
		}
		return type.cast(target);
	}
}
