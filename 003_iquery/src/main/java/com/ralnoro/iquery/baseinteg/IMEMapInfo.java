package com.ralnoro.iquery.baseinteg;

import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;
import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.IQueryServicesRuntimeException;
import com.ralnoro.iquery.baseinteg.filterparser.ExprLexer;
import com.ralnoro.iquery.baseinteg.filterparser.ExprParser;
import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.dataretrieval.QueryContainer;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.dataretrieval.StrategySelector;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution.ConnectionRecycler;
import com.ralnoro.iquery.execution.instructions.ExecutionBlock;
import com.ralnoro.iquery.execution.instructions.ExecutionContext;
import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.execution.instructions.SASSubmitInstruction;
import com.ralnoro.iquery.execution.util.StoredProcessUtils;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.CascadeRule;
import com.ralnoro.iquery.metadata.business.CascadeRuleItem;
import com.ralnoro.iquery.metadata.business.CascadeRuleSet;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.InformationMapFactory;
import com.ralnoro.iquery.metadata.business.MapFolder;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.QualifiedColumn;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.RunStoredProcess;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ExpressionUtil;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.strategies.sas.oma.AbstractStrategy;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.util.log.LoggerFactoryInterface;
import com.ralnoro.util.log.log4j.Log4JFactory;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.XmlUtil;
import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;
import com.ralnoro.util.xmlpersist.impl.PersistHelper;
import com.ralnoro.util.xmlpersist.impl.PersistenceFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.prefs.BackingStoreException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class IMEMapInfo {
	
	/**
	 * Constant indicating if a prompt is linked to a stored process.
	 */
	public static final String STORED_PROCESS = "SP"; //$NON-NLS-1$
	
	/**
	 * Constant indicating if a prompt is linked to a data item.
	 */
	public static final String DATAITEM = "DATAITEM"; //$NON-NLS-1$
	
	/**
	 * Constant indicating if a prompt is linked to a filter.
	 */
	public static final String FILTER = "FILTER"; //$NON-NLS-1$
	
	 /**
     * Empty string used for missing values.
     */
	public static final String BLANK = ""; //$NON-NLS-1$
	
    public static final String KEEP_ALL = "KA"; //$NON-NLS-1$
    public static final String DROP = "D"; //$NON-NLS-1$
    public static final String KEEP = "K"; //$NON-NLS-1$
	
    /**
     * These constants are used for building the contents and filters array.
     */
	public static final String TYPE = "type"; //$NON-NLS-1$
	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String DESC = "desc"; //$NON-NLS-1$
	public static final String REPOSID = "reposid"; //$NON-NLS-1$
	
	public static final String CATEGORY = "CATEGORY"; //$NON-NLS-1$
	public static final String MEASURE = "MEASURE"; //$NON-NLS-1$
	
	public static final String LBRACKETS = "<<"; //$NON-NLS-1$
	public static final String RBRACKETS = ">>"; //$NON-NLS-1$

	public static final String beginMarker = "dyF(\" "; //$NON-NLS-1$
	public static final String endMarker = "\")"; //$NON-NLS-1$
	
	/**
	 * Prompt group id root and name used for stored process prompt groups.
	 */
	public static final String SP_PROMPTGROUP_IDROOT = "PromptGrp_spPromptGroup";  //$NON-NLS-1$
	public static final String SP_PROMPTGROUP_NAME = "Stored Process Prompt Group";  //$NON-NLS-1$

	private BriefInformationMap _briefMap;
	private InformationMap 	_map;
	private boolean			_aggregateData;
	private ResultSet 		_resultSet;
	private Map 			_unUsedDataItems;
	private Map 			_unUsedFilterItems;
	private Map 			_modifyDI;

	private int 			_columnCount;
	private int[] 			_columnType;
	/**
	 * -1 means the row count of the current result has not been computed.
	 */
	private int     		_rowCount = -1;
	private int 			_bufferCount;

	private List            _filterList = new ArrayList();
	private int 			_size;
	
	private int _numContentsItems = 11;
	private int [] _datasetsInfoLength = new int[3];
	/**
	 * One maximum per contents column, from id through isCalculatedItem.
	 */
	private int [] _maxLengthArray = new int[_numContentsItems];
    private int			_currentRowNumber = 0;

    
    
    /**
     * Separates values in row output, terminates chunks in prompt XML and separates entries of
     * dependency lists.
     */
    private final char _NULL_CHAR = (char) 0;
    private int _rowInitialLength = 0;
    
    private int _nonDetailedDataItems = 0;
    private int _NumUnusableFilters = 0;
    private int _NumUnusableDataItems = 0;
    
    private String _defaultAggregates[][];
    
    private int[] _maxFilterLengths = new int[4];
    private int _maxFilterBufferSize = 0;



	private String[] _filterName;
    private String[] _filterDesc;
    private String[] _filterID;
    private String[] _filterFolder;
    private String[] _filterExpression;
    private String[] _filterType;
    private String[] _promptedFilter;
    
    private ArrayList _allFilterDataItems;
    private String[][] _filterDataItems;
    
    private String _filterClause = null;
	private String [] _filterArray = null;
    
	private int _numSP = 0;
	private int _numSPGroups = 0;	
	private int _numFilterPrompts = 0;
	
	private PromptGroupInterface _spPromptGroup = null;
	private PromptValuesInterface _spPromptValues = null;
	private PromptValuesInterface _outPromptValues = null;
	
	/**
	 * Number of columns in each prompt info row.
	 */
	private int _numPromptItems = 8;
	private ArrayList _MapPrompts;
	private ArrayList _FilterPromptDefinitions;
	private String[][] _mapPromptInfoArray;
	private String[][] _filterPromptInfoArray;
	
	private Map _PromptDefinitionForXML = new HashMap();
	
	private Map _FilterItemPrompts;
	private boolean [] _isFilterPrompted;
	private ArrayList _FilterPrompts;
	private Map _filterDependencies = new HashMap();
	
	private Map _PromptsLocation = new HashMap();
    
	/**
	 * Maximum number of characters in one chunk of getPromptXML output.
	 */
	private int	_CHUNK_SIZE = 32676;
    private Map _clientPromptValues = new HashMap();
    
    private DataSelection _ds;
    
    private QueryConnector _queryConnector;
    private SessionContextInterface _session;
    private ResultSetInterface _resultsetInterface;

    private static long _usedMemory = 0;
    private static long _freeMemory = 0;
    private static long _totalMemory = 0;
    
    private String _dsXML;

    /**
     * When aggregate is false, queries return detail data and items that cannot be detailed are
     * dropped. The information map itself is built on first use.
     */
    public IMEMapInfo(BriefInformationMap briefInformationMap, boolean aggregate, Map reposMapping) {
        _briefMap = briefInformationMap;
        _allFilterDataItems = new ArrayList();

        _aggregateData = aggregate;
    }

    /**
     * Used to get map information: ie.  "name","desc","reposid" and "type".
     */
    public String getMapAttribute(String attribute) throws RemoteException {
        // Attribute names are compared case-sensitively. An unknown name returns the name followed
        // by this object's hash code, never null.
        String value = null;
        if (attribute.compareTo(TYPE)==0)
            value = "DATA"; //$NON-NLS-1$
        else if (attribute.compareTo(NAME)==0)
            value = _briefMap.getName();
        else if (attribute.compareTo(DESC)==0)
            value = _briefMap.getDescription();
        else if (attribute.compareTo(REPOSID)==0)
            value = _briefMap.getReposId();
        else
            // in case a unimplemented attribute appears.
            value = attribute + hashCode();
        return value;
    }

    
    /**
     * This function returns information about the map. This includes name, type, and repository id.
     */
    public String[] getDatasetsInfo() throws RemoteException, UnsupportedEncodingException {
    	
        // Byte lengths are UTF-8 and are kept for getDatasetsInfoLength, which returns zeros until
        // this has run.
        String [] datasetInfo = new String[3];
        //Create the name info.
        String name = getMapAttribute(NAME);
        _datasetsInfoLength[0] = name.getBytes("UTF-8").length; //$NON-NLS-1$
        datasetInfo[0] = name;
        
        //Create the type info.
        String type = getMapAttribute(TYPE);
        _datasetsInfoLength[1] = type.getBytes("UTF-8").length; //$NON-NLS-1$
        datasetInfo[1] = type;
        
        //Create the repository id info.
        String reposid = getMapAttribute(REPOSID);
        _datasetsInfoLength[2] = reposid.getBytes("UTF-8").length; //$NON-NLS-1$
        datasetInfo[2] = reposid;
        
        return datasetInfo;
    }
    
    /**
     * This function returns the number of bytes for the information of this map.
     */
    public int[] getDatasetsInfoLength() throws RemoteException {
        return _datasetsInfoLength;
    }

    /**
     * Same as the longer form with KEEP_ALL and no column list.
     */
    public String[][] getContentsInfo(IntelligentQueryMetadataServiceInterface iqMetadataService, SessionContextInterface session) 
    	throws MetadataException, UnsupportedEncodingException {
    	
    	String[][] contentsInfo = getContentsInfo(iqMetadataService, session, KEEP_ALL, null);
    	return contentsInfo;
    }
    
    /**
     * This function returns a list of data items contained in the map.  The information includes
     * id, type, length, format, label, folder, description, classification, default aggregation,
     * isUsableInQuery and isCalculatedItem.  When data is not aggregated, data items whose format
     * is cleared report the SAS format of their column, or blank, instead of their own format.
     * The usable filters of the map are collected into the filter list as well.
     */
    
	public String[][] getContentsInfo(IntelligentQueryMetadataServiceInterface iqMetadataService, SessionContextInterface session, 
			String keep, String [] keepDropColumns ) 
		throws MetadataException, UnsupportedEncodingException {
		
    	// _map is created on first use and reused by every later call.
    	if (_map == null)		
    		_map = InformationMapFactory.getInstance().newInformationMap(session, iqMetadataService, _briefMap);
    	
        // This also refills _unUsedDataItems and _modifyDI, which the loop below reads, so it must
        // come first.
        List dataItems = getNetDataItems(keep, keepDropColumns);
        
    	int len = dataItems.size();
        String[][] contentsInfo = new String[len][_numContentsItems];

        String dataItemID = null;
        int byteLen = 0;
        _defaultAggregates = new String[dataItems.size()][2];
        int i;
        for (i = 0; i < len; i++) {
            DataItem di = (DataItem) dataItems.get(i);
            dataItemID =  di.getIntraModelID();
            contentsInfo[i][0] = dataItemID;
            
            // Expression type 3 is reported as "C", everything else as "N".
            int type = di.getExpressionType();
            if (type == 3) 
                contentsInfo[i][1] = "C"; //$NON-NLS-1$
            else
                contentsInfo[i][1] = "N"; //$NON-NLS-1$

            ExpressionInterface expr = di.getExpression();
            QualifiedColumn column = null;

            boolean modifyingDI = false;
            // In detail mode an item in _modifyDI is reported as "C" whatever its own expression
            // type.
            if (!_aggregateData && _modifyDI.size() != 0)  {
                if(_modifyDI.containsKey(dataItemID)) {
                    modifyingDI = true;
                    contentsInfo[i][1] = "C"; //$NON-NLS-1$
                }
            }
            
            if (expr instanceof QualifiedColumn) {
                column = (QualifiedColumn)expr;
                //Add the length of the data item to contentsInfo.
                contentsInfo[i][2] = Integer.toString(column.getDbmsLength());
                // _rowInitialLength grows with every data item and feeds the row estimate in
                // ensureRowLength. When the DBMS length is 0, the SAS length is used for both the
                // reported length and the estimate.
                _rowInitialLength += column.getDbmsLength();
                
                if( column.getDbmsLength() == 0 ) {
                	contentsInfo[i][2]  = Integer.toString(column.getSasLength());
                	_rowInitialLength +=column.getSasLength();
                }
            } else {
                //Calculated Data Items can have various lengths
                contentsInfo[i][2] = "*"; //$NON-NLS-1$
                //The length placed on the data item is a close estimate
                _rowInitialLength += 32;
            }
            
            if (modifyingDI) {
                if (expr instanceof QualifiedColumn) {
                    contentsInfo[i][3] = column.getSasFormat();
                } else{
                	contentsInfo[i][3] = BLANK;
                }
            } else {
                contentsInfo[i][3] = di.getFormat();
            }
            
            if (contentsInfo[i][3] == null)
                contentsInfo[i][3] = BLANK;
            
            contentsInfo[i][4] = di.getLabel();
            
            if (contentsInfo[i][4] == null)
                contentsInfo[i][4] = BLANK;

            
            MapFolder mapFolder = _map.getMapFolderContaining(di);
            
            contentsInfo[i][5] = mapFolder.getDisplayPath();
            if (contentsInfo[i][5] == null)
                contentsInfo[i][5] = BLANK;
            contentsInfo[i][6] = di.getDescription();
            if (contentsInfo[i][6] == null)
                contentsInfo[i][6] = BLANK;
            
            //Find out what the classification type is.
            if (di.getUsage() == DataItemActionType.USAGE_CATEGORY)
                contentsInfo[i][7] = CATEGORY;
            else
                contentsInfo[i][7] = MEASURE;                    

            
            // Find out the default aggregation if we are in the mode for aggregating data.
            if (_aggregateData && di.getUsage() == DataItemActionType.USAGE_AGGREGATE){
                // Only the text before the first '(' of the aggregation label is kept; a label
                // without '(' is used whole. Items not aggregated, and all items in detail mode,
                // get BLANK.
                String aggregateFunction = di.getAggregationType().getLabel().toString();
                int index = aggregateFunction.indexOf('(');
                if (index != -1)
                    contentsInfo[i][8] = aggregateFunction.substring(0,index);
                else
                    contentsInfo[i][8] = aggregateFunction;
            }
            
            if (contentsInfo[i][8] == null)
                contentsInfo[i][8] = BLANK;
            
            
            //Add if data item is usable in query information
            if (di.isUsableInQuery()) 
            	contentsInfo[i][9] = "YES"; //$NON-NLS-1$
            else 
            	contentsInfo[i][9] = "NO"; //$NON-NLS-1$
            
            
            //Add if data item is calculated information
            if (di.isCalculatedItem())
            	contentsInfo[i][10] = "YES"; //$NON-NLS-1$
            else 
            	contentsInfo[i][10] = "NO"; //$NON-NLS-1$
        }
            
        

        //Determines the largest string length of all the data items for each category.
        for (int di = 0; di < len; di++)
      	    for (int attr = 0; attr < _numContentsItems; attr++) {
      	        // Row 0 sets each maximum and later rows raise it; with no data items the array
      	        // keeps its earlier values. Every cell must be non-null here, which the BLANK
      	        // substitutions above ensure.
      	        byteLen = contentsInfo[di][attr].getBytes("UTF-8").length; //$NON-NLS-1$
                if (di == 0) {
                    _maxLengthArray[attr]= byteLen; 
                } else if (byteLen > _maxLengthArray[attr]) {
                    _maxLengthArray[attr] = byteLen; 
        		}
            }
      	    

        String filterItemID = null;
        List mapFilters = _map.getObjects(0, filterItemClass==null?(filterItemClass=lookupClass("com.ralnoro.iquery.metadata.business.FilterItem")):filterItemClass);  //$NON-NLS-1$
        
        if (_unUsedFilterItems == null) 
        	_unUsedFilterItems = new HashMap();
        
        // Usable filters go to _filterList for initializeFilterInfo and initializePromptInfo. An
        // unusable filter is recorded as unusable only when it has no prompts, so an unusable
        // prompted filter appears in neither place.
        for (i = 0; i < mapFilters.size(); i++) {
        	FilterItem fi = (FilterItem) mapFilters.get(i);
        	if (fi.isUsableInQuery()) 
        		_filterList.add(fi);
    		else {
    			if (fi.getPrompts(65535).isEmpty()){
    	    		filterItemID = fi.getIntraModelID();
    	        	_unUsedFilterItems.put(filterItemID, fi);
    	        	_NumUnusableFilters++;
    			}
    		}
        }
        return contentsInfo;
    }

    /*
     * Returns List of data items after clearing out dataitems that cannot be used in a query.
     * 
    */
	private List getNetDataItems(String keep, String[] keepDropColumns) throws MetadataException {
	
		// Steps in order: drop items not usable in query; stop here in aggregate mode with KA; in
		// detail mode drop items that cannot be detailed; then apply keep or drop. Removed items
		// land in _unUsedDataItems keyed by intra-model ID. A null keep counts as KA.
		String dataItemID = null;
	       
		if (_unUsedDataItems == null) 
        		_unUsedDataItems = new HashMap();
			else 
				_unUsedDataItems.clear();
        
        if (_modifyDI == null)
        	_modifyDI = new HashMap();
        else
        	_modifyDI.clear();
        
        if (keep == null)
        	keep = KEEP_ALL;

    	List dataItems = _map.getObjects(false, dataItemClass==null?(dataItemClass=lookupClass("com.ralnoro.iquery.metadata.business.DataItem")):dataItemClass);  //$NON-NLS-1$

    	int index;
    	for (index = 0; index < dataItems.size(); index++) {
			DataItem di = (DataItem)dataItems.get(index);
			
			if (!di.isUsableInQuery()) {
				dataItemID = di.getIntraModelID();
				_unUsedDataItems.put(dataItemID, di);
				_NumUnusableDataItems++;
			}
		}
    	
    	if(!_unUsedDataItems.isEmpty()){
    		dataItems.removeAll(_unUsedDataItems.values());
    	}
        
		/*
		 * aggregated data keeping all columns needs no further filtering
		 */
    	if (keep.equalsIgnoreCase(KEEP_ALL) && _aggregateData)
    		return dataItems;
    	

	    /*
	     * for detail data, drop data items that cannot be detailed and
	     * collect the ones whose format gets cleared (_modifyDI)
	     */
    	if (!_aggregateData) {
    		// An item can be detailed when its usage is detail or detail usage is supported. Among
    		// those, items of expression type 2 whose expression has type 3 go into _modifyDI, and
    		// buildDataSelection later clears their format.
    		for (index = 0; index < dataItems.size(); index++) {
    			boolean verbFlag = true;
    			DataItem di = (DataItem)dataItems.get(index);
    			dataItemID =  di.getIntraModelID();
    			//Find out if the data item can be used in detailed.
    			DataItemActionType diActionType = di.getUsage();
    			if (diActionType == DataItemActionType.USAGE_DETAIL)
    				verbFlag = true;
    			else if(di.isActionSupported(DataItemActionType.USAGE_DETAIL))
    				verbFlag = true;
    			else
    				verbFlag = false;
    			
    			if (verbFlag == false) {
    				_unUsedDataItems.put(dataItemID, di);
    				_nonDetailedDataItems++;
    			} else {
                    int diType = di.getExpressionType();
                    if (diType == 2) {
                        int expType = di.getExpression().getExpressionType();
                        if (expType == 3) 
                            _modifyDI.put(dataItemID, di);
                    }
                }
    		}
    		
    		dataItems.removeAll(_unUsedDataItems.values());
    	}

    	
    	
    	/*
    	 * if keeping all available columns, return.
    	 */
    	if (keep.equalsIgnoreCase(KEEP_ALL))
    		return dataItems; 

    	List subsetList = new ArrayList();
    	// For K and D, keepDropColumns must not be null. IDs match case-insensitively, and each
    	// entry takes at most one item. A matched item leaves dataItems, so a repeated entry
    	// matches nothing the second time. With K the returned list follows the order of
    	// keepDropColumns, not the map.
    	for (index = 0; index < keepDropColumns.length; index++) {
    		int j = 0;
    		while (j < dataItems.size()) {
    			DataItem di = (DataItem)dataItems.get(j);
    			dataItemID = di.getIntraModelID();
    			if (dataItemID.equalsIgnoreCase(keepDropColumns[index])) {	    		
    				//keep = "K"
    				if (keep.equalsIgnoreCase(KEEP))
    					subsetList.add(di);
    				//keep = "D"
    				if (keep.equalsIgnoreCase(DROP)) {
    					// A dropped item also leaves _modifyDI, so its format is not cleared.
    					_unUsedDataItems.put(dataItemID, di);
						if (!_aggregateData && _modifyDI.size() != 0) {
							if (_modifyDI.containsKey(dataItemID))
								_modifyDI.remove(dataItemID);
						}
    				}
    				dataItems.remove(di);
    				break;
    			}
    			j++;
    		}
    	}
    	
    	/*
    	 * if keep, the data items not kept become unused
    	 */
    	if (keep.equalsIgnoreCase(KEEP)) { 
    		// Whatever keepDropColumns did not name becomes unused.
    		for (int j = 0; j < dataItems.size(); j++) {
    			DataItem di =  (DataItem)dataItems.get(j);
    			dataItemID = di.getIntraModelID();
    			_unUsedDataItems.put(dataItemID, di);
				if (!_aggregateData && _modifyDI.size() != 0) {
					if (_modifyDI.containsKey(dataItemID))
						_modifyDI.remove(dataItemID);
				}
    		}
    		return subsetList;
    	}
    	
    	return dataItems;
    }
  
	/**
     * Get the maximum length string for all of the different categories in the contents array.
     */
    public int[] getContentsMaxLength() {
        return _maxLengthArray;
    }
    
    /**
     * This function returns a list of available aggregation options.
     */
    public String[][] getDefaultAggregates () {
        return _defaultAggregates;
    }

	/*
	 * Gets the number of filters this map has
	 */
	public int getFilterCount() {
		return _size;
	}

	/*
	 * Returns filter names as an array of strings
	 */
	public String[] getFilterName() {
		return _filterName;
	}
	
	/*
	 * Returns filter descriptions as an array of strings
	 */
	public String[] getFilterDescription() {
		return _filterDesc;
	}
	
	/*
	 * Returns filter ID's as an array of strings
	 */
	public String[] getFilterID() {
		return _filterID;
	}
	
	/*
	 * Returns filter folders as an array of strings
	 */
	public String[] getFilterFolder() {
		return _filterFolder;
	}

	/*
	 * Returns filter expressions as an array of strings
	 */
	public String[] getFilterExpression() {
		return _filterExpression;
	}
	
	/*
	 * Returns filter types as an array of strings
	 */
	public String[] getFilterType() {
		return _filterType;
	}
	
	/*
	 * Returns Yes or No if filter is prompted
	 */
	public String[] getFilterIsPrompted() {
		return _promptedFilter;
	}
	
	public int getFilterBufferSize() {
		return _maxFilterBufferSize;
	}
	
	/**
	 * Returns array of arrays of data items, 1 array for each filter.
	 */
	public String[][] getFilterDataItems() {
		// The second dimension is the total across all filters, so every row is long enough for
		// any filter. Entries past a filter's own count stay null; filters with 2 and 3 items give
		// a 2 × 5 array.
		int dataItemsCount = 0;
		int filterSize = _allFilterDataItems.size();

		/*
		 * counts the data items of all filters
		 */
		for (int index = 0; index < filterSize; index++) {
			List di = (List) _allFilterDataItems.get(index);
			dataItemsCount+=di.size();
		}

		/*
		 * sets _filterDataItems to the maximum size possible for all structure for all filters
		 */
		_filterDataItems = new String[filterSize][dataItemsCount]; 

		for (int i = 0; i < _allFilterDataItems.size(); i++) {
			List di = (List) _allFilterDataItems.get(i);
			for (int j = 0; j < di.size(); j++) {
				_filterDataItems[i][j] = di.get(j).toString();
			}
		}
		return _filterDataItems;
	}
	
	/**
	 * Returns the max length of a filter widget (ID, name, description, or folder) 
	 * in the given array based on the utf-8 encoding.
	 * 
	 * @param array string array of names, descriptions, ID's, or folders
	 * @return the length of the longest string in the array 
	 */
	public int getMaxStringLength(String [] array) throws UnsupportedEncodingException {
		// Null entries are skipped, and an empty or all-null array gives 0. Lengths are UTF-8
		// bytes, so "é" counts as 2.
		int maxLength = 0;
		int byteLen = 0;
		for(int i = 0; i < array.length; i++){
					if(array[i] != null){
						byteLen = array[i].getBytes("UTF-8").length; //$NON-NLS-1$
						if(maxLength < byteLen){
							maxLength = byteLen;
						}	
					}
		}
						
		return maxLength;
	}

    /*
     * Builds the filter information arrays from the _filterList, together with
     * the prompts of each filter and the filter buffer size.
     */
    public void initializeFilterInfo() throws MetadataException, UnsupportedEncodingException {
        int filterSize = _filterList.size();
        _filterName = new String[filterSize];
        _filterDesc = new String[filterSize];
        _filterID = new String[filterSize];
        _filterExpression = new String[filterSize];
        _filterType = new String[filterSize];
        _promptedFilter = new String[filterSize];
        _filterFolder = new String[filterSize];
        _size = 0;

		_FilterItemPrompts = new HashMap();
		_FilterPromptDefinitions = new ArrayList();
		_isFilterPrompted = new boolean[filterSize];

        Iterator itFilters = _filterList.iterator();
        while (itFilters.hasNext()) {
            FilterItem thisFilter = (FilterItem) itFilters.next();
			// Filters with a blank label are skipped entirely. Only the first _size slots of each
			// array are filled and the rest stay null, which getMaxStringLength ignores.
			if (!thisFilter.getLabel().equalsIgnoreCase( BLANK )) {
				_filterName[_size] = thisFilter.getLabel();
				_filterDesc[_size] = thisFilter.getDescription();
				_filterID[_size] = thisFilter.getIntraModelID();
				
				MapFolder mapFolder = _map.getMapFolderContaining(thisFilter);
				
				if (mapFolder != null)
					_filterFolder[_size] = mapFolder.getDisplayPath();
				else
					_filterFolder[_size] = BLANK;
				
				_filterExpression[_size] = thisFilter.getExpression().toString();
				// A filter counts as Compound when its identity string contains the CompoundFilter
				// type attribute; every other filter is Simple.
				if (thisFilter.getIdentityString().indexOf("Type =\"CompoundFilter\"")>= 0) 
					 _filterType[_size] = "Compound"; //$NON-NLS-1$
				else 
					_filterType[_size] = "Simple"; //$NON-NLS-1$
				List prompts = thisFilter.getPrompts(65535);	
				if (prompts.isEmpty() == true){
					_promptedFilter[_size] = "No"; //$NON-NLS-1$
					_isFilterPrompted[_size] = false;
				}
				else{
					_promptedFilter[_size] = "Yes"; //$NON-NLS-1$
					_isFilterPrompted[_size] = true;
					
					List pList = new ArrayList();
					
			    	Iterator promptList = prompts.iterator();
			    	while(promptList.hasNext()) {
			    		Prompt thisPrompt = (Prompt) promptList.next();
			    		PromptDefinitionInterface pdi = thisPrompt.getPromptDefinition();
			    		// Prompts without a definition are left out of both the definition list
			    		// and the prompt ID list. A definition shared by several filters is
			    		// collected once, as judged by equals.
			    		if (pdi == null)
			    			continue;
						if(_FilterPromptDefinitions.contains(pdi) == false) {
			            		_FilterPromptDefinitions.add(pdi);
			            }
			            pList.add(thisPrompt.getPromptDefinition().getPromptID());
			        }
					_FilterItemPrompts.put(thisFilter.getIntraModelID(), pList);
				}
				// One data item list per kept filter, in the same order as the filter arrays.
				List filterDataItem = thisFilter.getDataItems(0);
				_allFilterDataItems.add(filterDataItem);
				_size++;
			}
        }			
		// The buffer size is the sum of the longest UTF-8 byte lengths of IDs, names, descriptions
		// and folders, e.g. 10 + 20 + 40 + 15 = 85.
		if (filterSize > 0) {
			_maxFilterLengths[0] = getMaxStringLength(_filterID);
			_maxFilterLengths[1] = getMaxStringLength(_filterName);
			_maxFilterLengths[2] = getMaxStringLength(_filterDesc);
			_maxFilterLengths[3] = getMaxStringLength(_filterFolder);

			for (int i = 0; i < _maxFilterLengths.length; i++) {
				_maxFilterBufferSize += _maxFilterLengths[i];
			} 
		}
    }
    public void setFilterInfo(String filterClause, String [] filterArray, String[] dataItemArray) throws MetadataException {
    	//filterArray entries refer to the data items using the "<<index>>" notation
    	int i = 0, j = 0;
    	if (dataItemArray != null){
    		for ( i = 0; i < dataItemArray.length; i++){
    			DataItem dItem =  (DataItem) _map.getBusinessItemByID(dataItemArray[i]);
    			if(dItem == null){
    				Object[] args = new Object[1];
    				args[0] = dataItemArray[i];
    				MessageFormatter message = IQDataServicesResourceBundle.getMessageFormatter("IMLE.DataItemByIDNotFound.fmt.txt", args); //$NON-NLS-1$
                    throw new MetadataException(message);
    			}
        		String intraModelID = dItem.getIntraModelID();
        		// With dataItemArray {"X","Y"}, "<<0>>" is rewritten to "<<" + X's intra-model ID
        		// + ">>", and "<<1>>" to the same form for Y.
        		String placeHolder = LBRACKETS + i + RBRACKETS;
        		boolean done = false;
        		
        		// j is not reset between data items. The placeholder for item i must therefore sit
        		// in the same entry as item i-1's or in a later one. A placeholder found only in
        		// an earlier entry raises the DataItemNotReplacedInDyFilter error. Only the first
        		// occurrence of each placeholder is replaced.
        		while (!done && j < filterArray.length){
        			if(filterArray[j].contains(placeHolder))
        			{
        				String replacement = LBRACKETS + intraModelID + RBRACKETS;
        				filterArray[j] = filterArray[j].replaceFirst(placeHolder, replacement);
        				done = true;
        			}
        			else
        				j++;
        		}
        		// didn't find a dynamic filter with the ith data item placeholder
        		if(!done && j >= filterArray.length){
        			Object[] args = new Object[1];
    				args[0] = intraModelID;
    				MessageFormatter message = IQDataServicesResourceBundle.getMessageFormatter("IMLE.DataItemNotReplacedInDyFilter.fmt.txt", args); //$NON-NLS-1$
                    throw new MetadataException(message);
        		}
        	}		
        	i = 0;
        	j = 1;
        	// Entries starting with beginMarker are unwrapped by removing both markers, so dyF(" a
        	// > 1") becomes a > 1. The text becomes the expression of a new filter item added to
        	// the map, and the entry is replaced by that item's ID. Like the placeholder pass,
        	// this runs only when dataItemArray is not null, and filterArray is changed in place.
        	while(i < filterArray.length){			
        		if(filterArray[i].startsWith(beginMarker))
        		{
        			FilterItem filterItem = _map.newFilterItem();
        			filterItem.setLabel("DynamicFilter" + j); //$NON-NLS-1$
        			filterArray[i] = filterArray[i].substring(beginMarker.length(),filterArray[i].length() - endMarker.length());
        			filterItem.setDescription(filterArray[i]);
        			ExpressionInterface expression = StringExpressionUtil.getInstance().newExpression(_map, filterArray[i], 9, ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE);
        			filterItem.setExpression(expression);
        			_map.addBusinessItem(filterItem);
        			filterArray[i] = filterItem.getIntraModelID(); 
        		}
        		i++;
        	}
        	
    	}	
		 // executeQuery and generateQuery read _filterArray.length whenever _filterClause is not
		 // null, so a non-null clause needs a non-null array.
		 _filterClause = filterClause;
		 _filterArray = filterArray;
    }
    
    /**
     * This function performs the following steps in order to set up prompts for filters:
     * 1) Get all SP prompts and setup prompt definitions
     * 2) Get all Filter prompts and setup prompt definitions
     * 3) Setup prompt dependencies and cascading rules
     * @return AvailablePrompts, where [0] is the number of stored process prompt groups
     *         and [2] the number of filter prompts
     */
    public int[] initializePromptInfo() throws MetadataException, RemoteException, ServiceException{

    	// initializeFilterInfo must run first, because it creates _FilterPromptDefinitions, which
    	// isFiltersPrompted reads. Index 1 of the result is never set and stays 0.
    	int[] AvailablePrompts = new int[3];
            
        DataSelection dataSelection = DataSelectionFactory.newDataSelection(_map);
        
        if (_filterList.isEmpty() == false) {
        	dataSelection.setFilters(_filterList);
        }
        
        //Get the StoredProcess prompts
        AvailablePrompts[0] = isMapPrompted(dataSelection);
        
 
        //Get the Filter prompts
        AvailablePrompts[2] = isFiltersPrompted(dataSelection);
        
        //Setup the cascade rules and rule dependencies
        buildPromptDependencies(dataSelection);

        return AvailablePrompts;
	
    }
    
	/*
	 * 1) Get all SP prompts and setup prompt definitions
	 */
	
    private int isMapPrompted(DataSelection ds) throws RemoteException, ServiceException{

    	// Only stored processes usable in query contribute. _spPromptValues and _spPromptGroup
    	// keep the last ones processed.
    	List  storedProcesses;

		_numSPGroups = 0;

		storedProcesses = _map.getObjects(false, runStoredProcessClass==null?(runStoredProcessClass=lookupClass("com.ralnoro.iquery.metadata.business.RunStoredProcess")):runStoredProcessClass);  //$NON-NLS-1$
                
        _numSP = storedProcesses.size();

    	Iterator it = storedProcesses.iterator();            	
	    while(it.hasNext()){
	            	            	
	    	RunStoredProcess runStoredProcess = (RunStoredProcess) it.next();
	    	
	    	if (runStoredProcess.isUsableInQuery()){
            	_spPromptValues = StoredProcessUtils.retrieveStoredProcessPromptValues(runStoredProcess, ds.getPromptValues());
		
             
	            if (_spPromptValues != null) setStoredProcessPrompts(_spPromptValues);
            }    		
        }	       
	    return _numSPGroups;
    }
    
    
    /**
     * Uses the prompt group of the passed in prompt values and adds it to the map prompts.
     * @param promptValues
     */
    private void setStoredProcessPrompts(PromptValuesInterface promptValues) {

    	// Each call with a non-empty prompt group fills one row of _mapPromptInfoArray at index
    	// _numSPGroups. The ID ends in the current group count, so the first group is
    	// "PromptGrp_spPromptGroup0" and the next "PromptGrp_spPromptGroup1". The array has one
    	// row per stored process, so _numSP must be set before the first call, as isMapPrompted
    	// does.
    	String promptID = null;
		
        _spPromptGroup = promptValues.getPromptGroup();

        List promptDefinitions = _spPromptGroup.getPromptDefinitions(true);
        	
		if (promptDefinitions.isEmpty()) 
			return;

		if (_MapPrompts == null)
			_MapPrompts = new ArrayList();

		if(_mapPromptInfoArray ==null)
			_mapPromptInfoArray = new String[_numSP][_numPromptItems];
        	
		String spIndex = new String(Integer.toString(_numSPGroups));
		promptID = SP_PROMPTGROUP_IDROOT+spIndex;

		if (!_MapPrompts.contains(promptID)){
			_mapPromptInfoArray[_numSPGroups][0] = "MAP"; //$NON-NLS-1$
   			_mapPromptInfoArray[_numSPGroups][1] = promptID;
   			_mapPromptInfoArray[_numSPGroups][2] = SP_PROMPTGROUP_NAME;
   			_mapPromptInfoArray[_numSPGroups][3] = _spPromptGroup.getPromptGroupDescription(Locale.getDefault());
   			if (_mapPromptInfoArray[_numSPGroups][3] == null)
   				_mapPromptInfoArray[_numSPGroups][3] = BLANK;
   			_mapPromptInfoArray[_numSPGroups][4] = _spPromptGroup.getPromptGroupLabel(Locale.getDefault());
    		if (_mapPromptInfoArray[_numSPGroups][4] == null)
    			_mapPromptInfoArray[_numSPGroups][4] = BLANK;

   			_mapPromptInfoArray[_numSPGroups][5] = BLANK;
   			_mapPromptInfoArray[_numSPGroups][6] = BLANK;
   			_mapPromptInfoArray[_numSPGroups][7] = BLANK;

   			_MapPrompts.add(promptID);
   			
   			_numSPGroups++;
   			_PromptsLocation.put(promptID, "MAP"); //$NON-NLS-1$
            _PromptDefinitionForXML.put(promptID, _spPromptGroup);

   		}
	}
   
    private int isFiltersPrompted(DataSelection ds) throws RemoteException, ServiceException{

    	_numFilterPrompts = 0;
    	
    	if( _FilterPromptDefinitions.isEmpty() == false){ 	
    		setFilterPrompts(ds);
    	}
        return _numFilterPrompts;
    }

    
    private void setFilterPrompts(DataSelection ds) throws RemoteException, ServiceException{

		_FilterPrompts = new ArrayList();

		// One row per collected prompt definition. Row i matches position i in _FilterPrompts,
		// which buildPromptDependencies uses to find the row.
		_filterPromptInfoArray = new String[_FilterPromptDefinitions.size()][_numPromptItems];
        	
		int i = 0;
        Iterator pdIterator = _FilterPromptDefinitions.iterator();
        while(pdIterator.hasNext()) {
            PromptDefinitionInterface pdi = (PromptDefinitionInterface) pdIterator.next();
            String promptID = pdi.getPromptID();

            _filterPromptInfoArray[i][0] = FILTER;
            _filterPromptInfoArray[i][1] = promptID; 
            _filterPromptInfoArray[i][2] = pdi.getPromptName();
            _filterPromptInfoArray[i][3] = pdi.getPromptDescription(Locale.getDefault());
            if (_filterPromptInfoArray[i][3] == null)
            	_filterPromptInfoArray[i][3] = BLANK;
            _filterPromptInfoArray[i][4] = pdi.getPromptLabel(Locale.getDefault());
            if (_filterPromptInfoArray[i][4] == null)
            	_filterPromptInfoArray[i][4] = BLANK;

            _filterPromptInfoArray[i][5] = IdentifyExpressionType(pdi); 
            _filterPromptInfoArray[i][6] = BLANK;
            _filterPromptInfoArray[i][7] = BLANK;
            
           _FilterPrompts.add(promptID);            
           _numFilterPrompts++;
           
            _PromptsLocation.put(promptID, FILTER);
            _PromptDefinitionForXML.put(promptID, pdi);
        	i++;
        }  
    }
    
    
    /**
     * _MapPrompts exists only after a stored process group with prompts has been registered.
     */
    public String[] getMapPrompts(){
		
		String[] SPPromptsArray = 
			(String[])_MapPrompts.toArray(new String[_MapPrompts.size()]);
	    
        return SPPromptsArray;
	}

    /**
     * Longest UTF-8 byte length among stored process group and filter prompt IDs; 0 when there are
     * none.
     */
    public int getMaxPromptLength() throws UnsupportedEncodingException {
    	
    	int maxSPPromptLength = 0;
    	int maxFilterPromptLength = 0;

		if(_MapPrompts != null && _MapPrompts.size() != 0){
	    	String[] mapPromptsArray = 
				(String[])_MapPrompts.toArray(new String[_MapPrompts.size()]);
			maxSPPromptLength = getMaxStringLength(mapPromptsArray);
		}
		if(_FilterPrompts != null && _FilterPrompts.size() != 0){
	    	String[] filterPromptsArray = 
	    		(String[])_FilterPrompts.toArray(new String[_FilterPrompts.size()]);
	    	maxFilterPromptLength = getMaxStringLength(filterPromptsArray);
		}
					
		return(Math.max(maxSPPromptLength, maxFilterPromptLength));
	}
    
    
    /**
     * Returns a listing of filter promptIDs for the given filterID
     * @param filterID
     */
	public String[] getFilterPrompts(String filterID){
        
		// A filter without prompts, or an unknown ID, gives an empty array. initializeFilterInfo
		// must have run first.
		String[] promptIDArray = new String[0];

        if (_FilterItemPrompts.containsKey(filterID)){
        	
        	ArrayList promptList = (ArrayList)_FilterItemPrompts.get(filterID);
			promptIDArray =  (String[]) promptList.toArray(new String[promptList.size()]);	
        }

        return promptIDArray;
    }
	
	


    public String[][] getAllPromptsInfo(){
        
    	int arrayIndex = 0;

        // Rows hold the stored process groups first, then the filter prompts. Each row has
        // _numPromptItems columns: location, ID, name, description, label, expression type (filter
        // prompts only), BLANK, and dependencies. System.arraycopy copies row references, so the
        // rows are shared with the source arrays.
        String[][] allPromptsInfoArray = new String[_numSPGroups + _numFilterPrompts][_numPromptItems];
		
        if(_mapPromptInfoArray != null && _mapPromptInfoArray.length != 0){
			System.arraycopy(_mapPromptInfoArray,0, allPromptsInfoArray, arrayIndex, _numSPGroups);
			arrayIndex = _numSPGroups;
			
        }
        if(_filterPromptInfoArray != null && _filterPromptInfoArray.length !=0){
        	System.arraycopy(_filterPromptInfoArray,0, allPromptsInfoArray, arrayIndex, _filterPromptInfoArray.length);
        }
        return allPromptsInfoArray;
    }
    
    /** 3)  Setup dependent prompts.
     * Stores the count and IDs of the dependent prompts of each cascade rule,
     * separated by null characters, in column 7 of the prompt info arrays.
     * @param ds
     */
           
    public void buildPromptDependencies(DataSelection ds) throws MetadataException {
    	
    	String numRules;
        CascadeRuleSet crs = ds.getCascadeRuleSet();
        		
        Collection cascadeRules = crs.getRules();
		Iterator rulesIT = cascadeRules.iterator();
		
		// For a rule whose prompt has dependents P2 and P3, the stored text is "2", NUL, "P2",
		// NUL, "P3", NUL. Rules without dependents leave column 7 at BLANK.
		while (rulesIT.hasNext()){
			
			CascadeRule rule = (CascadeRule) rulesIT.next();
			CascadeRuleItem ruleItem = rule.getItem();
    		Collection dependentRuleItems = rule.getDependentItems();

    		
    		if (!dependentRuleItems.isEmpty()){   
    							
	    		StringBuffer depPromptIDsString = new StringBuffer();  			
	    		numRules = new String(Integer.toString(dependentRuleItems.size()));
	    		depPromptIDsString.append(numRules);
	    		depPromptIDsString.append(_NULL_CHAR);
	    		
	    		Iterator depIT = dependentRuleItems.iterator();
	    		while (depIT.hasNext()){
	    			CascadeRuleItem depRuleItem = (CascadeRuleItem) depIT.next();
	    			String depPromptID = depRuleItem.getPrompt().getPromptID();	    			
	    			depPromptIDsString.append(depPromptID);
	    			depPromptIDsString.append(_NULL_CHAR);
	    		}	
	    		// Each rule's prompt must already be registered by setStoredProcessPrompts or
	    		// setFilterPrompts, which record both its location and its row position. That is
	    		// why this step runs last in initializePromptInfo.
	    		String location = (String)_PromptsLocation.get(ruleItem.getPrompt().getPromptID());
	    		if(location.equalsIgnoreCase("MAP")){ //$NON-NLS-1$
	    			int index = _MapPrompts.indexOf(ruleItem.getPrompt().getPromptID());
	    			_mapPromptInfoArray[index][7] = depPromptIDsString.toString();
	    		}
	    		else if (location.equalsIgnoreCase(FILTER)) {
	    			int index = _FilterPrompts.indexOf(ruleItem.getPrompt().getPromptID());
	    			_filterPromptInfoArray[index][7] = depPromptIDsString.toString();
	    		}
	    		
    		}
		}
    }

    /**
     * Returns the type name for the prompt's data type. Codes without a case, or a failed
     * conversion, give BLANK.
     */
    private String IdentifyExpressionType(PromptDefinitionInterface pd) {

    	String returnString = new String();
    	int returnType;
    	
    	int sqlType = pd.getPromptDataType().getExpressionUsage();
    	
    	try {
        	returnType = ExpressionUtil.getExprType(sqlType);
    	}
        catch (IQueryServicesRuntimeException e) {
    		returnString = BLANK;
    		return returnString;       		
        }
    	
		switch(returnType){
			case 1:
    			returnString = "BitString"; //$NON-NLS-1$
    			break;
			case 9:
    			returnString = "Boolean"; //$NON-NLS-1$
    			break;
			case 3: 
    			returnString = "Char"; //$NON-NLS-1$
    			break;
			case 4:
    			returnString = "Date"; //$NON-NLS-1$
    			break;
			case 10:
    			returnString = "Enumeration"; //$NON-NLS-1$
    			break;
			case 8:
    			returnString = "Interval_DT"; //$NON-NLS-1$
    			break;
			case 7:
    			returnString = "Interval_YM"; //$NON-NLS-1$
    			break;
			case 2:
    			returnString = "Num"; //$NON-NLS-1$
    			break;
			case 5:
    			returnString = "Time"; //$NON-NLS-1$
    			break;
			case 6:
    			returnString = "TimeStamp"; //$NON-NLS-1$
    			break;
			case 11:
    			returnString = "Unquoted_Char"; //$NON-NLS-1$
    			break;
    		default:
    			returnString = BLANK; 
    			break;
    	}
		return returnString;
	}

	/** 4a) return the XML for the passed in promptID, split into null terminated chunks
	 * preceded by the number of chunks.
	 * 
	 * @param  PromptID String
     * @return s String
     * @throws BackingStoreException 
	*/

    public String getPromptXML(String PromptID) throws ParserConfigurationException, BackingStoreException{
	
    	// Only IDs registered by setStoredProcessPrompts or setFilterPrompts have an object in
    	// this map.
    	AbstractPersistence mappedObject = (AbstractPersistence)_PromptDefinitionForXML.get(PromptID);       	
    	
        String XMLString =getXMLForObject(mappedObject);
        
        int stringSize = XMLString.length();
 
        // Example: 70000 characters with _CHUNK_SIZE 32676 give 2 full chunks (65352 characters)
        // and a remainder of 6648, so numOfChunks becomes 3. The result is "3", NUL, chunk 1, NUL,
        // chunk 2, NUL, the 6648-character tail, NUL. Chunks are measured in characters, not
        // bytes.
        int numOfChunks = stringSize/_CHUNK_SIZE;
        
  	    int Chunks = numOfChunks;
  	    
        if (stringSize%_CHUNK_SIZE > 0)
    	    numOfChunks++;
        
        String numChunks = new String(Integer.toString(numOfChunks));
        StringBuffer XMLBuff = new StringBuffer();
        XMLBuff.append(numChunks);
        XMLBuff.append(_NULL_CHAR);
 
	    int startIndex = 0;
        int endIndex = startIndex +_CHUNK_SIZE;

    	// Chunks holds the count of full chunks only; the shorter tail, if any, is appended after
    	// the loop.
    	for(int i = 0; i < Chunks; i++){
    		XMLBuff.append(XMLString.substring(startIndex, endIndex));
    		XMLBuff.append(_NULL_CHAR);       		
    		startIndex = endIndex;     		
    		endIndex = startIndex +_CHUNK_SIZE; 			
     	}
        if(numOfChunks > Chunks){
    		XMLBuff.append(XMLString.substring(startIndex));
    		XMLBuff.append(_NULL_CHAR);
    	}
	
    	int XMLSize = XMLBuff.length();

    	return XMLBuff.substring(0, XMLSize);
    		
    	}
    
    /** 4b) set client prompt XML to server prompt values
     * 
     * @param iXML String[] chunks of the prompt values XML
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws PromptValueNotFoundException 
     */

    public void setPromptValues(String[] iXML) throws SAXException, IOException, ParserConfigurationException, PromptValueNotFoundException{

	
        // Chunks are joined with no separator, so they must arrive without the NUL terminators
        // used by getPromptXML. Each prompt's value is stored under its prompt ID, replacing any
        // earlier value for that ID, and buildDataSelection applies them later.
        int numChunks = iXML.length;
		StringBuffer pvXML = new StringBuffer();
        
        for(int i = 0; i < numChunks; i++){
        	pvXML.append(iXML[i].substring(0, iXML[i].length()));
        }
        
        int XMLSize = pvXML.length();

        _outPromptValues = (PromptValuesInterface)getObjectForXML(pvXML.substring(0, XMLSize));
		PromptGroupInterface outPG = _outPromptValues.getPromptGroup();
		
        List PromptDefinitions = outPG.getPromptDefinitions(true);
       
        
        Iterator pdIterator = PromptDefinitions.iterator();
        int i = 0;
        while(pdIterator.hasNext()) {
            PromptDefinitionInterface pd = (PromptDefinitionInterface) pdIterator.next();             
            _clientPromptValues.put(pd.getPromptID(), _outPromptValues.getPromptValue(pd));
        }
     }
  
    
    /**
     * @param obj
     * @return
     * @throws BackingStoreException 
     */

     private String getXMLForObject(AbstractPersistence obj) throws ParserConfigurationException, BackingStoreException {
             
   	   	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
             DocumentBuilder builder = factory.newDocumentBuilder();
             Document doc = builder.newDocument();

             PromptsWritingContext writingContext = PersistenceFactory.newWritingContext(obj, null);
             Element element = obj.write(doc, writingContext);   
             
             PersistHelper.removeUnreferencedPersistenceIDs(element, writingContext);

                      	   
             String outputXML = XmlUtil.documentToString(element);
                          
			return outputXML;
     }


     
    /**
     * 
     * @param objXML
     * @return
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    
    private Object getObjectForXML(String objXML) throws SAXException, IOException, ParserConfigurationException{

    	LoggerFactoryInterface loggerFactory = new Log4JFactory();
    	PromptsReadingContext rc = PersistenceFactory.newReadingContext(loggerFactory);
    	
    	StringReader bis = new StringReader(objXML);

    	Object obj = PromptUtil.newObjectFromXML(bis, null, rc);
    	
    	return obj;
     	
    }
    
    public void executeQuery(IntelligentQueryMetadataServiceInterface iqMetadataService, SessionContextInterface session, int fetchRows) 
    	throws MetadataException, IntelligentQueryException, InvalidPromptValueException, ExecutionException, SQLException {
    	
    	
	 	executeQuery(iqMetadataService, session, null, null, fetchRows);
    }	
    
    
    public DataSelection getDataSelection(){

    	return _ds;    	
    }
    
    
    /**
     * This function performs the following steps in order to perform a query.
     * 
     * 1. Calls InformationMapFactory to create the information map if there is none yet.
     * 2. Builds the DataSelection from the data items, the filters and the client prompt values.
     * 3. If the map has stored processes, locks the session.
     * 4. Makes the call retrieveQueryResultMap, then gets the ResultSet from the map with the
     *    key equal to the ID of the DataSelection and records its column information.
     * 5. Unlocks the session if it was locked.
     */	
   
    public void executeQuery(IntelligentQueryMetadataServiceInterface iqMetadataService, SessionContextInterface session, String keep, String [] keepDropColumns, int fetchRows)
        	throws MetadataException, IntelligentQueryException, InvalidPromptValueException, ExecutionException, SQLException {
    	
    	if (_map == null)		
    		_map = InformationMapFactory.getInstance().newInformationMap(session, iqMetadataService, _briefMap);
    	
    	// Resetting the cached row count makes getRowCount measure the new result.
    	_session = session;  	
    	_rowCount = -1;

		/*
		 * Built data selection based on information retrieved from the contents and filters events.
		 */
        DataSelection dataSelection = null;
        // build the data selection
        if (_filterClause != null && _filterArray.length != 0)
        	dataSelection = buildDataSelection(iqMetadataService, session, _filterArray, _filterClause, keep, keepDropColumns);
        else
        	dataSelection = buildDataSelection(iqMetadataService, session, null, null, keep, keepDropColumns);
        
        List storedProcesses = _map.getObjects(false, runStoredProcessClass==null?(runStoredProcessClass=lookupClass("com.ralnoro.iquery.metadata.business.RunStoredProcess")):runStoredProcessClass);  //$NON-NLS-1$
        Object lockObject = null;
		try {		
		
			// The session is locked only when the map has stored processes. The finally block
			// below releases the lock and ignores unlock failures, so they cannot hide an
			// exception from the query.
			if (storedProcesses.size() != 0) {
				try {
					lockObject = session.lock("IMEMapInfo"); //$NON-NLS-1$
				} catch (RemoteException re) {
					MetadataException me = new MetadataException(null, re);
					me.initCause(re);
					throw me;
				}
			}

			_queryConnector = new QueryConnector();

			List selections = new ArrayList();
			selections.add(dataSelection);

			RetrievalPolicy retrievalPolicy = new RetrievalPolicy();
			retrievalPolicy.getConnectionConfiguration().setConnectionLifetime(0);
			_queryConnector.setRetrievalPolicy(retrievalPolicy);

			Map results = _queryConnector.retrieveQueryResultMap(selections);

			_resultsetInterface = (ResultSetInterface) results.get(dataSelection.getID());

			Object resultSetObject = _resultsetInterface.getResultSet();
			// If the result is not a JDBC ResultSet, _resultSet stays null. getRowCount then
			// returns -1 and getRows returns an empty string.
			if (resultSetObject instanceof ResultSet) {
				_resultSet = (ResultSet) resultSetObject;
				_resultSet.setFetchSize(fetchRows);
				ResultSetMetaData md = _resultSet.getMetaData();
				_columnCount = md.getColumnCount();
				_columnType = new int[_columnCount];
				// JDBC columns count from 1, while _columnType counts from 0.
				for (int i = 1; i <= _columnCount; i++) {
					_columnType[i-1] = md.getColumnType(i);
				}
			} else
				_resultSet = null;
		} finally {
			try {
				if (lockObject != null)
					session.unlock(lockObject);
			} catch (Throwable t) {
				// just continue cleanup
			}
		}
    }
    
    /**
     * Builds the data selection from the filter list, filter clause, keep (keepAll, keep or drop)
     * and keepDropColumns, keeps its xml, and creates the query instructions for it.
     * The query instructions are needed to get the output table name and library
     * as well as the sql string.  Returns null if the map has stored processes.
     */	
	public String[] generateQuery(IntelligentQueryMetadataServiceInterface iqMetadataService, SessionContextInterface session,
			String keep, String [] keepDropColumns) 
		throws MetadataException, IntelligentQueryException, InvalidPromptValueException, ExecutionException, SQLException, RemoteException {
    	// _map must already exist, created by getContentsInfo or executeQuery. Returns null when
    	// the map has stored processes, otherwise {sql, temporary table name, library}.
    	String [] returnArray = null;

        List storedProcesses = _map.getObjects(false, runStoredProcessClass==null?(runStoredProcessClass=lookupClass("com.ralnoro.iquery.metadata.business.RunStoredProcess")):runStoredProcessClass);  //$NON-NLS-1$
        if (storedProcesses.size() == 0) {
 
	    	returnArray = new String[3]; 
	    	/*
			 * Build the data selection based on information retrieved from the contents and filters events.
			 */
	    	
	        DataSelection dataSelection = null;
	        // build the data selection
	        if (_filterClause != null && _filterArray.length != 0)
	        	dataSelection = buildDataSelection(iqMetadataService, session, _filterArray, _filterClause, keep, keepDropColumns);
	        else
	        	dataSelection = buildDataSelection(iqMetadataService, session, null, null, keep, keepDropColumns);
	    	
	        String XMLStr = dataSelection.toXML(4);
	        
	        _dsXML = XMLStr;
	    	String sql = ""; //$NON-NLS-1$
	    	String libName = ""; //$NON-NLS-1$
	    	String tableName = ""; //$NON-NLS-1$

	    	libName = "WORK"; //$NON-NLS-1$
	    	tableName = ConnectionRecycler.getInstance(session).getNewTemporaryTableName();
	    	ExecutionInstructionInterface instruction = getInstruction(dataSelection, tableName);
	    	sql = instruction.toString();
	    	
	    	String outputFileName = getOutputFileName(instruction);
	    	
	    	// The library is the part of the output table name before the first dot, so "LIB.T1"
	    	// gives LIB. It stays WORK when the name has no dot. The returned table name is the
	    	// temporary name, not the parsed one.
	    	int dotAt = outputFileName.indexOf('.');
	    	if (dotAt != -1) {
	    		libName = outputFileName.substring(0, dotAt);
	    		outputFileName = outputFileName.substring(dotAt + 1);
	    	}
	    	
	        returnArray[0] = sql;
	        returnArray[1] = tableName;
	        returnArray[2] = libName;
    	}
        return returnArray;
    }
	

	/**
	 * Creates a QueryConnector, QueryContainer, and a StrategySelector
	 * so that I can call selectStrategy on the QueryContainer.
	 * Then a call to createInstructions on the strategy is made.
	 * 
	 * @param DataSelection that needs to be queried
	 * @param tableName 
	 * @return instructions that need to be executed for the DataSelection
	 */
	private ExecutionInstructionInterface getInstruction(DataSelection dataSelection, String tableName) throws IntelligentQueryException {
		
		/*
		 *  create the query connector
		 */
		QueryConnector queryConnector = new QueryConnector();		
		RetrievalPolicy retrievalPolicy = queryConnector.getRetrievalPolicy();
		
		/*
		 * create the query container based on the query connector's retrieval policy
		 */
		QueryContainer queryContainer = new QueryContainer(retrievalPolicy);
		queryContainer.setBusinessQuery(dataSelection);
		
		/*
		 * use the strategy selector to selection strategy based on the query container
		 */
		StrategySelector strategySelector = new StrategySelector();
		strategySelector.selectStrategy(queryContainer);
		AbstractStrategy strategy = (AbstractStrategy)queryContainer.getStrategy();
	    

		/*
		 * create the instructions (passed in prompts should always be null)
		 */
		ExecutionInstructionInterface instruction = null;
		try {
			instruction = strategy.createInstructions(dataSelection, null);
		} 
		catch(IQueryServicesException e) {
			throw new IntelligentQueryException(e,null);
		}
	    instruction.setID(dataSelection.getID());

	    /*
	     * generate execution context and set to the instructions
	     */
	    ExecutionContext context = new ExecutionContext(retrievalPolicy);
	    context.setTemporaryTableName(tableName);
	    
	    instruction.setExecutionContext(context);

	    return instruction;
	}
	

	/**
	 * Returns the table name from an execution instruction interface.
	 * 
	 * @param instruction
	 * @return name of the table
	 */
	private String getOutputFileName(ExecutionInstructionInterface instruction) {
		// Searches nested ExecutionBlocks depth-first and returns the first output table name
		// found. Other instruction types give null.
		String outputFileName = null;
		
		if (instruction instanceof SASSubmitInstruction) {
			SASSubmitInstruction sasSubmitInstruction = (SASSubmitInstruction)instruction;
			outputFileName = sasSubmitInstruction.getOutputTableName();
		}
		else if (instruction instanceof ExecutionBlock) {
			ExecutionBlock block = (ExecutionBlock)instruction;
			
			int length = block.getInstructions().length;
			
			for(int i = 0; outputFileName == null && i < length; i++) {
				ExecutionInstructionInterface subInstruction = block.getInstructions()[i];
				outputFileName = getOutputFileName(subInstruction);
			}
		}
		return outputFileName;
	}
  
    public String getDataSelectionXML() {
    	return _dsXML;
    }
    
    /**
     * Closes the result set interface and the query connector.
     */
    
    public void closeResultSet() throws SQLException, DataRetrievalException, ExecutionException {

		// If closing the result set throws, the query connector is not closed.
		if (_resultsetInterface != null) {
			_resultsetInterface.close();
		}
        
        if (_queryConnector != null)
        	_queryConnector.close(_session);

    }

    public int[] getColumnType() {
        return _columnType;
    }
    
    public int getColumnCount() {
        return _columnCount;
    }
   
	/**
	 * -1 means not yet counted, so counting happens once per query. Counting moves the cursor to
	 * the last row, so the earlier position is restored afterwards: before-first stays before
	 * first, past the end goes after last, and anything else returns to the same row. This needs a
	 * scrollable result set.
	 */
	public int getRowCount() throws SQLException {
	
	    // _resultSet is null until a query has been executed
	    // or when the query returned no ResultSet.
	    
        if (_rowCount==-1 && _resultSet != null) {
        	
        	int current = _resultSet.getRow();
        	_resultSet.last();
        	_rowCount = _resultSet.getRow();
        	if(current<=0) {
        		_resultSet.beforeFirst();
        	}
        	else if (current>_rowCount) {
        		_resultSet.afterLast();
        	}
        	else {
        		_resultSet.absolute(current);
        	}
        }
        return _rowCount;
    }
	
	   public int getBufferCount() {
	        return _bufferCount;
	    }
        
    /**
     * Appends the current cursor row. Each value is followed by NUL, and a null value adds only
     * its NUL. VARCHAR columns are read as strings and every other type as a double, so the row
     * ("ab", 2, null) becomes "ab", NUL, "2.0", NUL, NUL.
     */
    private void getRow(int rowNum, StringBuffer rowBuffer)  throws SQLException {
        
        for (int columnIndex = 1; columnIndex <= _columnCount; columnIndex++) {
            Object rowValue = _resultSet.getObject(columnIndex);
            
            if (rowValue == null)    {
               rowBuffer.append("");//$NON-NLS-1$   
            }
            else {
      			switch (_columnType[columnIndex-1]) { 
           			case Types.VARCHAR :
                    {
           			    String strValue = _resultSet.getString(columnIndex);
        			    rowBuffer.append(strValue);
        				break;
                    }
        			default : 
                    {
        			    double defaultValue = _resultSet.getDouble(columnIndex);
        			    rowBuffer.append(defaultValue);
        				break;
                    }
                }
            }
			rowBuffer.append(_NULL_CHAR);                
        }               
    }
	
        
	 /**
	  * Returns up to count rows from row start, counted from 1 as in JDBC, concatenated with no
	  * separator between rows. Fewer rows come back near the end, and getBufferCount then gives
	  * the number actually read. A negative count reads nothing.
	  */
	 public String getRows(int start, int count) throws SQLException {

        if (count < 0)
            count = 0;

        if (_currentRowNumber != start) {
            _currentRowNumber = start;
        }
          
        int rowTotalLength = ensureRowLength();
        StringBuffer rowBuffer = new StringBuffer(rowTotalLength * count);
        String returnValue = null;
        
        boolean hasNext = _resultSet != null && ensureRowPosition();
		if (hasNext) {
	        boolean next = true;
	        for (int i = 0; i < count && next && !_resultSet.isAfterLast(); i++) {
				getRow(start +i, rowBuffer);
				next = _resultSet.next();
				_currentRowNumber++;
			}	        
        } 
		_bufferCount = Math.max(0,_currentRowNumber - start);
		returnValue = rowBuffer.toString();
        rowBuffer = null;
        return returnValue;
	 }

    private int ensureRowLength() throws SQLException {
        
        // estimate the buffer length needed for one row from the
        // column display sizes and the initial row length
        
        if(_resultSet == null)
        	return 0;
        
    	// Example: _rowInitialLength 200 and 4 columns give 204, plus 5% in integer arithmetic
    	// (10), for 214 characters per row. The sum of display sizes replaces _rowInitialLength
    	// when it is larger.
    	int rowLength=0;
        ResultSetMetaData rsmeta = _resultSet.getMetaData();
        if (rsmeta != null) {
            for (int i=1; i<=rsmeta.getColumnCount();i++)
        	rowLength += rsmeta.getColumnDisplaySize(i);
        }                
        if (rowLength > _rowInitialLength)
        	_rowInitialLength = rowLength;
 
        // we need to account for the field separator on each column
        // which is going to be a null character.
        int rowTotalLength = _rowInitialLength + getColumnCount();
        // Add 5% padding to the estimated buffer length.
        rowTotalLength += (rowTotalLength * 5) / 100;

        return rowTotalLength;
    }
    
    private boolean ensureRowPosition() throws SQLException {
        
        // Moves the cursor to _currentRowNumber. When behind, it steps forward with next() and
        // falls back to absolute() if that runs off the end. When ahead, it uses absolute().
        // Returns false when the row cannot be reached.
        boolean returnValue = true;
        
        // make sure resultset hasn't been changed out from under us
        
        int resultSetRowNumber = _resultSet.getRow();
        if (resultSetRowNumber!=_currentRowNumber) {
        	if (_currentRowNumber > resultSetRowNumber) {
        		// we need to advance the row number
        		while (_currentRowNumber!=resultSetRowNumber && returnValue && !_resultSet.isAfterLast()) {
        			returnValue = _resultSet.next();
        			resultSetRowNumber = _resultSet.getRow();        			
        		}
        		if (!returnValue) {
        			returnValue = _resultSet.absolute(_currentRowNumber);
        		}
        	}
        	else {
        		returnValue = _resultSet.absolute(_currentRowNumber);
        	}
         }
        
        return returnValue;
    }  
    
    public String[] getUnusableDataItems() {
    	    	
    	String[] returnValue;
    	if(_unUsedDataItems == null)
    		return new String[0];
    	else
    		returnValue = new String[_unUsedDataItems.size()];
    	
    	
    	int i=0;
    	
    	// IDs come out in HashMap order, which is unspecified and can differ between calls.
    	Iterator iter = _unUsedDataItems.keySet().iterator();
        while (iter.hasNext()) {
        	DataItem di = (DataItem)_unUsedDataItems.get(iter.next());
        	returnValue[i] = di.getIntraModelID(); 
            i++;
        }
                 
        return returnValue;
    }
    
    public String[] getUnusableFilterItems() {
    	
    	String[] returnValue;
    	
    	if(_unUsedFilterItems == null)
    		return new String[0];
    	else	
    		returnValue = new String[_unUsedFilterItems.size()];
    	    	
    	int i=0;
    	
    	Iterator iter = _unUsedFilterItems.keySet().iterator();
        while (iter.hasNext()) {
        	FilterItem fi = (FilterItem)_unUsedFilterItems.get(iter.next());
        	returnValue[i] = fi.getIntraModelID(); 
            i++;
        }
                 
        return returnValue;
    }
    
    public int[] getNumUnusableBusinessItems(){
    	
    	// Index 0 counts items unusable in query, 1 unusable filters without prompts, and 2 items
    	// dropped for lack of detail support.
    	int[] numUnusable = new int[3];
    	numUnusable[0] = _NumUnusableDataItems;
    	numUnusable[1] = _NumUnusableFilters;
    	numUnusable[2] = _nonDetailedDataItems;
    	
    	return numUnusable;
    	
    }
    
    public int getNonDetailedDI() {
    	
        return _nonDetailedDataItems;
    }
    
	/**
	 * Builds the DataSelection for the data items.  A filter expression in infix format
	 * is converted to postfix form and a CompoundFilter (DataSelection filter) is built from it.
	 */
    private DataSelection buildDataSelection(IntelligentQueryMetadataServiceInterface iqMetadataService, SessionContextInterface session, 
    											String[] filterList, String filterClause, String keep, String[] keepDropColumns)
    				throws MetadataException, InvalidPromptValueException {
    	
    	if (_map == null)		
    		_map = InformationMapFactory.getInstance().newInformationMap(session, iqMetadataService, _briefMap);
    	
        DataSelection dataSelection = DataSelectionFactory.newDataSelection(_map);
        dataSelection.setQueryProperty(BusinessQueryProperty.RETURN_UNFORMATTED_DATA, true);
		dataSelection.setQueryProperty(BusinessQueryProperty.TEMP_IS_VIEW, true);
		_ds = dataSelection;

    	List dataItems = getNetDataItems(keep, keepDropColumns);
    	
		// These items were collected by getNetDataItems just above, so clearing their format must
		// come after that call. This is why getContentsInfo reports them with the SAS format of
		// their column.
		Iterator it = _modifyDI.values().iterator();
		while (it.hasNext()) {
			DataItem di = (DataItem)it.next();
			di.setFormat(null);
		}
        
        for (int index = 0; index < dataItems.size(); index++) {
    		DataItem di = (DataItem)dataItems.get(index);
			// check to see if we're supposed to be in detail mode
	    	if (!_aggregateData) {
				di.setUsage(DataItemActionType.USAGE_DETAIL);
	    	}
            dataSelection.addResultItem(di, Role.COLUMN);
        }
        
        if (filterClause != null && filterClause.length() != 0 && filterList != null && filterList.length != 0) {
        
			// A stack of exactly one token means the clause names a single filter. filterList[0]
			// is then used directly and the token itself is not read. Longer clauses go through
			// processFilter, whose numeric tokens index filterList. Entries of filterList must be
			// business item IDs, which setFilterInfo ensures for dynamic filters.
			Stack stack = stringToRPN_stack(filterClause);
			List fiList = new ArrayList();
			/*
			 * Only one item in filter expression so just set it in array list
			 */            
			if (stack.size() == 1){ 	
				FilterItem fi = (FilterItem)_map.getBusinessItemByID(filterList[0]);
				if (fi instanceof FilterItem)
					fiList.add(fi);
				else
					throw new MetadataException(getErrorMessageForInvalidFilterID(filterList[0]));
			}
			/*
			*  More than one data item so send the Stack to processFilter()
			*/
			else {
				CompoundFilter cf = processFilter(stack, filterList, _map);
				fiList.add(cf);
			}
			          
	        dataSelection.setFilters(fiList);
        }
        
		// transfer the results of getting prompts from client to new DataSelection
		if (_outPromptValues != null) 
			transferPromptValues(dataSelection);
		
		return dataSelection;
	}

	/*
	 *  transfer the results of getting prompts from client to new DataSelection
	*/
	private void transferPromptValues(DataSelection ds) throws InvalidPromptValueException {
		// Client values are copied by prompt ID into each delegate's prompt group and into the
		// selection's own group. Prompts without a client value keep what the selection already
		// holds.
		PromptValuesInterface dsPV = ds.getPromptValues();
		
		List delegates = dsPV.getPromptValuesDelegates();
		if((delegates != null) && (!delegates.isEmpty())) {
			Iterator delIT = delegates.iterator();		        
			while(delIT.hasNext()) {
				PromptValuesInterface delegatePV = (PromptValuesInterface)delIT.next();
				
				List promptDefList = delegatePV.getPromptGroup().getPromptDefinitions(true);
				Iterator pdIT = promptDefList.iterator();
				while(pdIT.hasNext()) {        		
					PromptDefinitionInterface pdi = (PromptDefinitionInterface)pdIT.next();
					String promptID = pdi.getPromptID();
					if(_clientPromptValues.containsKey(promptID)) {
						delegatePV.setPromptValue(pdi, _clientPromptValues.get(promptID));
					}
				}
			}
		}
		
		List promptDefList = dsPV.getPromptGroup().getPromptDefinitions(true);
		if(!promptDefList.isEmpty()) {
			Iterator pdIT = promptDefList.iterator();
			while(pdIT.hasNext()){
				PromptDefinitionInterface pdi = (PromptDefinitionInterface)pdIT.next();
				String promptID = pdi.getPromptID();
				if(_clientPromptValues.containsKey(promptID)){
					dsPV.setPromptValue(pdi, _clientPromptValues.get(promptID));
				}
			}
		}
	}

	    /*
		 * From a string of the format  "(0 and 1) or (0 and 2)"
		 * this function returns a stack containg reverse polish notation tokens of that
		 * expression
    	*/
  
		private Stack stringToRPN_stack(String input) throws MetadataException  {
			Stack stack = new Stack(); 
			ExprParser parser;
			StringReader stringReader;
			ExprLexer lexer;
			
			stringReader = new StringReader(input);
			lexer = new ExprLexer(stringReader);
		    // The override turns syntax errors passed to reportError into an unchecked
		    // RuntimeException. That exception is not one of the two caught below, so it reaches
		    // the caller without being wrapped in a MetadataException.
		    parser = new ExprParser(lexer) {
		    	public void reportError(RecognitionException ex) {
		    		throw new RuntimeException(ex.getMessage());
		    	}
		    };
		    
		    try {
		    	parser.expr();
		    }
		    catch(RecognitionException e) {
				MessageFormatter formatter = (MessageFormatter) IQDataServicesResourceBundle.getMessageFormatter("IMLE.FilterParseRecognitionError.fmt.txt", new Object[]{e.getLocalizedMessage()});  //$NON-NLS-1$
				throw new MetadataException(formatter);
		    }
		    catch(TokenStreamException e) {
				MessageFormatter formatter = (MessageFormatter) IQDataServicesResourceBundle.getMessageFormatter("IMLE.FilterParseInvalidTokenError.fmt.txt", new Object[]{e.getLocalizedMessage()});  //$NON-NLS-1$
				throw new MetadataException(formatter);
		    }
		    
		    // A parse that produces no AST is reported as a MetadataException instead of returning
		    // an empty stack.
		    AST t  = parser.getAST();
		    
		    if(t != null) {
		    	
		       	CommonAST parseTree = (CommonAST)parser.getAST();
		    
		    	recurse(parseTree, stack);		    	
		    }
			else {
				MessageFormatter formatter = IQDataServicesResourceBundle.getMessageFormatter("IMLE.NullParseTree.txt"); //$NON-NLS-1$
				throw new MetadataException(formatter); 
			}
	    	
	    	return stack;
		}
		
		
		
		/**
		 * Visits the next sibling's subtree first, then the first child's subtree, and pushes the
		 * node itself last. The finished stack therefore pops a node before its operands, and
		 * processFilter depends on that order when it reverses the stack.
		 */
		private void recurse(AST parseTree, Stack stack) {
	        // for every AST
			
	        AST firstchild = parseTree.getFirstChild();
	        AST secondChild = parseTree.getNextSibling();
	        // recurse the sibling of a rule
	        if (secondChild != null){
	            recurse(secondChild,stack);
	        }
	        // recurse its children first
	        if (firstchild != null){
	            recurse(firstchild,stack);
	        }
	        stack.push(parseTree.toString());
		}
			
	   /**
	    * Takes an infix filter expression in postfix form and generates a compoundfilter for it.
	    * @param stack
	    * @return
	    * @throws MetadataException 
	    */
		private CompoundFilter processFilter(Stack stack, String[] filterList, BusinessModel model) throws MetadataException {
	    	// to start we must reverse this stack since it was loaded in preorder
		    // we have to reverse the stack since we started pushing at the root
		    Stack reverse_stack = new Stack();
			    // Tokens come off the parse stack in prefix order. Pushing them onto reverse_stack
			    // makes the pops below yield postfix order. Every operand token must be a decimal
			    // index into filterList, so "(0 and 1) or 2" reads filterList[0], [1] and [2]. A
			    // non-numeric token throws NumberFormatException, and an index past the end throws
			    // ArrayIndexOutOfBoundsException.
			    while( !stack.empty() ) {
			    	Object element = stack.pop();
			    	// check to see if the element maps to AND, OR, NOT since these are operators we
			    	// only push these onto the stack as they are.
			    	if(((String)element).toUpperCase().equals("AND") || ((String)element).toUpperCase().equals("OR") || //$NON-NLS-1$ //$NON-NLS-2$
			    			((String)element).toUpperCase().equals("NOT")) { //$NON-NLS-1$
			    		reverse_stack.push(element);
			    	}
			    	else {
				    // start pushing on all the filter item elemnts, but we have to access their ID/String from our
			    	// original filterlist so they reference back into the filteritem maps
			    	int fnum = Integer.parseInt((String)element);
			    	reverse_stack.push(filterList[fnum]);
			    	} 
			    }
		    // Operand IDs and finished CompoundFilters share processingStack. Each operator
		    // keyword is pushed and then consumed at once together with the entries beneath it,
		    // which leaves one combined entry in their place. After the last token the result is
		    // the single entry on top.
		    Stack processingStack = new Stack();
		    while( !reverse_stack.empty() ){
		    	String str = (String)reverse_stack.pop();
		    	processingStack.push(str);
		    			
		    			if( ((String)str).toUpperCase().equals("AND") ){ //$NON-NLS-1$
		    				createCompoundFilter(model, processingStack, ConditionalRelationType.AND);
		    			}
		    			else if( ((String)str).toUpperCase().equals("OR") ){ //$NON-NLS-1$
		    				createCompoundFilter(model, processingStack, ConditionalRelationType.OR);
		    			}
		    			else if( ((String)str).toUpperCase().equals("NOT") ){ //$NON-NLS-1$
		    				// NOT takes one operand. A plain filter ID is wrapped in a new hidden
		    				// CompoundFilter whose negation flag is then flipped. An operand that
		    				// is already a CompoundFilter has its own flag flipped instead, so NOT
		    				// NOT x ends with the flag as it was.
		    				processingStack.pop(); // remove the keyword
		    				Object o2 = processingStack.peek();
		    				CompoundFilter not = model.newCompoundFilter();
		    				if( o2 instanceof CompoundFilter ){
		    					 not = (CompoundFilter)processingStack.pop();
		    					 model.addBusinessItem(not);
		    				}
		    				else {
		    					String val = (String)processingStack.pop();
		    					BusinessItem item = model.getBusinessItemByID(val);
		    					if (item instanceof FilterItem) {
		    						not.setLeftFilter((FilterItem)item);
		    						not.setIsHidden(true);
		    						model.addBusinessItem(not);
		    					} else  {
		    						throw new MetadataException(getErrorMessageForInvalidFilterID(val));
		    					}
		    				}
		    				not.setIsNegated(!not.isNegated());
		    				processingStack.push(not);
		    			}// not
		    }
		    
		    return (CompoundFilter)processingStack.pop();
		}
		
	    /**
	     * Consumes the keyword and the two entries under it. It builds a hidden CompoundFilter
	     * with the given relation, adds it to the model and pushes it back as a single operand.
	     * The top entry becomes the right filter and the one below it the left filter, so "a b
	     * AND" yields left a, right b. String entries are business item IDs and must resolve to a
	     * FilterItem, otherwise a MetadataException naming the ID is thrown.
	     */
	    private void createCompoundFilter(BusinessModel model, Stack processingStack, ConditionalRelationType crType) throws MetadataException  {
	    	processingStack.pop(); // remove the keyword
	    	Object o1 = processingStack.peek();
	    	// When the top operand is already combined, the left side may be an ID or another
	    	// CompoundFilter. This is how groups such as "(0 and 1) or (0 and 2)" are joined.
	    	if(o1 instanceof CompoundFilter){
	    		CompoundFilter or = model.newCompoundFilter();
	    		or.setRightFilter((FilterItem)processingStack.pop());
	    		o1 = processingStack.peek();
				if( o1 instanceof String ){
					// check to make sure this item is a filter item
					BusinessItem item = model.getBusinessItemByID((String)processingStack.pop());
					if (item instanceof FilterItem) {
						or.setLeftFilter((FilterItem)item);
					}
					else {
						throw new MetadataException(getErrorMessageForInvalidFilterID((String)o1));
					}
					
				}
				else if( o1 instanceof CompoundFilter ){
					or.setLeftFilter((FilterItem)processingStack.pop());
				}
				or.setRelationType(crType);
				or.setIsHidden(true);
				model.addBusinessItem(or);
				processingStack.push(or);
	    	}
	    	else {
	    		String val = (String)processingStack.pop();
	    		BusinessItem item = model.getBusinessItemByID(val);
	    		if (item instanceof FilterItem) {
	    			CompoundFilter and = model.newCompoundFilter();
	    			and.setRightFilter((FilterItem)item);
	    			o1 = processingStack.peek();
	    			if(o1 instanceof String ){
	    				// check to make sure this item is a filter item
	    				item = model.getBusinessItemByID((String)processingStack.pop());
	    				if (item instanceof FilterItem) {
	    					and.setLeftFilter((FilterItem)item);
	    				}
	    				else {
    						throw new MetadataException(getErrorMessageForInvalidFilterID((String)o1));
	    				}
	    			}
	    			else if(o1 instanceof CompoundFilter){
	    				and.setLeftFilter((FilterItem)processingStack.pop());
	    			}
	    			and.setRelationType(crType);
	    			and.setIsHidden(true);
	    			model.addBusinessItem(and);
	    			processingStack.push(and);
	    		}
	    		else {
    				throw new MetadataException(getErrorMessageForInvalidFilterID(val));
	    		}
	    			
	    	}
	    }
	    
		/**
		 * Prints out the current Memory Usage for the JVM that is running in KB's.
		 */
		public static void runMemoryCheck() {

			// Blocks for at least 800 ms through pollUsedMemory. Values print as whole kilobytes.
			pollUsedMemory();

			System.out.println("JVM: Total Memory=" + Math.round(_totalMemory / 1024) //$NON-NLS-1$
					+ " Kb" + ", Used Memory=" + Math.round(_usedMemory / 1024) //$NON-NLS-1$ //$NON-NLS-2$
					+ " Kb" + ", Free Memory=" + Math.round(_freeMemory / 1024) //$NON-NLS-1$ //$NON-NLS-2$
					+ " Kb"); //$NON-NLS-1$

		}

		/**
		 * Calls the System Garbage Collector and runs finalization twice each,
		 * sleeping briefly after every call.
		 */
		public static void gc() {

			try {
				System.gc(); // clean up the memory
				Thread.sleep(100);
				System.runFinalization(); // force destruction of the "dead"
											// Objects
				Thread.sleep(100);
				System.gc(); // clean up the memory again
				Thread.sleep(100);
				System.runFinalization(); // destruct again
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//method gc()

		/**
		 * Returns the current Amount of Used Memory for the JVM that is running.
		 */
		public static long pollUsedMemory() {

			// Each gc() call sleeps 4 × 100 ms, so this blocks for at least 800 ms. The results go
			// into static fields shared by all instances.
			gc();
			_totalMemory = Runtime.getRuntime().totalMemory();
			gc();
			_freeMemory = Runtime.getRuntime().freeMemory();
			_usedMemory = _totalMemory - _freeMemory;
			return _usedMemory;
		}

	   private MessageFormatter getErrorMessageForInvalidFilterID(String filterID) throws InvalidIDException {
			MessageFormatter msg =  IQDataServicesResourceBundle.getMessageFormatter("IMLE.InvalidFilterID.fmt.txt",  new Object[]{filterID});  //$NON-NLS-1$
		    return msg;
		}

		static Class filterItemClass;
		static Class dataItemClass;
		static Class runStoredProcessClass;
		
		/**
		 * Resolves the classes cached lazily in the static fields above. A missing class is
		 * rethrown as NoClassDefFoundError carrying the original cause.
		 */
		static Class lookupClass(String className) {
			try {
				try {
					return Class.forName(className);
				} catch (ClassNotFoundException e) {
					throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
				}
			} catch (Throwable t) {
				if (t instanceof RuntimeException) throw (RuntimeException) t;
				if (t instanceof Error) throw (Error) t;
				return null;
			}
		}

    
}
