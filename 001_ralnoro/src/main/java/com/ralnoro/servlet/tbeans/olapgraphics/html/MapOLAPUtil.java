/*
 * Turns an OLAP result set into per-region values for a map. It works out which result levels
 * match the configured map layers and which axis carries the geography, and picks a crossing: one
 * member per other hierarchy, plus a numeric measure. It then reads one cell per geography member
 * along that crossing. Set setDataModel and setLevelToLayerMap first, then optionally setCrossing.
 * getCrossing runs validateandSet lazily, and that calls getLevelNames and resolveMemberNames.
 * getElements then runs a separate query for each member's spatial id and stores the elements by
 * layer, which getMemberNames and getTupleElement read.
 */
package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MemberLevelComparator;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SASScope
public class MapOLAPUtil {
    /**
     * Filled by validateandSet. getBlock uses the last tuple's index as the end of the geography
     * range, and createElements looks up members by name here.
     */
    private TupleInterface[] memberTupleArray; //tuples which represent the geography members, may be in columns.
    private OLAPDataSetInterface dsi = null;
    /**
     * Rebuilt on each createElements call. Until then it is null, so getMemberNames and
     * getTupleElement return null.
     */
    private Map elementList; //layer -> (uniqueID -> tuple element)
    /**
     * Tuples from the non-geography axes that passed the crossing check. getBlock pins each one's
     * axis coordinate to that tuple's index.
     */
    private TupleInterface[] tupleArray;
    /**
     * Keyed by dimension name. A later, not-yet-seen member of the same dimension replaces the
     * earlier element. reset does not clear it; validateandSet replaces it.
     */
    private Map crossingTuples;
    private String[] crossing; //member names of the crossing outside the geography dimension
    private String legendTitle;
    private String legendFormat;
    /**
     * getLevelNames matches these keys without regard to case. createElements, however, looks them
     * up with the lowercased unique level name, so a mixed-case key is only reached through
     * levelToMetaLevelMap.
     */
    private Map levelToLayerMap;
    /**
     * Maps a lowercased unique level name from the result to the matching key of levelToLayerMap.
     * It is rebuilt on every getLevelNames call, in insertion order.
     */
    private Map levelToMetaLevelMap;
    private String currentGeoDimension;
    private AxisInterface currentGeoAxis;
    /**
     * Gates the lazy validation in getCrossing. setDataModel, reset and setCrossing (through
     * reset) clear it, so the next getCrossing validates again.
     */
    private boolean isCrossingValidated;
    private TupleElementInterface measureElement;
    private boolean debug;
    private Logger logger = LogManager.getLogger(MapOLAPUtil.class);
    /**
     * Serves both as the empty return value and as the type token for the toArray calls.
     */
    private static String[] EMPTY_STRING_ARRAY = new String[] {
    };

    /**
     * The debug flag is read from the logger once here, so a later change of log level does not
     * affect this instance.
     */
    public MapOLAPUtil() {
        super();

        try {
            if (logger.isDebugEnabled()) {
                this.debug = true;
                logger.debug("Debugging turned on for MapOLAPUtil");
            } else {
                this.debug = false;
            }
        } catch (Exception e) {
            this.debug = false;
        }
    }

    /**
     * Only the validation flag is cleared. Cached tuples stay until the next getCrossing rebuilds
     * them against the new model.
     */
    public void setDataModel(OLAPDataSetInterface model) {
        dsi = model;
        isCrossingValidated = false;

        if (debug)
            logger.debug("in setDataModel(): OLAPDataSetInterface model = " + dsi);
    }

    public OLAPDataSetInterface getDataModel() {
        return dsi;
    }

    /**
     * Returns the elements only when the crossing validates and the geography lies on axis 0 or 1.
     * Any other case gives an empty list.
     */
    public java.util.List getElements() throws OLAPException {
        if (dsi == null) {
            if (debug)
                logger.debug("OLAPDatasetInterface is null.  getElements() is returning an empty string array");
            // Arrays.asList gives a fixed-size list, so callers cannot add to this empty result.
            return java.util.Arrays.asList(EMPTY_STRING_ARRAY);
        }

        // Called for its side effect: it runs validateandSet if the crossing is not yet validated.
        getCrossing();

        if (isCrossingValidated && (crossing != null) && (currentGeoAxis != null)) {
            int memberAxisNumber = currentGeoAxis.getAxisNumber();
            if ((memberAxisNumber == 0) || (memberAxisNumber == 1)) {
                return createElements();
            } else {
                if (debug) {
                    logger.debug("memberAxisNumber: " + memberAxisNumber);
                    logger.debug("getElements() is returning aa 0-sized ArrayList");
                }
                return new ArrayList(0);
            }
        } else {
            if (debug)
                logger.debug("Crossing not validated or null.  getElements() is returning a 0-sized ArrayList");
            return new ArrayList(0);
        }

    }

    /**
     * Looks up the data item behind the current measureElement in the business query. Any
     * exception on the way, such as the cast failing when the model has no business query, leaves
     * the result null.
     */
    public String getResultSetId() {
        String result = null;
        try {
            BusinessQuery businessQuery = ((BusinessQueryProviderInterface)dsi).getBusinessQuery();

            DataItem dataItem = BusinessQueryToOLAPDataSetAdapter.findDataItem(businessQuery, dsi, measureElement,
                    1);
            result = dataItem.getResultSetID();
        } catch (Exception e) {
            // Do nothing, default to null
        }
        return result;
    }

