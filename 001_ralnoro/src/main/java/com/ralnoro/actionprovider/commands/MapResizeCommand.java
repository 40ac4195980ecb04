package com.ralnoro.actionprovider.commands;

import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;

/**
 * Resizes the map to the size the user dragged it to. The browser sends the
 * new size as "resizedColumns": the width and the height, in pixels, in that
 * order ("640,480").
 */
public class MapResizeCommand extends MapBaseCommand {

    private Object mapViewer;
    private String resizedColumns;

    public MapResizeCommand() {
        super("resize");
    }

    public void execute(Object arg) {
        contentsChanged = false;
        if (!(mapViewer instanceof BaseESRIMapChart)) {
            return;
        }
        int[] size = parseSize(resizedColumns);
        if (size == null) {
            return;
        }
        BaseESRIMapChart map = (BaseESRIMapChart)mapViewer;
        map.setSize(size[0], size[1]);
        map.setRedrawMap(true);
        contentsChanged = true;
        eventInfo.clear();
        eventInfo.put("ESRIMAP", "RESIZE");
        setEventSource(map);
    }

    /**
     * @return the first two positive numbers of the text (width, height), or
     * null when it holds fewer
     */
    static int[] parseSize(String text) {
        if (text == null) {
            return null;
        }
        int[] size = new int[2];
        int found = 0;
        int i = 0;
        int n = text.length();
        while (i < n && found < 2) {
            if (Character.isDigit(text.charAt(i))) {
                int j = i;
                while (j < n && Character.isDigit(text.charAt(j))) {
                    j++;
                }
                try {
                    size[found++] = Integer.parseInt(text.substring(i, j));
                } catch (NumberFormatException nfe) {
                    return null;
                }
                i = j;
            } else {
                i++;
            }
        }
        if (found < 2 || size[0] <= 0 || size[1] <= 0) {
            return null;
        }
        return size;
    }

    public Object getMapViewer() {
        return mapViewer;
    }

    public void setMapViewer(Object mapViewer) {
        this.mapViewer = mapViewer;
    }

    public String getResizedColumns() {
        return resizedColumns;
    }

    public void setResizedColumns(String resizedColumns) {
        this.resizedColumns = resizedColumns;
    }
}
