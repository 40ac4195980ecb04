package com.ralnoro.iquery.baseinteg;

import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.InformationMapFactory;
import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.report.config.MetadataSourceDef;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContextInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * IMEMapList class: holds the relational information maps found in a metadata folder
 * and delegates per-map operations to the corresponding IMEMapInfo objects
 */
public class IMEMapList {

  // constants
  public static final String SBIP = "SBIP://";
  public static final String SLASH = "/";
  public static final String FOLDER = "(Folder)";

  // instance variables
  private ArrayList _maps;

  /**
   * constructor
   * 
   * @param repositoryName String
   * @param folderPath String
   * @param mapName String
   * @param aggregate boolean
   * @param srcDef MetadataSourceDef
   * @param session SessionContext
   */
  public IMEMapList(String repositoryName, String folderPath, String mapName,
      boolean aggregate, MetadataSourceDef srcDef, SessionContextInterface session)
      throws MetadataException, RemoteException, ServiceException, IMLEException {

    _session = session;
    _srcDef = srcDef;

    PathUrl path = null;

    // take out server part of the complete url
    if (folderPath.toUpperCase().startsWith(IMEMapList.SBIP)) {
      int relPathIndex = folderPath.indexOf(SLASH, IMEMapList.SBIP.length());
      folderPath = folderPath.substring(relPathIndex);
    }

    // make sure folderPath ends with / or (Folder)
    if (!(folderPath.endsWith(SLASH) || folderPath.endsWith(FOLDER)))
      folderPath = folderPath + FOLDER;

    // append the repository name to the server definition
    _serverDef = _srcDef.getRepositoryDefName();
    if (repositoryName != null)
      _serverDef = _serverDef + SLASH + repositoryName;

    // creating the object to be passed to getMetadataInterface
    path = new PathUrl(SBIP + _serverDef + ((folderPath.indexOf(SLASH) == 0) ? "" : SLASH)
        + folderPath);

    // creating the InformationMap service
    if (_iqMetadataService == null)
      _iqMetadataService = IntelligentQueryMetadataServiceFactory.newService();

    // retrieving the folder
    FolderInterface folder = null;
    folder = (FolderInterface)_iqMetadataService.getMetadataInterface(session, path);

    List informationMaps = null;
    _maps = new ArrayList();

    try {
      // if the user specified a map, show info for that map only
      if (mapName != null) {
        // creating the BriefInformationMap object(s)
        Object o = folder.getItemByType(mapName, "BriefInformationMap");
        if (o == null) {
          String errorMsg = IQDataServicesResourceBundle
              .getStringResource("IMLE.InvalidMap.txt");
          throw new IMLEException(errorMsg);
        }
        informationMaps = new ArrayList(1);
        informationMaps.add(o);
      } else {
        informationMaps = (ArrayList)folder.getItemsByType("BriefInformationMap");
      }
    }
    // folder is not found. Throwing different exception
    catch (NullPointerException e) {
      String errorMsg = IQDataServicesResourceBundle
          .getStringResource("IMLE.InvalidFolder.txt");
      throw new IMLEException(errorMsg);
    }

    // check if at least one map exists
    if (informationMaps.size() == 0) {
      String errorMsg = IQDataServicesResourceBundle
          .getStringResource("IMLE.NoMapsInFolder.txt");
      throw new IMLEException(errorMsg);
    }
    // collecting the relational maps
    for (int i = 0; i < informationMaps.size(); i++) {
      BriefInformationMap bim = (BriefInformationMap)informationMaps.get(i);

      // check if the map is a relational one
      if (bim.getStructure().isRelational()) {
        _maps.add(new IMEMapInfo(bim, aggregate, (Map)null));
      } else if (!bim.getStructure().isOLAP()) {
        InformationMap newMap = InformationMapFactory.getInstance().newInformationMap(
            session, _iqMetadataService, bim);
        if (newMap.getStructure().isRelational())
          _maps.add(new IMEMapInfo(bim, aggregate, (Map)null));
      }
    }

    // check if there is at least one relational map
    if (_maps.size() == 0) {
      String errorMsg = IQDataServicesResourceBundle
          .getStringResource("IMLE.NoMapsInFolder.txt");
      throw new IMLEException(errorMsg);
    }

    _mapMetadata[0] = ((IMEMapInfo)_maps.get(0)).getMapAttribute("name");
    _mapMetadata[1] = ((IMEMapInfo)_maps.get(0)).getMapAttribute("desc");
  } // end constructor

