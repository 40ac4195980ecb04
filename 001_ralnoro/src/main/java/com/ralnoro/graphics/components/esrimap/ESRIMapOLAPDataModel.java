package com.ralnoro.graphics.components.esrimap;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.storage.olap.OLAPDataSetInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The data model of a map of an OLAP data set. The levels of the geography
 * dimension (unique level names, as "[geo].[state]") are mapped to the map
 * layers that draw them, and each layer to the field whose values are the
 * member names of its level (the join field). Keys of both maps are kept in
 * lower case. The categorization model says how the measure values are put
 * into classes.
 */
@SASScope
public class ESRIMapOLAPDataModel extends ESRIMapDataModel {

    /** Property fired when the OLAP data set changes. */
    public static final String MODEL = "model";

    private OLAPDataSetInterface model;
    private HashMap levelToLayerMap = new HashMap();
    private HashMap layerToFieldMap = new HashMap();
    private CategorizationModel categorizationModel =
        CategorizationModel.newCategorizationModel(CategorizationModel.EQUAL_INTERVAL, 5);

    public ESRIMapOLAPDataModel() {
        super();
    }

    public OLAPDataSetInterface getModel() {
        return model;
    }

    public void setModel(OLAPDataSetInterface newModel) {
        OLAPDataSetInterface old = model;
        model = newModel;
        firePropertyChange(MODEL, old, newModel);
    }

    /** @return unique level name (lower case) to layer name */
    public HashMap getLevelToLayerMap() {
        return levelToLayerMap;
    }

    /**
     * Sets the layers that draw the levels; fires "LevelToLayerMap".
     * @param map unique level name to layer name
     */
    public void setLevelToLayerMap(Map map) {
        HashMap old = levelToLayerMap;
        levelToLayerMap = lowerCaseKeys(map);
        firePropertyChange(ESRIMapModel.PROPERTY_LEVELTOLAYERMAP, old, levelToLayerMap);
    }

    /** @return layer name (lower case) to join field name */
    public HashMap getLayerToFieldMap() {
        return layerToFieldMap;
    }

    /**
     * Sets the join fields of the layers; fires "LayerToFieldMap".
     * @param map layer name to field name
     */
    public void setLayerToFieldMap(Map map) {
        HashMap old = layerToFieldMap;
        layerToFieldMap = lowerCaseKeys(map);
        firePropertyChange("LayerToFieldMap", old, layerToFieldMap);
    }

    public CategorizationModel getCategorizationModel() {
        return categorizationModel;
    }

    public void setCategorizationModel(CategorizationModel cm) {
        CategorizationModel old = categorizationModel;
        categorizationModel = cm;
        firePropertyChange("categorizationModel", old, cm);
    }

    private static HashMap lowerCaseKeys(Map map) {
        HashMap result = new HashMap();
        if (map != null) {
            for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                Object key = e.getKey();
                result.put(key instanceof String ? ((String) key).toLowerCase() : key, e.getValue());
            }
        }
        return result;
    }
}