    /**
     * Splits each non-measure element's unique level name at its brackets. For
     * "[Geo].[Region].[City]", index1 is 4 and gives dim "Geo". The +3 skips "].[", so the
     * hierarchy is substring(7, 13), "Region", and the level is "City".
     */
    private void addLevels(DataVector dataVector, TupleElementInterface[] tuples) throws OLAPException {
        for (int i = 0; i < tuples.length; i++) {
            TupleElementInterface tuple = tuples[i];
            if (tuple.getType() != TupleElementType.MEASURE) {
                String uLevelName = tuple.getUniqueLevelName();

                int index1 = uLevelName.indexOf(']', 1);
                String dim = uLevelName.substring(1, index1);
                int index2 = uLevelName.indexOf(']', index1 + 1);
                String hierarchy = uLevelName.substring(index1 + 3, index2);
                int index3 = uLevelName.indexOf(']', index2 + 1);
                String level = null;
                // For a two-part name such as "[Geo].[City]" there is no third bracket. The second
                // part is then the level, and the hierarchy is found from the axis through the
                // "[Geo]" prefix.
                if (index3 < 0) {
                    level = hierarchy;
                    hierarchy = "*";
                    String startingDim = uLevelName.substring(0, index1 + 1);
                    hierarchy = MapOLAPUtil.findHierarchyForDimension(tuple, startingDim);
                } else {
                    level = uLevelName.substring(index2 + 3, index3);
                }

                dataVector.setDrillLevel(dim, hierarchy, level);
            }
        }
    }

    /* 
     * Given a tuple element and a dimension name, this finds the first hierarchy on the element's axis
     * that belongs to the given dimension.
     */
    private static String findHierarchyForDimension(TupleElementInterface tuple, String startingDim)
            throws OLAPException {
        // Returns the first axis hierarchy that starts with the bracketed dimension. The closing
        // bracket in the prefix keeps "[Geo]" from matching "[Geography]". It returns null when
        // none matches.
        String[] hiers = tuple.getTuple().getAxis().getHierarchyNames();
        for (int j = 0; j < hiers.length; j++) {
            String hier = hiers[j];
            if (hier.startsWith(startingDim)) {
                // Strips the prefix plus ".[" and the trailing bracket. With "[Geo]" (length 5),
                // "[Geo].[Region]" gives substring(7, 13), which is "Region".
                return hier.substring(startingDim.length() + 2, hier.length() - 1);
            }
        }
        return null;
    }

