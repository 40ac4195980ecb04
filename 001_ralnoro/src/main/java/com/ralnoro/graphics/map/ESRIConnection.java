package com.ralnoro.graphics.map;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.net.crypto.SealedString;

import java.util.HashMap;

@SASScope("ALL")

public class ESRIConnection {
	
	// The following ESRI_LAYER_?? attributes enumerate the
	// layer visibility descriptors
	
    /** Equivalent to ArcGISServer AlwaysOn. */
	public static final String ESRI_LAYER_ALWAYSON ="AlwaysOn";
    /** Equivalent to ArcGISServer AlwaysOff. */
    public static final String ESRI_LAYER_ALWAYSOFF ="AlwaysOff";
    /** Equivalent to ArcGISServer UseMapServiceRules. */
    public static final String ESRI_LAYER_USEMAPSERVICERULES ="UseMapServiceRules";

    
    /**
     * The defined ArcGis Server name
     */
    @SASScope private String gisServer;
    
    
    /**
     * User's name used to access the layer data
     */
    @SASScope private String userName;

    /**
     * User's passcode required to access the layer data
     */
    @SASScope private SealedString userPwd;
    
    /**
     * Authentication domain used when security is enabled.
     */
    @SASScope private String domain;
    
    /**
     * The defined MapService name.
     */
    @SASScope private String mapServiceName;

    /** Default Constructor.
     * Fields will need to be set before use.
     */
    public ESRIConnection () {
    	// The field values stay null until they are set. getUserPwd fails until a password has
    	// been given.
    	super();
    }
    
	/** Construct a new connection that will be used by other components.
	 * 
     * @param  server the ArcGIS Server.
	 * 
     * @param  domainName the name of the authentication domain.
	 * 
     * @param  userid required to authenticate to the ArcGIS Server machine.
	 * 
     * @param  password required to authenticate to the ArcGIS Server machine.
     */
	public ESRIConnection (String server, String domainName, String userid, String password) {
		setConnectionProperties(server,domainName,userid,password);
	}
    
    /**
	 * Set all connection properties for the ArcGISServer machine.
     * @param  server the ArcGIS Server.
	 * 
     * @param  domainName the name of the authentication domain.
	 * 
     * @param  userid required to authenticate to the ArcGIS Server machine.
	 * 
     * @param  password required to authenticate to the ArcGIS Server machine.
     */
    public void setConnectionProperties(String server, String domainName, String userid, String password) {
    	gisServer = server;
    	userName = userid;
    	// A null password throws NullPointerException here, after gisServer and userName have
    	// already been replaced. The domain is left unchanged in that case.
    	userPwd = new SealedString(password.toCharArray());
		domain = domainName;
    }

	/**
     * @return string name of the authentication domain.
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain string name of the authentication domain.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * @return the GIS Server name
     */
    public String getGisServer() {
        return gisServer;
    }

    /**
     * @param  gisServer the ArcGIS Server.
     * @see #getGisServer()
     */
    public void setGisServer(String gisServer) {
        this.gisServer = gisServer;
    }

    /**
     * @return the name of the current MapService.
     */
    public String getMapServiceName() {
        return mapServiceName;
    }

    /**
     * Specify the MapService name that will be viewed.
     * 
     */
    public void setMapServiceName(String mapServiceName) {
        this.mapServiceName = mapServiceName;
    }
    
    /**
     * @return the name required to authenticate an end user
     * against the ArcGIS Server.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName name required to authenticate against the ArcGIS Server.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    /**
     * @return the password required to authenticate against the ArcGIS Server.
     */
    public String getUserPwd() {
        // Throws NullPointerException if no password was ever set, as after the default
        // constructor. Each call builds a new plain String from the sealed characters.
        return String.valueOf(userPwd.getCharacters());
    }

    /**
     * @param userPwd password required to authenticate against the ArcGIS Server.
     */
    public void setUserPwd(String userPwd) {
        // A null password throws NullPointerException and leaves the previous password in place.
        this.userPwd = new SealedString(userPwd.toCharArray());
    }
    
