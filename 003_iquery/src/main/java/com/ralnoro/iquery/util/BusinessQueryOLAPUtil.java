package com.ralnoro.iquery.util;

import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution.OLAPConnectionResource;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.LookThroughDataSelection;
import com.ralnoro.iquery.metadata.business.QualifiedLevel;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.expr.OLAPResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.expr.olap.TimeExpressionMeasure;
import com.ralnoro.iquery.metadata.impl.AbstractExpression;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.OlapItem;
import com.ralnoro.iquery.metadata.physical.PhysicalResource;
import com.ralnoro.iquery.metadata.physical.olap.AllLevel;
import com.ralnoro.iquery.metadata.physical.oma.OMADimension;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQMetadataInterface;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQOLAPDataSet;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQOLAPDataSetInterface;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.iquery.util.impl.OLAPServerUtilities;
import com.ralnoro.iquery.util.impl.OLAPUtilities;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

/**
 * Business model utilities used by the OLAP data strategy. It includes,
 * but is not limited to, the following:
 * <ul>
 * <li>generating MDX "query" expressions for data items;</li>
 * <li>extracting information from query model items (e.g. Dimensions,
 * Hierarchies, etc.);</li>
 * <li>obtaining and releasing OLAP metadata interfaces and data sets.</li>
 * </ul>
 * 
 * @see OlapItem
 */
public class BusinessQueryOLAPUtil {

    /** metadata tag that indicates the item is a measure. */
    protected static final String EXTENDED_ATTRIBUTE_IS_MEASURE = "SAS.IQ.IS_MEASURE";

    /** metadata tag that indicates the dimension name. */
    protected static final String EXTENDED_ATTRIBUTE_DIMENSION_NAME = "SAS.IQ.DIMENSION_NAME";

    /** metadata tag that indicates the dimension type. */
    protected static final String EXTENDED_ATTRIBUTE_DIMENSION_TYPE = "SAS.IQ.DIMENSION_TYPE";

    /** metadata tag that indicates the hierarchy name. */
    protected static final String EXTENDED_ATTRIBUTE_HIERARCHY_NAME = "SAS.IQ.HIERARCHY_NAME";

    /**
     * Marker text for an unresolved item.
     */
    public static final String ISUNRESOLVED = "[UNRESOLVED]";

    /**
     * Returns the reasons for duplicate labels in an OLAP data selection.
     */
    public static List getInvalidLabels(DataSelection ds) {
        // The list is never null. Non-OLAP selections and lookup failures return whatever reasons
        // were gathered, possibly none; failures are only logged as warnings.
        List reasons = new ArrayList();

        if (ds.getStructure().equals(StructureOfData.OLAP)) {
            try {
                OLAPUtilities.findDuplicateLabels(ds, reasons);

            } catch (MetadataException e) {
                Logger.warn("Invalid Label: " + e.getLocalizedMessage(), BusinessQueryOLAPUtil.class, e);
            } catch (GenerationException e) {
                Logger.warn("Invalid Label: " + e.getLocalizedMessage(), BusinessQueryOLAPUtil.class, e);
            }
        }

        return reasons;
    }