    /**
     * Runs a second query that holds only the geography data item, with its spatial id member
     * property. It returns the tuples of that result's first axis. It returns null when the data
     * item is not found or when any exception is thrown, after printing the trace.
     */
    private TupleInterface[] executeQuery() throws OLAPException {
        try {
            BusinessQuery businessQuery = ((BusinessQueryProviderInterface)dsi).getBusinessQuery(); 
            
            // getLevelNames also rebuilds levelToMetaLevelMap here. With no matching level, the
            // [0] access throws, and the catch below turns that into a null result.
            String levelName = this.getLevelNames()[0];
            DataItem geoColumn = BusinessQueryToOLAPDataSetAdapter.findDataItem(businessQuery, dsi, levelName,
                    3);

            if (geoColumn != null) {
                String propertyName = "SAS_SPATIAL_ID";

                List props = new ArrayList();
                props.add(propertyName);
                
                // Query the geography data item together with its spatial id member property
                BusinessModel businessModel = businessQuery.getBusinessModel();
                DataSelection dataSelection = DataSelectionFactory.newDataSelection(businessModel);
                DataItemReference ref = dataSelection.newDataItemReference(geoColumn);
                ref.setSteps(geoColumn.getSteps());
                ref.setMemberProperties(props);
                dataSelection.addBusinessItem(ref);
                // The geography item is the only result item and is placed in the column role, so
                // the tuples are read from the first axis below.
                dataSelection.addResultItem(ref, Role.COLUMN);
                // retrieve data
                QueryConnector connector = new QueryConnector();

                // Get the results
                List selectionList = new java.util.ArrayList(1);
                selectionList.add(dataSelection);
                Map results = connector.retrieveQueryResultMap(selectionList);

                // Get the dataset
                String modelID = dataSelection.getID();
                // The result map is keyed by the selection's ID, so the same ID fetches this
                // query's result set.
                ResultSetInterface iqResultSet = (ResultSetInterface)results.get(modelID);
                Object resultSet = iqResultSet.getResultSet();

                if (debug)
                    logger.debug("executeQuery Query=" + ((OLAPDataSetInterface)resultSet).getQueryStatement());
                AxisInterface cAxis = ((OLAPDataSetInterface)resultSet).getResultSetMetadata().getAxes(0, 1)[0];
                TupleInterface[] tuples = cAxis.getTuples(0, -1);
                if (debug)
                    logger.debug("executeQuery Number of Tuples for the query=" + tuples.length);
                iqResultSet.close();
                dataSelection.dispose();
                return tuples;
            } else {
                if (debug)
                    logger.debug("executeQuery DataItem is null for level = " + levelName
                            + " returning a null TupleInterface array");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pairs each member returned by the spatial query with the member of the same name on the
     * geography axis. Each element gets the spatial id, the layer and the cell value from the
     * current crossing. The property key for dimension "Geo" is "[Geo].[" plus the property name
     * plus "]".
     */
    private java.util.List createElements() throws OLAPException {
        String propertyName = "SAS_SPATIAL_ID";
        String key = "[" + currentGeoDimension + "].[" + propertyName + "]";
        if (debug)
            logger.debug("createElements key value: " + key);

        elementList = new HashMap(20);
        java.util.List returnList = new java.util.ArrayList(20);
        TupleInterface[] mapTuples = executeQuery();

        // getBlock returns the start and end cell ordinals. getCells reads every cell between
        // them.
        int[] block = getBlock();

        Object[] cellValues = dsi.getCells(block[0], block[1]);
        if (debug)
            logger.debug("executeQuery Number of cells =" + cellValues.length);
        if ((cellValues == null) || (cellValues.length == 0)) {
            return returnList;
        }

        int j = 0;
        // Per the comment, axis 0 runs fastest. With the geography on axis 0, consecutive members
        // are adjacent cells. On axis 1, each step skips a whole row. For example, with 4 column
        // tuples and the crossing in column 2, member row 3 sits at 3*4 = 12 cells past the block
        // start.
        int stride = currentGeoAxis.getAxisNumber() == 0 ? 1 : dsi.getResultSetMetadata().getAxis(0).getTupleCount(); // the first axis runs fastest
        // When executeQuery returned null, the loop does nothing and the list comes back empty.
        for (int i = 0; (mapTuples != null) && (i < mapTuples.length); i++) {
            // The deepest element of the map tuple is the geography member, and its name is
            // matched against the table's tuples.
            TupleElementInterface mapElement = mapTuples[i].getElement(mapTuples[i].getTupleDepth() - 1);
            TupleElementInterface tableElement = tupleBelongsTo(memberTupleArray, mapElement.getName());

            // Contextual members are skipped, so only members the result actually shows get a
            // value.
            if ((tableElement != null) && !tableElement.isContextual()) {
                ESRIElement esriElem = new ESRIElement();
                java.util.Map propMap = mapElement.getProperties();

                esriElem.uniqueID = (String)propMap.get(key);
                esriElem.layer = (String)levelToLayerMap.get(tableElement.getUniqueLevelName().toLowerCase());
                // If the level has no direct layer, the metadata level name chosen by
                // getLevelNames is tried. Elements whose level still has no layer are left out of
                // both the list and elementList.
                if (esriElem.layer == null) {
                    // Assume geo dim is not alone in it's hierarchy
                    String levelName = (String)levelToMetaLevelMap.get(tableElement.getUniqueLevelName().toLowerCase());
                    if ((levelName != null) && levelToLayerMap.containsKey(levelName.toLowerCase())) {
                        esriElem.layer = (String)levelToLayerMap.get(levelName.toLowerCase());
                    } else {
                        // skip elements whose level has no layer
                        continue;
                    }
                }

                // The index is relative to the start of the block, which is why it is multiplied
                // by the stride and not offset again.
                esriElem.value = cellValues[tableElement.getTuple().getTupleIndex() * stride];
                returnList.add(esriElem);

                Map valueMap;
                // Groups elements per layer by unique ID. A repeated ID in the same layer
                // overwrites the earlier table element, while returnList keeps both.
                if ((esriElem.layer != null) && elementList.containsKey(esriElem.layer)) {
                    valueMap = (Map)elementList.get(esriElem.layer);
                } else {
                    valueMap = new HashMap(10);
                }
                valueMap.put(esriElem.uniqueID, tableElement);
                elementList.put(esriElem.layer, valueMap);
            }
        }
        if (debug)
            logger.debug("executeQuery Number of Esri elements=" + returnList.size());

        return returnList;
    }

    /**
     * Returns the first element, across all tuples, whose name matches exactly. It returns null
     * for a null array or when nothing matches.
     */
    private TupleElementInterface tupleBelongsTo(TupleInterface tArray[], String name) throws OLAPException {
        int index = -1;
        for (int i = 0; ((tArray != null) && (i < tArray.length)); i++) {
            TupleElementInterface te[] = tArray[i].getElements(0, -1);

            index = elemBelongsTo(te, name);

            if (index >= 0) {
                return te[index];
            }
        }

        return null;
    }

    /**
     * The name comparison is exact and case-sensitive. It returns -1 for a null array or when
     * nothing matches.
     */
    private static int elemBelongsTo(TupleElementInterface teArray[], String name) throws OLAPException {
        if (teArray != null) {
            for (int i = 0; i < teArray.length; i++) {
                if (name.equals(teArray[i].getName())) {
                    return i;
                }
            }
        }

        return -1;
    }

    //get the axis given a level name
    private AxisInterface getMemberAxis(String uniqueLevelNames) throws OLAPException {
        AxisInterface[] axes = dsi.getResultSetMetadata().getAxes(0, -1);

        for (int i = 0; i < axes.length; i++) {
            String levelNames[] = axes[i].getUniqueLevelNames();

            for (int j = 0; j < levelNames.length; j++) {
                if (uniqueLevelNames.equalsIgnoreCase(levelNames[j])) {
                    return axes[i];
                }
            }
        }
        if (debug)
            logger.debug("getMemberAxis() : GeoAxis is null");
        return null;
    }

    /**
     * Relies on getDimensionNames being parallel, index for index, to getUniqueLevelNames on the
     * same axis.
     */
    private String getDimensionName(String uniqueLevelNames) throws OLAPException {
        AxisInterface[] axes = dsi.getResultSetMetadata().getAxes(0, -1);

        for (int i = 0; i < axes.length; i++) {
            String[] levelNames = axes[i].getUniqueLevelNames();
            String[] dimNames = axes[i].getDimensionNames();

            for (int j = 0; j < levelNames.length; j++) {
                if (uniqueLevelNames.equalsIgnoreCase(levelNames[j])) {
                    return dimNames[j];
                }
            }
        }
        if (debug)
            logger.debug("getDimensionName() : Dimension is null for level=" + uniqueLevelNames);
        return null;
    }

    /**
     * Requires levelToLayerMap to be set whenever a model is present. The first pass matches
     * result level names directly against the layer keys. It stops after the first axis that had
     * any match, though the rest of that axis is still scanned.
     */
    public String[] getLevelNames() throws OLAPException {
        if (dsi == null) {
            return MapOLAPUtil.EMPTY_STRING_ARRAY;
        }

        String[] levelKeys = (String[])levelToLayerMap.keySet().toArray(MapOLAPUtil.EMPTY_STRING_ARRAY);
        levelToMetaLevelMap = new java.util.LinkedHashMap(3);

        java.util.List levelList = new java.util.ArrayList(6);
        AxisInterface[] axes = dsi.getResultSetMetadata().getAxes(0, -1);
        boolean found = false;

        for (int i = 0; !found && (i < axes.length); i++) {
            String[] levelNames = axes[i].getUniqueLevelNames();

            for (int j = 0; j < levelNames.length; j++) {
                String name = levelNames[j];

                for (int k = 0; k < levelKeys.length; k++) {
                    if (name.equalsIgnoreCase(levelKeys[k])) {
                        levelList.add(name);
                        levelToMetaLevelMap.put(name.toLowerCase(), levelKeys[k]);
                        found = true;
                    }
                }
            }
        }

        // The fallback builds "[Dimension].[Level]" from the cube metadata, so a result name
        // carrying a hierarchy can still match. For example, "[Geo].[Region].[City]" matches key
        // "[Geo].[City]" and maps "[geo].[region].[city]" to it.
        if (!found) {
            for (int i = 0; i < axes.length; i++) {
                String[] levelNames = axes[i].getUniqueLevelNames();

                for (int j = 0; j < levelNames.length; j++) {
                    String uniqueLevelName = levelNames[j];
                    Filter f = new Filter();

                    f.setCubeName(dsi.getCubeName());
                    f.setUniqueLevelName(uniqueLevelName);

                    LevelInterface level = (LevelInterface)dsi.getDatabaseMetadata().getLevel(f);

                    if (level != null) {
                        StringBuffer sb = new StringBuffer();

                        sb.append("[");
                        sb.append(level.getHierarchy().getDimension().getName());
                        sb.append("].[");
                        sb.append(level.getName());
                        sb.append("]");

                        String name = sb.toString();

                        // A level is added once per matching key, so keys that differ only in case
                        // add it more than once.
                        for (int k = 0; k < levelKeys.length; k++) {
                            if (name.equalsIgnoreCase(levelKeys[k])) {
                                levelList.add(uniqueLevelName);
                                levelToMetaLevelMap.put(uniqueLevelName.toLowerCase(), name);
                            }
                        }
                    }
                }
            }
        }

        if (debug)
            logger.debug("getLevelNames() : levelToLayerMap=" + levelToLayerMap);
        if (debug)
            logger.debug("getLevelNames() : LevelNames=" + levelList);
        if (debug)
            logger.debug("getLevelNames() : LevelToMetaLevelMap (important only if multiple hierarchy in Geo dimension="
                    + levelToMetaLevelMap);

        return (String[])levelList.toArray(MapOLAPUtil.EMPTY_STRING_ARRAY);

    }

    public Map getLevelToMetaLevelMap() {
        return this.levelToMetaLevelMap;
    }

    /**
     * Builds start and end coordinates with one slot per axis. Crossing tuples pin their axes, and
     * the geography axis spans 0 to the last member tuple index. With crossing column 2 on axis 0
     * and members up to row 9 on axis 1, the result is {2,0} to {2,9}.
     */
    private int[] getBlock() throws OLAPException {
        int numAxes = dsi.getResultSetMetadata().getAxes(0, -1).length;
        int startCoords[] = new int[numAxes];
        int endCoords[] = new int[numAxes];

        int memberAxisIndex = currentGeoAxis.getAxisNumber();
        // An axis number of -1 is stored in the last coordinate slot.
        if (memberAxisIndex == -1) {
            memberAxisIndex = numAxes - 1;
        }
        for (int i = 0; i < tupleArray.length; i++) {
            int index = tupleArray[i].getAxis().getAxisNumber();

            if (index == -1) {
                index = numAxes - 1;
            }

            startCoords[index] = tupleArray[i].getTupleIndex();
            endCoords[index] = tupleArray[i].getTupleIndex();
        }

        startCoords[memberAxisIndex] = 0;
        endCoords[memberAxisIndex] = memberTupleArray[memberTupleArray.length - 1].getTupleIndex();

        int ordinals[] = { OLAPUtil.calculateCellOrdinal(this.dsi.getResultSetMetadata(), startCoords),
                OLAPUtil.calculateCellOrdinal(this.dsi.getResultSetMetadata(), endCoords) };

        return ordinals;
    }

    /**
     * Keeps the data model, levelToLayerMap and crossingTuples, so setCrossing starts from a clean
     * crossing on the same model.
     */
    public void reset() {
        memberTupleArray = null;
        elementList = null;
        tupleArray = null;
        crossing = null;
        legendTitle = null;
        legendFormat = null;
        measureElement = null;
        isCrossingValidated = false;
        levelToMetaLevelMap = null;
        currentGeoDimension = null;
        currentGeoAxis = null;
    }

    /**
     * The names are copied, so the caller's array is never changed. Validation is deferred until
     * getCrossing.
     */
    public void setCrossing(String[] memberNames) throws OLAPException {
        reset();

        if (memberNames == null) {
            crossing = null;
        } else {
            crossing = new String[memberNames.length];
            System.arraycopy(memberNames, 0, crossing, 0, memberNames.length);
        }
    }

    /**
     * Validates only while the flag is false, so a failed validation is retried on every call. On
     * success, the given names are replaced by the resolved crossing.
     */
    public String[] getCrossing() throws OLAPException {
        if (isCrossingValidated != true) {
            if (debug)
                logger.debug("in getCrossing(): Crossing is not validated");
            // The field itself is passed, so memberMatches can null out its entries during
            // resolution.
            if ((dsi != null) && validateandSet(crossing)) {
                isCrossingValidated = true;
            }
        }

        if (debug && (crossing == null)) {
            logger.debug("in getCrossing(): Crossing is null, returning empty array");
        }

        return (crossing == null) ? EMPTY_STRING_ARRAY : crossing;
    }

    /**
     * Setting true makes getCrossing skip validation, and getElements then relies on whatever
     * state is present.
     */
    public void setIsCrossingValidated(boolean isValidated) throws OLAPException {
        isCrossingValidated = isValidated;
    }

    // Returns true once the crossing has been validated against the data model.
    public boolean isCrossingValidated() throws OLAPException {
        return isCrossingValidated;
    }

    // This should find a measure within the set of tuple elements on the given axis that is numeric.  An element index is provided
    // as the starting point of the search.
    private TupleElementInterface getNumericMeasure(TupleElementInterface[] elements, int index) throws OLAPException {
        int elementIndex = index >= 0 ? index : 0;
        TupleElementInterface measure = elements[elementIndex];
        if (debug)
            logger.debug("in getNumericMeasure(): defaultMeasure=" + measure);

        int axisIndex = measure.getTuple().getAxis().getAxisNumber();
        AxisInterface axes[] = dsi.getResultSetMetadata().getAxes(0, -1);

        int axisCount = axes.length - 1;
        // The coordinates cover one slot fewer than the number of axes returned by getAxes.
        int coordinates[] = new int[axisCount];
        boolean found = false;

        while (!found) {
            for (int i = 0; i < coordinates.length; ++i) {
                if (i == axisIndex) {
                    coordinates[i] = measure.getTuple().getTupleIndex();
                } else {
                    coordinates[i] = 0;
                }
            }

            int cellOrdinal = OLAPUtil.calculateCellOrdinal(this.dsi.getResultSetMetadata(), coordinates);
            Object[] sampleCell = dsi.getCells(cellOrdinal, cellOrdinal);

            // A missing sample ends the search, and the method then falls back to elements[0].
            if ((sampleCell == null) || (sampleCell.length == 0)) {
                break;
            }
            if (sampleCell[0] instanceof Double || sampleCell[0] instanceof Long || sampleCell[0] instanceof Short) {

                found = true;
                break;
            } else if (sampleCell[0].equals(".")) {
                // If the first element for this measure is "." then check the cells for other non total members.
                for (int i = 0; i < coordinates.length; ++i) {
                    if (i == axisIndex) {
                        coordinates[i] = measure.getTuple().getTupleIndex();
                    } else {
                        coordinates[i] = axes[i].getTupleCount() - 1;
                    }
                }

                int endOrdinal = OLAPUtil.calculateCellOrdinal(this.dsi.getResultSetMetadata(), coordinates);
                sampleCell = dsi.getCells(cellOrdinal, endOrdinal);

                // Already did 0 in the first check above.
                int i = 1;
                while (i < sampleCell.length) {
                    if (sampleCell[i] instanceof Double || sampleCell[i] instanceof Long
                            || sampleCell[i] instanceof Short) {
                        found = true;
                        break;
                    } else if (!sampleCell[i].equals(".")) {
                        // A non-dot non-number value.
                        break;
                    }

                    ++i;
                }

                // If every cell holds "." the measure is accepted.
                if ((i == sampleCell.length) && !found) {
                    found = true;
                    break;
                }
            }

            ++elementIndex;
            if (elementIndex < elements.length) {
                measure = elements[elementIndex];
            } else {
                // No numeric measure on this axis; fall back to the first element.
                break;
            }
        }

        if (debug)
            logger.debug("in getNumericMeasure(): Returned numericMeasure=" + (found ? measure : elements[0]));
        return found ? measure : elements[0];
    }

    /**
     * Maps unique IDs back to member names through the elementList built by createElements. The
     * layer and every ID must be present; otherwise the lookup ends in a NullPointerException.
     */
    public String[] getMemberNames(String layer, java.util.List uniqueIDList) throws OLAPException {
        if ((elementList == null) || (layer == null)) {
            if (debug) {
                logger.debug("in getMemberNames(): Return null for layer= " + layer + " for list= " + uniqueIDList);
            }
            return null;
        }

        Map teMap = (HashMap)elementList.get(layer);
        int size = uniqueIDList.size();
        String[] memberNames = new String[size];

        for (int i = 0; i < size; i++) {
            memberNames[i] = ((TupleElementInterface)teMap.get(uniqueIDList.get(i))).getName();
        }

        return memberNames;
    }

    /**
     * Sets a drill level for every non-measure element of every tuple on every axis. A level seen
     * more than once is set again, and a data model is required.
     */
    public void addTuplesToDataVector(DataVector vec) throws OLAPException {
        AxisInterface[] axes = dsi.getResultSetMetadata().getAxes(0, -1);

        for (int i = 0; i < axes.length; i++) {
            TupleInterface[] tuples = axes[i].getTuples(0, -1);

            for (int j = 0; j < tuples.length; j++) {
                TupleElementInterface[] elems = tuples[j].getElements(0, -1);
                addLevels(vec, elems);
            }
        }
    }

    /**
     * Takes the geography from the first matched level and resolves the names. A tuple is accepted
     * only if each of its non-contextual elements is in the resolved list. It returns false only
     * when no level matches or the geography axis is missing; it always returns true once
     * resolution starts.
     */
    private boolean validateandSet(String[] memberNames) throws OLAPException {
        if (debug) {
            logger.debug("in validateandSet(): memberNames to be validated= " + memberNames);
        }

        String[] levelNames = this.getLevelNames();
        if ((levelNames == null) || (levelNames.length <= 0)) {
            return false;
        }

        currentGeoDimension = this.getDimensionName(levelNames[0]);
        currentGeoAxis = this.getMemberAxis(levelNames[0]);

        List tupleList = new ArrayList();
        List memberTupleList = new ArrayList();
        List crossingList = new ArrayList();
        crossingTuples = new HashMap();

        AxisInterface[] axes = dsi.getResultSetMetadata().getAxes(0, -1);
        if (currentGeoAxis == null) {
            return false;
        }

        // Resolve any MDX style member names into an array of unique names graphics can associate with a position in the cube.
        memberNames = resolveMemberNames(memberNames);

        if (debug) {
            logger.debug("in validateandSet(): resolved memberNames from query= " + memberNames);
        }
        // Uses exact string comparison, so resolved names must match element names character for
        // character.
        List memberList = Arrays.asList(memberNames);

        for (int i = 0; i < axes.length; i++) {
            TupleInterface[] tuples = axes[i].getTuples(0, -1);
            boolean isMemberAxis = (this.currentGeoAxis.getAxisNumber() == axes[i].getAxisNumber());

            for (int j = 0; j < tuples.length; j++) {
                TupleElementInterface[] elems = tuples[j].getElements(0, -1);

                for (int k = 0; k < elems.length; k++) {
                    // Contextual elements pass without a membership check. A rejected element ends
                    // the tuple, so k never reaches the last index.
                    if (!elems[k].isContextual() && !memberList.contains(elems[k].getName())) {
                        break;
                    }

                    // A measure is only reached here when it passed the check. The last such
                    // measure seen sets the legend title, the format and measureElement.
                    if (elems[k].getType() == TupleElementType.MEASURE) {
                        legendTitle = elems[k].getLabel();
                        measureElement = elems[k];

                        if (dsi!=null && dsi instanceof BusinessQueryProviderInterface) {
                            BusinessQuery bq = ((BusinessQueryProviderInterface)dsi).getBusinessQuery();
                            legendFormat = BusinessQueryToOLAPDataSetAdapter.getFormat(bq, elems[k]);
                        }
                    }

                    // Reaching the last element means every earlier one passed, so the tuple is
                    // kept. Geography-axis tuples are kept apart from the rest.
                    if (k == (elems.length - 1)) {
                        if (isMemberAxis) {
                            memberTupleList.add(tuples[j]);
                        } else {
                            tupleList.add(tuples[j]);
                        }
                    }
                }
            }
        }

        tupleArray = (TupleInterface[])tupleList.toArray(new TupleInterface[] {});

        // Get a unique list of member names for the crossing
        int len = tupleList.size();
        // Collects each distinct non-contextual name from the crossing tuples, and records it in
        // crossingTuples under its dimension.
        for (int i = 0; i < len; ++i) {
            TupleInterface tuple = (TupleInterface)tupleList.get(i);
            TupleElementInterface[] elements = tuple.getElements(0, -1);

            for (int j = 0; j < elements.length; ++j) {
                if (!elements[j].isContextual()) {
                    if (!crossingList.contains(elements[j].getName())) {
                        crossingList.add(elements[j].getName());
                        String dimName = getDimensionName(elements[j].getUniqueLevelName());
                        crossingTuples.put(dimName, elements[j]);
                    }
                }
            }
        }

        len = memberTupleList.size();
        for (int i = 0; i < len; ++i) {
            TupleInterface tuple = (TupleInterface)memberTupleList.get(i);
            TupleElementInterface[] elements = tuple.getElements(0, -1);
            for (int j = 0; j < elements.length; ++j) {
                String lvlName = elements[j].getUniqueLevelName();

                if ((elements[j].getType() == TupleElementType.TOTAL)
                        || (elements[j].getType() == TupleElementType.SUBTOTAL)) {
                    if (isLevelInGeoDimension(lvlName)) { //skip totals of the geographical dimension
                        continue;
                    }
                }
                if (!elements[j].isContextual()) {
                    if (!isLevelInGeoDimension(lvlName)) { //do not put members in the crossing list if they are in the geographical dimension
                        if (!crossingList.contains(elements[j].getName())) {
                            crossingList.add(elements[j].getName());
                            String dimName = getDimensionName(elements[j].getUniqueLevelName());
                            crossingTuples.put(dimName, elements[j]);
                        }
                    }
                }
            }
        }

        if (debug) {
            logger.debug("in validateandSet(): legendTitle/measureElement= " + legendTitle);
        }

        memberTupleArray = (TupleInterface[])memberTupleList.toArray(new TupleInterface[] {});
        if (debug) {
            logger.debug("in validateandSet(): geography dim members memberTupleArray.length = "
                    + memberTupleArray.length);
        }

        crossing = (String[])crossingList.toArray(new String[] {});

        return true;
    }

    // This resolves the input memberNames into a clean list of members and tuple positions.
    // This resolveMember step allows the input variables to be specified in different formats.
    private String[] resolveMemberNames(String[] memberNames) throws OLAPException {
        AxisInterface[] axes = dsi.getResultSetMetadata().getAxes(0, -1);
        List layerList = new ArrayList();
        Map tempCrossing = new LinkedHashMap(); // Layer aware map using HIERARCHY uniqueNames as the key

        for (int axisIndex = 0; axisIndex < axes.length; ++axisIndex) {
            TupleInterface[] tuples = axes[axisIndex].getTuples(0, -1);

            // Each depth of the axis is treated as one hierarchy, so hierarchyNames[levelIndex] is
            // the key for that depth.
            int maximumDepth = axes[axisIndex].getMaximumTupleDepth();

            // Initialize the temp crossing list with a key for each hierarchy and null as the value
            String[] hierarchyNames = axes[axisIndex].getHierarchyNames();
            for (int hierIndex = 0; hierIndex < hierarchyNames.length; ++hierIndex) {
                if (!tempCrossing.containsKey(hierarchyNames[hierIndex])) {
                    tempCrossing.put(hierarchyNames[hierIndex], null);
                }
            }

            // Walk every level of the axis rather than stopping at the first one.
            for (int levelIndex = 0; levelIndex < maximumDepth; ++levelIndex) {
                TupleElementInterface[] elements = OLAPUtil.getTupleElementsForLevel(levelIndex, tuples, false, -1);
                TupleElementInterface elem = elements[0];

                // Skip over totals to make sure we get to something defining the level.
                int l = 0;
                // Skips totals to find an element that defines the level. If every element is a
                // total, the last one decides.
                while ((l < elements.length)
                        && ((elem.getType() == TupleElementType.TOTAL) || (elem.getType() == TupleElementType.SUBTOTAL))) {
                    elem = elements[l++];
                }

                boolean isLayerLevel = isLevelInGeoDimension(elem.getUniqueLevelName());

                if (isLayerLevel) {
                    if (debug) {
                        logger.debug("in resolveMemberNames(): layerLevel = " + elem.getUniqueLevelName());
                    }

                    // Step through all of the layerLevel tuples.  Add them all to the layer list. 
                    for (int i = 0; i < elements.length; ++i) {
                        layerList.add(elements[i].getName());
                    } //end for each tuple on this axis level
                } else {

                    // At each depth of the axis, check to see if there is a specified member overriding
                    // the default of zero.
                    int index = memberMatches(memberNames, elements);

                    if (index >= 0) {
                        // A matched contextual element is replaced by the first non-contextual
                        // element after it in the same tuple. levelIndex is moved to that depth,
                        // since the loop adds one.
                        if (elements[index].isContextual()) {
                            TupleInterface t = elements[index].getTuple();
                            TupleElementInterface e = t.getElements(elements[index].getTupleElementIndex() + 1, 1)[0];
                            int k = e.getTupleElementIndex() + 1;
                            while (e.isContextual() && (k < t.getTupleDepth())) {
                                e = t.getElements(k, 1)[0];
                                ++k;
                            }
                            tempCrossing.put(hierarchyNames[levelIndex], e.getName());
                            levelIndex = k - 1;
                        } else if (elements[index].getType() != TupleElementType.MEASURE) {
                            tempCrossing.put(hierarchyNames[levelIndex], elements[index].getName());
                        } else {
                            // A requested measure may be swapped for a later numeric one, or for
                            // the first element if none is numeric.
                            TupleElementInterface element = getNumericMeasure(elements, index);
                            if (element != null) {
                                tempCrossing.put(hierarchyNames[levelIndex], element.getName());
                            }
                        }
                    } else if (!elements[0].isContextual()) {
                        // Do not override a value already set for this hierarchy.
                        if (tempCrossing.get(hierarchyNames[levelIndex]) == null) {
                            // Use the first element as the default when no member is specified.
                            if (elements[0].getType() != TupleElementType.MEASURE) {
                                tempCrossing.put(hierarchyNames[levelIndex], elements[0].getName());
                            } else {
                                TupleElementInterface element = getNumericMeasure(elements, 0);
                                if (element != null) {
                                    tempCrossing.put(hierarchyNames[levelIndex], element.getName());
                                }
                            }
                        }
                    } else if (elements[0].isContextual()) {

                    }
                }
            }
        }

        // Map the remaining named members and their ancestors onto hierarchies shown on an axis
        for (int i = 0; (memberNames != null) && (i < memberNames.length); i++) {
            if (memberNames[i] != null) {
                MemberInterface[] members = null;

                try {
                    Filter f = new Filter();

                    f.setCubeName(dsi.getCubeName());
                    f.setUniqueMemberName(memberNames[i]);
                    f.setTreeOperator(Filter.ANCESTORS_TREE_OPERATOR | Filter.SELF_TREE_OPERATOR);
                    members = dsi.getDatabaseMetadata().getMembers(f, 0, -1);
                } catch (Exception e) {
                    if (debug)
                        logger.debug("in resolveMemberNames(): metadataMember unresolved = " + memberNames[i]);
                }

                for (int j = 0; (members != null) && (j < members.length); j++) {
                    String uniqueLevelName = members[j].getLevel().getUniqueName();

                    for (int l = 0; l < axes.length; l++) {
                        String[] levelNames2 = axes[l].getUniqueLevelNames();
                        int index = belongsTo(levelNames2, uniqueLevelName);

                        // Only members whose level appears on some axis are recorded. A later
                        // member of the same hierarchy overwrites the value, including an axis
                        // default whose key is the same name.
                        if (index >= 0) {
                            tempCrossing.put(members[j].getLevel().getHierarchy().getUniqueName(), members[j].getUniqueName());
                        }
                    }
                }
            }
        }

        // Add the values to the final hashMap
        Iterator iter = tempCrossing.values().iterator();
        while (iter.hasNext()) {
            Object value = iter.next();
            if (value != null) {
                // Don't place null values into the crossing list.
                layerList.add(value);
            }
        }

        if (debug) {
            logger.debug("in resolveMemberNames(): returned layerList = " + layerList);
        }

        return (String[])layerList.toArray(MapOLAPUtil.EMPTY_STRING_ARRAY);
    }

    /**
     * Lists the measures of the first level, on the first axis that has any measure, as nodes with
     * the trimmed label as text and the trimmed name as value. An OLAPException keeps what was
     * gathered before it was thrown.
     */
    public java.util.ArrayList getMeasureList() {
        if (dsi == null) {
            return new java.util.ArrayList();
        }

        java.util.ArrayList measures = new java.util.ArrayList();

        try {
            ResultSetMetadataInterface resultSet = dsi.getResultSetMetadata();
            AxisInterface axis[] = resultSet.getAxes(0, -1);
            boolean found = false;

            for (int i = 0; !found && (i < axis.length); i++) {
                int maxLevel = axis[i].getUniqueLevelNames().length;

                for (int j = 0; !found && (j < maxLevel); j++) {
                    TupleInterface[] tuples = axis[i].getTuples(0, -1);
                    TupleElementInterface[] elements = OLAPUtil.getTupleElementsForLevel(j, tuples, false, -1);

                    for (int k = 0; k < elements.length; k++) {
                        if (elements[k].getType() == TupleElementType.MEASURE) {
                            JavaScriptNode tupleNode = new JavaScriptNode();

                            tupleNode.setText(elements[k].getLabel().trim());
                            tupleNode.setValue(elements[k].getName().trim());
                            measures.add(tupleNode);
                            found = true;
                        }
                    }
                }
            }
        } catch (OLAPException e) {
            if (debug) {
                logger.debug("in getMeasureList(): measureList is empty");
            }
        }

        if (debug) {
            logger.debug("in getMeasureList(): returned measureList = " + measures);
        }

        return measures;
    }

    /**
     * False until validateandSet has set the geography dimension. The axes are tried first, then
     * the cube metadata. The dimension names are compared case-sensitively.
     */
    private boolean isLevelInGeoDimension(String uniqueLevelName) throws OLAPException {
        if ((this.currentGeoDimension == null) || (uniqueLevelName == null)) {
            return false;
        }

        String dimName = getDimensionName(uniqueLevelName);
        if (dimName == null) {
            Filter f = new Filter();
            
            f.setCubeName(dsi.getCubeName());
            f.setUniqueLevelName(uniqueLevelName);
            LevelInterface level = dsi.getDatabaseMetadata().getLevel(f);
            if (level != null) {
                dimName = level.getHierarchy().getDimension().getName();
            }
        }

        if (dimName != null) {
            return dimName.equals(this.currentGeoDimension);
        }

        if (debug) {
            logger.debug("in isLevelInGeoDimension(): Level not in Geo dimension = " + uniqueLevelName);
        }

        return false;
    }

    /**
     * Returns null for an unknown ID. An unknown layer ends in a NullPointerException, because its
     * map is absent.
     */
    public TupleElementInterface getTupleElement(String layer, String uniqueID) {
        if ((elementList == null) || (layer == null)) {
            if (debug) {
                logger.debug("in getTupleElement(): No element found for layer= " + layer + " uniqueID="
                        + uniqueID);
            }
            return null;
        }

        Map teMap = (HashMap)elementList.get(layer);

        return (TupleElementInterface)teMap.get(uniqueID);
    }

    // Returns the index of the element with a matching name.
    // Setting the element to NULL allows multiple hierarchies to have unique properties.
    private int memberMatches(String memberNames[], TupleElementInterface elements[]) throws OLAPException {
        for (int i = 0; i < elements.length; i++) {
            int j = belongsTo(memberNames, elements[i].getName());

            if (j >= 0) {
                memberNames[j] = null;
                return i;
            }
        }

        return -1;
    }

    /**
     * Null entries never match, because equals is called on the name, which must itself be
     * non-null.
     */
    private static int belongsTo(String[] nameArray, String name) {
        if (nameArray != null) {
            for (int i = 0; i < nameArray.length; i++) {
                if (name.equals(nameArray[i])) {
                    return i;
                }
            }
        }

        return -1;
    }

    public TupleElementInterface getMeasureElement() {
        return measureElement;
    }

    public String getLegendFormat() {
        return legendFormat;
    }

    public void setLegendFormat(String legendFormat) {
        this.legendFormat = legendFormat;
    }

    public String getLegendTitle() {
        return legendTitle;
    }

    public void setLegendTitle(String legendTitle) {
        this.legendTitle = legendTitle;
    }

    public Map getLevelToLayerMap() {
        return this.levelToLayerMap;
    }

    public void setLevelToLayerMap(Map levelToLayerMap) {
        this.levelToLayerMap = levelToLayerMap;
    }

    /**
     * Returns -1 when the metadata lookup throws an OLAPException.
     */
    public int getLevelDepthFromName(String levelName) {
        try {
            Filter f = new Filter();

            f.setCubeName(dsi.getCubeName());
            f.setUniqueLevelName(levelName);

            MetadataInterface metadata = dsi.getDatabaseMetadata();
            LevelInterface level = metadata.getLevel(f);
            int levelDepth = level.getDepth();

            return levelDepth;
        } catch (OLAPException e) {
            return -1;
        }
    }

    /**
     * Returns the index of the deepest level in the level's hierarchy, so a hierarchy with 3
     * levels gives 2. It returns 0 when the metadata lookup throws an OLAPException.
     */
    public int getMaximumDepth(String levelName) {
        try {
            Filter f = new Filter();

            f.setCubeName(dsi.getCubeName());
            f.setUniqueLevelName(levelName);

            MetadataInterface metadata = dsi.getDatabaseMetadata();
            LevelInterface level = metadata.getLevel(f);

            LevelInterface[] levels = level.getHierarchy().getLevels();

            return levels.length - 1;
        } catch (OLAPException e) {
            return 0;
        }
    }

    /**
     * Joins the trimmed labels of the member and its ancestors with dots, in MemberLevelComparator
     * order, and skips members of type 2. Labels "A" and " B " give "A.B". A null name gives "",
     * and an OLAPException gives the unique name itself.
     */
    public String getLabel(String uniqueMemberName) {
        StringBuffer label = new StringBuffer();

        if (uniqueMemberName != null) {
            Filter filter = new Filter();

            filter.setTreeOperator(Filter.ANCESTORS_TREE_OPERATOR | Filter.SELF_TREE_OPERATOR);
            filter.setUniqueMemberName(uniqueMemberName);

            try {
                if (dsi.getDatabaseMetadata() != null) {
                    filter.setCubeName(dsi.getCubeName());

                    MemberInterface[] members = dsi.getDatabaseMetadata().getMembers(filter, 0, -1);

                    Arrays.sort(members, MemberLevelComparator.defaultInstance);

                    for (int i = 0; i < members.length; i++) {
                        if (members[i].getType() != 2) {
                            String text = members[i].getLabel().trim();

                            if (label.length() > 0) {
                                label.append(".");
                            }
                            label.append(text);
                        }
                    }
                }
            } catch (OLAPException oe) {
                label = new StringBuffer(uniqueMemberName);
            }
        }
        return label.toString();
    }

    /**
     * Returns the live map, which validateandSet replaces with a new one.
     */
    public Map getCrossingTuples() {
        return crossingTuples;
    }

    /**
     * Returns the element's member and its ancestors in MemberLevelComparator order. It returns
     * null when the cube name or metadata is missing, or when the lookup throws an OLAPException.
     */
    public MemberInterface[] getLevels(TupleElementInterface element) {
        try {
            MetadataInterface metadata = dsi.getDatabaseMetadata();
            String cubeName = dsi.getCubeName();

            if ((cubeName == null) || (metadata == null)) {
                return null;
            }

            Filter filter = new Filter();
            filter.setTreeOperator(Filter.ANCESTORS_TREE_OPERATOR | Filter.SELF_TREE_OPERATOR);
            filter.setUniqueMemberName(element.getName());
            filter.setCubeName(cubeName);

            MemberInterface[] members = metadata.getMembers(filter, 0, -1);
            Arrays.sort(members, MemberLevelComparator.defaultInstance);
            return members;
        } catch (OLAPException e) {
            return null;
        }
    }

}
