package com.ralnoro.graphics.components.esrimap;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.graphics.map.ESRIConnection;
import com.ralnoro.rpf.Context;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the data models of a map: the connection to the ArcGIS map service
 * that draws the map and the rules context whose rules mark exception
 * regions. Listeners hear of property changes.
 *
 * @see ESRIMapTableDataModel
 * @see ESRIMapOLAPDataModel
 */
@SASScope
public abstract class ESRIMapDataModel implements java.io.Serializable {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private ESRIConnection connection = new ESRIConnection();
    private Context rulesContext;

    /** @return the connection to the map service, never null */
    public ESRIConnection getESRIConnection() {
        return connection;
    }

    public void setESRIConnection(ESRIConnection newConnection) {
        if (newConnection == null) {
            throw new IllegalArgumentException("connection");
        }
        ESRIConnection old = connection;
        connection = newConnection;
        firePropertyChange("ESRIConnection", old, newConnection);
    }

    /** @return the rules context whose rules mark exceptions, or null */
    public Context getRulesContext() {
        return rulesContext;
    }

    public void setRulesContext(Context context) {
        Context old = rulesContext;
        rulesContext = context;
        firePropertyChange("rulesContext", old, context);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
}