    /**
     * Build OLAP expression for data item, if possible. Put more simply, this
     * method returns the correct MDX query expression string from a data item
     * if the data item references a dimension, hierarchy, level or measure.
     * <p>
     * <em>Warning</em>: It is possible for the data item to point to an
     * ExpressionInterface that consists of no OLAP metadata at all. In this
     * case an empty string or a null may be returned. The caller of this
     * method must handle that.
     * 
     * @param dataItem
     * @return MDX expression text.
     * @throws GenerationException
     *             Contains invalid metadata
     */
    public static String buildOLAPExpression(DataItem dataItem, MetadataInterface metaI) throws GenerationException {

        // FractionOfTotalExpression and any type not listed below leave the empty string. The
        // dimension, level and measure helpers return null on failure, so the caller can get
        // either "" or null.
        String returnValue = "";
        try {
            ExpressionInterface expression = dataItem.getExpression();

            if (expression instanceof Dimension) {
                returnValue = getDimensionExpression((Dimension) expression);
            } else if (expression instanceof Hierarchy) {
                // The starting level name (or null) is passed along with the hierarchy.
                String startingLevelName = getStartingLevel(dataItem);
                // The starting level is null when it could not be read; getStartingLevel only logs
                // that failure.
                returnValue = getHierarchyExpression((Hierarchy) expression, startingLevelName, metaI);
            } else if (expression instanceof Level) {
                returnValue = getLevelExpression((Level) expression);
            } else if (expression instanceof Measure) {
                returnValue = getMeasureExpression((Measure) expression);
            } else if (expression instanceof FractionOfTotalExpression) {
                Logger.warn(IQDataServicesResourceBundle.getStringResource("MDXGenerationFractionOfTotalExpression.txt"), BusinessQueryOLAPUtil.class);
            } else if (expression instanceof ResourceAwareStringExpression) {

                ResourceAwareStringExpression resourceExp = (ResourceAwareStringExpression) expression;
                // Each resource is mapped to its MDX text, and a data item is built recursively
                // with the same metadata interface. A value is null when a name lookup failed, and
                // resource types other than the five listed get no entry.
                WeakHashMap resourceToMDXMap = new WeakHashMap();

                List resources = resourceExp.getResources(BusinessModelResource.class, 65535);

                // Map each resource to its MDX text and substitute it into the expression.
                for (int i = 0; i < resources.size(); i++) {
                    BusinessModelResource bmaResource = (BusinessModelResource) resources.get(i);

                    if (bmaResource instanceof DataItem) {
                        DataItem di = (DataItem) bmaResource;
                        resourceToMDXMap.put(di, buildOLAPExpression(di, metaI));
                    } else if (bmaResource instanceof Dimension) {
                        Dimension physDimension = (Dimension) bmaResource;
                        String dimName = getPhysDimensionName(physDimension);
                        resourceToMDXMap.put(physDimension, dimName);
                    } else if (bmaResource instanceof Hierarchy) {
                        Hierarchy physHierarchy = (Hierarchy) bmaResource;
                        String hierName = getPhysHierarchyName(physHierarchy);
                        resourceToMDXMap.put(physHierarchy, hierName);
                    } else if (bmaResource instanceof Level) {
                        Level physLevel = (Level) bmaResource;
                        String levelName = getPhysLevelName(physLevel);
                        resourceToMDXMap.put(physLevel, levelName);
                    } else if (bmaResource instanceof Measure) {
                        Measure physMeasure = (Measure) bmaResource;
                        String measureName = getPhysMeasureName(physMeasure);
                        resourceToMDXMap.put(physMeasure, measureName);
                    }
                }

                returnValue = resourceExp.getText(resourceToMDXMap);
            }
            return returnValue;
        } catch (MetadataException e) {

            // The wrapped message uses the data locale of the item's business model, not the
            // default locale.
            Object[] msgArgs = { dataItem.getLabel(), e.getLocalizedMessage(),
                    getMessageFormatter("BusinessqueryMetaExcepExpress.txt") };
            ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs);
            GenerationException ee = new GenerationException(e, msF.getMessage(dataItem.getBusinessModel().getDataLocale()));
            throw ee;

        }
    }

    /**
     * Handles the case where a data item in the query does not have a valid
     * role. Measures go to the background, or alongside the other items of
     * their hierarchy; other items are placed on columns or rows. Note - This
     * method only affects data items without a role, it does not affect any
     * data item with a valid role.
     * 
     * @param model
     *            - The business query to work on.
     * @throws MetadataException
     */
    public static void cleanUpNullRolesInQuery(BusinessQuery model) throws MetadataException {

        List resultItems = model.getResultItems();
        Iterator iterator = resultItems.iterator();
        List unassigned = new ArrayList();

        List columns = new ArrayList();
        List rows = new ArrayList();
        List pages = new ArrayList();
        List backgrounds = new ArrayList();

        // Both maps are keyed by the value of getHierarchyName, held in dimensionName. A null name
        // is a valid HashMap key, so all items without a hierarchy share one count and one
        // location.
        Map dimensionCount = new HashMap();
        Map dimensionLocation = new HashMap();

        // The count includes items that already have a role, so a measure can count as sharing its
        // hierarchy with them. Their placements are not recorded in dimensionLocation, though;
        // only roles assigned in the second loop are.
        while (iterator.hasNext()) {
            DataItem resultItem = (DataItem) iterator.next();
            String dimensionName = BusinessQueryOLAPUtil.getHierarchyName(model.getBusinessModel(), resultItem);
            Integer count = (Integer) dimensionCount.get(dimensionName);
            if (count == null) {
                dimensionCount.put(dimensionName, new Integer(1));
            } else {
                int increment = count.intValue() + 1;
                dimensionCount.put(dimensionName, new Integer(increment));
            }

            Role itemRole = model.getResultItemRole(resultItem);
            if (itemRole == null) {
                unassigned.add(resultItem);
            }
        }

        // Nothing is changed when every item already has a role.
        if (unassigned.size() == 0) {
            MDXGenerationUtil.applyDebugStatement("All dataItems contain a valid role...  no action taken",
                    BusinessQueryOLAPUtil.class);
            return; // nothing to do so exit
        }

        iterator = unassigned.iterator();
        while (iterator.hasNext()) {
            DataItem resultItem = (DataItem) iterator.next();

            String dimensionName = BusinessQueryOLAPUtil.getHierarchyName(model.getBusinessModel(), resultItem);

            StructureOfDataItem structure = resultItem.getStructure();
            // The count is at least 1 here, because every unassigned item was also counted in the
            // first loop.
            int itemCount = ((Integer) dimensionCount.get(dimensionName)).intValue();

            // A measure alone under its key goes to the background. A measure sharing the key
            // follows the role recorded earlier in this loop, or goes to columns when none is
            // recorded yet. Later non-measures with that key then follow columns too.
            // getHierarchyName keys a Measure expression by its own unique name, so such an item
            // shares a count only with items that give the same name.
            if (structure == StructureOfDataItem.STRUCTURE_MEASURE) {
                if (itemCount > 1) {
                    // The measure goes with the
                    // rest of the dimension.
                    Role role = (Role) dimensionLocation.get(dimensionName);
                    if (role == null || role == Role.COLUMN) {
                        columns.add(resultItem);
                        dimensionLocation.put(dimensionName, Role.COLUMN);
                        model.setResultItemRole(resultItem, Role.COLUMN);
                    } else if (role == Role.ROW) {
                        rows.add(resultItem);
                        dimensionLocation.put(dimensionName, Role.ROW);
                        model.setResultItemRole(resultItem, Role.ROW);
                    } else if (role == Role.PAGE) {
                        pages.add(resultItem);
                        dimensionLocation.put(dimensionName, Role.PAGE);
                        model.setResultItemRole(resultItem, Role.PAGE);
                    }
                } else {
                    dimensionLocation.put(dimensionName, Role.BACKGROUND);
                    backgrounds.add(resultItem);
                    model.setResultItemRole(resultItem, Role.BACKGROUND);
                }
            } else {
                // Put the item with the rest of its hierarchy, else on whichever of columns or rows has fewer items.
                Role role = (Role) dimensionLocation.get(dimensionName);
                // && binds tighter than ||, so a recorded COLUMN wins. With no record, the item
                // goes to columns when columns holds no more items than rows, and any other
                // recorded role sends it to rows. Three unassigned items with different
                // hierarchies go to columns (0 <= 0), rows (1 > 0) and columns (1 <= 1). The lists
                // count only items placed in this loop.
                if (role == Role.COLUMN || role == null && columns.size() <= rows.size()) {
                    columns.add(resultItem);
                    dimensionLocation.put(dimensionName, Role.COLUMN);
                    model.setResultItemRole(resultItem, Role.COLUMN);
                } else {
                    rows.add(resultItem);
                    dimensionLocation.put(dimensionName, Role.ROW);
                    model.setResultItemRole(resultItem, Role.ROW);
                }
            }
        }
    }

    /**
     * Filter data item list by removing ragged hierarchies.
     * 
     * @param dataItems
     *            - the data items to filter.
     * 
     * @return the data items that pass the filter.
     */
    public static List filterOutRaggedDataItems(List dataItems) throws MetadataException {

        List returnList = new ArrayList(); /*
                                            * Ultimately the return value
                                            */
        BusinessModel businessModel = null; /* The business model */
        DataSourceCube dsCube = null; /* DataSource used by the business model */
        MetadataInterface olapMeta = null; /* metadata interface */
        String cubeName = null;

        // An empty list is an error rather than an empty result.
        if (dataItems.size() == 0) {
            throw new MetadataException("Required data item objects are missing.");
        }

        // The first item supplies the business model, cube and metadata interface used for every
        // item, so all items are expected to come from the same model.
        DataItem di = (DataItem) dataItems.get(0);

        // First we need the meta data interface
        try {

            if (di == null) {
                throw new MetadataException("Required data item object is null.");
            }

            businessModel = di.getBusinessModel();
            dsCube = OLAPConnectionInfoUtil.getCube(businessModel);
            cubeName = dsCube.getCubeName();

            // The interface acquired here is released in the finally block below, also when an
            // OLAPException aborts the loop. If acquisition fails, nothing was acquired and only
            // the exception is thrown.
            olapMeta = getMetadataInterface(businessModel);

        } catch (GenerationException ge) {
            MessageFormatter messageFormatter = getMessageFormatter("BusinessQueryOLAPNoConnection.txt");
            Logger.error(di.getIdentityString(), BusinessQueryOLAPUtil.class);
            Logger.error(messageFormatter.toString(), BusinessQueryOLAPUtil.class, ge);
            MetadataException me = new MetadataException(messageFormatter, ge);
            throw me;

        } catch (IQueryServicesException e) {
            String stringResource = IQDataServicesResourceBundle.getStringResource("OLAPStrategyNoMetadataI.txt");
            Logger.error(di.getIdentityString(), BusinessQueryOLAPUtil.class);
            Logger.error(stringResource, BusinessQueryOLAPUtil.class, e);

            MetadataException ee = new MetadataException(e, stringResource);
            throw ee;
        }

        try {
            String cubeType = dsCube.getCubeType(); /*
                                                     * we need to know if it is a
                                                     * ODCS.
                                                     */

            Iterator it = dataItems.iterator();
            while (it.hasNext()) {

                di = (DataItem) it.next();

                // Calculated items pass right through
                if (di.isCalculatedItem()) {
                    returnList.add(di);
                    continue;
                }

                Object obj = di.getExpression();
                if (obj instanceof Hierarchy) { /*
                                                 * if not a hierarchy pass it
                                                 * through
                                                 */
                    // Confirm that it is not ragged
                    Hierarchy hierarchyObj = (Hierarchy) obj;
                    String hierName = getPhysHierarchyName(hierarchyObj);

                    try {
                        Filter filter = new Filter();
                        filter.setCubeName(cubeName);
                        filter.setUniqueHierarchyName(hierName);

                        // Only the first hierarchy returned for the filter is examined; an empty
                        // result throws ArrayIndexOutOfBoundsException.
                        HierarchyInterface[] hierarchies = olapMeta.getHierarchies(filter);
                        HierarchyInterface hierarchy = hierarchies[0];

                        // Structure 2 is always dropped, and structure 3 is dropped unless the
                        // cube type is "ODCS", compared case-insensitively. Dropped items leave no
                        // log entry or reason.
                        int hierStruct = hierarchy.getStructure();

                        // Remove hierarchies of structure 2, and of structure 3
                        // unless they are for the ODCS, silently.
                        if (hierStruct == 2 || (hierStruct == 3 && !cubeType.equalsIgnoreCase("ODCS"))) {
                            // Do not add it.
                        } else {
                            returnList.add(di);
                        }
                    } catch (OLAPException oe) {
                        // An OLAP failure for one hierarchy aborts the whole filter instead of
                        // skipping that item.
                        MessageFormatter messageFormatter = getMessageFormatter("BusinessQueryOLAPNoConnection.txt");
                        Logger.error(di.getIdentityString(), BusinessQueryOLAPUtil.class);
                        Logger.error(messageFormatter.toString(), BusinessQueryOLAPUtil.class, oe);
                        MetadataException me = new MetadataException(messageFormatter, oe);
                        throw me;
                    }
                } else {
                    // simply pass this one though.
                    returnList.add(di);
                }
            }
        } finally {
            if (olapMeta != null) {
                releaseMetadataInterface(olapMeta);
            }
        }

        return returnList;
    }

    /**
     * Get dimension name of a string expression data item. The dimension name
     * value may be 'Measures' for dimension-less measures. Throws a metadata
     * exception for an unexpected expression type.
     * 
     * @param dataItem
     *            Data Item instance.
     * 
     * @return Dimension name
     */
    private static String gatherDimensionName(BusinessModel businessModel, DataItem dataItem, ConnectionInterface connection)
            throws MetadataException {

        // Any expression that is not a resource-aware string expression is an error here. A ROLAP
        // element returns the localized measure label; otherwise the dimension-name attribute is
        // returned, null when it is missing or blank.
        Object obj = dataItem.getExpression();
        String returnValue = null;
        if (obj instanceof OLAPResourceAwareStringExpression) {

            OLAPResourceAwareStringExpression olapRASE = (OLAPResourceAwareStringExpression) obj;
            returnValue = olapRASE.getDimName();

        } else if (obj instanceof ResourceAwareStringExpression) {

            // If this is an ROLAP element then it has no dimension and is
            // treated as a measure.
            if (isROLAPElement(businessModel, obj)) {
                Logger.debug(new StringBuffer().append("This is a non-OLAP data element being present into a OLAP type class for IQ.")
                        .append(obj.getClass().getCanonicalName()).append(" ").append(dataItem.getIdentityString()).toString(),
                        BusinessQueryOLAPUtil.class);
                returnValue = BusinessQueryOLAPUtil.getMessage("BusinessqueryOLAPMeasure.txt", businessModel.getDataLocale());
            } else {
                // Otherwise use the extended attribute
                returnValue = getExtendedAtributeValue(dataItem, BusinessQueryOLAPUtil.EXTENDED_ATTRIBUTE_DIMENSION_NAME);
            }

        } else {

            MessageFormatter messageFormatter = getMessageFormatter("BusinessQueryOLAPNoExpressionSet.txt");
            Logger.error(new StringBuffer().append(obj.getClass().getCanonicalName()).append(" ").append(dataItem.getIdentityString()).toString(),
                    BusinessQueryOLAPUtil.class);
            Logger.error(messageFormatter.toString(), BusinessQueryOLAPUtil.class);
            throw new MetadataException(messageFormatter);
        }

        return returnValue;
    }

    /**
     * Get hierarchy name of a string expression data item. The hierarchy can
     * be 'null' in cases of dimension-less measures.
     * 
     * @param dataItem
     *            Data Item instance.
     * 
     * @return Hierarchy name
     */
    private static String gatherHierarchyName(BusinessModel businessModel, DataItem dataItem) throws MetadataException {

        String returnValue = null;
        // Other expression types return null without a warning. A resource-aware expression
        // without the hierarchy-name attribute returns null after a warning.
        Object obj = dataItem.getExpression();
        if (obj instanceof OLAPResourceAwareStringExpression) {

            OLAPResourceAwareStringExpression olapRASE = (OLAPResourceAwareStringExpression) obj;
            return olapRASE.getHierName(businessModel.getDataLocale(), businessModel);

        } else if (obj instanceof ResourceAwareStringExpression) {

            returnValue = getExtendedAtributeValue(dataItem, BusinessQueryOLAPUtil.EXTENDED_ATTRIBUTE_HIERARCHY_NAME);

            if (returnValue == null) { /*
                                        * Warn them there is no hierarchy name
                                        */
                Object[] msgArgs = { dataItem.getIdentityString(), getMessage("BusinessQueryOLAPInvalidROLAPItem.txt") };
                ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs);
                Logger.warn(msF.getMessage(businessModel.getDataLocale()), BusinessQueryOLAPUtil.class);
            }
        }

        return returnValue;
    }

    /**
     * Returns the cube name of the data item's OLAP item. If there is none,
     * the cube of the business model is fetched and its name returned; this
     * could throw.
     * 
     * @param businessModel
     *            the business model that contains the data source cube
     *            reference.
     * @param dataItem
     *            that represents this relevant data in the business model
     * @return The cubeName for this resource.
     */
    public static String getCubeName(BusinessModel businessModel, DataItem dataItem) throws MetadataException {
        // The item's own cube wins. The business model's cube is used only when the item resolves
        // to no OlapItem, and a failure there becomes a MetadataException.
        OlapItem olapItem = getOlapItem(dataItem);
        if (olapItem == null) {
            try {
                return OLAPConnectionInfoUtil.getCube(businessModel).getCubeName();
            } catch (GenerationException ge) {
                // log the generation exception and throw a metadata exception
                MessageFormatter message = getMessageFormatter("BusinessQueryOLAPNoConnection.txt");
                Logger.error(dataItem.getIdentityString(), BusinessQueryOLAPUtil.class);
                Logger.error(message.toString(), BusinessQueryOLAPUtil.class, ge);
                MetadataException me = new MetadataException(message, ge);
                throw me;
            }
        } else {
            return olapItem.getCubeName();
        }
    }

    /**
     * Get dimension expression from Dimension instance or return null if any
     * exception occurs.
     * 
     * @param dimension
     *            Dimension instance (cannot be <code>null</code>).
     * 
     * @return Expression as a string or <code>null</code> if any exception
     *         occurs.
     */
    private static String getDimensionExpression(Dimension dimension) {

        StringBuilder buildExpression = new StringBuilder();
        String defaultHierarchyName = null;

        try {

            // The hierarchy whose unique name matches the default, case-insensitively, is used,
            // and a null default takes the first hierarchy. If none matches, the loop ends on the
            // last hierarchy and that one is used.
            defaultHierarchyName = dimension.getDefaultHierarchy();

            List hierarchies = dimension.getHierarchies();
            Iterator iterator = hierarchies.iterator();
            Hierarchy hierarchy = null;

            while (iterator.hasNext()) {

                hierarchy = (Hierarchy) iterator.next();
                String uniqueName = hierarchy.getHierarchyUniqueName();

                if (defaultHierarchyName == null || defaultHierarchyName.equalsIgnoreCase(uniqueName)) {
                    break;
                }
            }

            List levels = null;

            levels = hierarchy.getLevels();

            // Expressions start at the top real level: with levels [All, Year, Quarter] the result
            // is Year's unique name followed by ".MEMBERS". A hierarchy holding only an All level
            // makes get(1) throw IndexOutOfBoundsException, which the MetadataException handler
            // does not catch.
            Level topLevel = (Level) levels.get(0);

            // Skip the All level and use the next one.
            if (topLevel instanceof AllLevel) {
                topLevel = (Level) levels.get(1);
            }

            String levelUniqueName = null;

            levelUniqueName = topLevel.getUniqueName();

            buildExpression.append(levelUniqueName).append(".MEMBERS");
        } catch (MetadataException e) {
            String message = IQDataServicesResourceBundle.getStringResource("MDXGenerationHierException.txt");
            Logger.warn(dimension.getIdentityString(), BusinessQueryOLAPUtil.class);
            Logger.warn(message, BusinessQueryOLAPUtil.class, e);
            return null;
        }

        return buildExpression.toString();
    }

    /**
     * Get dimension name or 'Measures' keyword.
     * 
     * @param dataItem
     *            Data Item instance.
     */
    public static String getDimensionName(BusinessModel businessModel, DataItem dataItem) throws MetadataException {
        return getDimensionName(businessModel, dataItem, null);
    }

    /**
     * Get dimension name or 'Measures' keyword.
     * 
     * @param dataItem
     *            Data Item instance.
     */
    public static String getDimensionName(BusinessModel businessModel, DataItem dataItem, ConnectionInterface connection)
            throws MetadataException {
        String returnValue = null;
        Object obj = dataItem.getExpression();

        // A concrete OLAP item is asked directly; only string expressions go through
        // gatherDimensionName.
        if (obj instanceof OlapItem) {

            OlapItem olapItem = (OlapItem) obj;
            returnValue = olapItem.getDimensionName();

        } else if (obj instanceof FractionOfTotalExpression || obj instanceof TimeExpressionMeasure) {

            // The local measure name loses one leading "[" and one trailing "]", so "[Measures]"
            // becomes "Measures". An empty name makes substring throw
            // StringIndexOutOfBoundsException.
            returnValue = MDXGenerationUtil.getLocalMeasure(businessModel, null);
            if (returnValue.substring(0, 1).equals("[")) {
                returnValue = returnValue.substring(1);
            }
            if (returnValue.substring(returnValue.length() - 1).equals("]")) {
                returnValue = returnValue.substring(0, returnValue.length() - 1);
            }

        } else {
            returnValue = gatherDimensionName(businessModel, dataItem, connection);
        }

        return returnValue;
    }

    /**
     * Get dimension type from the expression's type.
     * 
     * @param object
     *            The Expression to analyze.
     * 
     * @return 3 for a dimension, hierarchy or level, 2 for a measure or an
     *         ROLAP expression, the expression's own type for an OLAP
     *         resource-aware expression, otherwise 4
     */
    public static int getDimensionType(BusinessModel bm, Object object) throws MetadataException {

        // Any object not matched below gets 4, including a resource-aware string expression that
        // is not a ROLAP element. OLAPResourceAwareStringExpression is tested before
        // ResourceAwareStringExpression, so it always reports its own type.
        int returnValue = 4;

        if (object instanceof Dimension || object instanceof Hierarchy || object instanceof Level) {
            returnValue = 3;
        } else if (object instanceof Measure) {
            returnValue = 2;
        } else if (object instanceof OLAPResourceAwareStringExpression) {

            OLAPResourceAwareStringExpression olapRASE = (OLAPResourceAwareStringExpression) object;
            returnValue = olapRASE.getDimType();
        } else if (object instanceof ResourceAwareStringExpression) {

            // Check whether this is an ROLAP item.
            if (isROLAPElement(bm, object)) {

                Logger.debug(new StringBuffer().append("This is a non-OLAP data element being present into a OLAP type class for IQ.")
                        .append(object.getClass().getCanonicalName()).toString(),
                        BusinessQueryOLAPUtil.class);
                returnValue = 2;

            }
        }

        return returnValue;

    }

    /**
     * Gets the dimension type, using the extended attribute of a non-ROLAP
     * string expression if it is set.
     * 
     * @param dataItem - used to load and retrieve information
     * @param target - Object to inquire OLAP attributes from.
     */
    public static int getDimensionType(DataItem dataItem, Object target)
            throws MetadataException {

        // The extended attribute overrides the result only for a plain resource-aware expression
        // that is not ROLAP. Its value reaches parseInt untrimmed, so " 3" or any non-number
        // throws NumberFormatException. A missing or blank attribute falls back to the type-based
        // answer.
        if (!(target instanceof OLAPResourceAwareStringExpression) && target instanceof ResourceAwareStringExpression
                && !isROLAPElement(dataItem.getBusinessModel(), target)) {
            String attributeValue =
                    getExtendedAtributeValue(dataItem, BusinessQueryOLAPUtil.EXTENDED_ATTRIBUTE_DIMENSION_TYPE);
            if (attributeValue != null) {
                return Integer.parseInt(attributeValue);
            }
        }

        return getDimensionType(dataItem.getBusinessModel(), target);

    }

    /**
     * Get hierarchy expression from Hierarchy instance.
     * 
     * @param hierarchy
     *            Hierarchy instance (cannot be <code>null</code>).
     * @param metaI
     *            OLAP metadata interface.
     * 
     * @return Expression as a string.
     * @throws MetadataException
     *             if no hierarchy expression could be built.
     * @see HierarchyInterface
     */
    private static String getHierarchyExpression(Hierarchy hierarchy, String startingLevelName, MetadataInterface metaI)
            throws MetadataException {

        StringBuilder buildExpression = new StringBuilder();
        OLAPServerUtilities olapServerUtil = OLAPServerUtilities.getInstance();

        // The metadata interface is set on the shared OLAPServerUtilities instance just before the
        // call that uses it; these two steps must stay in this order.
        olapServerUtil.setMetadataInterace(metaI);

        String hierName = null;

        hierName = olapServerUtil.getHierarchyExpression(hierarchy, startingLevelName);

        // Unlike the dimension, level and measure helpers, a missing hierarchy expression throws
        // here instead of returning null.
        if (hierName == null) {

            MessageFormatter messageFormatter = getMessageFormatter("BusinessqueryOLAPNullHier.txt");
            Logger.error(hierarchy.getIdentityString(), BusinessQueryOLAPUtil.class);
            Logger.error(messageFormatter.toString(), BusinessQueryOLAPUtil.class);
            throw new MetadataException(messageFormatter);

        }

        buildExpression.append(hierName).append(".MEMBERS");

        return buildExpression.toString();
    }

    /**
     * Get hierarchy name or return null if hierarchy is unknown
     * 
     * @param dataItem
     *            Data Item instance.
     * 
     * @return Hierarchy name or <code>null</code> if hierarchy is unknown
     */
    public static String getHierarchyName(BusinessModel businessModel, DataItem dataItem) throws MetadataException {

        String returnValue = null;
        Object obj = dataItem.getExpression();

        // Other OlapItem types, such as a Level that is not a QualifiedLevel, leave null.
        if (obj instanceof OlapItem) {

            OlapItem olapItem = (OlapItem) obj;
            // A dimension uses its first hierarchy, not the default hierarchy that
            // getDimensionExpression chooses. The dimension name is kept only when there are no
            // hierarchies.
            if (olapItem instanceof Dimension) {

                Dimension dimension = (Dimension) olapItem;

                returnValue = dimension.getDimensionName();

                List hierarchies = dimension.getHierarchies();

                if (hierarchies != null && hierarchies.size() > 0) {
                    Hierarchy defaultHierarchy = (Hierarchy) hierarchies.get(0);

                    returnValue = defaultHierarchy.getUniqueName();
                }

            } else if (olapItem instanceof Hierarchy) {

                returnValue = olapItem.getUniqueName();

            } else if (olapItem instanceof QualifiedLevel) {

                QualifiedLevel qLevel = (QualifiedLevel) olapItem;
                Hierarchy hierarchy = qLevel.getOwningHierarchy();
                returnValue = hierarchy.getUniqueName();

            } else if (olapItem instanceof Measure) {

                Measure measure = (Measure) olapItem;
                returnValue = measure.getUniqueName();

            }

        } else if (obj instanceof FractionOfTotalExpression || obj instanceof TimeExpressionMeasure) {

            // Fraction-of-total and time measures all share the local measure name with its
            // brackets, unlike getDimensionName, which strips them.
            returnValue = MDXGenerationUtil.getLocalMeasure(dataItem.getBusinessModel(), null);

        } else if (obj instanceof OLAPResourceAwareStringExpression) {

            OLAPResourceAwareStringExpression olapRASE = (OLAPResourceAwareStringExpression) obj;
            return olapRASE.getHierName(businessModel.getDataLocale(), businessModel);
        } else {

            returnValue = gatherHierarchyName(businessModel, dataItem);
        }

        return returnValue;
    }

    /**
     * Get level expression from Level instance or return null if any exception
     * occurs.
     * 
     * @param level
     *            Level instance (cannot be <code>null</code>).
     * 
     * @return Expression as a string or <code>null</code> if any exception
     *         occurs.
     */
    private static String getLevelExpression(Level level) {

        StringBuilder buildExpression = new StringBuilder();
        String levelUniqueName = null;

        try {
            levelUniqueName = level.getLevelUniqueName();
        } catch (MetadataException e) {
            String message = IQDataServicesResourceBundle.getStringResource("MDXGenerationLevelNameException.txt");
            Logger.warn(level.getIdentityString(), BusinessQueryOLAPUtil.class);
            Logger.warn(message, BusinessQueryOLAPUtil.class, e);
            return null;
        }

        // This line is reached only with a name, so a failure returns null and never
        // "null.MEMBERS".
        buildExpression.append(levelUniqueName).append(".MEMBERS");

        return buildExpression.toString();
    }

    /**
     * Get measures expression from Measure instance or return null if any
     * exception occurs.
     * 
     * @param measure
     *            Measure instance (cannot be <code>null</code>).
     * 
     * @return Expression as a string or <code>null</code> if any exception
     *         occurs.
     */
    private static String getMeasureExpression(Measure measure) {

        String measureUniqueName = null;

        try {
            measureUniqueName = measure.getUniqueName();
        } catch (MetadataException e) {
            String message = IQDataServicesResourceBundle.getStringResource("MDXGenerationMeasureLevelNameException.txt");
            Logger.warn(measure.getIdentityString(), BusinessQueryOLAPUtil.class);
            Logger.warn(message, BusinessQueryOLAPUtil.class, e);
            return null;
        }

        return measureUniqueName;
    }

    /**
     * Returns the measure name of a measure data item.
     * 
     * @param businessModel
     *            - Business model where the measure data item belongs to.
     * @param dataItem
     *            - Data item instance.
     * 
     * @return the measure name or null if not a measure.
     */
    public static String getMeasureName(BusinessModel businessModel, DataItem dataItem) throws MetadataException {

        String returnValue = null;
        Object obj = dataItem.getExpression();
        // An OlapItem that is not a Measure returns null.
        if (obj instanceof OlapItem) {
            if (obj instanceof Measure) {
                Measure measure = (Measure) obj;
                returnValue = measure.getMeasureUniqueName();
            }
        } else if (obj instanceof ResourceAwareStringExpression) {
            // A string expression becomes a member of the local measure, named after the item
            // label and followed by a space. Local measure "[Measures]" and label "Profit" give
            // "[Measures].[&_Profit] ".
            StringBuilder label = new StringBuilder();
            label.append(MDXGenerationUtil.getLocalMeasure(businessModel, null)).append(".[").append("&_")
                    .append(dataItem.getLabel()).append("] ");

            returnValue = label.toString();
        }
        return returnValue;
    }

    /**
     * Search for resource key in resource bundle.
     * 
     * @param key
     *            to look for
     * 
     * @return string value found or <code>null</code> if not found.
     */
    protected static String getMessage(String key) {
        return IQMetadataResourceBundle.getStringResource(key);
    }

    protected static String getMessage(String key, Locale locale) {
        return IQMetadataResourceBundle.getStringResource(key, locale);
    }

    protected static String getMessage(String key, Object[] args) {
        return IQMetadataResourceBundle.getMessageString(key, args);
    }

    protected static MessageFormatter getMessageFormatter(String key) {
        return IQMetadataResourceBundle.getMessageFormatter(key);
    }

    protected static MessageFormatter getMessageFormatter(String key, Object[] args) {
        return IQMetadataResourceBundle.getMessageFormatter(key, args);
    }

    /**
     * Gets metadata built from a business model.
     * 
     * @param model
     *            business model
     * 
     * @return Object instance
     * @throws IQueryServicesException
     */
    private static Object getMetadata(BusinessModel model) throws IQueryServicesException {

        Object metadata = null;
        DataSelection dataSelection = null;
        if (model != null) {
            // The first existing data selection is used, and its structure is checked in
            // getMetadata(DataSelection). Only when there is none is a new selection built and
            // checked here.
            List dataSelections = model.getObjects(65535, DataSelection.class);
            if (dataSelections.size() > 0) {
                metadata = getMetadata((DataSelection) dataSelections.get(0));
                return metadata;
            } else {
                dataSelection = DataSelectionFactory.newDataSelection(model);
            }
            if (dataSelection != null) {
                try {
                    if (!model.getStructure().isOLAP()) {
                        String stringResource =
                                IQDataServicesResourceBundle.getStringResource("MetadataProviderNoValidModel.txt");
                        Logger.error(model.getIdentityString(), BusinessQueryOLAPUtil.class);
                        Logger.error(stringResource, BusinessQueryOLAPUtil.class);
                        throw new IQueryServicesException(stringResource);
                    }
                    OLAPConnectionResource olapConnection = OLAPConnectionResource(model, dataSelection);
                    metadata = olapConnection.createMetadataInterface(model);

                } catch (GenerationException e) {
                    String stringResource = IQDataServicesResourceBundle.getStringResource("MetadataProviderNoMetadata.txt");
                    Logger.error(model.getIdentityString(), BusinessQueryOLAPUtil.class);
                    Logger.error(stringResource, BusinessQueryOLAPUtil.class, e);
                    throw new IQueryServicesException(stringResource, e);
                }

                if (metadata == null) {
                    String stringResource =
                            IQDataServicesResourceBundle.getStringResource("MetadataProviderNoMetadata.txt");
                    Logger.error(model.getIdentityString(), BusinessQueryOLAPUtil.class);
                    Logger.error(stringResource, BusinessQueryOLAPUtil.class);
                    throw new IQueryServicesException(stringResource);
                }

                return metadata;
            } else {
                String stringResource = IQDataServicesResourceBundle.getStringResource("MetadataProviderNullModel.txt");
                Logger.error(model.getIdentityString(), BusinessQueryOLAPUtil.class);
                Logger.error(stringResource, BusinessQueryOLAPUtil.class);
                throw new IQueryServicesException(stringResource);
            }

        } else {
            String stringResource = IQDataServicesResourceBundle.getStringResource("MetadataProviderNullModel.txt");
            Logger.error(stringResource, BusinessQueryOLAPUtil.class);
            throw new IQueryServicesException(stringResource);
        }
    }

    private static Object getMetadata(DataSelection model) throws IQueryServicesException {

        MetadataInterface metadata = null;
        if (model != null) {
            try {
                if (!model.getStructure().isOLAP()) {
                    String stringResource =
                            IQDataServicesResourceBundle.getStringResource("MetadataProviderNoValidModel.txt");
                    Logger.error(model.getIdentityString(), BusinessQueryOLAPUtil.class);
                    Logger.error(stringResource, BusinessQueryOLAPUtil.class);
                    throw new IQueryServicesException(stringResource);
                }

                OLAPConnectionResource olapConnection = OLAPConnectionResource(model.getBusinessModel(), model);
                metadata = olapConnection.createMetadataInterface(model.getBusinessModel());
            } catch (GenerationException e) {
                String stringResource = IQDataServicesResourceBundle.getStringResource("MetadataProviderNoMetadata.txt");
                Logger.error(model.getIdentityString(), BusinessQueryOLAPUtil.class);
                Logger.error(stringResource, BusinessQueryOLAPUtil.class);
                throw new IQueryServicesException(stringResource, e);
            }

            if (metadata == null) {
                String stringResource = IQDataServicesResourceBundle.getStringResource("MetadataProviderNoMetadata.txt");
                Logger.error(model.getIdentityString(), BusinessQueryOLAPUtil.class);
                Logger.error(stringResource, BusinessQueryOLAPUtil.class);
                throw new IQueryServicesException(stringResource);
            }

            return metadata;
        } else {
            String stringResource = IQDataServicesResourceBundle.getStringResource("MetadataProviderNullModel.txt");
            Logger.error(stringResource, BusinessQueryOLAPUtil.class);
            throw new IQueryServicesException(stringResource);
        }
    }

    /**
     * Gets olap data set built from a business model.
     * 
     * @param model
     *            business model
     * 
     * @return Object instance
     * @throws IQueryServicesException
     */
    private static Object getOLAPDataSet(BusinessModel model) throws IQueryServicesException {

        Object olapSet = null;
        DataSelection dataSelection = null;
        // A null model returns null instead of throwing; the public getOLAPDataSet turns that null
        // into an IQueryServicesException.
        if (model != null) {
            List dataSelections = model.getObjects(65535, DataSelection.class);
            if (dataSelections.size() > 0) {
                olapSet = getOLAPDataSet((DataSelection) dataSelections.get(0));
            } else {
                dataSelection = DataSelectionFactory.newDataSelection(model);
                olapSet = getOLAPDataSet(dataSelection);
            }
        }
        return olapSet;
    }

    /**
     * Gets olap data set built from data selection model.
     * 
     * @param model
     *            data selection
     * 
     * @return Object instance
     * @throws IQueryServicesException
     */
    private static Object getOLAPDataSet(DataSelection model) throws IQueryServicesException {

        IQOLAPDataSetInterface olapDataSet = null;

        if (model != null) {
            try {
                if (model.getStructure().isOLAP()) {

                    OLAPConnectionResource olapConnection = OLAPConnectionResource(model.getBusinessModel(), model);
                    // The related connection is set below only when the data set has none.
                    // releaseOLAPDataSet releases through it, so a data set without one is never
                    // handed back.
                    olapDataSet = olapConnection.createOLAPDataSet(model, "DEFAULT_CONSTRUCTOR_BEHAVIOR");

                    // If the relatedConnection has not yet been set, do it here.
                    if (olapDataSet instanceof IQOLAPDataSet) {

                        // Keep a reference to the related connection so that it can be
                        // released at the appropriate time.
                        if (((IQOLAPDataSet) olapDataSet).getRelatedConnection() == null) {
                            ((IQOLAPDataSet) olapDataSet).setRelatedConnection(olapConnection);
                        }
                    }
                    // Re-apply the filter state for look-through selections when needed.
                    String cacheKey = MDXGenerationUtil.buildCacheKey(model, "DEFAULT_CONSTRUCTOR_BEHAVIOR");
                    // The same "DEFAULT_CONSTRUCTOR_BEHAVIOR" value creates the data set and
                    // builds the cache key; they must stay equal for the filter state to be found.
                    // Only look-through selections get their filter state re-applied.
                    if (model instanceof LookThroughDataSelection && olapConnection.isFilterToBeApplied(cacheKey)) {
                        olapConnection.applyFilterStateOnCube(model, cacheKey, olapDataSet, null);
                    }

                    return olapDataSet;

                } else {
                    String stringResource =
                            IQDataServicesResourceBundle.getStringResource("MetadataProviderNoValidModel.txt");
                    Logger.error(model.getIdentityString(), BusinessQueryOLAPUtil.class);
                    Logger.error(stringResource, BusinessQueryOLAPUtil.class);
                    throw new IQueryServicesException(stringResource);
                }

            } catch (GenerationException e) {
                String stringResource = IQDataServicesResourceBundle.getStringResource("MetadataProviderNoMetadata.txt");
                Logger.error(model.getIdentityString(), BusinessQueryOLAPUtil.class);
                Logger.error(stringResource, BusinessQueryOLAPUtil.class, e);
                throw new IQueryServicesException(stringResource, e);
            } catch (OLAPException e) {
                String stringResource = IQDataServicesResourceBundle.getStringResource("MetadataProviderNoMetadata.txt");
                Logger.error(model.getIdentityString(), BusinessQueryOLAPUtil.class);
                Logger.error(stringResource, BusinessQueryOLAPUtil.class, e);
                throw new IQueryServicesException(stringResource, e);
            }

        } else {
            String stringResource = IQDataServicesResourceBundle.getStringResource("MetadataProviderNullModel.txt");
            Logger.error(stringResource, BusinessQueryOLAPUtil.class);
            throw new IQueryServicesException(stringResource);
        }

    }

    /**
     * Gets metadata built from data query or business model.
     * 
     * @param object
     *            dataSelection or BusinessModel
     * 
     * @return Object instance
     * @throws IQueryServicesException
     */
    public static MetadataInterface getMetadataInterface(Object object) throws IQueryServicesException {

        MetadataInterface metadata = null;

        if (object instanceof DataSelection) {

            metadata = (MetadataInterface) getMetadata((DataSelection) object);

        } else if (object instanceof BusinessQuery) {

            metadata = (MetadataInterface) getMetadata((DataSelection) object);

        } else if (object instanceof BusinessModel) {

            metadata = (MetadataInterface) getMetadata((BusinessModel) object);

        } else {

            String stringResource =
                    IQDataServicesResourceBundle.getStringResource("MetadataProviderNoValidiqObject.txt");
            Logger.error(new StringBuffer().append(object.getClass().getCanonicalName()).append(" ").append(object.toString()).toString(),
                    BusinessQueryOLAPUtil.class);
            Logger.error(stringResource, BusinessQueryOLAPUtil.class);
            throw new IQueryServicesException(stringResource);
        }

        // A null result from any branch becomes an exception, so this method never returns null.
        if (metadata == null) {
            String stringResource = IQDataServicesResourceBundle.getStringResource("MetadataProviderNoMetadata.txt");
            Logger.error(object.toString(), BusinessQueryOLAPUtil.class);
            Logger.error(stringResource, BusinessQueryOLAPUtil.class);
            throw new IQueryServicesException(stringResource);
        } else {
            return metadata;
        }

    }

    /**
     * Create olap data set from data query or business model.
     * 
     * @param object
     *            dataSelection or BusinessModel
     * 
     * @return Object instance
     * @throws IQueryServicesException
     */
    public static OLAPDataSetInterface getOLAPDataSet(Object object) throws IQueryServicesException {

        // A null argument is rejected before any type test, so the error is logged without a class
        // name.
        if (object == null) {
            String message = getMessage("MetadataProviderNoValidiqObject.txt");
            Logger.error(message, BusinessQueryOLAPUtil.class);
            throw new IQueryServicesException(message);
        }

        OLAPDataSetInterface olapDataSet = null;

        try {

            if (object instanceof DataSelection) {

                // Each result is cast to the concrete OLAPDataSet class, so a data set of any
                // other class throws ClassCastException.
                olapDataSet = (OLAPDataSet) getOLAPDataSet((DataSelection) object);

            } else if (object instanceof BusinessQuery) {

                // BusinessQuery is a kind of DataSelection, derived from it.
                olapDataSet = (OLAPDataSet) getOLAPDataSet((DataSelection) object);

            } else if (object instanceof BusinessModel) {

                olapDataSet = (OLAPDataSet) getOLAPDataSet((BusinessModel) object);

            } else {

                String message = getMessage("MetadataProviderNoValidiqObject.txt");
                Logger.error(new StringBuffer().append(object.getClass().getCanonicalName()).append(" ").append(object).toString(),
                        BusinessQueryOLAPUtil.class);
                Logger.error(message, BusinessQueryOLAPUtil.class);
                throw new IQueryServicesException(message);
            }

            if (olapDataSet == null) {
                String message = getMessage("MetadataProviderNoMetadata.txt");
                Logger.error(new StringBuffer().append(object.getClass().getCanonicalName()).append(" ").append(object).toString(),
                        BusinessQueryOLAPUtil.class);
                Logger.error(message, BusinessQueryOLAPUtil.class);
                throw new IQueryServicesException(message);
            } else {
                return olapDataSet;
            }

        } catch (MetadataException e) {
            // A MetadataException raised while getting the data set is rethrown as
            // IQueryServicesException, so callers handle a single exception type.
            String message = getMessage("MetadataProviderNoMetadata.txt");
            Logger.error(new StringBuffer().append(object.getClass().getCanonicalName()).append(" ").append(object).toString(),
                    BusinessQueryOLAPUtil.class);
            Logger.error(message, BusinessQueryOLAPUtil.class, e);
            throw new IQueryServicesException(message, e);
        }

    }

    /**
     * Given a data item, get an OlapItem from it.
     * 
     * @param dataItem
     * @return an OLAP query model item or null.
     * @throws MetadataException
     */
    public static OlapItem getOlapItem(DataItem dataItem) throws MetadataException {

        OlapItem returnValue = null;
        Object obj = dataItem.getExpression();

        if (obj instanceof OlapItem) {

            returnValue = (OlapItem) obj;
        } else if (obj instanceof ResourceAwareStringExpression) {

            ResourceAwareStringExpression resourceExp = (ResourceAwareStringExpression) obj;
            List resources = resourceExp.getResources(BusinessModelResource.class, 65535);

            // Zero resources, or more than one, give null rather than an exception.
            if (resources.size() == 0 || resources.size() > 1) {
                // Only an expression with a single resource is resolved.
                returnValue = null;
                return returnValue;

            } else {
                // Search for a resource of an OLAP model type.
                BusinessModelResource bmaResource = null;
                // With exactly one resource the loop runs once. If that resource is not one of the
                // five OLAP kinds, no branch below matches and null is returned. The exception is
                // thrown only when the element itself is null.
                Iterator it = resources.iterator();
                while (it.hasNext()) {
                    bmaResource = (BusinessModelResource) it.next();
                    if (bmaResource instanceof DataItem || bmaResource instanceof Dimension
                            || bmaResource instanceof Hierarchy || bmaResource instanceof Level
                            || bmaResource instanceof Measure) {
                        break;
                    }
                }

                if (bmaResource == null) {
                    throw new MetadataException(
                            getMessageFormatter("BusinessQueryOLAPUtilNoOLAPResourcesFound.txt"));

                } else if (bmaResource instanceof DataItem) {

                    DataItem di = (DataItem) bmaResource;
                    // A referenced data item is resolved recursively through its own expression.
                    returnValue = getOlapItem(di);

                } else if (bmaResource instanceof Dimension) {

                    returnValue = (OlapItem) bmaResource;

                } else if (bmaResource instanceof Hierarchy) {

                    returnValue = (OlapItem) bmaResource;

                } else if (bmaResource instanceof Level) {

                    returnValue = (OlapItem) bmaResource;

                } else if (bmaResource instanceof Measure) {

                    returnValue = (OlapItem) bmaResource;
                }
            }
        }

        return returnValue;
    }

    /**
     * Get dimension unique name from Dimension instance or <code>null</code>
     * if any exception occurs.
     * 
     * @param dimension
     *            Dimension instance (cannot be <code>null</code>).
     * 
     * @return Dimension name or <code>null</code> if any exception occurs.
     */
    public static String getPhysDimensionName(Dimension dimension) {

        String name = null;

        // Returns null on failure; buildOLAPExpression stores that null as the mapped text.
        try {
            name = dimension.getUniqueName();
        } catch (MetadataException e) {
            String message = getMessage("BusinessQueryOLAPNoDimensionName.txt");
            Logger.warn(dimension.getIdentityString(), BusinessQueryOLAPUtil.class);
            Logger.warn(message, BusinessQueryOLAPUtil.class, e);
            return null;
        }

        return name;
    }

    /**
     * Get hierarchy name from Hierarchy instance or <code>null</code> if any
     * exception occurs.
     * 
     * @param hierarchy
     *            Hierarchy instance (cannot be <code>null</code>).
     * 
     * @return Hierarchy name or <code>null</code> if any exception occurs.
     */
    public static String getPhysHierarchyName(Hierarchy hierarchy) {

        String name = null;

        try {
            name = hierarchy.getUniqueName();
        } catch (MetadataException e) {
            String message = getMessage("BusinessQueryOLAPUtilGetUniqueHierarchyNameFailure.txt");
            Logger.warn(hierarchy.getIdentityString(), BusinessQueryOLAPUtil.class);
            Logger.warn(message, BusinessQueryOLAPUtil.class, e);
            return null;
        }

        return name;
    }

    /**
     * Get level name from Level instance or return null if any exception occurs
     * as well.
     * 
     * @param level
     *            Level instance (cannot be <code>null</code>).
     * 
     * @return Level name or <code>null</code> if any exception occurs.
     */
    public static String getPhysLevelName(Level level) {

        String name = null;

        try {
            name = level.getLevelUniqueName();
        } catch (MetadataException e) {
            String message = getMessage("BusinessQueryOLAPUtilGetHierarchyLevelNameFailure.txt");
            Logger.warn(level.getIdentityString(), BusinessQueryOLAPUtil.class);
            Logger.warn(message, BusinessQueryOLAPUtil.class, e);
            return null;
        }

        return name;
    }

    /**
     * Get measure name from Measure instance or return null if any exception
     * occurs as well.
     * 
     * @param measure
     *            Measure instance (cannot be <code>null</code>).
     * 
     * @return Measure name or <code>null</code> if any exception occurs.
     */
    public static String getPhysMeasureName(Measure measure) {

        String name = null;

        try {
            name = measure.getUniqueName();
        } catch (MetadataException e) {

            String message = getMessage("BusinessQueryOLAPUtilGetMeasureLevelNameFailure.txt");
            Logger.warn(measure.getIdentityString(), BusinessQueryOLAPUtil.class);
            Logger.warn(message, BusinessQueryOLAPUtil.class, e);
            return null;
        }

        return name;
    }

    /**
     * Returns the starting level name of the data item.
     * 
     * @param dataItem
     *            - DataItem instance
     * @return the starting level name or <code>null</code> if any exception
     *         occurs.
     */
    private static String getStartingLevel(DataItem dataItem) {

        try {
            return dataItem.getStartingLevelName();
        } catch (MetadataException e) {

            String message = getMessage("BusinessqueryOLAPMetadataExcStarting.txt");
            Logger.warn(dataItem.getIdentityString(), BusinessQueryOLAPUtil.class);
            Logger.warn(message, BusinessQueryOLAPUtil.class, e);
            return null;
        }

    }

    /**
     * unique name with hierarchy 'all' member for OLAPExpression.
     * 
     * @param dataItem - The item to identify in unique form.
     * 
     * @return the 'all' member expression or <code>null</code>
     * @throws MetadataException
     */
    public static String getUniqueNameWithHierarchyAllMember(DataItem dataItem) throws MetadataException {
        String returnValue = null;

        boolean isUsable = true;
        List resources = dataItem.getResources(BusinessModelResource.class, 65535);
        BusinessModelResource bmr = null;
        Iterator it = resources.iterator();
        // Scanning stops at the first resource that has reasons; those reasons are logged and the
        // result is null.
        while (it.hasNext() && isUsable) {
            bmr = (BusinessModelResource) it.next();

            // Not a usable dataItem, warn the user
            List reasons = bmr.getReasonsUnusable();
            if (reasons.size() > 0) {

                isUsable = false;

                StringBuilder buffer = new StringBuilder();
                buffer.append(IQDataServicesResourceBundle.getStringResource("MDXGenerationNotValidReasons.txt")).append(MDXGenerationUtil.NEWLINE);

                Logger.warn(buffer.toString(), BusinessQueryOLAPUtil.class);

                Iterator iterator = reasons.iterator();
                while (iterator.hasNext()) {

                    Reason reason = (Reason) iterator.next();
                    Logger.warn(reason.getReasonString(), BusinessQueryOLAPUtil.class);
                    buffer.append(reason.getReasonString());
                    if (iterator.hasNext()) {
                        buffer.append(MDXGenerationUtil.NEWLINE);
                    }
                }
            }
        }

        if (isUsable) {

            ExpressionInterface expression = dataItem.getExpression();

            // Measures we handle differently.
            if (!(expression instanceof Measure) && (expression instanceof OLAPResourceAwareStringExpression)) {
                OLAPResourceAwareStringExpression olapRASE = (OLAPResourceAwareStringExpression) expression;

                returnValue = olapRASE.getAllMember();
            } else {
                // A ROLAP element in an OLAP model: warn in the log and return null.
                if (expression instanceof ResourceAwareStringExpression && !(expression instanceof OLAPResourceAwareStringExpression)
                        && isROLAPElement(dataItem.getBusinessModel(), expression)) {

                    MessageFormatter messageFormatter = getMessageFormatter("BusinessQueryOLAPInvalidROLAPItem.txt");
                    Logger.warn(dataItem.getIdentityString(), BusinessQueryOLAPUtil.class);
                    Logger.warn(messageFormatter.toString(), BusinessQueryOLAPUtil.class);
                }
            }
        }

        return returnValue;
    }

    /**
     * Search for an extended attribute of a data item.
     * 
     * @param item
     *            - data item instance.
     * @param attributeName
     *            - to search in the extended attributes
     * 
     * @return string value found or <code>null</code> if not found.
     */
    private static String getExtendedAtributeValue(DataItem item, String attributeName) {

        String returnValue = null;

        MDXGenerationUtil.applyDebugStatement(new StringBuffer().append("Looking for attribute - ").append(attributeName).toString(),
                BusinessQueryOLAPUtil.class);
        MDXGenerationUtil.applyDebugStatement(new StringBuffer().append("    item = ").append(item.getIdentityString()).toString(), BusinessQueryOLAPUtil.class);

        try {
            // Every failure, including a missing attribute, yields null with at most a debug line.
            EntityInterface entity = item.getExtendedAttributes();

            if (entity != null) {
                Object attributeValue = null;

                try {
                    attributeValue = entity.getAttribute(attributeName);
                } catch (NoSuchElementException nsee) {
                    // a missing attribute is treated as not set
                }

                if (attributeValue != null) { // blank values are treated as not set
                    if (attributeValue.toString().trim().length() > 0) {
                        // The blank check uses the trimmed text, but the untrimmed text is
                        // returned.
                        returnValue = attributeValue.toString();

                        MDXGenerationUtil.applyDebugStatement(new StringBuffer().append("Found attribute - ").append(attributeName)
                                .append(", value = ").append(returnValue).toString(),
                                BusinessQueryOLAPUtil.class);
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("Error getting extended attribute.", BusinessQueryOLAPUtil.class, e);
        }

        return returnValue;
    }

    /**
     * Determines whether the data item belongs to the measure dimension.
     * 
     * @param businessModel
     *            - The business model
     * @param dataItem
     *            - data item to test.
     * 
     * @return true or false
     * 
     * @throws MetadataException
     */
    public static boolean isInMeasureDimension(BusinessModel businessModel, DataItem dataItem) throws MetadataException {

        boolean returnValue = false;
        // getOlapItem runs before any type test, so its MetadataException is thrown even when a
        // branch below would decide without it.
        OlapItem olapItem = getOlapItem(dataItem);
        ExpressionInterface expression = dataItem.getExpression();

        if (expression instanceof FractionOfTotalExpression || expression instanceof TimeExpressionMeasure) {

            returnValue = true;

        } else if (expression instanceof OLAPResourceAwareStringExpression) {

            OLAPResourceAwareStringExpression olapRASE = (OLAPResourceAwareStringExpression) expression;
            returnValue = olapRASE.isMeasure();

        } else if (expression instanceof ResourceAwareStringExpression) {

            if (isROLAPElement(businessModel, expression)) {
                // This is a supportable case, we will log it though
                Logger.debug(new StringBuffer().append("This is a non-OLAP data element being present into a OLAP type class for IQ.")
                        .append(dataItem.getIdentityString()).append(" ").append(expression.toString()).toString(),
                        BusinessQueryOLAPUtil.class);
                returnValue = true;

            } else {
                // See if attribute is set.
                String attributeValue =
                        getExtendedAtributeValue(dataItem, BusinessQueryOLAPUtil.EXTENDED_ATTRIBUTE_IS_MEASURE);
                if (attributeValue != null) {
                    // Boolean.valueOf gives true only for "true" in any case; any other non-blank
                    // value gives false. A missing attribute leaves the result false.
                    returnValue = Boolean.valueOf(attributeValue).booleanValue();
                    return returnValue;
                }
            }

        } else if (olapItem != null) {

            returnValue = olapItem.isInMeasureDimension();

        } else {
            Logger.warn(new StringBuffer().append("This is object type could not be identified")
                    .append(expression.getExpressionType()).append(" ").append(dataItem.getIdentityString()).toString(),
                    BusinessQueryOLAPUtil.class);

        }

        return returnValue;

    }

    /**
     * Returns true if any resource in targetObj is an aggregated data item, a
     * data item with a user typed aggregation, or a measure, false otherwise.
     * 
     * @param targetObj
     *            - to inquire OLAP attributes from.
     * @return true or false
     */
    private static boolean isResourceAMeasure(Object targetObj) throws MetadataException {

        boolean returnValue = false;

        // targetObj must be a ResourceAwareStringExpression, or the cast throws
        // ClassCastException. The first aggregate data item, data item with a typed aggregation,
        // or measure ends the search. Dimensions, hierarchies and levels are only logged.
        ResourceAwareStringExpression resourceExp = (ResourceAwareStringExpression) targetObj;
        List resources =
                resourceExp.getResources(BusinessModelResource.class, 65535);

        for (int i = 0; i < resources.size(); i++) {

            BusinessModelResource bmaResource = (BusinessModelResource) resources.get(i);
            if (bmaResource instanceof DataItem) {
                DataItem da = (DataItem) bmaResource;
                if (da.getUsage().equals(DataItemActionType.USAGE_AGGREGATE)) {
                    returnValue = true;
                    break;
                } else if (da.containsUserTypedAggregation()) {
                    returnValue = true;
                    break;
                }
            } else if (bmaResource instanceof Measure) {
                returnValue = true;
                break;
            }
            // Any other resource type is logged and skipped.
            else {
                Object  [] msgArgs = {bmaResource.getIdentityString(), bmaResource.getClass().getCanonicalName(),
                        "This is an unusual use of BusinessQueryOLAPUtil."};

                ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs);
                Logger.warn(msF.toString(), BusinessQueryOLAPUtil.class);

            }
        }

        return returnValue;
    }

    /**
     * Determines whether the object is an ROLAP (aggregating, measure-like)
     * element.
     * 
     * @param businessModel
     *            - The business model
     * @param targetObj
     *            - the object to test.
     * @return true if this is an ROLAP item
     * @throws MetadataException
     */
    private static boolean isROLAPElement(BusinessModel businessModel, Object targetObj) throws MetadataException {

        List sourceData =
                businessModel.getObjects(true, DataSourceCube.class);

        boolean returnValue = false;

        // Without any DataSourceCube in the model, the item is judged as ROLAP. A data item must
        // aggregate, or a MetadataException is thrown. An expression counts when its text holds an
        // aggregate function, or when one of its resources is a measure. With a cube, only the
        // resources are examined, so targetObj must then be a ResourceAwareStringExpression.
        if (sourceData.isEmpty()) {

            if (targetObj instanceof DataItem) {
                DataItemActionType usage = ((DataItem) targetObj).getUsage();
                if (usage != DataItemActionType.USAGE_AGGREGATE) {

                    Object[] msgArgs = { ((DataItem) targetObj).getIdentityString(),
                            "This is an unusual use of BusinessQueryOLAPUtil." };

                    ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs);
                    Logger.error(msF.toString(), BusinessQueryOLAPUtil.class);
                    throw new MetadataException(msF);

                }
                returnValue = true;
            } else if (targetObj instanceof ExpressionInterface) {
                ExpressionInterface expr = (ExpressionInterface) targetObj;
                ServerProperties sp = businessModel.getServerProperties();
                // Server properties are needed to detect aggregate functions, so their absence is
                // an error rather than a false result.
                if (sp == null) {

                    Object[] msgArgs = { targetObj.toString(),
                            "This is an unusual use of BusinessQueryOLAPUtil." };

                    ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs);

                    Logger.error(targetObj.getClass().getCanonicalName(), BusinessQueryOLAPUtil.class);
                    Logger.error(msF.toString(), BusinessQueryOLAPUtil.class);
                    throw new MetadataException(msF);
                }

                // An expression containing an aggregate function counts as ROLAP.
                String text =
                        StringExpressionUtil.getInstance().getText(expr, ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE, businessModel);
                if (sp.containsAggregateFunction(text)) {
                    returnValue = true;
                }

                // Otherwise check the resources of the expression.
                if (!returnValue && targetObj instanceof ResourceAwareStringExpression) {
                    returnValue = isResourceAMeasure(targetObj);
                }

            }
        } else {
            // Test for measure
            //
            returnValue = isResourceAMeasure(targetObj);
        }

        return returnValue;
    }

    /**
     * This method has the same name as its return type. Calls such as
     * OLAPConnectionResource(model, ds) resolve to it, not to a constructor, because they have no
     * new.
     */
    private static OLAPConnectionResource OLAPConnectionResource(BusinessModel model, DataSelection dataSelection)
            throws GenerationException {

        // Obtain the connection resource for the cube's logical server with
        // a freshly configured retrieval policy.
        RetrievalPolicy policy = new RetrievalPolicy();
        // A new RetrievalPolicy is built on every call, so these settings are never shared between
        // calls.
        policy.setPolicyValue(0);
        policy.getConnectionConfiguration().setConnectionLifetime(1);
        DataSourceCube dataCube = OLAPConnectionInfoUtil.getCube(model);
        LogicalServerInterface server = OLAPConnectionInfoUtil.getLogicalServer(dataCube);
        OLAPConnectionResource result = OLAPConnectionInfoUtil.getOLAPConnectionResource(dataSelection, server, policy);
        return result;

    }

    /**
     * Releases Metadata into the session pool
     * 
     * @param metadataInterface
     */
    public static void releaseMetadataInterface(MetadataInterface metadataInterface) {
        // Only an IQMetadataInterface can be handed back to its connection; any other interface is
        // left as is and a warning is logged.
        if (metadataInterface instanceof IQMetadataInterface) {
            IQMetadataInterface iqMetadataInterface = (IQMetadataInterface) metadataInterface;
            // If there is no related connection, this is a NO OP.
            OLAPConnectionResource olapConnection = iqMetadataInterface.getRelatedConnection();
            if (olapConnection != null) {
                olapConnection.releaseMetadataInterfaceFromISession(iqMetadataInterface);
            }
        } else {
            // write a warning indicating we were not given an iquery OLAP Metadata Interface.
            Logger.warn(getMessage("BusinessqueryOLAPBadIQMetdataInterface.txt"), BusinessQueryOLAPUtil.class);

        }
    }

    /**
     * Releases Data into the session pool.
     * 
     * @param olapDataSet
     */
    public static void releaseOLAPDataSet(OLAPDataSetInterface olapDataSet) {
        // Only an IQOLAPDataSetInterface can be handed back to its connection; any other data set
        // is left as is and a warning is logged.
        if (olapDataSet instanceof IQOLAPDataSetInterface) {
            IQOLAPDataSetInterface iqOLAPDataSet = (IQOLAPDataSetInterface) olapDataSet;
            // If there is no related connection, this is a NO OP.
            OLAPConnectionResource olapConnection = iqOLAPDataSet.getRelatedConnection();
            if (olapConnection != null) {
                olapConnection.releaseOLAPDataSetFromISession(iqOLAPDataSet);
            }
        } else {
            // write a warning indicating we were not given an iquery OLAP OLAPDataInterface
            Logger.warn(getMessage("BusinessqueryOLAPBadIQOLAPDataInterface.txt"), BusinessQueryOLAPUtil.class);

        }
    }

    /**
     * Returns the level name, just a tiny bit of string parsing of the input
     * 
     * @param inString
     *            - the input
     * @return level name
     */
    private static String getLevelStringFromString(String inString) {
        String part;

        // The level is the bracketed text after the last dot: "[Time].[Calendar].[Year]" gives
        // "[Year]", then "Year". A dot inside the last bracketed name cuts it short, and text with
        // no "]" after the last dot throws StringIndexOutOfBoundsException.
        part = inString.substring(inString.lastIndexOf(".") + 1);
        part = part.substring(1, part.indexOf("]"));
        return part;

    }

    /**
     * Returns the dimension name, just a tiny bit of string parsing on the
     * input
     * 
     * @param inString
     *            - the input
     * @return dimension name
     */
    private static String getDimensionStringFromString(String inString) {

        String part;
        // The dimension is the first bracketed name: "[Time].[Calendar].[Year]" gives "Time".
        // Input without "[" makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        part = inString.substring(inString.indexOf("["));
        part = part.substring(1, part.indexOf("]"));
        return part;

    }

    /**
     * Returns the hierarchy name, just a tiny bit of string parsing of the input
     * 
     * @param inString
     *            - the input
     * @return hierarchy name
     */
    private static String getHiearchyStringFromString(String inString) {
        // One dot means hier.lev, more than one means dim.hier.lev. "[Calendar].[Year]" yields
        // "Calendar", and "[Time].[Calendar].[Year]" drops everything up to the first dot and also
        // yields "Calendar". With four parts the second one is still returned, and a dot inside a
        // bracketed name shifts these positions.
        int start = inString.indexOf(".");
        int secondStart = inString.lastIndexOf(".");
        String part = inString.substring(inString.indexOf("["));

        // If start and second start are different...this is not hier.lev it is dim.hier.lev
        // we must chop off the dim string.
        if (start != secondStart) {
            part = inString.substring(start + 1);
        }

        part = part.substring(1, part.indexOf("]"));
        return part;
    }

    /**
     * Determines if a LEVEL or HIERARCHY expression is unresolved and adds a
     * reason to the list if it is.
     * 
     * @param inString
     *            - the string in question <b>ORIGINAL</b>
     * @param reasons
     *            - store the reasons you find here
     * @param whatToCompare
     *            - a data item or a hierarchy; other objects are ignored
     * @param caller
     *            - the item that is performing this.
     */
    public static void determineUnresolvedStateInHierarchyString(String inString, List reasons, ExpressionInterface whatToCompare,
        AbstractModelItem caller) {

        // Only a data item whose expression is an OMAHierarchy, or a Hierarchy itself, is checked;
        // anything else adds no reason. A Hierarchy argument is cast to OMAHierarchy, so a
        // Hierarchy of another type throws ClassCastException.
        if (whatToCompare instanceof DataItem) {
            DataItem daWhat = (DataItem) whatToCompare;
            ExpressionInterface expression = daWhat.getExpression();
            if (expression instanceof com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy) {
                determineUnresolvedStateInHierarchyString(inString, reasons, (OMAHierarchy) expression, caller);
            }
        } else if (whatToCompare instanceof Hierarchy) {
            determineUnresolvedStateInHierarchyString(inString, reasons, (OMAHierarchy) whatToCompare, caller);
        }

    }

    /**
     * Checks the hierarchy and level named in the string against an OMA
     * hierarchy.
     * 
     * @param inString
     * @param reasons
     * @param hier
     * @param caller
     */
    private static void determineUnresolvedStateInHierarchyString(String inString, List reasons, OMAHierarchy hier,
        AbstractModelItem caller) {

        // not an OMA Hierarchy that we care about
        if (hier == null) {
            return;
        }

        if (hier instanceof Hierarchy) {
            String checkString; // this is the hierarchy name in the string

            try {
                // The string is parsed before the resolved check, so an unparsable string throws
                // StringIndexOutOfBoundsException even for an unresolved hierarchy. Only
                // MetadataException is turned into a reason.
                checkString = getHiearchyStringFromString(inString);
                if (hier.isUnresolved()) {
                    // we have a hierarchy that is unresolved
                    reasons.add(new Reason(caller, 2, 4,
                            "Filter expression has an unresolved hierarchy.", new String[] {}));
                } else if (!hier.getHierarchyName().equalsIgnoreCase(checkString)) {
                    // the string names another hierarchy; look for it in the
                    // owning dimension
                    boolean fflag = false;
                    // A different hierarchy name is still accepted when any hierarchy of the same
                    // owning dimension carries it, compared case-insensitively. Only when none
                    // does is a reason added.
                    Iterator it = hier.getOwningDimension().getHierarchies().iterator();
                    while (it.hasNext()) {
                        Hierarchy hierInList = (Hierarchy) it.next();
                        if (hierInList.getHierarchyName().equalsIgnoreCase(checkString)) {
                            fflag = true;
                            break;
                        }
                    }
                    if (!fflag) {
                        reasons.add(new Reason(caller, 2, 4,
                                "Filter expression has an unresolved hierarchy or level.", new String[] {}));
                    }
                } else {
                    // see if the level is still valid
                    String levelName = getLevelStringFromString(inString);
                    // The All level is accepted by name, in any case, without looking it up in the
                    // level list.
                    if (!levelName.equalsIgnoreCase("All")) {
                        boolean fflag = false;
                        Iterator it = hier.getLevels(false).iterator();
                        while (it.hasNext()) {
                            Level level = (Level) it.next();
                            if (levelName.equalsIgnoreCase(level.getLevelName())) {
                                fflag = true;
                                break;
                            }
                        }
                        if (!fflag) {
                            reasons.add(
                                new Reason(caller, 2, 4,
                                    "Expression has an unresolved hierarchy or level.", new String[] {}));
                        }
                    }

                }
            } catch (MetadataException me) {
                // A metadata failure is recorded as a reason carrying its message, so the caller
                // sees it in the list rather than as an exception.
                reasons.add(new Reason(caller, 2, 4,
                    me.getLocalizedMessage(), new String[] {}));
            }
        }

    }

    /**
     * Determines if the old object and new object refer to the same
     * dimension or hierarchy, by name.
     * 
     * @param whatToCompare
     *            the old object
     * @param newObject
     *            the new object
     * @return true if these two objects should be tested further.
     */
    public static boolean shouldReplaceStringInFilter(Object whatToCompare, Object newObject) {
        boolean returnValue = false;

        // An unresolved replacement is never used: the method warns and returns false.
        if (newObject instanceof PhysicalResource && ((PhysicalResource) newObject).isUnresolved()) {
            Logger.warn(
                IQMetadataResourceBundle.getStringResource("BusinessqueryOLAPUnResolvedReplacement.txt"),
                BusinessQueryOLAPUtil.class);
        } else {

            try {

                // Names compare case-insensitively here, while isPersistencePath uses exact
                // equals. "Calendar" and "CALENDAR" therefore count as the same hierarchy here but
                // not there.
                if (whatToCompare instanceof DataItem && newObject instanceof OMAHierarchy) {
                    ExpressionInterface hierarchyOfDataItem = ((DataItem) whatToCompare).getExpression();
                    if (hierarchyOfDataItem instanceof OMAHierarchy) {

                        OMAHierarchy omah = (OMAHierarchy) hierarchyOfDataItem;
                        String hierName = omah.getHierarchyName();
                        if (hierName.equalsIgnoreCase(((OMAHierarchy) newObject).getHierarchyName())) {
                            returnValue = true;
                        }
                    } else if (hierarchyOfDataItem instanceof OLAPResourceAwareStringExpression) {
                        OLAPResourceAwareStringExpression olapE =
                            (OLAPResourceAwareStringExpression) hierarchyOfDataItem;
                        // A string expression without a hierarchy cannot be matched; it warns and
                        // leaves the result false.
                        Hierarchy omah = olapE.getHierarchy();
                        if (omah != null) {
                            String hierName = omah.getHierarchyName();
                            if (hierName.equalsIgnoreCase(((OMAHierarchy) newObject).getHierarchyName())) {
                                returnValue = true;
                            }
                        } else {
                            // Note here we cannot replace null and should not
                            Logger.warn(
                                IQMetadataResourceBundle.getStringResource("BusinessqueryOLAPNoReplaceNull.txt"),
                                BusinessQueryOLAPUtil.class);
                        }
                    }
                } else if (whatToCompare instanceof OMAHierarchy && newObject instanceof OMAHierarchy) {
                    if (((OMAHierarchy) whatToCompare).getHierarchyName().equalsIgnoreCase(((OMAHierarchy) newObject).getHierarchyName())) {
                        returnValue = true;
                    }
                } else if (whatToCompare instanceof DataItem && newObject instanceof OMADimension) {
                    ExpressionInterface hierarchyOfDataItem = ((DataItem) whatToCompare).getExpression();
                    if (hierarchyOfDataItem instanceof OMAHierarchy) {
                        OMAHierarchy omah = (OMAHierarchy) hierarchyOfDataItem;
                        String dimName = omah.getOwningDimension().getDimensionName();
                        if (dimName.equalsIgnoreCase(((OMADimension) newObject).getDimensionName())) {
                            returnValue = true;
                        }
                    } else if (hierarchyOfDataItem instanceof OLAPResourceAwareStringExpression) {
                        OLAPResourceAwareStringExpression olapE =
                            (OLAPResourceAwareStringExpression) hierarchyOfDataItem;
                        String dimName = olapE.getDimName();
                        if (dimName.equalsIgnoreCase(((OMADimension) newObject).getDimensionName())) {
                            returnValue = true;
                        }
                    }
                } else if (whatToCompare instanceof OMAHierarchy && newObject instanceof OMADimension) {
                    OMAHierarchy omah = (OMAHierarchy) whatToCompare;
                    String dimName = omah.getOwningDimension().getDimensionName();
                    if (dimName.equalsIgnoreCase(((OMADimension) newObject).getDimensionName())) {
                        returnValue = true;
                    }
                }

            } catch (MetadataException me) {
                // A metadata failure during the comparison yields false after a warning.
                Logger.warn(
                    IQMetadataResourceBundle.getStringResource("BusinessqueryOLAPUndetermineReplacementString.txt"),
                    BusinessQueryOLAPUtil.class);
            }
        }
        return returnValue;
    }

    /**
     * Determines if the dimension named in the string is unresolved and adds
     * a reason to the list if it is.
     * 
     * @param inString
     *            - the string in question <b>ORIGINAL</b>
     * @param reasons
     *            - store the reasons you find here
     * @param dim
     *            the dimension to compare against
     * @param caller
     *            - the item that is performing this.
     */
    public static void determineUnresolvedStateInDimensionString(String inString, List reasons, Dimension dim,
        AbstractModelItem caller) {

        if (dim instanceof Dimension) {

            try {
                // Only the first bracketed name of the string is compared, case-insensitively, so
                // "[time].[Calendar]" matches a dimension named "Time". A null dimension fails the
                // instanceof test above and adds nothing.
                if (!dim.getDimensionName().equalsIgnoreCase(getDimensionStringFromString(inString))) {
                    reasons.add(new Reason(caller, 2, 5,
                            "Expression has an unresolved dimension.", new String[0]));
                }
            } catch (MetadataException me) {
                reasons.add(new Reason(caller, 2, 5,
                    me.getLocalizedMessage(), new String[0]));
            }
        }
    }

    /**
     * If it is a DataItem in the first position, we will check for the
     * physicalResource. If it is <b>not</b> unresolved we will replace it.
     * 
     * @param whatToReplace
     * @param whatToCompare
     * @param replacementObject
     *            - the physical resource you want to replace
     */
    public static void replaceHierarchyInFilter(Object whatToReplace, ExpressionInterface whatToCompare,
        Object replacementObject) {

        // Replacement happens only when the compared data item's expression is an OMAHierarchy and
        // the replacement is resolved; every other combination is ignored.
        // replaceHierarchyInString then acts only if the replacement is an OMAHierarchy.
        if (whatToCompare instanceof DataItem && replacementObject instanceof PhysicalResource) {

            if (!((PhysicalResource) replacementObject).isUnresolved()) {

                ExpressionInterface hierarchyOfDataItem = ((DataItem) whatToCompare).getExpression();
                if (hierarchyOfDataItem instanceof OMAHierarchy) {
                    PhysicalResource phy = (PhysicalResource) replacementObject;

                    MDXGenerationUtil.applyDebugStatement(new StringBuffer().append("Resource replacement has changed the physical resource ")
                            .append(phy.getIdentityString()).toString(),
                            BusinessQueryOLAPUtil.class);
                    replaceHierarchyInString(whatToReplace, replacementObject);
                }
            }
        }
    }

    /**
     * Creates a constant expression that has the string passed in.
     * 
     * @param string
     * @return the new constant expression
     */
    public static ConstantExpression convertStringIntoExpression(String string) {
        ConstantExpression exp = new ConstantExpression();
        exp.setValue(string);
        exp.setExpressionType(3);
        return exp;
    }

    /**
     * Warning - This routine modifies the value or text of the expression
     * passed in.
     * <ul>
     * <li>Note: we are only replacing the level or hierarchy portion of the
     * item.</li>
     * </ul>
     * This method does the basic string operation for replacing the hierarchy
     * name in the expression, it will only replace constant or string
     * expressions.
     * 
     * @param itemToReplace
     *            - String expression
     * @param replacementObject
     *            - OLAP hierarchy (OMA)
     */
    public static void replaceHierarchyInString(Object itemToReplace, Object replacementObject) {

        ConstantExpression ce = null;
        // Nothing happens unless the item is an AbstractExpression and the replacement an
        // OMAHierarchy. The expression is changed in place, so every holder of it sees the new
        // text.
        if (itemToReplace instanceof AbstractExpression && replacementObject instanceof OMAHierarchy) {

            String conStr = null;

            OMAHierarchy replacmentHier = (OMAHierarchy) replacementObject;
            try {
                if (itemToReplace instanceof ConstantExpression) {
                    ce = (ConstantExpression) itemToReplace;
                    conStr = ce.getValue();
                } else if (itemToReplace instanceof StringExpression) {
                    StringExpression se = (StringExpression) itemToReplace;
                    conStr = se.getText();
                }
                // Only ConstantExpression values and StringExpression text are handled. Any other
                // AbstractExpression, or a null value, leaves the item as it was.
                if (conStr == null) {
                    return;
                }

                String hierString = replacmentHier.getHierarchyName();
                String part = conStr; // deflt
                // The dot positions decide the shape of the string. For "[Geo].[Region].[Area]"
                // firstIndex is 5 and secondIndex is 14, and no third dot follows, so part becomes
                // "[Area]" and is matched against the level names. For
                // "[Geo].[Region].[Area].[North]" the third dot is at 21, so part becomes
                // "[North]" and everything before it is replaced by the hierarchy's all member.
                int firstIndex = conStr.indexOf("."); // assume level
                int secondIndex = 0;
                int thirdIndex = 0;

                // only hier.lev
                if (firstIndex > 0) {
                    part = conStr.substring(firstIndex + 1);
                    secondIndex = conStr.indexOf(".", firstIndex + 1);

                }

                // dim.hier.lev or dim.hier.[All]
                if (secondIndex > 0) {
                    thirdIndex = conStr.indexOf(".", secondIndex + 1);
                    part = conStr.substring(secondIndex + 1);
                }

                // nothing follows the level: match the level name
                if (thirdIndex <= 0) {

                    boolean modified = false;
                    Iterator it = replacmentHier.getLevels(false).iterator();
                    while (it.hasNext()) {

                        Level level = (Level) it.next();
                        String levelName = level.getLevelName();

                        // part must hold a "[" before a "]", or substring throws
                        // StringIndexOutOfBoundsException, which the MetadataException handler
                        // does not catch. Level names compare case-insensitively, and only the
                        // first matching level is used.
                        if (part.substring(part.indexOf("[") + 1, part.indexOf("]")).equalsIgnoreCase(levelName)) {

                            StringBuilder replacement = new StringBuilder();
                            // The dimension is written through its toString(), while the hierarchy
                            // is written through getHierarchyName(). The result is therefore
                            // "[<dimension text>].[<hierarchy>].[Area]", whatever prefix the input
                            // had.
                            replacement.append("[").append(replacmentHier.getOwningDimension().toString()).append("].[");
                            replacement.append(hierString).append("].").append(part);

                            if (itemToReplace instanceof ConstantExpression) {
                                ce.setValue(replacement.toString());
                            } else if (itemToReplace instanceof StringExpression) {
                                StringExpression se = (StringExpression) itemToReplace;
                                se.setText(replacement.toString());
                            }

                            MDXGenerationUtil.applyDebugStatement(new StringBuffer().append("Resource replacement has changed the hierarchy that is defined in this filter from ")
                                    .append(part).append(" to ").append(replacement.toString()).toString(),
                                    BusinessQueryOLAPUtil.class);

                            modified = true;
                            break;
                        }
                    }
                    // When no level matches, the expression is left unchanged and only a warning
                    // is written.
                    if (!modified) {
                        Logger.warn(new StringBuffer().append(replacmentHier.getIdentityString()).append(" ").append(
                                IQMetadataResourceBundle.getStringResource("BusinessqueryOLAPLevelNotReplacedNoLevels.txt")).toString(),
                                BusinessQueryOLAPUtil.class);
                    }

                } else {

                    // replace everything before the member with the all member
                    part = conStr.substring(thirdIndex + 1);
                    StringBuilder replacement = new StringBuilder();

                    // The all member text is inserted as returned, with no brackets added, unlike
                    // the level branch above, which brackets the names itself.
                    replacement.append(replacmentHier.getAllMember()).append(".").append(part);

                    if (itemToReplace instanceof ConstantExpression) {
                        ce.setValue(replacement.toString());
                    } else if (itemToReplace instanceof StringExpression) {
                        StringExpression se = (StringExpression) itemToReplace;
                        se.setText(replacement.toString());
                    }

                    MDXGenerationUtil.applyDebugStatement(new StringBuffer().append("Resource replacement has changed the hierarchy that is defined in this filter from ")
                            .append(part).append(" to ").append(replacement.toString()).toString(),
                            BusinessQueryOLAPUtil.class);
                }
            } catch (MetadataException me) {
                Logger.warn(
                    new StringBuffer().append("String could not be replaced because hierarchy levels could not be aquired. ").append(me.getLocalizedMessage()).toString(),
                    BusinessQueryOLAPUtil.class);
            }
        }
    }

    /**
     * Look at two objects: if both are OMA dimensions, or both are OMA
     * hierarchies, with the same name, the value is persisted instead of
     * replaced.
     * 
     * @param oldObject
     * @param newObject
     * @return true to persist this value instead of replacement.
     */
    public static boolean isPersistencePath(Object oldObject, Object newObject) {
        boolean persistence = false;

        try { // we have a dimension, and a dimension

            // Names are compared with exact, case-sensitive equals. Mixed kinds, such as a
            // dimension and a hierarchy, always give false, and a metadata failure is logged and
            // also gives false.
            if (oldObject instanceof OMADimension && newObject instanceof OMADimension) {

                if (((OMADimension) oldObject).getDimensionName().equals(((OMADimension) newObject).getDimensionName())) {

                    persistence = true;

                    MDXGenerationUtil.applyDebugStatement("This is a pass through replace using persistence not replacement",
                            BusinessQueryOLAPUtil.class);
                }
            } else if (oldObject instanceof OMAHierarchy && newObject instanceof OMAHierarchy) {
                if (((OMAHierarchy) oldObject).getHierarchyName().equals(((OMAHierarchy) newObject).getHierarchyName())) {
                    persistence = true;
                    MDXGenerationUtil.applyDebugStatement("This is a pass through replace using persistence not replacement",
                            BusinessQueryOLAPUtil.class);

                }
            }
        } catch (MetadataException me) {
            Logger.warn(me.getLocalizedMessage(), BusinessQueryOLAPUtil.class);
        }
        return persistence;

    }

    /**
     * This method does the basic string operation for replacing the dimension
     * name in the expression, it will only replace constant or string
     * expressions.
     * 
     * @param itemToReplace
     *            - String expression that we want to replace the dim name on
     * @param replacementObject
     *            - OMA dimension
     */
    public static void replaceDimensionInString(Object itemToReplace, Object replacementObject) {

        ConstantExpression ce = null;

        // The expression is changed in place; other item or replacement types are ignored without
        // a log entry.
        if (itemToReplace instanceof AbstractExpression && replacementObject instanceof OMADimension) {
            String conStr = null;
            OMADimension replaceDim = (OMADimension) replacementObject;

            try {

                if (itemToReplace instanceof ConstantExpression) {
                    ce = (ConstantExpression) itemToReplace;
                    conStr = ce.getValue();
                } else if (itemToReplace instanceof StringExpression) {
                    StringExpression se = (StringExpression) itemToReplace;
                    conStr = se.getText();
                }
                if (conStr == null) {
                    return;
                }

                String dimString = replaceDim.getDimensionName();
                // Everything after the first dot is kept, and the new dimension is put in front.
                // "[Geo].[Region].[Area]" with dimension "Place" becomes
                // "[Place].[Region].[Area]". A string without a dot, such as "[Area]", is kept
                // whole and becomes "[Place].[Area]".
                String part = conStr;
                int firstIndex = conStr.indexOf(".");
                if (firstIndex > 0) {
                    part = conStr.substring(firstIndex + 1);
                }
                StringBuilder replacement = new StringBuilder();

                replacement.append("[").append(dimString).append("].").append(part);
                if (itemToReplace instanceof ConstantExpression) {
                    ce.setValue(replacement.toString());
                } else if (itemToReplace instanceof StringExpression) {
                    StringExpression se = (StringExpression) itemToReplace;
                    se.setText(replacement.toString());
                }
                MDXGenerationUtil.applyDebugStatement(new StringBuffer().append("Resource replacement has changed the dimension that is defined in this filter from ")
                        .append(part).append(" to ").append(replacement.toString()).toString(),
                        MDXGenerationUtil.class);

            } catch (MetadataException me) {
                Logger.warn(new StringBuffer().append(replaceDim.getIdentityString()).append(" ").append(
                        IQMetadataResourceBundle.getStringResource("BusinessqueryOLAPStringNotReplaced.txt")).append(me.getLocalizedMessage()).toString(),
                        MDXGenerationUtil.class);
            }

        }
    }

}
