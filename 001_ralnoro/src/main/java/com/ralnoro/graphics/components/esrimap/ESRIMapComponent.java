package com.ralnoro.graphics.components.esrimap;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.graphics.map.ESRIConnection;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.graphics.map.MapImageUtil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

@SASScope
public class ESRIMapComponent extends JComponent {

    /** The MODE_ZOOM_IN mode zooms into the map. */
    public static final int MODE_ZOOM_IN = 0;
    
    /** The MODE_ZOOM_OUT mode zooms out of the map. */
    public static final int MODE_ZOOM_OUT = 1;
    
    /** The MODE_PAN mode pans within the map. */
    public static final int MODE_PAN = 2;
    
    /** The MODE_FULL_EXTENTS mode zooms to the full extents of the map. */
    public static final int MODE_FULL_EXTENTS = 3;
    
    private ESRIConnection connection = null;
    private String mapDesc = null;
    private String imageDesc = null;
    private BufferedImage bi = null;
    private int mode = MODE_ZOOM_IN;
    
    /**
     * Creates a new map component that uses the given connection.
     */
    public ESRIMapComponent(ESRIConnection c) {
        super();
        connection = c;
    }
    

    /**
     * This method overrides the paint method of JComponent.
     * @param g the current Graphics context
     */
    public void paint(Graphics g) {
        // request a map image from ESRI for the current size
        ESRIMap map = new ESRIMap(connection);
        try {
            // set the image size based on the bounds
            map.setMapImageSize(getSize());
            
            // connect
            map.connect();
            
            // get the map, either the current map or a new one
            if (mapDesc != null && imageDesc != null)
                map.getMap(mapDesc,imageDesc);
            else
                map.getMap();
            
            // get the image
            byte[] mapImageMimeData  = map.getImageMimeData();

            // get the map descriptor and image descriptor
            mapDesc = map.getMapDescription();
            imageDesc = map.getImageDescription();

            
            // now we can disconnect
            map.disconnect();
            
            // make into a BufferedImage object
            bi = MapImageUtil.getImageFromByteStream(mapImageMimeData,getWidth(),getHeight());

            // finally draw the image using the Graphics context
            g.drawImage(bi, 0, 0, null);

        }
        catch (Exception e) {
            // ignored; the map is disconnected below
        }
        try {
            if (map != null) map.disconnect();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public ESRIConnection getConnection() {
        return connection;
    }

    public void setConnection(ESRIConnection connection) {
        this.connection = connection;
    }


}