  /**
   * getMap function
   * 
   * @param mapIndex the integer index of the map
   * @return the IMEMapInfo object at the specified position in this list
   */
  public IMEMapInfo getMap(int mapIndex) {
    return (IMEMapInfo)_maps.get(mapIndex);
  } // end getMap

  /**
   * getAll function
   * 
   * @return the IMEMapInfo objects
   */
  public Object[] getAll() {
    return _maps.toArray();
  } // end getAll

  /**
   * getMapMetadata function for getting the attributes name and description
   * 
   * @return a String array containing the attribute name and description
   */
  public String[] getMapMetadata() {
    return _mapMetadata;
  } // end function getMapMetadata

  /**
   * getDatasetsInfo function
   * 
   * @return a matrix of triples (name , datasetId, repository)
   * @throws RemoteException
   * @throws UnsupportedEncodingException
   */
  public String[][] getDatasetsInfo() throws RemoteException, UnsupportedEncodingException {
    return getDatasetsInfo(getCountOfMaps());
  }

  /**
   * getDatasetsInfo function
   * 
   * @param countOfMaps the number of available maps
   * @return a matrix of triples (name , datasetId, repository)
   * @throws RemoteException
   * @throws UnsupportedEncodingException
   */
  public String[][] getDatasetsInfo(int countOfMaps) throws RemoteException,
      UnsupportedEncodingException {
    String[][] info = new String[countOfMaps][];

    for (int index = 0; index < countOfMaps; index++) {

      info[index] = ((IMEMapInfo)_maps.get(index)).getDatasetsInfo();
      updateDatasetsMaxSize(((IMEMapInfo)_maps.get(index)).getDatasetsInfoLength());
    }

    return info;
  } // end getDatasetsInfo

  /**
   * checks the size of an array of integers and changes a global array integer self array
   * if the value of the inputarray is larger than the value in the current array.
   * 
   * @param inputarray array of integers
   * @throws RemoteException.
   * */
  private void updateDatasetsMaxSize(int[] inputarray) throws RemoteException {

    for (int i = 0; i < inputarray.length; i++) {
      if (_maxDatasetsInfoLength[i] < inputarray[i])
        _maxDatasetsInfoLength[i] = inputarray[i];
    }
  } // end updateDatasetsMaxSize

  /**
   * getDatasetsInfoMaxLength function
   * 
   * @return the maximum lengths of the dataset information fields
   * @throws RemoteException
   */
  public int[] getDatasetsInfoMaxLength() throws RemoteException {
    return _maxDatasetsInfoLength;
  }

  /**
   * getAllDatasetsInfo function
   * 
   * @return a matrix of triples (name , datasetId, repository)
   * @throws RemoteException
   * @throws UnsupportedEncodingException
   */
  public String[][] getAllDatasetsInfo() throws RemoteException,
      UnsupportedEncodingException {
    return getDatasetsInfo(getCountOfMaps());
  } // end getAllDatasetsInfo

  /**
   * getContentsInfo function
   * 
   * @return the contents information of the map
   * @param mapIndex the integer index of the map
   * @throws MetadataException
   * @throws UnsupportedEncodingException
   */
  public String[][] getContentsInfo(int mapIndex) throws MetadataException,
      UnsupportedEncodingException {
    String[][] contentsInfo = ((IMEMapInfo)_maps.get(mapIndex)).getContentsInfo(
        _iqMetadataService, _session);
    return contentsInfo;
  } // end getContentsInfo

  /**
   * getContentsMaxLength function
   * 
   * @return the maximum length for contents available. The maximum length is number of
   *         columns
   * @param mapIndex the integer index of the map
   */
  public int[] getContentsMaxLength(int mapIndex) {
    int[] maxContentsLength = ((IMEMapInfo)_maps.get(mapIndex)).getContentsMaxLength();
    return maxContentsLength;
  } // end getContentsMaxLength

  /**
   * getContentsInfo function
   * 
   * @return the contents information of the map
   * @param mapIndex the integer index of the map
   * @param keep keep or drop option for the columns
   * @param keepDropColumns the columns to keep or drop
   * @throws MetadataException
   * @throws UnsupportedEncodingException
   */
  public String[][] getContentsInfo(int mapIndex, String keep, String[] keepDropColumns)
      throws MetadataException, UnsupportedEncodingException {
    String[][] contentsInfo = ((IMEMapInfo)_maps.get(mapIndex)).getContentsInfo(
        _iqMetadataService, _session, keep, keepDropColumns);
    return contentsInfo;
  } // end getContentsInfo