    /** Returns the layer visibilities of the map, without the layers
     * that are values of the levelToLayerMap.
     * @param levelToLayerMap maps levels to layer names that are excluded.
     */
    public HashMap getLayerVisibilities(HashMap levelToLayerMap) throws ESRIException  {

    	ESRIMap myMap = null;
    	
    	myMap = getESRIMap();
    	
    	HashMap hash = new HashMap();
    	if (myMap != null) {
    		// Each public query opens its own connection and always closes it in the finally
    		// block, even when the query fails. An exception from disconnect replaces any
    		// exception from the query.
    		try {
    			hash = getLayerVisibilities(myMap,levelToLayerMap);
    		} finally {
    			disconnectESRIMap(myMap);
    		}
    	}
    	return hash;
    }
    

    
    /** Returns the layer visibilities of the given map, without the layers
     * that are values of the levelToLayerMap.
     * @param map is the ESRI Map object.
     * @param levelToLayerMap maps levels to layer names that are excluded.
     */
    @SASScope
    private HashMap getLayerVisibilities(ESRIMap map, HashMap levelToLayerMap) throws ESRIException {
    	
    	HashMap hash = map.getLayerVisibilities();
    	// The excluded names are the values of levelToLayerMap, not its keys. A non-String value
    	// makes toArray throw ArrayStoreException, and a null levelToLayerMap throws
    	// NullPointerException.
    	String[] s = (String[]) levelToLayerMap.values().toArray(new String[0]);
    	for (int i = 0; i < s.length; i++) {
    		// Removing a name that is absent or listed twice has no effect. The removals act on
    		// the HashMap that map.getLayerVisibilities() returned.
    		hash.remove(s[i]);
    	}
    	return hash;
    }

/** Returns an initialized ESRI Map object.  The map
 * will make a connection to ESRI prior to returning.
 */
    @SASScope
    private ESRIMap getESRIMap() throws ESRIException {
    	
    	// The map is connected before it is returned, so every caller must pass it to
    	// disconnectESRIMap once done. A failure in connect itself propagates with nothing to
    	// disconnect.
    	ESRIMap myMap = null;
    	myMap = new ESRIMap(this);
    	myMap.connect();
    	// Explicitly initializes the map for the connection
    	boolean initialized = false;
    	// If getMap throws, the connection opened by connect is closed here before the exception
    	// leaves. Without this, each failed initialization would leave a connection open.
    	try {
    		myMap.getMap();
    		initialized = true;
    	} finally {
    		// The flag keeps the successful path from disconnecting a map the caller still needs.
    		// If this disconnect throws, its exception replaces the one thrown by getMap.
    		if (!initialized) {
    			disconnectESRIMap(myMap);
    		}
    	}
    	
    	return myMap;
    }

    /** Disconnects the ESRI Map object.
     */
    @SASScope
    private void disconnectESRIMap(ESRIMap map) throws ESRIException {
    	map.disconnect();
    }
    

    /**
     * Returns an array of Objects for the requested layerName and fieldName.
     * <p>
     * @param layerName is the layer that holds the field.
     * @param fieldName is used as the reference to the data items.
     * @param numValues is maximum number of values to accept
     * @return an array containing the objects.
     */
    public Object[] getFieldValues(String layerName, String fieldName, int numValues) throws ESRIException {
    	
    	ESRIMap myMap = getESRIMap();

    	Object[] o = null;
    	if (myMap != null) {
    		try {
    			// numValues is passed through unchanged as the maximum count, and no range check
    			// is made here.
    			o = myMap.getFieldValues(layerName,fieldName,numValues);
    		} finally {
    			disconnectESRIMap(myMap);
    		}
    	}
    	return o;
    }	

    /**
     * Returns a String field name based on the content of the field.
     * <p>
     * @param values in the array will be used to test the data.
     * @param layerName is used to reference the layer where the fields are examined
     * @param fields is string array of the field names that will be tested.
     * @param numOfChecks is the number of checks to make.
     * @return a string value of the field name.
     */
    public String chooseField(Object[] values, String layerName, String[] fields, int numOfChecks) throws ESRIException {
    	
    	ESRIMap myMap = getESRIMap();

    	String s = null;
    	if (myMap != null) {
    		try {
    			s = myMap.chooseField(values,layerName,fields,numOfChecks);
    		} finally {
    			disconnectESRIMap(myMap);
    		}
    	}
    	return s;
    }	
    
    /**
     * Returns an array of double values from testing the values array
     * against the given layer and field.
     * <p>
     * @param values in the array will be used to test the data.
     * @param layerName is used to reference the layer where the fields are examined
     * @param testField is string value of the field name being tested
     * @return an array of the test results.
     */
    public double[] testData(Object[] values, String layerName, String testField) throws ESRIException {
    	
    	ESRIMap myMap = getESRIMap();

    	double[] d = null;
    	if (myMap != null) {
    		try {
    			d = myMap.testData(values,layerName,testField);
    		} finally {
    			disconnectESRIMap(myMap);
    		}
    	}
    	return d;
    }
    
    
    
    /**
     * Returns the names of the map services.
     */
    public String[] getMapServiceNames () throws ESRIException {
    	ESRIMap myMap = getESRIMap();
    	
    	String[] names = null;
    	if (myMap != null) {
    		try {
    			names = myMap.getMapServiceNames();
    		} finally {
    			disconnectESRIMap(myMap);
    		}
    	}
    	return names;
   	
    }
}
