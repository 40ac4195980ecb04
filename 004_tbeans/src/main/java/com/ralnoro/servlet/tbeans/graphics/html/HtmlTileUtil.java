package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ChartValueZone;
import com.ralnoro.graphics.components.ValueList;
import com.ralnoro.text.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The zoom paths and menu labels of the tiles of a {@link TileChart}. A path
 * is the list of category values from the top of the chart to a tile.
 */
public class HtmlTileUtil {

  private static final String RB_KEY = "HtmlTileUtil.";

  private HtmlTileUtil() {
  }

  /** @return the path of the tile of the data element: the chart's zoom path and the tile's category values */
  public static List getZoomInAttributePath(TileChart chart, ChartImageMapInfo info, int row) {
    List path = new ArrayList(chart.getZoomPath());
    ChartValueZone[] zones = info.getDataElementValueZones();
    if (zones != null && row >= 0 && row < zones.length) {
      for (ValueList v = zones[row].getCategoryValue(); v != null; v = v.getNext()) {
        String s = v.getFormattedValue();
        if (s != null) {
          s = s.trim();
          if (path.isEmpty() || !s.equals(path.get(path.size() - 1))) {
            path.add(s);
          }
        }
      }
    }
    return path;
  }

  /** @return the zoom path of the chart without its last value (empty at the top) */
  public static List getZoomOutAttributePath(TileChart chart, ChartImageMapInfo info, int row) {
    List path = new ArrayList(chart.getZoomPath());
    if (!path.isEmpty()) {
      path.remove(path.size() - 1);
    }
    return path;
  }

  public static String getZoomInMenuLabel(TileChart chart, ChartImageMapInfo info, int row) {
    List path = getZoomInAttributePath(chart, info, row);
    return Message.format(RB.getStringResource(RB_KEY, "ZoomIn.fmt.txt", chart.getLocale()), last(path, chart));
  }

  public static String getZoomOutMenuLabel(TileChart chart, ChartImageMapInfo info, int row) {
    List path = getZoomOutAttributePath(chart, info, row);
    return Message.format(RB.getStringResource(RB_KEY, "ZoomOut.fmt.txt", chart.getLocale()), last(path, chart));
  }

  private static String last(List path, TileChart chart) {
    return path.isEmpty() ? RB.getStringResource(RB_KEY, "Top.txt", chart.getLocale()) : (String) path.get(path.size() - 1);
  }
}