  /**
   * getDefaultAggregates function
   * 
   * @return a key value pair of data items and aggregations
   * @param mapIndex the integer index of the map
   */
  public String[][] getDefaultAggregates(int mapIndex) {
    String[][] defaultAggFunctions = ((IMEMapInfo)_maps.get(mapIndex))
        .getDefaultAggregates();
    return defaultAggFunctions;
  } // end getDefaultAggregates

  /**
   * getNumUnusableBI function
   * 
   * @return array with number of 0:Hidden, 1:Aggregates, and 2:Prompts business items
   * @param mapIndex the integer index of the map
   */
  public int[] getNumUnusableBI(int mapIndex) {
    int[] numUnusables = ((IMEMapInfo)_maps.get(mapIndex)).getNumUnusableBusinessItems();
    return numUnusables;
  } // end getNumUnusableBI

  /**
   * getNonDetailedDI function
   * 
   * @return number of columns that are both in a measure dimension and constant buckets
   * @param mapIndex the integer index of the map
   */
  public int getNonDetailedDI(int mapIndex) {
    int numNonDetailedDI = ((IMEMapInfo)_maps.get(mapIndex)).getNonDetailedDI();
    return numNonDetailedDI;
  } // end getNonDetailedDI

  /**
   * initializeFilterInfo function
   * 
   * @param mapIndex the integer index of the map
   * @throws MetadataException
   * @throws UnsupportedEncodingException
   */
  public void initializeFilterInfo(int mapIndex) throws MetadataException,
      UnsupportedEncodingException {
    ((IMEMapInfo)_maps.get(mapIndex)).initializeFilterInfo();
  } // end initializeFilterInfo

  /**
   * initializePromptInfo function
   * 
   * @param mapIndex the integer index of the map
   * @return int array of 0:availablePrompts and 1:informationPrompt
   * @throws MetadataException
   * @throws RemoteException
   * @throws ServiceException
   */
  public int[] initializePromptInfo(int mapIndex) throws MetadataException,
      RemoteException, ServiceException {
    int[] AvailablePrompts = ((IMEMapInfo)_maps.get(mapIndex)).initializePromptInfo();
    return AvailablePrompts;
  } // end initializePromptInfo

  /**
   * getMapPrompts
   * 
   * @param mapIndex the integer index of the map
   * @return the prompts of the map
   */
  public String[] getMapPrompts(int mapIndex) {
    String[] mapPrompts = ((IMEMapInfo)_maps.get(mapIndex)).getMapPrompts();
    return mapPrompts;
  } // end getMapPrompts

  /**
   * getAllPromptsInfo function
   * 
   * @return array [6xnumber of all prompts (unique ones)]: name, id, description,
   *         datatype, itemID, metadata(hadLOV, isList, isRange)
   * @param mapIndex the integer index of the map
   */
  public String[][] getAllPromptsInfo(int mapIndex) {
    String[][] allPromptsInfo = ((IMEMapInfo)_maps.get(mapIndex)).getAllPromptsInfo();

    return allPromptsInfo;
  } // end getAllPromptsInfo

  /**
   * getMaxPromptLength function
   * 
   * @return length of longest namePromptLength and idPromptLength
   * @param mapIndex the integer index of the map
   * @throws UnsupportedEncodingException
   */
  public int getMaxPromptLength(int mapIndex) throws UnsupportedEncodingException {
    int maxPromptLength = ((IMEMapInfo)_maps.get(mapIndex)).getMaxPromptLength();
    return maxPromptLength;
  } // end getMaxPromptLength

  /**
   * getPromptXML function
   * 
   * @return PROMPT xml elements
   * @param mapIndex the integer index of the map
   * @param PromptID the ID of the prompt for which the XML should be generated
   * @throws ParserConfigurationException
   * @throws BackingStoreException
   */
  public String getPromptXML(int mapIndex, String PromptID)
      throws ParserConfigurationException, BackingStoreException {
    String PromptXML = ((IMEMapInfo)_maps.get(mapIndex)).getPromptXML(PromptID);
    return PromptXML;
  } // end getPromptXML

  /**
   * getFilterPrompts returns prompts used in a filter
   * 
   * @param mapIndex the integer index of the map
   * @param filterID The Id of the filter to retrieve the prompts
   * @return array of prompt IDs
   */
  public String[] getFilterPrompts(int mapIndex, String filterID) {
    String[] filterPrompts = ((IMEMapInfo)_maps.get(mapIndex))
        .getFilterPrompts(filterID);
    return filterPrompts;
  } // end function getFilterPrompts

  /**
   * getFilterCount function
   * 
   * @param mapIndex the integer index of the map
   * @return the number of filters available in this map
   */
  public int getFilterCount(int mapIndex) {
    int countOfFilters = ((IMEMapInfo)_maps.get(mapIndex)).getFilterCount();
    return countOfFilters;
  } // end function getFilterCount

  /**
   * getFilterName
   * 
   * @param mapIndex the integer index of the map
   * @return array of filter names
   */
  public String[] getFilterName(int mapIndex) {
    String[] filterName = ((IMEMapInfo)_maps.get(mapIndex)).getFilterName();
    return filterName;
  } // end getFilterName()

  /**
   * getFilterDescription
   * 
   * @param mapIndex the integer index of the map
   * @return array of filter descriptions
   */
  public String[] getFilterDescription(int mapIndex) {
    String[] filterDescription = ((IMEMapInfo)_maps.get(mapIndex)).getFilterDescription();
    return filterDescription;
  } // end getFilterDescription

  /**
   * getFilterID
   * 
   * @param mapIndex the integer index of the map
   * @return array of filter IDs
   */
  public String[] getFilterID(int mapIndex) {
    String[] filterID = ((IMEMapInfo)_maps.get(mapIndex)).getFilterID();
    return filterID;
  } // end getFilterID()

  /**
   * getFilterFolder
   * 
   * @param mapIndex the integer index of the map
   * @return array of filter folders
   */
  public String[] getFilterFolder(int mapIndex) {
    String[] filterFolder = ((IMEMapInfo)_maps.get(mapIndex)).getFilterFolder();
    return filterFolder;
  } // end getFilterFolder()

  /**
   * getFilterExpression
   * 
   * @param mapIndex the integer index of the map
   * @return array of filter expressions
   */
  public String[] getFilterExpression(int mapIndex) {
    String[] filterExpression = ((IMEMapInfo)_maps.get(mapIndex)).getFilterExpression();
    return filterExpression;
  } // end getFilterExpression()

  /**
   * getFilterType
   * 
   * @param mapIndex the integer index of the map
   * @return array of filter types
   */
  public String[] getFilterType(int mapIndex) {
    String[] filterType = ((IMEMapInfo)_maps.get(mapIndex)).getFilterType();
    return filterType;
  } // end getFilterType()

  /**
   * getFilterIsPrompted
   * 
   * @param mapIndex the integer index of the map
   * @return array of prompted filters
   */
  public String[] getFilterIsPrompted(int mapIndex) {
    String[] promptedFilter = ((IMEMapInfo)_maps.get(mapIndex)).getFilterIsPrompted();
    return promptedFilter;
  } // end getFilterIsPrompted()

  /**
   * getFilterBufferSize
   * 
   * @param mapIndex the integer index of the map
   * @return Buffer size
   */
  public int getFilterBufferSize(int mapIndex) {
    int filterBufferSize = ((IMEMapInfo)_maps.get(mapIndex)).getFilterBufferSize();
    return filterBufferSize;
  } // end getFilterBufferSize()

  /**
   * getFilterDataItems technically it is Filter Items
   * 
   * @param mapIndex the integer index of the map
   * @return two dimensional array that contains the item name and information whether the
   *         item is a data item or not
   */
  public String[][] getFilterDataItems(int mapIndex) {
    String[][] filterDataItems = ((IMEMapInfo)_maps.get(mapIndex)).getFilterDataItems();
    return filterDataItems;
  } // end getFilterDataItems()

  /**
   * setPromptValues function
   * 
   * @param xml the xml elements of the prompt to use for setting values
   * @param mapIndex the integer index of the map
   * @throws PromptValueNotFoundException
   */
  public void setPromptValues(int mapIndex, String[] xml) throws SAXException,
      IOException, ParserConfigurationException, PromptValueNotFoundException {
    ((IMEMapInfo)_maps.get(mapIndex)).setPromptValues(xml);
  } // end setPromptValues

  /**
   * getDataSelectionXML function
   * 
   * @return xml document containing prompt values
   * @param mapIndex the integer index of the map
   */
  public String getDataSelectionXML(int mapIndex) {
    String dataSelectionXML = ((IMEMapInfo)_maps.get(mapIndex)).getDataSelectionXML();
    return dataSelectionXML;
  } // end getDataSelectionXML

  // wrapper method
  public void setFilterInfo(int mapIndex, String filterClause, String[] filterArray,
      String[] dataItemArray) throws MetadataException {
    ((IMEMapInfo)_maps.get(mapIndex)).setFilterInfo(filterClause, filterArray,
        dataItemArray);
  } // end setFilterInfo

  /**
   * executeQuery function
   * 
   * @param mapIndex the integer index of the map
   * @param fetchRows integer defining number of fetches
   * @throws MetadataException
   * @throws IntelligentQueryException
   * @throws InvalidPromptValueException
   * @throws ExecutionException
   * @throws SQLException
   */
  public void executeQuery(int mapIndex, int fetchRows) throws MetadataException,
      IntelligentQueryException, InvalidPromptValueException, ExecutionException,
      SQLException {
    ((IMEMapInfo)_maps.get(mapIndex)).executeQuery(_iqMetadataService, _session, fetchRows);
  } // end executeQuery

  /**
   * executeQuery function
   * 
   * @param mapIndex the integer index of the map
   * @param keep keep or drop option for the columns
   * @param keepDropColumns the columns to keep or drop
   * @param fetchRows integer defining number of fetches
   * @throws MetadataException
   * @throws IntelligentQueryException
   * @throws InvalidPromptValueException
   * @throws ExecutionException
   * @throws SQLException
   */
  public void executeQuery(int mapIndex, String keep, String[] keepDropColumns,
      int fetchRows) throws MetadataException, IntelligentQueryException,
      InvalidPromptValueException, ExecutionException, SQLException {
    ((IMEMapInfo)_maps.get(mapIndex)).executeQuery(_iqMetadataService, _session, keep,
        keepDropColumns, fetchRows);
  } // end executeQuery

  public String[] generateQuery(int mapIndex, String keep, String[] keepDropColumns)
      throws MetadataException, IntelligentQueryException, InvalidPromptValueException,
      ExecutionException, SQLException, RemoteException {

    String[] returnArray = ((IMEMapInfo)_maps.get(mapIndex)).generateQuery(
        _iqMetadataService, _session, keep, keepDropColumns);

    return returnArray;

  }

  /**
   * closeResultSet function
   * 
   * @param mapIndex the integer index of the map
   * @throws SQLException
   * @throws DataRetrievalException
   * @throws ExecutionException
   */
  public void closeResultSet(int mapIndex) throws SQLException, DataRetrievalException,
      ExecutionException {
    ((IMEMapInfo)_maps.get(mapIndex)).closeResultSet();
  } // end closeResultSet

  /**
   * getRows function
   * 
   * @param mapIndex the integer index of the map
   * @param start integer defining starting row
   * @param stop integer defining last row
   * @return string containing the rows information
   * @throws SQLException
   */
  public String getRows(int mapIndex, int start, int stop) throws SQLException {
    String rows = ((IMEMapInfo)_maps.get(mapIndex)).getRows(start, stop);
    return rows;
  } // end getRows

  /**
   * getColumnType function
   * 
   * @param mapIndex the integer index of the map
   * @return int array providing the type for each column
   */
  public int[] getColumnType(int mapIndex) {
    int[] columnType = ((IMEMapInfo)_maps.get(mapIndex)).getColumnType();
    return columnType;
  } // end getColumnType

  /**
   * getColumnCount function
   * 
   * @param mapIndex the integer index of the map
   * @return number of columns in the returned xml result
   */
  public int getColumnCount(int mapIndex) {
    int columnCount = ((IMEMapInfo)_maps.get(mapIndex)).getColumnCount();
    return columnCount;
  } // end getColumnCount

  /**
   * getRowCount function
   * 
   * @param mapIndex the integer index of the map
   * @return number of rows in the result
   */
  public int getRowCount(int mapIndex) throws SQLException {
    int rowCount = ((IMEMapInfo)_maps.get(mapIndex)).getRowCount();
    return rowCount;
  } // end getRowCount

  /**
   * getBufferCount function
   * 
   * @param mapIndex the integer index of the map
   * @return an integer as count of buffers
   */
  public int getBufferCount(int mapIndex) {
    int buffCount = ((IMEMapInfo)_maps.get(mapIndex)).getBufferCount();
    return buffCount;
  } // end getBufferCount

  /**
   * getCountOfMaps function
   * 
   * @return number of available maps
   */
  public int getCountOfMaps() {
    int count = 0;
    if (_maps != null) {
      count = _maps.size();
    }
    return count;
  } // end getCountOfMaps

  /**
   * destroySession function
   * 
   * @throws Exception
   */
  public void destroySession() throws Exception {
    _session.destroy();
  } // end destroySession

  // instance variables
  private IntelligentQueryMetadataServiceInterface _iqMetadataService = null;
  private SessionContextInterface _session;
  private MetadataSourceDef _srcDef;
  private String _serverDef;

  private int[] _maxDatasetsInfoLength = new int[3];
  private String[] _mapMetadata = new String[2];
} // end class IMEMapList
