package com.ralnoro.iquery.dataservices;

import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.execution.ConnectionResources;
import com.ralnoro.iquery.execution.OLAPConnectionResource;
import com.ralnoro.iquery.execution.instructions.ExecutionContext;
import com.ralnoro.iquery.execution.instructions.MDXInstruction;
import com.ralnoro.iquery.execution2.MultiDimResultSet;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.intelligentquery.QueryConnectionInterface;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.NamedObjectInterface;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelObject;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Governing;
import com.ralnoro.iquery.metadata.business.Join;
import com.ralnoro.iquery.metadata.business.LookThroughDataSelection;
import com.ralnoro.iquery.metadata.business.Lookup;
import com.ralnoro.iquery.metadata.business.LookupByDataItem;
import com.ralnoro.iquery.metadata.business.LookupByQuery;
import com.ralnoro.iquery.metadata.business.LookupList;
import com.ralnoro.iquery.metadata.business.LookupNotAllowed;
import com.ralnoro.iquery.metadata.business.LookupValue;
import com.ralnoro.iquery.metadata.business.QualifiedColumn;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.RequiredDataSources;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.business.impl.DataItemImpl;
import com.ralnoro.iquery.metadata.business.impl.GoverningImpl;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.DateValueExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ExpressionUtil;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.StringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.expr.TimeValueExpression;
import com.ralnoro.iquery.metadata.expr.TimestampValueExpression;
import com.ralnoro.iquery.metadata.expr.olap.MemberFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.SlicerFilterExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.oma.OMAMeasure;
import com.ralnoro.iquery.metadata.serverprop.Function;
import com.ralnoro.iquery.strategies.sas.oma.GenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQMetadataInterface;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.ISessionCacheContainer;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXVariable;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPItemType;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.PreFilterDLLGeneration;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.MemberFilter;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.step.StepManager;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.metadata.Level;
import com.ralnoro.metadata.MdException;
import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.ResultSetInterface;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.storage.olap.embedded.TupleElement;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;
import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.ChainedException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Besides the constants, the instance holds an optional query connection, lazily built SAS
 * formatters, and per-call OLAP state that the member and level lookups set at their start and
 * reset in their finally blocks.
 */
public class IQDataServices {
	/**
	 * Values for the dataToReturn argument: 1 asks for formatted text, 2 for unformatted values
	 * and 3 for both. isReturnFormattedData and isReturnUnformattedData let 3 pass either test,
	 * and getPossibleFilterValues rejects any other number before doing work.
	 */
	public static final int FORMATTED = 1;
	public static final int FORMATTED_UNFORMATTED = 3;
	public static final int REASONCODE_IDPROP_MUST_SAVE = -3;
	/**
	 * Reason codes passed to DataServicesException when a verification ends in a warning instead
	 * of an error: -1 after _verifyRelationalItem had to add a hidden column because the item
	 * touched no physical column, -2 when a numeric value meets a date, time or timestamp item, or
	 * the reverse, without a PDJUL format.
	 */
	public static final int REASONCODE_VALIDATION_WARNING_NO_RESOURCES = -1;
	public static final int REASONCODE_VALIDATION_WARNING_TYPE_CAST = -2;
	public static final int UNFORMATTED = 2;
	/**
	 * _cubeName, _dataSelection and _olapConnection are filled by
	 * getGeneralBusinessObjectForGetMembers and read by later steps of the same member or level
	 * lookup. Because they live on the instance, two lookups running at once on one object would
	 * overwrite each other's values.
	 */
	private String _cubeName = null;
	private DataSelection _dataSelection = null;
	/**
	 * Holds the DESCENDANTS query, or the ANCESTORS fallback, built in the level branch of the
	 * private getMembers; that method sets it back to null before returning normally.
	 */
	private String _generateMDX = null;
	/**
	 * The three formatters start null and are created on first use by the synchronized
	 * getDateFormatter, getDateTimeFormatter and getTimeFormatter; they stay null if the default
	 * SAS format text does not yield a SASDateTimeFormat.
	 */
	private SASDateTimeFormat _dateFormatter = null;
	private SASDateTimeFormat _datetimeFormatter = null;
	/**
	 * Zone each formatter is switched to while a SAS value is converted to Java milliseconds in
	 * the createJavaDateFrom methods.
	 */
	private TimeZone _gmtZone = TimeZone.getTimeZone("GMT");
	protected IntelligentQueryMetadataServiceInterface _iqService;
	/**
	 * Output-observation limit given to the Governing rule in getValuesFromDataItem when the
	 * caller passes no Governing of its own.
	 */
	private final int _maxRows = 1000;
	private OLAPConnectionResource _olapConnection = null;
	/**
	 * Set by setConnection. When it is null, the verify and value-lookup methods each build a
	 * temporary QueryConnector with a fresh RetrievalPolicy; several methods cast it to
	 * QueryConnector, so a non-null value must be of that class for them.
	 */
	protected QueryConnectionInterface _queryConnector = null;
	private SASDateTimeFormat _timeFormatter = null;
	/**
	 * True just when findDataSelectionForDataItem had to build a new DataSelection; the finally
	 * blocks of getMembers and getAvailableLevels dispose _dataSelection only then, so a selection
	 * taken from the caller's model is left alone, and they reset the flag to false.
	 */
	private boolean _wasDataSelectionCreated = false;
	private final boolean debug = false;
	/**
	 * Class objects cached on first use: each use site tests the field and, when it is null,
	 * assigns loadClass(name) inside the same expression. They serve as logger sources, as the
	 * type filter for getResources and getObjects, and, for sasDateTimeFormatClass, as the lock
	 * object in the createJavaDateFrom methods.
	 */
	static Class iqDataServicesClass;
	static Class qualifiedColumnClass;
	static Class businessModelResourceClass;
	static Class dataSourceTableClass;
	static Class sasDateTimeFormatClass;
	static Class mdxGenerationClass;
	static Class dataSelectionClass;

	/**
	 * Builds a map from dimension name to the distinct member names that a WHERE clause should
	 * restrict on, taken from the given tuple elements and the axes of the result set. A null
	 * result set gives an empty map. Contextual elements and measures are left out at every stage,
	 * and an OLAPException is logged and rethrown as IllegalStateException.
	 */
	private static Map getElementMap(ResultSetInterface rsm, TupleElementInterface[] elements, String cubeName, MetadataInterface olapMeta) {
		Map dimList = new HashMap(5);
		if (rsm == null)
			return dimList;
		try {
			// Every axis of the result metadata is visited; the Filter built below it is not used
			// afterwards in this method.
			AxisInterface[] axes = rsm.getResultSetMetadata().getAxes(0, -1);
			Filter filter = new Filter();
			filter.setCubeName(cubeName);
			List elemList = new ArrayList(10);
			for (int axisIndex = 0; axisIndex < axes.length; axisIndex++) {
				int axisNum = axes[axisIndex].getAxisNumber();
				axes[axisIndex].getDimensionNames();
				// An axis numbered -1 is passed over, so its tuples never reach the map.
				if (axisNum == -1)
					continue;
				// counter counts the given elements that lie on this axis, including measures and
				// contextual ones, so that the branch below can tell whether the caller named
				// anything on the axis at all.
				int counter = 0;
				for (int i = 0; i < elements.length; i++) {
					if (elements[i].getTuple().getAxis().getAxisNumber() != axisNum)
						continue;
					if (!elements[i].isContextual() && elements[i].getType() != TupleElementType.MEASURE)
						elemList.add(elements[i]);
                    counter++;
                }
                // No given element is on this axis: for each of its levels the tuple elements of
                // that level are gathered from the axis tuples and the usable ones added.
                if (counter == 0) {
					String[] uniqueLevelNames = axes[axisIndex].getUniqueLevelNames();
					for (int i = 0; i < uniqueLevelNames.length; i++) {
						TupleInterface[] tuples = axes[axisIndex].getTuples(-12, -18);
						TupleElementInterface[] tupleE = OLAPUtil.getTupleElementsForLevel(i, tuples, false, -1);
						for (int j = 0; j < tupleE.length; j++)
							if (!tupleE[j].isContextual() && tupleE[j].getType() != TupleElementType.MEASURE)
								elemList.add(tupleE[j]);

					}

                } else {
					// Some given element is on this axis: only the last element of the whole array
					// is used, and only when it also lies on this axis.
					int lastElementIndex = elements.length - 1;
					Logger.debug((new StringBuffer()).append("Last element ").append(elements[lastElementIndex]).toString(), iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
					if (elements[lastElementIndex].getTuple().getAxis().getAxisNumber() == axisNum) {
						int minCoord = elements[lastElementIndex].getMinimumCoordinate();
						int maxCoord = elements[lastElementIndex].getMaximumCoordinate();
						// The tuples spanned by the last element are fetched by start and count;
						// for example minimum coordinate 4 and maximum 6 give getTuples(4, 3), the
						// three tuples at positions 4, 5 and 6.
						TupleInterface tuples[] = axes[axisIndex].getTuples(minCoord, maxCoord - minCoord + 1);
						for (int i = 0; i < tuples.length; i++) {
							// Only the elements after the last element's own position in each
							// tuple are taken, from index tupleElementIndex + 1 to the end, so the
							// nested members below it are added.
							TupleElementInterface tupleNewE[] = tuples[i].getElements(elements[lastElementIndex].getTupleElementIndex() + 1, -1);
							for (int j = 0; j < tupleNewE.length; j++)
								if (!tupleNewE[j].isContextual() && tupleNewE[j].getType() != TupleElementType.MEASURE) {
									elemList.add(tupleNewE[j]);
									Logger.debug((new StringBuffer()).append("Adding ").append(tupleNewE[j]).toString(), iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
								}
						}

					}
				}
			}

			// Second pass: each collected element is mapped to its dimension through the level
			// found by its unique level name in the OLAP metadata.
			TupleElementInterface tupleElems[] = (TupleElementInterface[]) elemList.toArray(new TupleElementInterface[elemList.size()]);
			for (int index = 0; index < tupleElems.length; index++) {
				Filter filter1 = new Filter();
				filter1.setCubeName(cubeName);
                filter1.setUniqueLevelName(tupleElems[index].getUniqueLevelName());
                List tupleL = null;
                if (tupleElems[index].getType() != TupleElementType.MEASURE) {
                    LevelInterface level = olapMeta.getLevel(filter1);
                    DimensionInterface dimension = level.getHierarchy().getDimension();
                    String dimName = dimension.getName();
                    // The list already stored for a dimension is reused, so elements of the same
                    // dimension found on different axes land in one list.
                    if (dimList.containsKey(dimName)) {
                        tupleL = (ArrayList) dimList.get(dimName);
                    } else {
                        tupleL = new ArrayList();
                    }
                    // A member name is stored once per dimension; with names a, b, a the list
                    // holds a, b.
                    if (!tupleL.contains(tupleElems[index].getName())) {
										tupleL.add(tupleElems[index].getName());
                    }
									dimList.put(dimName, tupleL);
                }
            }
			Logger.debug((new StringBuffer()).append("").append(dimList).toString(), iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
			return dimList;
		} catch (OLAPException oe) {
			// On failure the unique level names of the given elements are gathered for a debug
			// statement before the exception is rethrown as IllegalStateException carrying the
			// OLAP message.
			String[] tupleElementString = new String[elements.length];
			for (int index = 0; index < elements.length; index++)
				try {
					tupleElementString[index] = (new StringBuffer()).append(elements[index].getUniqueLevelName()).append(" \n").toString();
				} catch (OLAPException olape) {
					Logger.error(olape.getLocalizedMessage(), iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass, olape);
				}

			if (tupleElementString != null)
				MDXGenerationUtil.applyDebugStatement(tupleElementString.toString(), iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
			IllegalStateException ise = new IllegalStateException(oe.getLocalizedMessage());
			throw ise;
		}
	}

	/**
	 * Renders an expression through the shared StringExpressionUtil instance; MetadataException
	 * from the rendering reaches the caller unchanged.
	 */
	private static String getExpressionText(ExpressionInterface expr) throws MetadataException {
		StringExpressionUtil stringExprUtil = StringExpressionUtil.getInstance();
		String expressionText = stringExprUtil.getText(expr);
		return expressionText;
	}

	/**
	 * Runs a member MDX query through OLAPConnectionInfoUtil and returns the tuples read from its
	 * result metadata. A missing data set or missing metadata, and any OLAP or services failure,
	 * end in GenerationException after the MDX is logged. The data set is closed in the finally
	 * block whatever happens, and a failure while closing is only logged.
	 */
	private static TupleInterface[] runQueryForGetMembers(BusinessModel businessModel, String mdx, String cubeName, MetadataInterface metaI) throws GenerationException {
		OLAPDataSet olapDataSet = null;
		ResultSetMetadataInterface resultSetMeta = null;
		TupleInterface[] element = null;
		try {
			// The tuples are read before the finally block closes the data set, so callers receive
			// them already extracted.
			olapDataSet = OLAPConnectionInfoUtil.executeQuery(businessModel, mdx, metaI, 1, true);
			if (olapDataSet == null) {
                Object msgArgs2[] = { IQDataServicesResourceBundle.getStringResource("MDXGenerationUtilNoOLAPDataSet.txt") };
                Logger.error(mdx, iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
                ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
                GenerationException e = new GenerationException(msF);
                throw e;
            }
            resultSetMeta = olapDataSet.getResultSetMetadata();
            if (resultSetMeta == null) {
                Object msgArgs2[] = { IQDataServicesResourceBundle.getStringResource("MDXGenerationUtilNoOLAPDataSet.txt") };
                Logger.error(mdx, iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
                ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
                GenerationException e = new GenerationException(msF);
                throw e;
            }
            element = resultSetMeta.getTuples(0, 0, -1);
        } catch (OLAPException oe) {
            Object msgArgs2[] = { IQDataServicesResourceBundle.getMessageFormatter("DataServices.OLAPExceptionm.Message.txt"), IQDataServicesResourceBundle.getMessageFormatter("DataServices.ErrorGettingMembers.Message.txt") };
            Logger.error(mdx, iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
            ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
            throw new GenerationException(msF, oe);
        } catch (GenerationException e) {
            throw e;
        } catch (IQueryServicesException e) {
            Logger.error(mdx, iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
            throw new GenerationException(e, e.getLocalizedMessage());
        } finally {
            // Closing errors are logged and then ignored, so they never replace the result or an
            // exception already on its way out.
            if (olapDataSet != null)
                try {
                    olapDataSet.close();
                } catch (OLAPException e) {
                    Logger.error(e.getLocalizedMessage(), iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
                    Logger.debug((new StringBuffer()).append("Error while closing the OlapDataSet, just continue: ").append(e.getLocalizedMessage()).toString(), iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
                }
            if (resultSetMeta != null)
                resultSetMeta = null;
        }
        return element;
    }

    /**
     * Copies the first element of each returned tuple into a new embedded TupleElement carrying
     * the same child count, drill state, label, depth, coordinates, name, properties, level, tuple
     * and type. An empty tuple array gives an empty list; an OLAPException while reading is turned
     * into GenerationException after logging the MDX.
     */
    private static ArrayList getOLAPDataSet(TupleInterface element[], String mdx, String dimName, String hierName, String level)
		throws GenerationException {
        ArrayList returnList = new ArrayList();
        String inputDimHierLevel = null;
        // With hierName "[Time].[Fiscal]", dimName "Time" and level "Year", the text before the
        // first dot is "[Time]", which matches "[Time]", giving "[Time].[Year]"; with hierName
        // "[Geo].[Region]" the result would be "[Geo].[Region].[Year]".
        if (dimName != null && hierName != null) {
            String temp1 = hierName.substring(0, hierName.indexOf("."));
            if (temp1.equalsIgnoreCase((new StringBuffer()).append("[").append(dimName).append("]").toString()))
                inputDimHierLevel = (new StringBuffer()).append("[").append(dimName).append("].[").append(level).append("]").toString();
            else
                inputDimHierLevel = (new StringBuffer()).append(hierName).append(".[").append(level).append("]").toString();
        }
        if (element.length > 0) {
            MDXGenerationUtil.applyDebugStatement((new StringBuffer()).append("MDX generated for get members: ").append(mdx).toString(), iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
            int i = 0;
            try {
                for (; i < element.length; i++) {
                    // getElements(0, 1) reads only the leading element of the tuple, so for
                    // crossjoined tuples just the first member is kept.
                    TupleElementInterface tupleElement[] = element[i].getElements(0, 1);
                    String uniqueLevelName = tupleElement[0].getUniqueLevelName();
                    TupleElement emTupleElement = new TupleElement();
                    emTupleElement.setChildCount(tupleElement[0].getChildCount());
 					// Each copy is marked as continued regardless of the source element's state.
 					emTupleElement.setContinued(true);
					emTupleElement.setDrilledDown(tupleElement[0].isDrilledDown());
					emTupleElement.setLabel(tupleElement[0].getLabel());
					emTupleElement.setLevelDepth(tupleElement[0].getLevelDepth());
					emTupleElement.setMaximumCoordinate(tupleElement[0].getMaximumCoordinate());
					emTupleElement.setMinimumCoordinate(tupleElement[0].getMinimumCoordinate());
					emTupleElement.setName(tupleElement[0].getName());
					emTupleElement.setProperties(tupleElement[0].getProperties());
					emTupleElement.setUniqueLevelName(uniqueLevelName);
					emTupleElement.setTuple(tupleElement[0].getTuple());
					emTupleElement.setType(tupleElement[0].getType());
					returnList.add(emTupleElement);
                }
            } catch (OLAPException oe) {
                Object msgArgs2[] = { oe.getLocalizedMessage(), IQDataServicesResourceBundle.getStringResource("DataServices.OLAPExceptionm.Message.txt"), IQDataServicesResourceBundle.getStringResource("DataServices.ErrorGettingMembers.Message.txt") };
                Logger.error(mdx, iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
                ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
                GenerationException e = new GenerationException(msF);
                throw e;
            }
            if (returnList == null) {
                Logger.error(mdx, iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
                GenerationException e = new GenerationException(IQDataServicesResourceBundle.getStringResource("MDXGenerationUtilNoOLAPDataSet.txt"));
                throw e;
            }
        }
        return returnList;
    }

    /**
     * Builds the WHERE clause added to a member query: slicer expressions from other filters
     * first, then one set of member names per dimension from getElementMap, joined with nested
     * CROSSJOIN calls. With one slicer S1 and a dimension holding members a and b the result is "
     * WHERE CROSSJOIN(S1, {a, b})"; with no slicer and dimensions holding a and b it is " WHERE
     * CROSSJOIN({a},{b})". With nothing to restrict it returns an empty string.
     */
    private static String buildWhereClauseForGetMembers(ResultSetInterface model, TupleElementInterface[] elements, String cubeName, List slicerInModel, MetadataInterface metaI) {
        StringBuilder query = new StringBuilder();
        StringBuilder queryA = new StringBuilder();
        StringBuilder querySlicer = new StringBuilder();
        Map elementMap = getElementMap(model, elements, cubeName, metaI);
        if (elementMap.size() == 0)
            MDXGenerationUtil.applyDebugStatement("No Where needed to be constructed for this getMembers", iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
        // The keyword is written only when a dimension or a slicer will follow it, so an empty
        // result stays empty.
        if (elementMap.size() > 0 || slicerInModel.size() > 0)
            query.append(" WHERE ");
        // Dimension order follows the HashMap key iteration, which is not guaranteed to match the
        // order the elements were given in.
        int numDims = elementMap.size();
        Set dimkeys = elementMap.keySet();
        Iterator iter = dimkeys.iterator();
        Iterator iterSlicer = slicerInModel.iterator();
        int slicerValues = slicerInModel.size();
        int cj = 0;
        int cjSlicer = 0;
        int cjSlicerMore = 0;
        int ctSlicer = 0;
        // When slicers and dimensions are both present, one outer CROSSJOIN wraps the two parts;
        // its closing parenthesis is counted by cjSlicerMore and written at the very end.
        if (slicerInModel.size() > 0 && numDims > 0) {
            querySlicer.append("CROSSJOIN(");
            cjSlicerMore++;
        }
        // Slicers are written one after another with commas between them; a nested CROSSJOIN is
        // opened per slicer when there are two or more, and cjSlicer counts the parentheses to
        // close right after the slicer part.
        while (iterSlicer.hasNext()) {
            if (slicerInModel.size() >= 2) {
                querySlicer.append("CROSSJOIN(");
                cjSlicer++;
            }
            querySlicer.append((String) iterSlicer.next());
            ctSlicer++;
            if (--slicerValues > 0)
                querySlicer.append(",");
        }
        if (ctSlicer > 0) {
            query.append(querySlicer.toString());
            for (int i = 0; i < cjSlicer; i++)
                query.append(")");

        }
        cjSlicer = 0;
        // This comma separates the slicer part from the dimension part inside the outer CROSSJOIN
        // opened above.
        if (slicerInModel.size() > 0 && numDims > 0)
            query.append(", ");
        // Each dimension becomes a brace set of its non-empty member names; with two or more
        // dimensions a CROSSJOIN is opened per dimension and counted in cj.
        while (iter.hasNext()) {
            if (numDims >= 2) {
                queryA.append("CROSSJOIN(");
                cj++;
            }
            List elementList = (List) elementMap.get(iter.next());
            queryA.append("{");
            int ct = 0;
            for (int i = 0; i < elementList.size(); i++) {
                Object objectValue = elementList.get(i);
                if (objectValue != null) {
                    String xx = objectValue.toString();
                    if (xx.length() <= 0)
                        continue;
                    queryA.append(xx).append(", ");
                    ct++;
                }
            }

            // A builder holding only the opening brace means no member was written for a
            // single-dimension clause, so the brace is dropped.
            if (queryA.length() == 1)
                queryA.delete(0, 1);
            // With at least one member, the trailing ", " is cut before the closing brace; for a
            // and b the text goes from "{a, b, " to "{a, b}".
            if (ct > 0) {
                queryA.setLength(queryA.length() - 2);
                queryA.append("}");
                query.append(queryA.toString());
                queryA.setLength(0);
            } else {
                // A dimension without usable members takes its CROSSJOIN back out of the count of
                // parentheses to close.
                cj--;
            }
            if (--numDims > 0)
                query.append(",");
        }
        // Closing parentheses are written in the reverse order of opening: first those of the
        // dimension crossjoins, then the outer one joining slicers and dimensions.
        for (int i = 0; i < cj; i++)
            query.append(")");

        for (int i = 0; i < cjSlicerMore; i++)
            query.append(")");

        return query.toString();
    }
    
    /**
     * Formats a type-mismatch message from an object and two expression type numbers. The object
     * is shown by identity string for a business model resource, by label for a named object, or
     * by toString otherwise. When hasPDJulFormat is true, a numeric type 2 on either side is shown
     * as Date (4), so a PDJUL numeric column reads as a date in the message.
     */
    private String _formatMismatchedTypeMsg(String msgKey, Object obj, int dataItemType, int resultExpressionType, boolean hasPDJulFormat) {
        String objString = null;
        if (obj instanceof BusinessModelResource)
            objString = ((BusinessModelResource) obj).getIdentityString();
        else
        if (obj instanceof NamedObjectInterface)
            objString = ((NamedObjectInterface) obj).getLabel();
        else
            objString = (new StringBuffer()).append("").append(obj).toString();
        int typeToConvert = dataItemType;
        if (typeToConvert == 2 && hasPDJulFormat)
            typeToConvert = 4;
        String dataItemTypeString = convertExpressionNumberToString(typeToConvert);
        typeToConvert = resultExpressionType;
        if (typeToConvert == 2 && hasPDJulFormat)
            typeToConvert = 4;
        String resultExpressionTypeString = convertExpressionNumberToString(typeToConvert);
        String msgArgs[] = { objString, dataItemTypeString, resultExpressionTypeString };
        return IQDataServicesResourceBundle.getMessageString(msgKey, msgArgs);
    }

    /**
     * Verifies an OLAP data or filter item by running a one-item selection against the cube and
     * inspecting the result. For a DataItem the first column dimension must be unique and its type
     * must match the item's expression type; a FilterItem is only required to validate and run.
     * The selection is disposed and both result sets are closed in the finally block whether or
     * not verification succeeds.
     */
    private void _verifyOLAPItem(BusinessModel businessModel, BusinessItem item) throws DataServicesException {
        DataSelection selection = DataSelectionFactory.newDataSelection(businessModel);
        com.ralnoro.iquery.execution2.ResultSetInterface iqResultSet = null;
        OLAPDataSet olapDS = null;
        try {
            try {
                RequiredDataSources rds = selection.newRequiredDataSources();
                rds.setDataSources(new ArrayList());
                selection.addBusinessRule(rds);
                DataItem dataItemReference;
                // A DataItem is added as a reference in a column, so the item itself is not moved
                // into the temporary selection.
                if (item instanceof DataItem) {
                    dataItemReference = selection.newDataItemReference((DataItem) item);
                    selection.addBusinessItem(dataItemReference);
                    selection.addResultItem(dataItemReference, Role.COLUMN);
                } else
                if (item instanceof FilterItem) {
                    addItemForVerifyingOLAPFilter(businessModel, item, selection);
                    FilterItem f = (FilterItem) item;
                    FilterItem filter = selection.newFilterItem();
                    filter.setExpression(f.getExpression());
                    filter.setLabel(f.getLabel());
                    selection.addBusinessItem(filter);
                    List filters = new ArrayList();
                    filters.add(filter);
                    selection.setFilters(filters);
                    // The selection is validated before it runs; its reasons are attached to the
                    // exception so callers can list them.
                    List reasons = selection.getReasonsNotValid();
                    boolean isOK = reasons.isEmpty();
                    if (!isOK) {
                    	String queryID = selection.getID();
                    	MessageFormatter message = formatReasonsBasedMessage("DataServices.InvalidDataSelection.Message.txt", queryID, reasons);
                    	DataServicesException e = new DataServicesException(message);
                    	e.setReasons(reasons);
                    	throw e;
                    }
                } else {
                    throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.InvalidItem.Message.txt"));
                }
            } catch (MetadataException me) {
                throw new DataServicesException(me, me.getLocalizedMessage());
            }
            QueryConnectionInterface myQueryConnection = null;
            // Without a configured connection a temporary QueryConnector is made with its own
            // policy values.
            if (_queryConnector == null) {
            	QueryConnector tmpQueryConnector = new QueryConnector();
            	RetrievalPolicy policy = new RetrievalPolicy();
            	policy.setPolicyValue(0);
            	policy.getConnectionConfiguration().setConnectionLifetime(1);
            	tmpQueryConnector.setRetrievalPolicy(policy);
            	myQueryConnection = tmpQueryConnector;
            } else {
            	myQueryConnection = _queryConnector;
            }
            List selections = new ArrayList();
            selections.add(selection);
            Map resultMap = null;
            try {
            	// A run failure is logged at info level and rethrown with the item's readable
            	// expression text in the message.
            	resultMap = myQueryConnection.retrieveQueryResultMap(selections);
            } catch(IntelligentQueryException ie) {
                String exprText[] = { getExpressionText(item) };
                Logger.info(IQDataServicesResourceBundle.getMessageString("DataServices.UnableToVerify.Message.txt", exprText), this, ie);
                throw new DataServicesException(ie, IQDataServicesResourceBundle.getMessageString("DataServices.UnableToVerify.Message.txt", exprText));
            }
            String modelID = selection.getID();
            // Results come back in a map keyed by selection ID, so the ID of the selection just
            // run picks out its result.
            iqResultSet = (com.ralnoro.iquery.execution2.ResultSetInterface) resultMap.get(modelID);
            olapDS = (OLAPDataSet) iqResultSet.getResultSet();

            if (item instanceof DataItem) {
                try {
                    // Fetching one cell makes the data set actually evaluate the query; an
                    // OLAPException here becomes a DataServicesException carrying the expression
                    // text.
                    olapDS.getCells(0L, 0L);
                } catch (OLAPException oe) {
                    String exprText[] = { getExpressionText(item) };
                    Logger.error(IQDataServicesResourceBundle.getMessageString("DataServices.UnableToVerify.Message.txt", exprText), this, oe);
                    throw new DataServicesException(oe, IQDataServicesResourceBundle.getMessageString("DataServices.UnableToVerify.Message.txt", exprText));
                }
                try {
                    AxisInterface columnAxis = OLAPConnectionInfoUtil.getAxisInQuery(olapDS);
                    String dimNames[] = columnAxis.getDimensionNames();
                    // An axis with no dimensions means the expression produced no result.
                    if (dimNames.length == 0) {
                        throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionGeneratesNoResult.Message.txt"));
                    }
                    String dimName = dimNames[0];
                    MetadataInterface olapMeta = olapDS.getDatabaseMetadata();
                    String cubeName = olapDS.getCubeName();
                    Filter filter = new Filter();
                    filter.setCubeName(cubeName);
                    filter.setDimensionName(dimName);
                    DimensionInterface dimensions[] = olapMeta.getDimensions(filter);
                    if (dimensions.length == 0) {
                        throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionGeneratesNoResult.Message.txt"));
                    }
                    DimensionInterface dimension = dimensions[0];
                    // Every dimension name on the column axis must be the same: ["[A]", "[A]"]
                    // passes, while ["[A]", "[B]"] finds a differing name and is rejected.
                    if (dimNames.length > 1) {
                        for(int i = 0; i < dimNames.length; i++) {
                            dimName = dimNames[i];
                            int dimCount = 0;
                            for(int j = 0; j < dimNames.length; j++)
                                if (!dimName.equals(dimNames[j]))
                                    dimCount++;

                            if (dimCount > 0)
                                throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.OLAPMoreThanOneDim.txt"));
                        }

                    }
                    int dimensionType = dimension.getType();
                    DataItem di = (DataItem) item;
                    int diType = di.getExpressionType();
                    // For a dimension of type 2, an item whose trimmed expression text is longer
                    // than 10 characters and starts with "Dimensions" (any case) is treated as
                    // type 2 as well.
                    if (dimensionType == 2) {
                        ExpressionInterface expr = di.getExpression();
                        String eString = null;
                        try {
                            eString = getExpressionText(expr);
                        } catch (MetadataException e) {
                            Logger.debug((new StringBuffer()).append("Metadata exception encountered getting expression text").append(item.toString()).append(" ").append(e.getLocalizedMessage()).toString(), this);
                        }
                        if (eString != null && eString.trim().length() > 10 && eString.trim().substring(0, 10).equalsIgnoreCase("Dimensions"))
                            diType = 2;
                    }
                    // An item type of 0 skips the check. Otherwise a type-2 dimension requires
                    // item type 2 and any other dimension requires type 3; the message names the
                    // expected kind.
                    if (diType != 0) {
                        if (dimensionType == 2) {
                            if (diType != 2) {
                                String iqTypeString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.OLAPMeasure.txt");
                                String msgArgs[] = { iqTypeString };
                                throw new DataServicesException(IQDataServicesResourceBundle.getMessageString("DataServices.IncorrectType.txt", msgArgs));
                            }
                        } else
                        if (diType != 3) {
                            String iqTypeString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.OLAPCategory.txt");
                            String msgArgs[] = { iqTypeString };
                            throw new DataServicesException(IQDataServicesResourceBundle.getMessageString("DataServices.IncorrectType.txt", msgArgs));
                        }
                    }
                } catch (OLAPException oe) {
                    Logger.error(oe.getLocalizedMessage(), iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
                    Logger.error(IQDataServicesResourceBundle.getStringResource("DataServices.OLAPDimNotDetermined.txt"), iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass, oe);
                }
            }
        } finally {
            // Disposal and closing run on every path, including the early throws above.
            selection.dispose();
            if (iqResultSet != null)
                iqResultSet.close();
            try {
                if (olapDS != null)
                    olapDS.close();
            } catch (OLAPException oe) {
                Logger.warn("Closing Olap DataSet encountered a problem.", this);
            }
        }
    }

    /**
     * Verifies a relational data or filter item in four stages: a text scan by
     * _verifyValidProcSqlStatement, building a selection that returns at most one row under a 0 =
     * 1 filter, running it, and for a DataItem comparing the first result column's type with the
     * item's declared type. Type mismatches end in an error or a warning with reason code -2. When
     * the item uses no physical column, a hidden column is added and, after everything else
     * passes, a warning with reason code -1 is thrown.
     */
    private void _verifyRelationalItem(BusinessModel businessModel, BusinessItem item) throws DataServicesException {
        boolean hasDataSource = true;
        // The text scan runs before any selection is built, so a rejected expression never reaches
        // the server.
        _verifyValidProcSqlStatement(businessModel, item);
        DataSelection selection = DataSelectionFactory.newDataSelection(businessModel);
        com.ralnoro.iquery.execution2.ResultSetInterface iqResultSet = null;
        try {
            try {
                RequiredDataSources rds = selection.newRequiredDataSources();
                rds.setDataSources(new ArrayList());
                selection.addBusinessRule(rds);
                // Distinct, unformatted values are requested so the reported column type is the
                // item's own type and not that of a format.
                selection.setLabel("1");
                selection.setQueryProperty(BusinessQueryProperty.RETURN_UNFORMATTED_DATA, true);
                selection.setQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES, true);
                DataItem dataItemReference;
                if (item instanceof DataItem) {
                    dataItemReference = selection.newDataItemReference((DataItem) item);
                    selection.addBusinessItem(dataItemReference);
                    selection.addResultItem(dataItemReference, Role.COLUMN);
                } else
                if (item instanceof FilterItem) {
                    FilterItem f = (FilterItem) item;
                    // For a filter, result columns come from the data items it uses; the loop
                    // below adds a dummy data item for each qualified column the filter touches
                    // directly that none of those data items already covers.
                    List dataitems = f.getDataItems(65535);
					int id = 0; 
                    List physicalColumns = f.getResources(qualifiedColumnClass == null ? (qualifiedColumnClass = loadClass("com.ralnoro.iquery.metadata.business.QualifiedColumn")) : qualifiedColumnClass, 0);
                    for (Iterator iter = physicalColumns.iterator(); iter.hasNext();) {
                        QualifiedColumn qc = (QualifiedColumn) iter.next();
                        boolean used = false;
                        for (Iterator iter2 = dataitems.iterator(); iter2.hasNext() && !used;) {
                            DataItem dataitem = (DataItem) iter2.next();
                            List diUsedQcs = dataitem.getResources(qualifiedColumnClass == null ? (qualifiedColumnClass = loadClass("com.ralnoro.iquery.metadata.business.QualifiedColumn")) : qualifiedColumnClass, 65535);
                            if (diUsedQcs != null && diUsedQcs.contains(qc))
                                used = true;
                        }
                        if (used)
                            continue;
						DataItem dummy = selection.newDataItem();
						dummy.setExpression(qc);
						dummy.setLabel(qc.getDbmsName());
						id++;
						// Dummy items get IDs numbered from 1 in the order found, e.g.
						// "RSID_VERIFY_PHY_1" and "RSID_VERIFY_PHY_2".
						dummy.setResultSetID((new StringBuffer()).append("RSID_VERIFY_PHY_").append(id).toString());
  					    dataitems.add(dummy);
  					    selection.addBusinessItem(dummy);
                    }

                    // A filter with no data items and no uncovered columns still needs one column
                    // to select, so a numeric COUNT(*) item labelled "Count" is used.
                    if (dataitems != null && dataitems.size() > 0) {
                        for(int i = 0; i < dataitems.size(); i++) {
                            DataItem dataitem = (DataItem) dataitems.get(i);
                            selection.addResultItem(dataitem, Role.COLUMN);
                        }

                    } else {
                        StringExpression expression = new StringExpression();
                        expression.setText("COUNT(*)");
                        expression.setExpressionType(2);
                        DataItem dataItem = selection.newDataItem();
                        dataItem.setLabel("Count");
                        dataItem.setExpression(expression);
                        selection.addBusinessItem(dataItem);
                        selection.addResultItem(dataItem, Role.COLUMN);
                    }
                    FilterItem filter = selection.newFilterItem();
                    filter.setExpression(f.getExpression());
                    filter.setLabel(f.getLabel());
                    List filters = new ArrayList();
                    filters.add(filter);
                    selection.addBusinessItem(filter);
                    selection.setFilters(filters);
                } else {
                    throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.InvalidItem.Message.txt"));
                }
                // Adds a hidden column on the model's first table when the item touches no
                // physical column; the false result is held until the end so the -1 warning is
                // raised only after the query and type check pass.
                hasDataSource = addHiddenItemIfNecessary(businessModel, item, selection);
                // The constants 0 and 1 compared for equality make a condition that no row can
                // satisfy, so the query is compiled and its column metadata returned without
                // reading data.
                ExpressionInterface right = new ConstantExpression();
                ((ConstantExpression)right).setValue("1");
                ((ConstantExpression)right).setExpressionType(2);
                ExpressionInterface left = new ConstantExpression();
                ((ConstantExpression)left).setValue("0");
                ((ConstantExpression)left).setExpressionType(2);
                FilterItem myFilter = selection.newFilterItem();
                ExpressionInterface expression = new SimpleConditionalExpression_Comparison();
                SimpleConditionalExpression_Comparison condExpr = (SimpleConditionalExpression_Comparison) expression;
                condExpr.setLeftExpression(left);
                condExpr.setComparisonOperator(ComparisonOperator.COMPARE_EQ);
                condExpr.setRightExpression(right);
                myFilter.setExpression(condExpr);
                myFilter.setLabel("");
                List filters = selection.getFilters();
                filters.add(myFilter);
                selection.addBusinessItem(myFilter);
                selection.setFilters(filters);
                // One output observation and zero input observations keep the run minimal; input
                // observations are set only when the governing is the GoverningImpl class.
                Governing governing = selection.newGoverning();
                governing.setOutputObservations(1);
                if (governing instanceof GoverningImpl)
					((GoverningImpl)governing).setInputObservations(0);
				selection.addBusinessRule(governing);
            } catch (MetadataException me) {
                throw new DataServicesException(me, me.getLocalizedMessage());
            }	
			// Validation reasons are checked before the query runs and attached to the thrown
			// exception.
			List reasons = selection.getReasonsNotValid();
            boolean isOK = reasons.isEmpty();
            if (!isOK) {
            	String queryID = selection.getID();
            	MessageFormatter message = formatReasonsBasedMessage("DataServices.InvalidDataSelection.Message.txt", queryID, reasons);
            	DataServicesException e = new DataServicesException(message);
            	e.setReasons(reasons);
            	throw e;
            }
            QueryConnector myQueryConnector = null;
			// Without a configured connection a temporary QueryConnector is used; the configured
			// one is cast to QueryConnector here.
			if (_queryConnector == null) {
				myQueryConnector = new QueryConnector();
				RetrievalPolicy policy = new RetrievalPolicy();
				policy.setPolicyValue(0);
				policy.getConnectionConfiguration().setConnectionLifetime(0);
				myQueryConnector.setRetrievalPolicy(policy);
			} else {
				myQueryConnector = (QueryConnector) _queryConnector;
			}	
			List selections = new ArrayList();
			selections.add(selection);
			Map resultMap = null;
			try {
				resultMap = myQueryConnector.retrieveQueryResultMap(selections);
                iqResultSet = (com.ralnoro.iquery.execution2.ResultSetInterface) resultMap.get(selection.getID());
            } catch(IntelligentQueryException ie) {
                String exprText[] = { getExpressionText(item) };
                Logger.error(IQDataServicesResourceBundle.getMessageString("DataServices.UnableToVerify.Message.txt", exprText), this, ie);
                throw new DataServicesException(ie,IQDataServicesResourceBundle.getMessageString("DataServices.UnableToVerify.Message.txt", exprText));
            }
            if (item instanceof DataItem) {
            	DataItem di = (DataItem) item;
            	int diType = di.getExpressionType();
            	// Type checking applies only to a DataItem whose expression type is not 0; a
            	// FilterItem passes once its query runs.
            	if (diType != 0) {
                    if (iqResultSet == null) {
                        throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.NoResultSet.txt"));
                    }
                    ResultSet sqlRS = (ResultSet) iqResultSet.getResultSet();
                    ResultSetMetaData rsMeta = sqlRS.getMetaData();
                    int nCols = rsMeta.getColumnCount();
                    if (nCols < 1) {
                        throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.UnableToVerify.txt"));
                    }
					// Only the first column is inspected: its JDBC type is mapped to an expression
					// type through ExpressionUtil.getExprType.
					int jdbcType = rsMeta.getColumnType(1);
					int iqTypeFromResult = ExpressionUtil.getExprType(jdbcType);
					int pdjulPos = -1;
                    // A column type name containing "PDJUL" in any case marks a numeric column
                    // that holds dates, which changes the comparison below.
                    String sasFormatRaw = rsMeta.getColumnTypeName(1);
					if (sasFormatRaw != null) {
						String sasFormat = sasFormatRaw.toUpperCase();
						String pdjulFormat = "PDJUL";
						pdjulPos = sasFormat.indexOf(pdjulFormat);
					}
					boolean hasPDJulFormat = false;
					if (pdjulPos > -1)
						hasPDJulFormat = true;
					// Matching types and the known compatible numeric pairs pass without a message.
					if ((iqTypeFromResult != diType || hasPDJulFormat) && (iqTypeFromResult != 2 || diType != 9)
							&& (iqTypeFromResult != 2 || diType != 4 || !hasPDJulFormat)
							&& (iqTypeFromResult != 2 || diType != 8 && diType != 7)) {
						// Reached for example with a numeric result (2) for a Date item (4) and no
						// PDJUL: the types differ and none of the accepted pairs match, so this
						// warning with reason code -2 is thrown; with PDJUL present the same pair
						// is accepted.
						if (iqTypeFromResult == 2 && (diType == 4 || diType == 5 || diType == 6) && !hasPDJulFormat) {
							throw new DataServicesException(_formatMismatchedTypeMsg("DataServices.WarnAboutPossibleTypeMismatch.Message.txt", di, diType, iqTypeFromResult, hasPDJulFormat), -2);
						}
						// The reverse case, a date, time or timestamp result for a numeric item
						// without PDJUL, is also only a -2 warning.
						if ((iqTypeFromResult == 4 || iqTypeFromResult == 5 || iqTypeFromResult == 6) && diType == 2 && !hasPDJulFormat) {
							throw new DataServicesException(_formatMismatchedTypeMsg("DataServices.WarnAboutPossibleTypeMismatch.Message.txt", di, diType, iqTypeFromResult, hasPDJulFormat), -2);
						}
						int typeToConvert = iqTypeFromResult;
						if (typeToConvert == 2 && hasPDJulFormat)
							typeToConvert = 4;
						// Any other mismatch is an error without a reason code.
						throw new DataServicesException(_formatMismatchedTypeMsg("DataServices.ErrorAboutTypeMismatch.Message.txt", di, diType, iqTypeFromResult, hasPDJulFormat));
					}
				}
			}
		} catch(DataServicesException de) {
			throw de;
		} catch(SQLException se) {
			Throwable t = ChainedException.getRootException(se);
			if (t == null)
				t = se;
			Logger.error(se.getMessage(), this, t);
            throw new DataServicesException(se, se.getLocalizedMessage());
        } finally {
            // Dispose and close run before the -1 warning below, so the warning leaves no open
            // resources.
            selection.dispose();
            if (iqResultSet != null)
				iqResultSet.close();
        }
        // Raised only after the run and the type check succeeded, so an error always takes
        // precedence over this warning.
        if (!hasDataSource)
            throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.WarnAboutNoDataSource.Message.txt"), -1);
    }

    /**
     * Rejects expression text that could break out of the generated statement: semicolons outside
     * quotes and block comments, "--" comments, a "*" or the word COMMENT at the start of the
     * text, and an unclosed block comment or quote. Positions in messages are 1-based; for "a;b"
     * the semicolon is reported at 2, while "'a;b'" passes.
     */
    private void _verifyValidProcSqlStatement(BusinessModel businessModel, BusinessItem item) throws DataServicesException {
        ExpressionInterface expr = null;
        if (item instanceof DataItem) {
            DataItem di = (DataItem) item;
            expr = di.getExpression();
        } else
        if (item instanceof FilterItem) {
            FilterItem fi = (FilterItem) item;
            expr = fi.getExpression();
        }
        String exprText = null;
        try {
            // For resource-aware text each business model resource is mapped to its index as a
            // string ("0", "1", ...) and the text is rendered with that map.
            if (expr instanceof ResourceAwareStringExpression) {
            	ResourceAwareStringExpression rase = (ResourceAwareStringExpression)expr;
            	Map resourceMap = new HashMap();
            	int i = 0;
				List objs = expr.getResources(businessModelResourceClass == null ? (businessModelResourceClass = loadClass("com.ralnoro.iquery.metadata.business.BusinessModelResource")) : businessModelResourceClass, 65535);
				for(Iterator iter = objs.iterator(); iter.hasNext(); i++) {
					Object obj = iter.next();
					resourceMap.put(obj, (new StringBuffer()).append("").append(i).toString());
				}
                exprText = StringExpressionUtil.getInstance().getText(rase, resourceMap);
			} else {
                exprText = StringExpressionUtil.getInstance().getText(expr, ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE, businessModel);
            }
        } catch(MetadataException e) {
            throw new DataServicesException(e, IQDataServicesResourceBundle.getStringResource("DataServices.NoExpression.Message.txt"));
        }
		// Text that cannot be rendered, including an item that is neither a DataItem nor a
		// FilterItem, is reported as having no expression.
		if (exprText == null)
            throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.NoExpression.Message.txt"));
        int last = 0;
        boolean inQuote = false;
        boolean inComment = false;
        char quoteChar = 0;
        boolean inStartOfStatement = true;
        int len = exprText.length();
        for(int i = 0; i < len; i++) {
            char ch = exprText.charAt(i);
            if (ch == ';' && !inQuote && !inComment)
                throw new DataServicesException(IQDataServicesResourceBundle.getMessageString("DataServices.InvalidSemicolonFound.txt", new Object[] {
                    new Integer(i + 1)
                }));
            // Leading checks apply while only whitespace has been seen: "  *x" is rejected at
            // position 3, and "Comment x" at position 1 since the match ignores case.
            if (inStartOfStatement && (ch == '*' || exprText.regionMatches(true, i, "COMMENT", 0, 7)))
                throw new DataServicesException(IQDataServicesResourceBundle.getMessageString("DataServices.InvalidSASCommentFound.txt", new Object[] {
                    new Integer(i + 1)
                }));
            // The first character that is not a space, tab, carriage return, newline or form feed
            // ends the leading part, after it has been checked itself.
            if(inStartOfStatement && ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n' && ch != '\f')
                inStartOfStatement = false;
            if(inQuote) {
                if(ch == quoteChar) {
                    inQuote = false;
                    quoteChar = 0;
                }
            } else
            if (inComment) {
                if (ch == '*' && len > i + 1 && exprText.charAt(i + 1) == '/')
                    inComment = false;
            } else {
                if (ch == '-' && len > i + 1 && exprText.charAt(i + 1) == '-')
                    throw new DataServicesException(IQDataServicesResourceBundle.getMessageString("DataServices.InvalidEolnCommentFound.txt", new Object[] {
                        new Integer(i + 1)
                    }));
                // last keeps the start of the open comment or quote so an unclosed one is reported
                // at its opening character.
                if (ch == '/' && len > i + 1 && exprText.charAt(i + 1) == '*') {
                    inComment = true;
                    last = i;
                } else
                if (ch == '\'' || ch == '"') {
                    inQuote = true;
                    quoteChar = ch;
                    last = i;
                }
            }
        }
        // After the pass, an open comment or quote means unbalanced text; for "x 'abc" the quote
        // at index 2 is reported at position 3.
        if (inComment)
            throw new DataServicesException(IQDataServicesResourceBundle.getMessageString("DataServices.InvalidUnclosedComment.txt", new Object[] {
                new Integer(last + 1)
            }));
        if (inQuote)
            throw new DataServicesException(IQDataServicesResourceBundle.getMessageString("DataServices.InvalidUnclosedQuote.txt", new Object[] {
                new Integer(last + 1)
            }));
        else
            return;
    }

    /**
     * Returns false, after adding a hidden column, when the item uses no qualified column;
     * otherwise returns true without changing the query. A chain of DataItemReference objects is
     * followed to its base item first, so a reference is judged by what it finally points at. The
     * hidden column is the first column of the first DataSourceTable of the model, labelled with
     * that column's label plus "_hidden"; both lists must be non-empty, since get(0) is taken on
     * each.
     */
    private boolean addHiddenItemIfNecessary(BusinessModel businessModel, BusinessItem item, BusinessQuery query) throws MetadataException {
        boolean hasDataSource = true;
        if (item instanceof DataItemReference) {
            for(; item instanceof DataItemReference;)
                item = ((DataItemReference)item).getBaseDataItem();

        }
        List resources = item.getResources(qualifiedColumnClass == null ? (qualifiedColumnClass = loadClass("com.ralnoro.iquery.metadata.business.QualifiedColumn")) : qualifiedColumnClass, 65535);
        if (resources.size() == 0) {			
            List tableObjects = businessModel.getObjects(true, dataSourceTableClass == null ? (dataSourceTableClass = loadClass("com.ralnoro.iquery.metadata.business.DataSourceTable")) : dataSourceTableClass);
            DataSourceTable dsTable = (DataSourceTable) tableObjects.get(0);
            List columns = dsTable.getColumns();
            Column column = (Column) columns.get(0);
            DataItem hiddenItem = query.getBusinessModel().newDataItem();
            hiddenItem.setExpression(column);
            hiddenItem.setIsHidden(true);
            String name = (new StringBuffer()).append(column.getLabel()).append("_hidden").toString();
            hiddenItem.setLabel(name);
            // The hidden item is added to the query's own business model and placed in the HIDDEN
            // role, so it is selected but not shown.
            query.getBusinessModel().addBusinessItem(hiddenItem);
            query.addResultItem(hiddenItem, Role.HIDDEN);
            hasDataSource = false;
        }
        return hasDataSource;
    }

    /**
     * Gives an OLAP filter something to filter: the first data item the filter uses is added by
     * reference, or, when it uses none, a visible data item on the first measure of the
     * selection's cube. A cube without measures ends in DataServicesException.
     */
    private void addItemForVerifyingOLAPFilter(BusinessModel businessModel, BusinessItem item, DataSelection selection) throws MetadataException, DataServicesException {
        List resources = ((FilterItem)item).getDataItems(0);
        DataItem dataItemReference = null;
        DataItem baseItem = resources.isEmpty() ? null : (DataItem)resources.get(0);
		if (baseItem != null) {
			dataItemReference = selection.newDataItemReference(baseItem);
			selection.addBusinessItem(dataItemReference);
			selection.addResultItem(dataItemReference, Role.COLUMN);
 		} else {
 			DataSourceCube dsCube = OLAPConnectionInfoUtil.getCube(selection);
 			List measureItems = dsCube.getMeasures();
 			OMAMeasure measureItem = measureItems.isEmpty() ? null : (OMAMeasure) measureItems.get(0);
  			if (measureItem == null) {
 				throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.ErrorNoMeasure.txt"));
 			}
			DataItem filterDataItem = selection.getBusinessModel().newDataItem();
			filterDataItem.setExpression(measureItem);
			filterDataItem.setIsHidden(false);
			String name = measureItem.getLabel();
			filterDataItem.setLabel(name);
			selection.addBusinessItem(filterDataItem);
			selection.addResultItem(filterDataItem, Role.COLUMN);
 		}
 	}

    /**
     * Builds the member query text for a data item. Resource-aware string expressions use the
     * variable's MDX phrase; other expressions turn aggregation off, call getMDXForFilter first
     * and then use the variable's MDX expression. A GenerationException is logged and replaced by
     * a DataServicesException about getting members.
     */
    private String buildMDX(MDXVariable mdxVariable, DataItem dataItem, MetadataInterface metaI, DataSelection dataSelection, String cubeName) throws DataServicesException, MetadataException {
        String mdx = null;
        try {
            if(dataItem.getExpression() instanceof ResourceAwareStringExpression)
                mdx = MDXGenerationUtil.buildMemberQuery(mdxVariable.getMDXPhrase(), cubeName, mdxVariable.getLabel(), true);
            else {
                mdxVariable.setAggregateOn(false);
                mdxVariable.getMDXForFilter();
                mdx = MDXGenerationUtil.buildMemberQuery(mdxVariable.getMDXExpression(), cubeName, mdxVariable.getLabel(), false);
            }
            return mdx;
        } catch(GenerationException me) {
            Logger.error(me.getLocalizedMessage(), iqDataServicesClass == null ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
            DataServicesException ee = new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.ErrorGettingMembers.Message.txt"));
            throw ee;
        }
    }

    /**
     * Creates the MDX variable for a data item; items with steps get a StepManager limited to
     * stepNumber, and the label is the hierarchy name from olapValues together with the item
     * label. With buildMDXOnFly true, getMDXPhrase is called here before returning.
     */
    private MDXVariable buildMDXVariable(DataItem dataItem, MetadataInterface metaI, DataSelection dataSelection, OLAPValues olapValues, int stepNumber, boolean buildMDXOnFly) throws GenerationException, MetadataException {
        MDXVariable mdxVariable = new MDXVariable(metaI, dataItem, true);
        if(dataItem.hasSteps()) {
            StepManager stepManager = new StepManager(dataItem, stepNumber);
            mdxVariable.setSteps(stepManager, dataSelection);
        }
        mdxVariable.setLabel((String)olapValues.getOLAPValue(dataItem, OLAPItemType.HIERNAME), dataItem.getLabel());
        if(buildMDXOnFly)
            mdxVariable.getMDXPhrase();
        return mdxVariable;
    }

    /**
     * Builds the OLAPValues for a single data item within the given selection by passing a
     * one-element result list to its constructor.
     */
    private OLAPValues buildOLAPValues(MetadataInterface metaI, DataSelection dataSelection, DataItem dataItem) throws GenerationException {
        List onFlyResultItems = new ArrayList();
        onFlyResultItems.add(dataItem);
        OLAPValues olapValues = new OLAPValues(metaI, onFlyResultItems, dataSelection);
        onFlyResultItems.clear();
        onFlyResultItems = null;
        return olapValues;
    }

    /**
     * Maps expression type numbers 1 to 11 to their localized names (2 Numeric, 3 Character, 4
     * Date, 5 Time, 6 Timestamp, and so on); any other number, including 0, gives the "not set"
     * text.
     */
    private String convertExpressionNumberToString(int expNum) {
        String expString = null;
        switch(expNum) {
        case 1:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.BitString.txt");
            break;

        case 2:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.Numeric.txt");
            break;

        case 3:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.Character.txt");
            break;

        case 4:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.Date.txt");
            break;

        case 5:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.Time.txt");
            break;

        case 6:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.TimeStamp.txt");
            break;

        case 7:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.IntervalYearMonth.txt");
            break;

        case 8:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.IntervalDateTime.txt");
            break;

        case 9:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.Boolean.txt");
            break;

        case 10:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.Enumeration.txt");
            break;

        case 11:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.UnquotedCharacter.txt");
            break;

        default:
            expString = IQDataServicesResourceBundle.getStringResource("DataServices.ExpressionType.NotSet.txt");
            break;
        }
        return expString;
    }

    /**
     * Trims a value to what dataToReturn asks for. Without formatted data (2) the formatted text
     * is replaced in place by the unformatted value's toString. Without unformatted data (1) a new
     * value is returned whose unformatted side is a character (3) constant holding the formatted
     * text: formatted "$1,200" over 1200 becomes the constant "$1,200". With 3 the value is
     * returned unchanged.
     */
    private PossibleFilterValue copyRequestedData(PossibleFilterValue distinctVal, int dataToReturn) throws DataServicesException {
    	PossibleFilterValue returnValue = distinctVal;
        if(!isReturnFormattedData(dataToReturn))
            distinctVal.setFormatted(distinctVal.getUnformatted().toString());
        if(!isReturnUnformattedData(dataToReturn)) {
            ConstantExpression constantData = new ConstantExpression();
            constantData.setValue(distinctVal.getFormatted());
            constantData.setExpressionType(3);
            returnValue = new PossibleFilterValue(1, constantData, distinctVal.getFormatted());
        }
        return returnValue;
    }

    /**
     * Converts a SAS date number to Java milliseconds through SASDateTimeFormat.SASDateToJavaDate;
     * when no date formatter can be built the result is 0.
     */
    protected long createJavaDateFromSASDate(double value) {
        Date date = new Date();
        SASDateTimeFormat formatter = getDateFormatter();
        long dateMillisecondValue = 0L;
        if (formatter != null) {
        	TimeZone oldZone = formatter.getTimeZone();
        	Class c;
        	long javaValue;
        	// The formatter's zone is switched to GMT and restored while holding the lock on the
        	// SASDateTimeFormat class object, so other code locking on that class sees the
        	// original zone.
        	synchronized(c = sasDateTimeFormatClass == null ? (sasDateTimeFormatClass = loadClass("com.ralnoro.text.SASDateTimeFormat")) : sasDateTimeFormatClass) {
        		formatter.setTimeZone(_gmtZone);
        		javaValue = SASDateTimeFormat.SASDateToJavaDate(value);
        		formatter.setTimeZone(oldZone);
            }
            date.setTime(javaValue);
            dateMillisecondValue = date.getTime();
        }
        return dateMillisecondValue;
    }

    /**
     * Same steps as createJavaDateFromSASDate, using the datetime formatter and
     * SASDateTimeToJavaDate; returns 0 without a formatter.
     */
    protected long createJavaDateFromSASDateTime(double value) {
        Date date = new Date();
        SASDateTimeFormat formatter = getDateTimeFormatter();
        long dateMillisecondValue = 0L;
        if(formatter != null) {
        	TimeZone oldZone = formatter.getTimeZone();
        	Class c;
        	long javaValue;
        	synchronized(c = sasDateTimeFormatClass == null ? (sasDateTimeFormatClass = loadClass("com.ralnoro.text.SASDateTimeFormat")) : sasDateTimeFormatClass) {
        		formatter.setTimeZone(_gmtZone);
        		javaValue = SASDateTimeFormat.SASDateTimeToJavaDate(value);
        		formatter.setTimeZone(oldZone);
            }
            date.setTime(javaValue);
            dateMillisecondValue = date.getTime();
        }
        return dateMillisecondValue;
    }

    /**
     * Same steps again with the time formatter and SASTimeToJavaDate; returns 0 without a
     * formatter.
     */
    protected long createJavaDateFromSASTime(double value) {
        Date date = new Date();
        SASDateTimeFormat formatter = getTimeFormatter();
        long dateMillisecondValue = 0L;
        if (formatter != null) {
        	TimeZone oldZone = formatter.getTimeZone();
        	Class c;
        	long javaValue;
        	synchronized(c = sasDateTimeFormatClass == null ? (sasDateTimeFormatClass = loadClass("com.ralnoro.text.SASDateTimeFormat")) : sasDateTimeFormatClass) {
        		formatter.setTimeZone(_gmtZone);
        		javaValue = SASDateTimeFormat.SASTimeToJavaDate(value);
        		formatter.setTimeZone(oldZone);
            }
            date.setTime(javaValue);
            dateMillisecondValue = date.getTime();
        }
        return dateMillisecondValue;
    }
    
	/**
	 * Wraps a list of validation reasons into one formatter and passes it, after the object ID, as
	 * the second argument of the message.
	 */
	MessageFormatter formatReasonsBasedMessage(String msgKey, String objectId, List reasons) {
		MessageFormatter reasonListFormatter = Reason.getMessageFormatter(null, reasons, true);									
		Object msgArgs[] = {objectId, reasonListFormatter};
		return IQDataServicesResourceBundle.getMessageFormatter(msgKey, msgArgs);
	}    

    /**
     * Returns the set expression used for a member filter: by default all members of the level,
     * for hierName "[Time].[Fiscal]" and level "Year" the text "[Time].[Fiscal].[Year].MEMBERS".
     * When the filter expression is a SlicerFilterExpression or an old by-group expression and
     * steps can be made from it, MemberFilter rewrites that default with the step.
     */
    private static String buildSlicerExpressionForGetMembers(DataSelection model, FilterItem filter, String hierName, String dimName, String level) throws GenerationException {
    	String returnValue = (new StringBuffer()).append(hierName).append(".[").append(level).append("].MEMBERS").toString();
		boolean isOldByGroup = false;
		String filterId = null;
		ExpressionInterface filterExpression = filter.getExpression();
		try {
			filterId = filter.getID();
		} catch(InvalidIDException e) {
			Object msgArgs2[] = { IQDataServicesResourceBundle.getStringResource("") };
			Logger.error(filter.toString(), mdxGenerationClass == null ? (mdxGenerationClass = loadClass("")) : mdxGenerationClass);
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			GenerationException ge = new GenerationException(msF);
			throw ge;
		}
		// A filter without an ID cannot be checked for the old by-group form, so it fails with
		// GenerationException.
		if (filterId == null) {
			Object msgArgs2[] = { IQDataServicesResourceBundle.getStringResource("MDXGenerationNullFilterId.txt") };
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			GenerationException ge = new GenerationException(msF);
			throw ge;
		}
		isOldByGroup = MDXGenerationUtil.isOldByGroupExpression(filterExpression, model, filterId, filter);
		if ((filterExpression instanceof SlicerFilterExpression) || isOldByGroup) {
			StepInterface step = MDXGenerationUtil.generateStepsForFilterExpression(filterExpression);
			if (step != null)
				returnValue = MemberFilter.getMDXExpression(model, returnValue, (DataItemMemberFilter) step);
		}
		return returnValue;
    }

	/**
	 * Returns the names of the levels of an OLAP DataItem's hierarchy, without the first level.
	 * <p>@param dataItem a dataItem in group OLAP
	 * <p>@param businessQuery the query of the dataItem; may be null
	 * <p>@return a list of available levels.
	 * <p>@throws DataServicesException if the dataItem is null or errors occur while the cube or olap connection are used.
  	 */	
  
	public List getAvailableLevels(DataItem dataItem, BusinessQuery businessQuery) throws DataServicesException {
		// Lists the level names of the data item's hierarchy in the order the metadata returns
		// them. Per-call state is set by getGeneralBusinessObjectForGetMembers and cleared in the
		// finally block, which also releases the metadata interface.
		List returnList = new ArrayList();
        MetadataInterface metaI = null;
		try {
			if (dataItem == null) {
				throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.NullDataItem.Message.txt"));
			}
			// Without a query, the item's own model is used when it is a DataSelection; otherwise
			// the item's model is searched for a selection below.
			if (businessQuery == null) {
				BusinessModel busMod = dataItem.getBusinessModel();
				if (busMod instanceof DataSelection)
					businessQuery = (DataSelection) busMod;
			}
			getGeneralBusinessObjectForGetMembers(businessQuery == null ? dataItem.getBusinessModel() : (BusinessModel) businessQuery, dataItem);
			String cacheKey = MDXGenerationUtil.buildCacheKey(_dataSelection, "DEFAULT_CONSTRUCTOR_BEHAVIOR");
			// A cached session for the selection's key is reused when one exists; otherwise a new
			// metadata interface is requested for the selection.
			ISessionCacheContainer container = _olapConnection.getISessionContainerFromCache(cacheKey);
			if (container != null) {
                metaI = ConnectionResources.newIQMetadata(container.getISession());
            } else
				metaI = BusinessQueryOLAPUtil.getMetadataInterface(_dataSelection);	            
			OLAPValues olapValues = buildOLAPValues(metaI, _dataSelection, dataItem);
			// Any pending DDL filter state is applied to the cube before levels are read, using
			// the key computed above.
			validateDDLFilter(cacheKey, olapValues, _cubeName);
			if (metaI == null) {
				Object msgArgs2[] = { dataItem.getLabel(), IQDataServicesResourceBundle.getStringResource("OLAPStrategyNoMetadataI.txt") };
				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				DataServicesException ee = new DataServicesException(msF);
				throw ee;
			}
			if (!(metaI instanceof IQMetadataInterface)) {
				Object msgArgs2[] = { metaI.toString(), dataItem.getLabel(), IQDataServicesResourceBundle.getStringResource("OLAPStrategyNoMetadataI.txt") };
				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				DataServicesException ee = new DataServicesException(msF);
				throw ee;
			}
			Filter filter = new Filter();
			filter.setCubeName(_cubeName);
			ExpressionInterface exp = dataItem.getExpression();
			// The hierarchy filter comes from the item's expression: a Dimension or Hierarchy
			// gives its own unique name, a Level the unique name of its owning dimension; other
			// expressions leave the filter on the cube alone.
			if (exp instanceof Dimension)
				filter.setUniqueHierarchyName(((Dimension)exp).getUniqueName());
			else
			if (exp instanceof Hierarchy)
				filter.setUniqueHierarchyName(((Hierarchy)exp).getUniqueName());
			else if (exp instanceof Level)
				filter.setUniqueHierarchyName(((Level)exp).getOwningDimension().getUniqueName());
			LevelInterface levels[] = metaI.getLevels(filter);
			// The loop starts at index 1, so the first returned level is left out: levels L0, L1,
			// L2 give [L1, L2].
			for (int ct = 1; ct<levels.length; ct++) {
				LevelInterface level = levels[ct];
				returnList.add(level.getName());
			}
			olapValues.release();
		}  catch (MetadataException me) {
			Object msgArgs2[] = { me.getLocalizedMessage(), IQDataServicesResourceBundle.getStringResource("DataServices.MetadataException.Message.txt"), IQDataServicesResourceBundle.getStringResource("DataServices.ErrorGettingMembers.Message.txt") };
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
            DataServicesException ee = new DataServicesException(msF, me);
            throw ee;        
        } catch (OLAPException e) {
        	String dataItemName = ""; 
            if(dataItem != null)
                dataItemName = dataItem.getLabel();
 			Object msgArgs2[] = { e.getLocalizedMessage(), dataItemName, IQDataServicesResourceBundle.getStringResource("OLAPStrategyNoMetadataI.txt") };
 			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);			
 			DataServicesException ee = new DataServicesException(msF, e);
 			throw ee;
        } catch (MdException e) {
            String dataItemName = ""; 
            if(dataItem != null)
                dataItemName = dataItem.getLabel();
 			Object msgArgs2[] = { e.getLocalizedMessage(), dataItemName, IQDataServicesResourceBundle.getStringResource("OLAPStrategyNoMetadataI.txt") };
 			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
 			DataServicesException ee = new DataServicesException(msF, e);
 			throw ee;
        } catch (IQueryServicesException e) {
            String dataItemName = ""; 
            if(dataItem != null)
                dataItemName = dataItem.getLabel();
 			Object msgArgs2[] = { e.getLocalizedMessage(), dataItemName, IQDataServicesResourceBundle.getStringResource("OLAPStrategyNoMetadataI.txt") };
 			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
 			DataServicesException ee = new DataServicesException(msF, e);
 			throw ee;
        } finally {
			// The selection is disposed only when this call created it; the fields are reset on
			// every exit so the next call searches again.
			if (_wasDataSelectionCreated)
				_dataSelection.dispose();
			_dataSelection = null;
			_wasDataSelectionCreated = false;
 			if (metaI != null)
            	BusinessQueryOLAPUtil.releaseMetadataInterface(metaI);
		}
		return returnList;  		
	}
	
	/**
	 * Returns the intelligent query connection used by this service.
	 * 
	 * @see QueryConnectionInterface
	 * 
	 * @return a QueryConnectionInterface.
	 */
	public QueryConnectionInterface getConnection() {
		return _queryConnector;
	}
	
	/**
	 * Fills _dataSelection, _cubeName and _olapConnection, in that order, for the current member
	 * or level lookup. It does nothing when _dataSelection is already set; otherwise a missing
	 * selection, cube, connection or cube name ends in DataServicesException.
	 */
	private void getGeneralBusinessObjectForGetMembers(BusinessModel businessModel, DataItem dataItem) throws GenerationException, MetadataException, IQueryServicesException, DataServicesException {
		if (_dataSelection == null) {
			_dataSelection = findDataSelectionForDataItem(businessModel, dataItem);
			// The policy comes from the configured connector when there is one, so the OLAP
			// connection follows the same retrieval settings.
			RetrievalPolicy policy = getQueryPolicy();
			if (_dataSelection == null) {
				Object msgArgs2[] = { dataItem.getLabel(), IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilBadDataSource.txt") };
				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				DataServicesException e = new DataServicesException(msF);
				throw e;
			}
			DataSourceCube cube = OLAPConnectionInfoUtil.getCube(_dataSelection);
			if (cube == null) {
				Object msgArgs2[] = { dataItem.getLabel(), IQDataServicesResourceBundle.getStringResource("MDXGenerationUtilNoOLAPDataSet.txt") };
				Logger.error(String.valueOf(cube), this);
				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				DataServicesException e = new DataServicesException(msF);
				throw e;
			}
			_cubeName = cube.getCubeName();
			_olapConnection = OLAPConnectionInfoUtil.getConnection(_dataSelection, policy);
			if (_olapConnection == null) {				
				Object msgArgs2[] = { dataItem.getLabel(), _cubeName, IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilBadDataSource.txt") };
				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				DataServicesException e = new DataServicesException(msF);
				throw e;
			}
			if (_cubeName == null) {
			    Object msgArgs2[] = { dataItem.getLabel(), IQDataServicesResourceBundle.getStringResource("IQDataServices.ArgumentsToCreateMDXNull.txt")};
				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				Logger.error(msF.toString(), this);
				DataServicesException ee = new DataServicesException(IQDataServicesResourceBundle.getStringResource("IQDataServices.ArgumentsToCreateMDXNull.txt"));
				throw ee;
			}
		}
	}
	
	/**
	 * Finds the DataSelection to run OLAP queries under: the model itself, else the first
	 * DataSelection object in the model, else its base model. When none fits, a new selection is
	 * built with the data item as a column reference and _wasDataSelectionCreated is set so
	 * callers dispose it.
	 */
	private DataSelection findDataSelectionForDataItem(BusinessModel businessModel, DataItem dataItem) throws DataServicesException {
		DataSelection dataSelection = null;
		try {
			if (businessModel instanceof DataSelection) {
				dataSelection = (DataSelection)businessModel;
			} else {
				List dataSelectionList = businessModel.getObjects(true, dataSelectionClass == null ? (dataSelectionClass = loadClass("com.ralnoro.iquery.metadata.business.DataSelection")) : dataSelectionClass);
				if (dataSelectionList.size() > 0) {
					dataSelection = (DataSelection)dataSelectionList.get(0);
				} else {
					BusinessModel baseModel = businessModel.getBaseModel();
					if (baseModel instanceof DataSelection) {
						dataSelection = (DataSelection)baseModel;
					} else {
						_wasDataSelectionCreated = true;
						dataSelection = DataSelectionFactory.newDataSelection(businessModel);
						dataSelection.setLabel("1");
						DataItem dataItemReference = dataSelection.newDataItemReference(dataItem);
						dataSelection.addBusinessItem(dataItemReference);
						dataSelection.addResultItem(dataItemReference, Role.COLUMN);
						RequiredDataSources rds = dataSelection.newRequiredDataSources();
			            rds.setDataSources(new ArrayList());
			            dataSelection.addBusinessRule(rds);
					}
				}
			}
		}  catch (MetadataException me) {
			Object msgArgs2[] = { dataItem.getLabel(), IQDataServicesResourceBundle.getStringResource("DataServices.MetadataException.Message.txt"), IQDataServicesResourceBundle.getStringResource("DataServices.ErrorGettingMembers.Message.txt") };
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
            DataServicesException ee = new DataServicesException(msF, me);
            throw ee;
        }        
        return dataSelection;
	}

	/**
	 * Lazily builds the date formatter from the default SAS format text for type 4 in the default
	 * locale; it stays null if that format is not a SASDateTimeFormat, and the next call tries
	 * again.
	 */
	synchronized SASDateTimeFormat getDateFormatter() {
		if (_dateFormatter == null) {
			String sasFormatText = StringExpressionUtil.getDefaultSASFormatText(4);
			SASFormat formatter = StringExpressionUtil.getSASFormat(sasFormatText, Locale.getDefault());
			if ((Object) formatter instanceof SASDateTimeFormat) {
				_dateFormatter = (SASDateTimeFormat) (Object) formatter;
			}			
		}
		return _dateFormatter;
	}

	/**
	 * Same as getDateFormatter for type 6, the datetime format.
	 */
	synchronized SASDateTimeFormat getDateTimeFormatter() {
		if (_datetimeFormatter == null) {
			String sasFormatText = StringExpressionUtil.getDefaultSASFormatText(6);
			SASFormat formatter = StringExpressionUtil.getSASFormat(sasFormatText, Locale.getDefault());
			if ((Object) formatter instanceof SASDateTimeFormat) {
				_datetimeFormatter = (SASDateTimeFormat) (Object) formatter;
			}			
		}
		return _datetimeFormatter;
	}

	/**
	 * Readable text of a data or filter item's expression for messages; a rendering failure is
	 * logged and, like a missing expression, gives the "no expression" message text.
	 */
	private String getExpressionText(BusinessItem item) {
        String exprText = null;
        ExpressionInterface expr = null;
        if(item instanceof DataItem) {
            DataItem di = (DataItem)item;
            expr = di.getExpression();
        }
        else
        if(item instanceof FilterItem) {
            FilterItem fi = (FilterItem)item;
            expr = fi.getExpression();
        }
        if (expr != null) {
        	StringExpressionUtil stringUtil = StringExpressionUtil.getInstance();
        	try {
        		exprText = stringUtil.getReadableText(expr);
        	}
        	catch (MetadataException e) {
        		Logger.error(IQDataServicesResourceBundle.getStringResource("DataServices.ErrorRetrievingValues.Message.txt"), this, e);
        	}
        }
        if (exprText == null)
            exprText = IQDataServicesResourceBundle.getStringResource("DataServices.NoExpression.Message.txt");
        return exprText;	
	}

      /**
	 * Return members and their caption, value, drillstate for a OLAP DataItem.
	 * <p>@param dataItem a dataItem in group OLAP.
	 * <p>@return the list of members for the OLAP DataItem.
	 * <p>@throws DataServicesException if errors occur while the cube or olap connection are used.
  	 */
    
	public List getMembers(DataItem dataItem) throws DataServicesException {
		// Uses step number -1, which getStepNumberOfDataItem maps to zero steps.
		return getMembers(dataItem, -1);
	}
	
	/**
	 * Return members and their caption, value, drillstate for a OLAP DataItem.
	 * <p>@param dataItem a dataItem in group OLAP.
	 * <p>@param stepNumber -1, or -999 for all steps of the dataItem; other values are rejected when the dataItem has steps.
	 * <p>@return the list of members for the OLAP DataItem.
	 * <p>@throws DataServicesException if errors occur while the cube or olap connection are used.
	 */
	public List getMembers(DataItem dataItem, int stepNumber) throws DataServicesException {
		// A null item is rejected with IllegalArgumentException, unlike the other public methods,
		// which throw DataServicesException.
		if (dataItem == null) {
			IllegalArgumentException ee = new IllegalArgumentException(IQDataServicesResourceBundle.getStringResource("DataServices.NullDataItem.Message.txt"));
			throw ee;
		}
		List returnList = new ArrayList();
		BusinessModel businessModel = dataItem.getBusinessModel();
		String mdx = "";
		MetadataInterface metaI = null;
		LookThroughDataSelection temporaryDataSelection = null;
        OLAPValues olapValues = null;
		try {
			getGeneralBusinessObjectForGetMembers(businessModel, dataItem);
			// A look-through selection over _dataSelection gives the cache key and MDX generation
			// their own selection, disposed in the finally block.
			temporaryDataSelection = DataSelectionFactory.newLookThroughDataSelection(_dataSelection);
			String cacheKey = MDXGenerationUtil.buildCacheKey(temporaryDataSelection, "DEFAULT_CONSTRUCTOR_BEHAVIOR");
			ISessionCacheContainer container = _olapConnection.getISessionContainerFromCache(cacheKey);
			if (container != null) {
                metaI = ConnectionResources.newIQMetadata(container.getISession());
            } else
                metaI = BusinessQueryOLAPUtil.getMetadataInterface(temporaryDataSelection);
            if (metaI == null) {
				Object msgArgs2[] = { _cubeName, dataItem, IQDataServicesResourceBundle.getStringResource("OLAPStrategyNoMetadataI.txt") };
				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				DataServicesException ee = new DataServicesException(msF);
				throw ee;
			}
            olapValues = buildOLAPValues(metaI, temporaryDataSelection, dataItem);
            if (olapValues == null) {
    			Object msgArgs2[] = { dataItem, IQDataServicesResourceBundle.getStringResource("IQDataServices.ArgumentsToCreateMDXNull.txt")};
    			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
    			Logger.error(msF.toString(), this);
    			DataServicesException ee = new DataServicesException(IQDataServicesResourceBundle.getStringResource("IQDataServices.ArgumentsToCreateMDXNull.txt"));
    			throw ee;
            }            
            // The step number is resolved first, so an illegal value fails before any query runs;
            // the phrase is not built here because buildMDX builds the query text from the
            // variable.
            MDXVariable mdxVariable = buildMDXVariable(dataItem, metaI, temporaryDataSelection, olapValues, getStepNumberOfDataItem(stepNumber, dataItem), false);
			validateDDLFilter(cacheKey, olapValues, _cubeName);
			mdx = buildMDX(mdxVariable, dataItem, metaI, temporaryDataSelection, _cubeName);
			if (mdx == null) {
				Object msgArgs2[] = { dataItem, _cubeName, IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilBadDataSource.txt") };
 				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				DataServicesException e = new DataServicesException(msF);
				throw e;
			}
			// An empty result is treated as an error about the data source, with the MDX logged.
			TupleInterface[] element = runQueryForGetMembers(businessModel, mdx, _cubeName, metaI);
			if (element.length == 0) {
				Logger.error(mdx, this);
				Object msgArgs2[] = { dataItem, _cubeName, IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilBadDataSource.txt") };
				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				DataServicesException e = new DataServicesException(msF);
				throw e;
			}
			// No dimension, hierarchy or level is passed, so the members are copied without level
			// context.
			returnList = getOLAPDataSet(element, mdx, null, null, null);
 		} catch (MetadataException e) {
			Object msgArgs2[] = { dataItem, e.getLocalizedMessage(), IQDataServicesResourceBundle.getStringResource("DataServices.MetadataException.Message.txt"), IQDataServicesResourceBundle.getStringResource("DataServices.ErrorGettingMembers.Message.txt") };
			Logger.error(mdx, this);
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			DataServicesException ee = new DataServicesException(msF, e);							
			throw ee;
		} catch (IQueryServicesException e) {
			Object msgArgs2[] = { dataItem, e.getLocalizedMessage(), IQDataServicesResourceBundle.getStringResource("OLAPStrategyNoMetadataI.txt") };
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			DataServicesException ee = new DataServicesException(msF, e);
			throw ee;
		} catch (OLAPException e) {
			Object msgArgs2[] = { dataItem, e.getLocalizedMessage(), IQDataServicesResourceBundle.getStringResource("OLAPStrategyNoMetadataI.txt") };
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			DataServicesException ee = new DataServicesException(msF.toString());
			throw ee;
 		} finally {
			// Cleanup releases the metadata interface, the look-through selection and the
			// OLAPValues built here, on success and failure alike.
			if (_wasDataSelectionCreated && _dataSelection != null)
				_dataSelection.dispose();
			_dataSelection = null;
			_wasDataSelectionCreated = false;
			if (metaI != null)
            	BusinessQueryOLAPUtil.releaseMetadataInterface(metaI);
            if (temporaryDataSelection != null)
                temporaryDataSelection.dispose();
            if (olapValues != null) {
                olapValues.release();
            }
		}
		return returnList;
	}

  	 /**
	 * Return members and their caption, value, drillstate for a OLAP DataItem.
	 * <p>@param dataItem a dataItem in group OLAP.
	 * <p>@param stepNumber -1, or -999 for all steps of the dataItem; other values are rejected when the dataItem has steps.
	 * <p>@param metaI a metadata interface.
	 * <p>@return the list of members for the OLAP DataItem.
	 * <p>@throws DataServicesException if errors occur while the cube or olap connection are used.
  	 */
  	
 	public List getMembers(DataItem dataItem, int stepNumber, MetadataInterface metaI) throws DataServicesException {
		// Passes no level and no tuple elements, so the private getMembers takes its plain
		// member-query branch.
		return getMembers(dataItem, stepNumber, null, metaI, null);
  	}

	/**
	 * Shared worker for the metaI overloads. Without a level it runs the data item's own member
	 * query; with a level it builds a GENERATE query for that level's descendants, falls back to
	 * ancestors when that is empty, and adds a WHERE clause from the given tuple elements or from
	 * slicers of other member filters. OLAPValues from a cached prefilter are reused and not
	 * released; values built here are released in the finally block.
	 */
	private List getMembers(DataItem dataItem, int stepNumber, String level, MetadataInterface metaI, TupleElementInterface[] tupleElements) throws DataServicesException {
		ArrayList returnList = new ArrayList();
		boolean createOLAPValue = false;
		OLAPValues olapValues = null;
		BusinessModel businessModel = null;
		// An IQMetadataInterface can name its own business model, which is preferred over the data
		// item's model.
		if (metaI instanceof IQMetadataInterface)
			businessModel = ((IQMetadataInterface) metaI).getRelatedBusinessModel();
		if (businessModel == null)
			businessModel = dataItem.getBusinessModel();
		try {
			getGeneralBusinessObjectForGetMembers(businessModel, dataItem);
			// When the metadata interface's connection has a cached session with a prefilter
			// container, its OLAPValues and that connection are taken over instead of building new
			// values.
			if (metaI instanceof IQMetadataInterface) {
				String key = ((IQMetadataInterface) metaI).getCacheKey();
				OLAPConnectionResource olapConn = ((IQMetadataInterface) metaI).getRelatedConnection();
				if (olapConn != null) {
					ISessionCacheContainer container = olapConn.getISessionContainerFromCache(key);
					if (container != null) {
						PreFilterDLLGeneration prefill = container.getPreFilterContainer();
						if (prefill != null) {
							olapValues = prefill.getOLAPValues();
							_olapConnection = olapConn;
						}
					}
					// Values built here must have the DDL filter state applied to the cube under
					// this interface's cache key before the query runs.
					if (olapValues == null) {
						olapValues = buildOLAPValues(metaI, _dataSelection, dataItem);
						createOLAPValue = true;
						validateDDLFilter(key, olapValues, _cubeName);
					}
				}
			}
			if (olapValues == null) {
				createOLAPValue = true;
				olapValues = buildOLAPValues(metaI, _dataSelection, dataItem);
			}
			if (olapValues == null) {
				Object msgArgs2[] = { dataItem.getLabel(), IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilBadDataSource.txt") };
				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				DataServicesException e = new DataServicesException(msF);
				throw e;
			}
			String hierName = BusinessQueryOLAPUtil.getHierarchyName(businessModel, dataItem);
			String dimName = BusinessQueryOLAPUtil.getDimensionName(businessModel, dataItem);
			// Only member filters comparing a data item are used: one whose item has the same
			// label as this item, ignoring case, gives this item's own set, and each other one
			// becomes a slicer for the WHERE clause.
			Iterator iteratorForFilter = olapValues.getFilterListForMDX().iterator();
			String dataItemSlicerText = null;
			List slicersTextList = new ArrayList();
			while (iteratorForFilter.hasNext()) {
				FilterItem filter = (FilterItem) iteratorForFilter.next();
				ExpressionInterface filterExpression = filter.getExpression();
				if (filterExpression instanceof MemberFilterExpression) {
					MemberFilterExpression memberFilter = (MemberFilterExpression) filterExpression;
					ExpressionInterface whatToCompare = memberFilter.getWhatToCompare();
					String slicerString = buildSlicerExpressionForGetMembers(_dataSelection, filter, hierName, dimName, level);
					if (whatToCompare instanceof DataItem) {
						DataItem dataWhatToCompare = (DataItem) whatToCompare;
						if (dataWhatToCompare.getLabel().equalsIgnoreCase(dataItem.getLabel())) {
							dataItemSlicerText = slicerString;
						} else {
							slicersTextList.add(slicerString);
						}
					}
				}
			}
            // The MDX phrase is built at once here because both branches below read the variable's
            // phrase or expression.
            MDXVariable mdxVariable = buildMDXVariable(dataItem, metaI, _dataSelection, olapValues, getStepNumberOfDataItem(stepNumber, dataItem), true);
			int steps = 0;
			boolean isNavigationStepPresent = false;
			Iterator iterator = dataItem.getSteps().iterator();
			DataItemNavigationFilter navigationfilter = null;
			// The loop also counts steps, but only the presence of a navigation step affects the
			// query.
			while (iterator.hasNext()) {
				steps++;
				StepInterface step = (StepInterface)iterator.next();
				if (step instanceof DataItemNavigationFilter) {
					isNavigationStepPresent  = true;
					navigationfilter = (DataItemNavigationFilter) step;								
				}
			}
			String queryUsed = " ";
			// Plain branch: the member query is run as is and its members copied without level
			// context.
			if (level == null) {
                String mdx = MDXGenerationUtil.buildMemberQuery(mdxVariable.getMDXPhrase(), _cubeName, mdxVariable.getLabel(), true);
                if (mdx == null) {
                    Object msgArgs2[] = { dataItem.getLabel(), IQDataServicesResourceBundle.getStringResource("OLAPConnectionInfoUtilBadDataSource.txt") };
                    ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
                    DataServicesException e = new DataServicesException(msF);
                    throw e;
                }
                TupleInterface element[] = runQueryForGetMembers(businessModel, mdx, _cubeName, metaI);
                returnList = getOLAPDataSet(element, _generateMDX, null, null, null);
				queryUsed = mdx;			
			} else
			if (level != null) {
				// Hidden non-measure items with steps, other than this item, are turned into MDX
				// sets and crossjoined on the rows axis of the generated query.
				Iterator resultSetOfHidden = _dataSelection.getResultItems(Role.HIDDEN).iterator();
				List crossHiddenElement = new ArrayList();
				while (resultSetOfHidden.hasNext()) {
					Object objectItem = resultSetOfHidden.next();
					if (objectItem instanceof DataItem) {
						DataItem hiddenItem = (DataItem)objectItem;
						if (!hiddenItem.getStructure().equals(StructureOfDataItem.STRUCTURE_MEASURE) && !hiddenItem.getID().equals(dataItem.getID()) && hiddenItem.getSteps().size() > 0) {
							StepManager stepManager = new StepManager(hiddenItem);
							String mdxHidden = stepManager.generateMDX(_dataSelection, BusinessQueryOLAPUtil.buildOLAPExpression(hiddenItem, metaI));
							crossHiddenElement.add(mdxHidden);
						}
					}		
				}
				StringBuilder levelString = new StringBuilder();
				// This item's own member filter, when found above, replaces its MDX expression as
				// the starting set.
				String setPhrase = mdxVariable.getMDXExpression();
					if (dataItemSlicerText != null)
						setPhrase = dataItemSlicerText;
				// With a navigation step, the first match of ".CHILDREN" in the set is replaced by
				// a space; the pattern's leading dot matches any character.
				if (isNavigationStepPresent) {
					Pattern p=Pattern.compile(".CHILDREN");
					StringBuffer sb=new StringBuffer(50);
					Matcher m=p.matcher(setPhrase);
					boolean found = m.find();
					if (found) {
						m.appendReplacement(sb, " ");
					}
					m.appendTail(sb);
					setPhrase = sb.toString();
				}
				// For set S, dimension Time and level Year this gives "GENERATE( {S},
				// {DESCENDANTS([Time].CURRENTMEMBER,[Time].[Year])}  )", wrapped by
				// buildGeneratedQuery into a full SELECT.
				levelString.append("GENERATE( {").append(setPhrase).append("}, {").append("DESCENDANTS").append("([").append(dimName).append("].CURRENTMEMBER,").append("[").append(dimName).append("].[").append(level).append("])}  )");
				_generateMDX = buildGeneratedQuery(levelString.toString(), _cubeName, crossHiddenElement);
				levelString.delete(0, levelString.length());
				levelString.append("GENERATE( {").append(setPhrase).append("}, {").append("ANCESTORS").append("([").append(dimName).append("].CURRENTMEMBER,").append("[").append(dimName).append("].[").append(level).append("])}  )");
				// The same set with ANCESTORS gives the fallback used when the level lies above
				// the set's members.
				String goUpOneLevel = buildGeneratedQuery(levelString.toString(), _cubeName, crossHiddenElement);
				String where = " ";
				// Tuple elements give the WHERE clause through the result set of their first
				// element's axis; without them, slicers alone are used when there are any.
				if (tupleElements != null) {
					if  (tupleElements.length > 0) {
						AxisInterface axis = tupleElements[0].getTuple().getAxis();
						ResultSetMetadataInterface rsMI = axis.getResultSetMetadata();
						where = buildWhereClauseForGetMembers(rsMI.getResultSet(), tupleElements, _cubeName, slicersTextList, metaI);
					}
				} else {
					if (slicersTextList.size()>0) {
						where = buildWhereClauseForGetMembers(null, null, _cubeName, slicersTextList, metaI);
					}
				}
				TupleInterface element[] = runQueryForGetMembers(businessModel, (new StringBuffer()).append(_generateMDX).append(where).toString(), _cubeName, metaI);
				// No members below the set: the ancestors query is run with the same WHERE clause
				// and becomes the query reported.
				if (element.length == 0) {
						element = runQueryForGetMembers(businessModel, (new StringBuffer()).append(goUpOneLevel).append(where).toString(), _cubeName, metaI);
						_generateMDX = goUpOneLevel;
				}
				queryUsed = (new StringBuffer()).append(_generateMDX).append(where).toString();
				if (element.length == 0)
					Logger.warn((new StringBuffer()).append(queryUsed).append(" for ").append(dimName).append(" ").append(level).toString(), this);
				returnList = getOLAPDataSet(element, _generateMDX, dimName, hierName, level);
			}
        	// Cleared before the finally block so the next call starts without a stale query.
        	_generateMDX = null;
		} catch(OLAPException e) {
			Object msgArgs2[] = { e.getLocalizedMessage(), dataItem.getLabel() };
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			DataServicesException ee = new DataServicesException(msF.toString());
			throw ee;
		} catch (MetadataException e) {
			Object msgArgs2[] = { e.getLocalizedMessage(), dataItem.getLabel(), IQDataServicesResourceBundle.getStringResource("DataServices.MetadataException.Message.txt"), IQDataServicesResourceBundle.getStringResource("DataServices.ErrorGettingMembers.Message.txt") };
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			DataServicesException ee = new DataServicesException(msF.toString());
			throw ee;
		} catch (IQueryServicesException e) {
			Object msgArgs2[] = { dataItem.getLabel(), e.getLocalizedMessage(), IQDataServicesResourceBundle.getStringResource("DataServices.ErrorGettingMembers.Message.txt") };
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			GenerationException ee = new GenerationException(e, msF.toString());
			throw ee;
		} finally {
			// The OLAPValues are released only when this call created them; prefilter values
			// belong to the cached container.
			if (_wasDataSelectionCreated && _dataSelection != null)
				_dataSelection.dispose();
			_dataSelection = null;
			_wasDataSelectionCreated = false;
			if (createOLAPValue)
				olapValues.release();
		}
		// These resets run only after a normal return; the finally block above has already cleared
		// _dataSelection and the creation flag on every path.
		_cubeName = null;
		_dataSelection = null;
		_olapConnection = null;
		return returnList;  		
	}
	
	/**
	 * Builds a SELECT with the given set on columns and, when hidden sets exist, their nested
	 * crossjoin on rows. For set X and cube C it gives " Select NON EMPTY {X}  on columns From
	 * [C]"; with hidden sets H1, H2, H3 the rows part is "CROSSJOIN(H1,CROSSJOIN(H2,H3)) on rows".
	 */
	private static String buildGeneratedQuery (String exprText, String cubeName, List crossjoinHidden) throws GenerationException {
		StringBuilder mdx = new StringBuilder();
		mdx.append(" Select NON EMPTY ").append((new StringBuffer()).append("{").append(exprText).append("}  on columns").toString());
		int ct = crossjoinHidden.size();
		int cp = 0;
		if (crossjoinHidden.size() > 0) {
			mdx.append(" , ");
			for(Iterator hiddenCrossjoin = crossjoinHidden.iterator(); hiddenCrossjoin.hasNext();) {
				// A CROSSJOIN is opened while more than one set remains, so the last set closes
				// the nesting and cp counts the parentheses written after the loop.
				if (ct > 1) {
					mdx.append("CROSSJOIN(");
					cp++;
				} 
				mdx.append((String)hiddenCrossjoin.next());
				if (--ct > 0) {
					mdx.append(",");
				}	
			}
			for (int i = 0; i < cp; i++)
				mdx.append(")");
			mdx.append(" on rows ");
		}
		mdx.append(" From ").append((new StringBuffer()).append("[").append(cubeName).append("]").toString());
		return mdx.toString();
	}

 	/**
	 * Return members and their caption, value, drillstate for a OLAP DataItem.
	 * <p>@param dataItem a dataItem in group OLAP.
	 * <p>@param metaI a metadata interface.
	 * <p>@return the list of members for the OLAP DataItem.
	 * <p>@throws DataServicesException if errors occur while the cube or olap connection are used.
   	 */
   	
	public List getMembers(DataItem dataItem, MetadataInterface metaI) throws DataServicesException {
		if (dataItem == null) {
			IllegalArgumentException ee = new IllegalArgumentException(IQDataServicesResourceBundle.getStringResource("DataServices.NullDataItem.Message.txt"));
			throw ee;
		}	
		if (metaI == null) {
			IllegalArgumentException ee = new IllegalArgumentException(IQDataServicesResourceBundle.getStringResource("OLAPStrategyNoMetadataI.txt"));
			throw ee;
		}	
		// Step number -999 asks for all the data item's steps.
		return getMembers(dataItem, -999, metaI);
 	}

 	/**
	 * Return members and their caption, value, drillstate for a OLAP DataItem.
	 * <p>@param dataItem a dataItem in group OLAP.
	 * <p>@param level the name of the level whose members are returned.
	 * <p>@param metaI a metadata interface.
	 * <p>@param tupleElements tuple elements used to build the WHERE clause; may be null.
	 * <p>@return the list of members for the OLAP DataItem.
	 * <p>@throws DataServicesException if errors occur while the cube or olap connection are used.
   	 */	
 	public List getMembers(DataItem dataItem, String level, MetadataInterface metaI , TupleElementInterface[] tupleElements) throws DataServicesException {
		if (dataItem == null) {
			IllegalArgumentException ee = new IllegalArgumentException(IQDataServicesResourceBundle.getStringResource("DataServices.NullDataItem.Message.txt"));
			throw ee;
		}
		if (level == null) {
			IllegalArgumentException ee = new IllegalArgumentException("Level is missing");
			throw ee;
		}
		if (metaI == null) {
			IllegalArgumentException ee = new IllegalArgumentException(IQDataServicesResourceBundle.getStringResource("OLAPStrategyNoMetadataI.txt"));
			throw ee;
		}
		List returnList = null;
		try {
			// The level is set on a clone so the caller's data item keeps its own starting level.
			DataItem clone = (DataItem) ((BusinessModelObject) dataItem).clone();	
			clone.setStartingLevelName(level);
			returnList = getMembers(clone, -999, level, metaI, tupleElements);
			return returnList;
		} catch (CloneNotSupportedException e) {
			Object msgArgs2[] = { e.getLocalizedMessage(), dataItem.getLabel(), level};
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			DataServicesException ee = new DataServicesException(msF.toString());
			throw ee;
		} catch (MetadataException e) {
			Object msgArgs2[] = { e.getLocalizedMessage(), dataItem.getLabel(),  level};
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			DataServicesException ee = new DataServicesException(msF.toString());
			throw ee;
		}
 	}	
	
	/**
	 * Returns a list of PossibleFilterValue objects, representing the possible values for the specified DataItem.
	 * Note that this may return an empty list if lookups are not allowed for the specified DataItem.
	 * 
	 * <p>@param dataItem a DataItem to be used.
	 * <p>@return List a List of PossibleFilterValue objects or an empty List.
	 * <p>@throws DataServicesException if the specified DataItem is null or its values cannot be retrieved.
	 * 
	 * @see DataItem#getLookupType
	 */
	public List getPossibleFilterValues(DataItem dataItem) throws DataServicesException {
		return getPossibleFilterValues(dataItem, null, false, false, 3, null);
	}
	
	/**
	 * Returns a list of PossibleFilterValue objects, representing the possible values for the specified DataItem.
	 * Note that this may return an empty list if lookups are not allowed for the specified DataItem.
	 * 
	 * <p>@param dataItem a DataItem to be used.
	 * <p>@param governing a governing to be used.
	 * <p>@return List a List of PossibleFilterValues or an empty List.
	 * <p>@throws DataServicesException.
	 * 
	 * @see DataItem#getLookupType
	 */
	public List getPossibleFilterValues(DataItem dataItem, Governing governing) throws DataServicesException {
		return getPossibleFilterValues(dataItem, governing, false, false, 3, null);
	}

	/**
	 * Returns a list of PossibleFilterValue objects, representing the possible values for the specified DataItem.
	 * Note that this may return an empty list if lookups are not allowed for the specified DataItem.
	 * 
	 * <p>@param dataItem a DataItem to be used.
	 * <p>@param governing a governing to be used.
	 * <p>@param honorFilters honor the filters (if necessary) when true.
	 * <p>@return List a List of PossibleFilterValue objects or an empty List.
	 * <p>@throws DataServicesException.
	 * 
	 * @see DataItem#getLookupType
	 */
	public List getPossibleFilterValues(DataItem dataItem, Governing governing, boolean honorFilters) throws DataServicesException {
		return getPossibleFilterValues(dataItem, governing, honorFilters, false, 3, null);
	}	
	
	/**
	 * Returns a list of PossibleFilterValue objects, representing the possible values for the specified DataItem.
	 * Note that this may return an empty list if lookups are not allowed for the specified DataItem.
	 * 
	 * <p>@param dataItem a DataItem to be used.
	 * <p>@param governing a governing used to govern the retrieval of the possible values.
	 * <p>@param honorFilters honor the filters (if necessary) when true.
	 * <p>@param ignoreFormattingForced ignore any forced formatting of the DataItem when true; default when false.
	 * <p>@param dataToReturn The type of data specified as one of the following values: FORMATTED, UNFORMATTED 
	 *                        or FORMATTED_UNFORMATTED.
	 * <p>@return List a List of PossibleFilterValue objects or an empty List.
	 * <p>@throws DataServicesException.
	 * 
	 * @see DataItem#getLookupType
	 */
	public List getPossibleFilterValues(DataItem dataItem, Governing governing, boolean honorFilters, boolean ignoreFormattingForced,
										int dataToReturn) throws DataServicesException {
		return getPossibleFilterValues(dataItem, governing, honorFilters, ignoreFormattingForced, dataToReturn, null);									
	}			
	
	/**
	 * Returns a list of PossibleFilterValue objects, representing the possible values for the specified DataItem.
	 * Note that this may return an empty list if lookups are not allowed for the specified DataItem.
	 * 
	 * <p>@param dataItem a DataItem to be used.
	 * <p>@param governing a governing used to govern the retrieval of the possible values.
	 * <p>@param honorFilters honor the filters (if necessary) when true.
	 * <p>@param ignoreFormattingForced ignore any forced formatting of the DataItem when true; default when false.
	 * <p>@param dataToReturn The type of data specified as one of the following values: FORMATTED, UNFORMATTED 
	 *                        or FORMATTED_UNFORMATTED.
	 * <p>@param sasLog a StringBuffer that will contain any logs; may be null.
	 * <p>@return List a List of PossibleFilterValue objects or an empty List.
	 * <p>@throws DataServicesException.
	 * 
	 * @see DataItem#getLookupType
	 */
	public List getPossibleFilterValues(DataItem dataItem, Governing governing, boolean honorFilters, boolean ignoreFormattingForced,
										int dataToReturn, StringBuffer sasLog) throws DataServicesException {
		// dataToReturn is checked before the item, so a bad value is reported even for a null
		// item.
		if(dataToReturn != 1 && dataToReturn != 2 && dataToReturn != 3)
			throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.BadDataToReturnParam.Message.txt"));
		if(dataItem == null)
			throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.NullDataItem.Message.txt"));
		// An item unusable in a query is rejected with its reasons attached, labelled with its ID
		// or an "unknown ID" text when it has none.
		boolean isUsable = dataItem.isUsableInQuery();
		if(!isUsable) {
			List reasons = dataItem.getReasonsUnusable();
			String id = null;
			try {
				id = dataItem.getID();
			} catch(InvalidIDException ie) {
				id = IQDataServicesResourceBundle.getStringResource("DataServices.UnknownDataItemID.Message.txt");
			}
			MessageFormatter message = formatReasonsBasedMessage("DataServices.InvalidDataItem.Message.txt", id, reasons);			
			DataServicesException e = new DataServicesException(message);
			e.setReasons(reasons);
			throw e;
		}
		List returnList = null;
		// The lookup type decides the source: none for LookupNotAllowed, a distinct query for
		// LookupByDataItem, the stored values for LookupList. LookupByQuery is refused with
		// UnsupportedOperationException, and any other type gives an empty list after an error is
		// logged.
		Lookup lookup = dataItem.getLookupType();
		if(lookup instanceof LookupNotAllowed) {
			returnList = new ArrayList();
		} else
		if (lookup instanceof LookupByDataItem) {
			returnList = getValuesFromDataItem(dataItem, governing, honorFilters, ignoreFormattingForced, dataToReturn, sasLog);
		} else
		if (lookup instanceof LookupList) {
			returnList = getValuesFromStaticList(dataItem, ignoreFormattingForced, dataToReturn);	
		} else
		if (lookup instanceof LookupByQuery) {
			throw new UnsupportedOperationException(IQDataServicesResourceBundle.getStringResource("DataServices.LookupByQueryNotSupported.txt"));
		} else {
			returnList = new ArrayList();
			String msgArgs[] = { (new StringBuffer()).append(dataItem.getLabel()).append(lookup.getClass().getName()).toString(), ((iqDataServicesClass == null) ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass).toString() };
			Logger.error(IQDataServicesResourceBundle.getMessageString("DataServices.UnsupportedLookupType.Message.txt", msgArgs), (iqDataServicesClass == null) ? (iqDataServicesClass = loadClass("com.ralnoro.iquery.dataservices.IQDataServices")) : iqDataServicesClass);
		}
		return returnList;		
	}
    
    /**
     * Returns the configured connector's policy, or a new policy with fixed values when no
     * connector is set.
     */
    private RetrievalPolicy getQueryPolicy() {
        RetrievalPolicy policy = null;
        if(_queryConnector != null) {
            QueryConnector qc = (QueryConnector)_queryConnector;
            policy = qc.getRetrievalPolicy();
        } else {
            policy = new RetrievalPolicy();
            policy.setPolicyValue(0);
            policy.getConnectionConfiguration().setConnectionLifetime(1);
        }
        return policy;
    }

	/**
	 * Returns an initialized com.ralnoro.iquery.execution2.ResultSetInterface for the specified data item.
	 * 
	 * <p>@param dataItem the DataItem used to retrieve the result set.
	 * <p>@return com.ralnoro.iquery.execution2.ResultSetInterface an initialized Result Set for the specified data item.
	 * <p>@throws DataServicesException.
	 * 
	 * @see DataItem
	 * @see QueryConnectionInterface
	 */
	public com.ralnoro.iquery.execution2.ResultSetInterface getResultSet(DataItem dataItem) throws DataServicesException {
		// Runs the data item's on-the-fly MDX directly through an MDXInstruction under a
		// one-column selection and returns the result the execution context holds. The policy
		// comes from the configured connector or, when that gives none, from fixed values.
		com.ralnoro.iquery.execution2.ResultSetInterface rsi = null;
		if (dataItem == null)
			throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.NullDataItem.Message.txt"));
		BusinessModel businessModel = dataItem.getBusinessModel();
		RetrievalPolicy policy = null;
		String mdx = "";
		if(_queryConnector != null) {
			QueryConnector qc = (QueryConnector)_queryConnector;
			policy = qc.getRetrievalPolicy();
		}
		if(policy == null) {
			policy = new RetrievalPolicy();
			policy.setPolicyValue(0);
			policy.getConnectionConfiguration().setConnectionLifetime(1);
		}
		try {
			DataSelection dataSelection = DataSelectionFactory.newDataSelection(businessModel);
			dataSelection.setLabel("1");
			DataItem dataItemReference = dataSelection.newDataItemReference(dataItem);
			dataSelection.addBusinessItem(dataItemReference);
			dataSelection.addResultItem(dataItemReference, Role.COLUMN);
			RequiredDataSources rds = dataSelection.newRequiredDataSources();
			rds.setDataSources(new ArrayList());
			dataSelection.addBusinessRule(rds);   
            DataSourceCube cube = OLAPConnectionInfoUtil.getCube(dataSelection);
            LogicalServerInterface logicalServer = OLAPConnectionInfoUtil.getLogicalServer(cube);
            mdx = MDXGenerationUtil.buildMDXOnFlyExpression(dataItem);  		
			// A missing logical server or empty MDX is logged with the cube and rejected before
			// anything runs.
			if(dataSelection == null || logicalServer == null || mdx.length() == 0) {
				Object msgArgs2[] = { mdx, logicalServer, cube };
				ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
				Logger.error(msF.toString(), this);
				DataServicesException ee = new DataServicesException(IQDataServicesResourceBundle.getStringResource("IQDataServices.ArgumentsToCreateMDXNull.txt"));
				throw ee;
			}
			Integer contextOlap = new Integer(0);
			MDXInstruction mdxInstruction = new MDXInstruction(logicalServer, dataSelection, mdx, contextOlap);
			ExecutionContext context = new ExecutionContext(policy);
			mdxInstruction.setExecutionContext(context);
			mdxInstruction.execute();
			rsi = context.getResult();
			dataSelection.dispose();
		} catch(MetadataException me) {
			Object msgArgs2[] = { IQDataServicesResourceBundle.getStringResource("DataServices.MetadataException.Message.txt") };
			Logger.error(mdx, this);
			ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs2);
			DataServicesException ee = new DataServicesException(me, msF.toString());
			ee.initCause(me);
			throw ee;
		}
		return rsi;
	}

	/**
	 * Turns a requested step number into the number of steps to apply. Items without steps always
	 * get 0; for an item with 3 steps, -999 gives 3, -1 gives 0 and any other value, such as 2, is
	 * rejected.
	 */
	private int getStepNumberOfDataItem(int stepNumber, DataItem dataItem) throws DataServicesException {
		int numOfSteps = 0;
		if (dataItem.hasSteps()) {
			if (stepNumber == -999) {
				List dataItemSteps = dataItem.getSteps();
				numOfSteps = dataItemSteps.size();
			} else
			if (stepNumber != -1) {
				throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.IllegalStepNumber.Message.txt"));
			}
		}
		return numOfSteps;
	}

	/**
	 * Same as getDateFormatter for type 5, the time format.
	 */
	synchronized SASDateTimeFormat getTimeFormatter() {
		if (_timeFormatter == null) {
			String sasFormatText = StringExpressionUtil.getDefaultSASFormatText(5);
			SASFormat formatter = StringExpressionUtil.getSASFormat(sasFormatText, Locale.getDefault());
			if ((Object) formatter instanceof SASDateTimeFormat) {
				_timeFormatter = (SASDateTimeFormat) (Object) formatter;
			}			
		}
		return _timeFormatter;
	}
    
	/**
	 * Runs a prepared value query and converts its two-column result to PossibleFilterValue
	 * objects, kept unique. A hidden column is added first when the first result item uses no
	 * physical column. Stored-process and SAS logs are appended to sasLog when given, and the
	 * query is disposed and the result closed in the finally block.
	 */
	private List getValuesFromBusinessQuery(DataItem dataItem, BusinessQuery query, int dataToReturn, StringBuffer sasLog) throws DataServicesException {
		com.ralnoro.iquery.execution2.ResultSetInterface resultSet = null;
		List returnList = null;
        try {
        	try {
        		if (query.getResultItems().size() > 0) {
        			BusinessModel businessModel = query.getBusinessModel().getParentBusinessModel();
        			BusinessItem item = (BusinessItem) query.getResultItems().get(0);						// always go with the first
        			addHiddenItemIfNecessary(businessModel, item, query);
        		}
			} catch (MetadataException me) {
				throw new DataServicesException(me, me.getLocalizedMessage());
			}
    		// Validate the query before running it.
    		List reasons = query.getReasonsNotValid();
			// Reasons are checked after the hidden column is added, so validation sees the final
			// query.
			boolean isOK = reasons.isEmpty();
			if (!isOK) {
                String queryID = query.getID();
                MessageFormatter message = formatReasonsBasedMessage("DataServices.InvalidDataSelection.Message.txt", queryID, reasons);
                DataServicesException e = new DataServicesException(message);
                e.setReasons(reasons);
                throw e;
            }
            QueryConnectionInterface myQueryConnection = null;
			// Without a configured connection a temporary QueryConnector is made for this run.
			if (_queryConnector == null) {
				QueryConnector tmpQueryConnector = new QueryConnector();
				RetrievalPolicy policy = new RetrievalPolicy();
				policy.setPolicyValue(0);
				policy.getConnectionConfiguration().setConnectionLifetime(0);
				tmpQueryConnector.setRetrievalPolicy(policy);
				myQueryConnection = tmpQueryConnector;
			} else {
				myQueryConnection = _queryConnector;
			}	
			List selections = new ArrayList();
            selections.add(query);
            Map results = null;
            try {
               	// Setting the system property IQ.showQuery to "true" in any case logs the physical
               	// query before it runs; the connection must then be a QueryConnector.
               	final String PROP = "IQ.showQuery";
                String showQueryProp = System.getProperty(PROP);
                if(showQueryProp != null) {   
                    if("true".equalsIgnoreCase(showQueryProp)) {
                        QueryConnector qc = (QueryConnector)myQueryConnection;
                        String sqlForQuery = qc.getPhysicalQuery(query);
                        Logger.debug((new StringBuffer()).append("").append(sqlForQuery).toString(), this);
                    }
                }      
				results = myQueryConnection.retrieveQueryResultMap(selections);
			} catch(IntelligentQueryException ie) {
                String msg = IQDataServicesResourceBundle.getStringResource("DataServices.ErrorRetrievingValues.Message.txt");
                Logger.error(msg, this, ie);
                throw new DataServicesException(ie, msg);
            }
            // The result is looked up by the query's ID and read with the data item's expression
            // type, which drives date, time and timestamp conversion.
            resultSet = (com.ralnoro.iquery.execution2.ResultSetInterface)results.get(query.getID());
            returnList = getValuesFromResultSet(resultSet, dataItem.getExpressionType(), dataToReturn, true);
			// The stored-process log comes first; a newline is put between it and the SAS log only
			// when both are non-empty.
			if(sasLog != null) {
				boolean stp = false;
                String stpLogText = resultSet.getStoredProcessLog();
                if(stpLogText != null && stpLogText.length() > 0) {
					sasLog.append(stpLogText);
					stp = true;
               	}
				String sasLogText = resultSet.getSASLog();
				if(sasLogText != null && sasLogText.length() > 0) {
					if(stp)
						sasLog.append('\n');
					sasLog.append(sasLogText);
                }
            }
		} finally {
			((DataSelection)query).dispose();
			if (resultSet != null) {
				resultSet.close();
			}
		}
		return returnList;
	}
	
	/**
	 * Builds the distinct-value query for a LookupByDataItem: column 1 holds the value and column
	 * 2 its formatted text. Column 2 is an unformatted copy when only unformatted data is asked
	 * for and forced formatting is ignored, the item's own forced format when it has one, and
	 * otherwise a PUT expression applying the item's format or a generated one. The query is
	 * capped by the caller's Governing or _maxRows and can inherit the parent query's filters and
	 * prompt values.
	 */
	private List getValuesFromDataItem(DataItem dataItem, Governing governing, boolean honorFilters, boolean ignoreFormattingForced,
					                   int dataToReturn, StringBuffer sasLog) throws DataServicesException {
		BusinessModel businessModel = dataItem.getBusinessModel();
		SessionContextInterface session = businessModel.getSession();
		if (session == null) {
			throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.CannotGetSession.Message.txt"));
		}
		DataSelection selection = DataSelectionFactory.newDataSelection(businessModel);
		DataItem unformattedDetailDataItem = null;
		try {
			selection.setLabel("1");
			// Unless formatting is forced, raw values are requested so column 1 carries the stored
			// value.
			if(!isFormattingForced(dataItem, ignoreFormattingForced))
				selection.setQueryProperty(BusinessQueryProperty.RETURN_UNFORMATTED_DATA, true);
			// Without honorFilters the parent query's items are ignored when working out the
			// effective result items.
			if(!honorFilters)
				selection.setQueryProperty(BusinessQueryProperty.EFFECTIVE_RESULT_ITEMS_IGNORE_PARENT_ITEMS, true);
			selection.setQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES, true);
			// The item is referenced, not copied, so the query sees the item's current definition;
			// setCorrectUsage may switch the reference to detail usage.
			DataItem dataItemReference = selection.getBusinessModel().newDataItemReference(dataItem);
			unformattedDetailDataItem = dataItemReference;
			setCorrectUsage(dataItemReference);
			// With unforced formatting the reference drops its format, so column 1 is never
			// formatted by the item itself.
			if(!isFormattingForced(dataItem, ignoreFormattingForced)) {				
				dataItemReference.setFormat(null);
				dataItemReference.setFormattingForced(false);
			}
			selection.addBusinessItem(dataItemReference);
			selection.addResultItem(dataItemReference, Role.COLUMN);
			// Checked first: with only unformatted data requested and forced formatting ignored,
			// no formatted column is needed.
			if ((dataToReturn == UNFORMATTED) && ignoreFormattingForced) {
				// For unformatted data only, the second column is an unformatted copy of the item as well.
				DataItem duplicateItem = selection.getBusinessModel().newDataItemReference(dataItem);
				setCorrectUsage(duplicateItem);
				selection.getBusinessModel().addBusinessItem(duplicateItem);
				duplicateItem.setFormattingForced(false);
				duplicateItem.setFormat(null);
				selection.addResultItem(duplicateItem, Role.COLUMN);
			} else if (dataItem.isFormattingForced()) {
				// The data item forces its own format
				DataItem dirForcedFormat = selection.getBusinessModel().newDataItemReference(dataItem);
				setCorrectUsage(dirForcedFormat);
				selection.addBusinessItem(dirForcedFormat);
				selection.addResultItem(dirForcedFormat, Role.COLUMN);
			} else {
				// The formatted column is a new item whose expression is filled in below.
				DataItem newItem = null;
				newItem = selection.newDataItem();
				selection.addResultItem(newItem, Role.COLUMN);
				selection.addBusinessItem(newItem);
				ExpressionInterface putExp = null;
				String putCmd = null;
				String sasFormat = dataItem.getFormat();
				boolean hasValidFormat = false;
				if (sasFormat != null) {
					ExpressionInterface expression = dataItemReference.getExpression();
					DataItemActionType usage = dataItemReference.getUsage();
					Function aggregationFunction = dataItemReference.getAggregationType();
					hasValidFormat = DataItemImpl.isValidFormatForType(sasFormat, expression, usage, aggregationFunction);
				}												
				// The item's format is kept only when DataItemImpl accepts it for the reference's
				// expression, usage and aggregation; otherwise a format is generated from the
				// reference.
				if (sasFormat == null || sasFormat.length() == 0 || !hasValidFormat) {
					sasFormat = GenerationUtil.generateFormat(unformattedDetailDataItem);
				}
				if (sasFormat != null && sasFormat.length() != 0) {   
					// The PUT refers to column 1 by ID in "<<id>>" form, so the formatted column
					// applies the format to the same value column 1 returns.
					String exprText = (new StringBuffer()).append("<<").append(unformattedDetailDataItem.getID()).append(">>").toString();
					putCmd = GenerationUtil.generatePut(businessModel.getServerProperties(), exprText, sasFormat);
					int exprType = 3;
					ResourceScope scope = ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE;
					StringExpressionUtil exprUtil = StringExpressionUtil.getInstance();
					putExp = exprUtil.newExpression(selection, putCmd, exprType, scope);
				} else {
					putExp = dataItem.getExpression();
				}
				newItem.setExpression(putExp);
				setCorrectUsage(newItem);
			}
                // Set the governing for this request.
            Governing selectionGov = selection.newGoverning();
			// A caller's Governing is copied into the selection's own rule, so the caller's object
			// is not attached to this query.
			if (governing == null) {
				//->use the default maximum observations when there is no governing to be set up
				selectionGov.setOutputObservations(_maxRows);
            } else {
                selectionGov.copy(governing);
            }
            selection.addBusinessRule(selectionGov);
            // Filters and prompt values are taken over only when the item's model is a
            // BusinessQuery; the prompt values are set using the model's data locale.
            if(honorFilters) {
                BusinessModel busModel = dataItem.getBusinessModel();
                if(busModel instanceof BusinessQuery) {
                    selection.setFilters(((BusinessQuery)busModel).getEffectiveFilters());
                    PromptValuesInterface parentPromptValues = ((BusinessQuery)busModel).getPromptValues();
                    PromptValuesInterface childPromptValues = selection.getPromptValues();
                    Map parentValues = parentPromptValues.getPromptValues();
                    childPromptValues.setPromptValues(parentValues, busModel.getDataLocale());
                }
            }
		} catch (MetadataException e) {
			selection.dispose();
			throw new DataServicesException(e, e.getLocalizedMessage());
		} catch (InvalidPromptValueException e) {
			selection.dispose();
			throw new DataServicesException(e, e.getLocalizedMessage());
		}	
		// getValuesFromBusinessQuery disposes the selection in its finally block before this
		// second dispose call.
		List valuesFromBusinessQuery = getValuesFromBusinessQuery(dataItem, selection, dataToReturn, sasLog);
		selection.dispose();
		return valuesFromBusinessQuery;
	}

	/**
	 * Reads a two-column relational result, column 1 the unformatted value and column 2 the
	 * formatted text, into PossibleFilterValue objects. OLAP result sets and results with another
	 * column count are rejected, and a SQLException is logged with its root cause and rethrown as
	 * DataServicesException. With onlyUnique the list goes through makeValuesUnique.
	 */
	private List getValuesFromResultSet(com.ralnoro.iquery.execution2.ResultSetInterface resultSet, int valueExprType, int dataToReturn, boolean onlyUnique)
			throws DataServicesException {
		List returnList = new ArrayList();
		
		if(resultSet instanceof MultiDimResultSet)
			throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.NotImplementedForOLAP.Message.txt"));
		ResultSet rs = null;
		try {
			rs = (ResultSet)resultSet.getResultSet();
			ResultSetMetaData rsMetaData = rs.getMetaData();
			if(rsMetaData.getColumnCount() != 2)
				throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.ErrorGettingGPFVResults.txt"));
			String formattedData = null;
			do {
				// Reading stops at the end of the rows or when the thread has been interrupted;
				// Thread.interrupted also clears the flag, so the caller will not see it
				// afterwards.
				if(!rs.next() || Thread.interrupted())
					break;
				Thread.yield();
				int columnType = rsMetaData.getColumnType(1);
				// Date, time and timestamp columns (JDBC types 91, 92 and 93) are read with a GMT
				// calendar, which matches the GMT zone used when SAS numbers are converted below.
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
				Object unformattedData;
				if (columnType == 91)
					unformattedData = rs.getDate(1, calendar);
				else if (columnType == 92)
					unformattedData = rs.getTime(1, calendar);
				else if (columnType == 93)
					unformattedData = rs.getTimestamp(1, calendar);
				else
					unformattedData = rs.getObject(1);
				formattedData = rs.getString(2);
				PossibleFilterValue distinctVal = null;
				ExpressionInterface unformattedValueExpression = null;
				if(unformattedData != null) {
					// A double arriving for a Date, Time or Timestamp item is a SAS number and is
					// converted to the matching java.sql type through the createJavaDateFrom
					// methods; other doubles stay numbers.
					if(unformattedData instanceof Double) {
						double sasDoubleValue = ((Double)unformattedData).doubleValue();
						int dataItemExpressionType = valueExprType;
						if (dataItemExpressionType == 4) {
							long javaMillisecondValue = createJavaDateFromSASDate(sasDoubleValue);
							unformattedData = new java.sql.Date(javaMillisecondValue);
						} else if (dataItemExpressionType == 5) {
							long javaMillisecondValue = createJavaDateFromSASTime(sasDoubleValue);
							unformattedData = new Time(javaMillisecondValue);
                        }
                        else if (dataItemExpressionType == 6) {
                            long javaMillisecondValue = createJavaDateFromSASDateTime(sasDoubleValue);
							unformattedData = new Timestamp(javaMillisecondValue);
                        }
                    }    			
                	if(unformattedData instanceof java.sql.Date) {
                        DateValueExpression dve = new DateValueExpression((java.sql.Date)unformattedData);
                        // Date and time value expressions keep the raw column value as a double
                        // next to the Java value.
                        dve.setExplicitDoubleValue(new Double(rs.getDouble(1)));
                        unformattedValueExpression = dve;
                    } else
                    if(unformattedData instanceof Timestamp) {
                        TimestampValueExpression tsve = new TimestampValueExpression((Timestamp)unformattedData);
                        tsve.setExplicitDoubleValue(new Double(rs.getDouble(1)));
                        unformattedValueExpression = tsve;
                    } else
                    if(unformattedData instanceof Time) {
                        TimeValueExpression tve = new TimeValueExpression((Time)unformattedData);
                        tve.setExplicitDoubleValue(new Double(rs.getDouble(1)));
                        unformattedValueExpression = tve;
                    } else
                	if(unformattedData instanceof Integer) {
                        ConstantExpression constantData = new ConstantExpression();
                        double d = rs.getDouble(1);
                        constantData.setValue((new StringBuffer()).append("").append(d).toString());
                        constantData.setExpressionType(valueExprType);
                        unformattedValueExpression = constantData;
                    } else {
                        ConstantExpression constantData = new ConstantExpression();
                        constantData.setValue(unformattedData.toString());
                        constantData.setExpressionType(valueExprType);
                        unformattedValueExpression = constantData;
                    }                  	
					distinctVal = new PossibleFilterValue(columnType, unformattedValueExpression, formattedData);
				} else {	// missing value
                        // A null value becomes a missing-value constant: a single space for
                        // character types (3 and 11), "." for every other type.
                        ConstantExpression constantData = new ConstantExpression();
                        constantData.setExpressionType(valueExprType);
 						if(valueExprType == 3 || valueExprType == 11)
                            constantData.setValue(" ");
						else
                            constantData.setValue(".");
                    unformattedValueExpression = constantData;
					distinctVal = new PossibleFilterValue(columnType, unformattedValueExpression, formattedData);
				}   			
				// Each value is trimmed to the requested data before it is added.
				distinctVal = copyRequestedData(distinctVal, dataToReturn);
				returnList.add(distinctVal);
			} while(true);
		} catch(SQLException e) {
			Throwable t = ChainedException.getRootException(e);
			if(t == null)
				t = e;
			Logger.error(e.getMessage(), this, t);
			throw new DataServicesException(e, IQDataServicesResourceBundle.getStringResource("DataServices.SQLExceptionGettingData.Message.txt"));
		}
		if(onlyUnique)
			returnList = makeValuesUnique(returnList, dataToReturn);
		return returnList;
	}

	/**
	 * Builds values from a LookupList's stored entries; entries without formatted text are
	 * skipped. With forced formatting the formatted text is used as the unformatted value too. The
	 * result is always made unique.
	 */
	private List getValuesFromStaticList(DataItem dataItem, boolean ignoreFormattingForced, int dataToReturn) throws DataServicesException {
		List returnList = new ArrayList();
		LookupList lookup = (LookupList)dataItem.getLookupType();
		List valueList = lookup.getValuesList();
		for (int index = 0; index < valueList.size(); index++) {
			LookupValue value = (LookupValue)valueList.get(index);
			String formattedData = value.getFormattedValue();
			String unformattedData = null;
			if (isFormattingForced(dataItem, ignoreFormattingForced))
				unformattedData = value.getFormattedValue();
			else
				unformattedData = value.getUnformattedValue();
			// A value is quoted when the entry says so, when formatting is forced, or when no
			// unformatted data is asked for; quoted values get a character (3) constant, the
			// others a numeric (2) one.
			boolean isQuoted = value.isQuoted() || isFormattingForced(dataItem, ignoreFormattingForced) || !isReturnUnformattedData(dataToReturn);
			if (formattedData != null) {
				int columnType;
				int expressionType;
				if (isQuoted) {
					columnType = 1;
					expressionType = 3;
				} else {
					columnType = 8;
					expressionType = 2;
				}
				ConstantExpression constantData = new ConstantExpression();
				if (unformattedData != null) {
					constantData.setValue(unformattedData.toString());
				}
				constantData.setExpressionType(expressionType);
				PossibleFilterValue distinctVal = new PossibleFilterValue(columnType, constantData, formattedData);
				distinctVal = copyRequestedData(distinctVal, dataToReturn);
				returnList.add(distinctVal);
			}
		}
		returnList = makeValuesUnique(returnList, dataToReturn);
		return returnList;
	}

    /**
     * True only for a DataItem with a resource-aware string expression whose text is null, empty
     * or whitespace; other items report false.
     */
    private boolean hasEmptyStringInExpression(BusinessItem item) throws MetadataException {
    	boolean hasEmptyString = false;
    	if (item instanceof DataItem) {
    		DataItem di = (DataItem) item;
    		ExpressionInterface expr = di.getExpression();
    		if (expr instanceof ResourceAwareStringExpression) {
            	ResourceAwareStringExpression rase = (ResourceAwareStringExpression)expr;
    			String expressionText = rase.getText();
    			if (expressionText == null)
    				hasEmptyString = true;
    			else if (expressionText.length() == 0)
    				hasEmptyString = true;
    			else if (expressionText.trim().length() == 0) 
    				hasEmptyString = true;
    		}		
    	}
    	return hasEmptyString;
	}

	/**
	 * Forced formatting counts only when the item forces it and the caller did not ask to ignore
	 * that.
	 */
	private boolean isFormattingForced(DataItem dataItem, boolean ignoreFormattingForced) {
		return dataItem.isFormattingForced() && !ignoreFormattingForced;
	}
	
	private boolean isReturnFormattedData(int dataToReturn) {
		return (dataToReturn == FORMATTED) || (dataToReturn == FORMATTED_UNFORMATTED);
	}
	
	private boolean isReturnUnformattedData(int dataToReturn) {
		return (dataToReturn == UNFORMATTED) || (dataToReturn == FORMATTED_UNFORMATTED);
	}
	
	/**
	 * For dataToReturn 1 or 2, drops later values whose formatted text and quoted unformatted
	 * value match an earlier one, keeping the first in order: formatted "A" over "x" gives the key
	 * "A'x'", and a null unformatted value gives "Anull". With 3 the list is returned as it is.
	 */
	private List makeValuesUnique(List valueList, int dataToReturn) throws DataServicesException {
		List returnList;
		if(dataToReturn != FORMATTED_UNFORMATTED) {
            returnList = new ArrayList();
            Iterator it = valueList.iterator();
			ArrayList valueStringList = new ArrayList();
			while(it.hasNext()) {
                PossibleFilterValue value = (PossibleFilterValue)it.next();
                String unformattedString = null;
                if (value.getUnformatted() != null)
                    unformattedString = (new StringBuffer()).append("'").append(value.getUnformatted().toString()).append("'").toString();
                String valueString = (new StringBuffer()).append(value.getFormatted()).append("").append(unformattedString).append("").toString();
                if(!valueStringList.contains(valueString)) {
					valueStringList.add(valueString);
					returnList.add(value);
                }
            }
		} else {
			returnList = valueList;	
		}
		return returnList;
	}
	
	/**
	 * Allows the user to set the intelligent query connection that will be used by this service.
	 * <p>@param qc a QueryConnectionInterface
	 * @see QueryConnectionInterface
	 */
	public void setConnection(QueryConnectionInterface qc) {
		_queryConnector = qc;
	}

	/**
	 * Switches a reference to detail usage when the item supports it, except for an aggregate item
	 * that GenerationUtil reports as having the same measure and detail type, which keeps its
	 * usage.
	 */
	private void setCorrectUsage(DataItem dataItemReference) throws MetadataException {
		DataItemActionType usage = dataItemReference.getUsage();
		boolean isAMeasure = usage == DataItemActionType.USAGE_AGGREGATE;
	    boolean isMeasureTypeDifThanDetailType = false;
	    if (isAMeasure)
	    	isMeasureTypeDifThanDetailType = GenerationUtil.isMeasureAndDetailTypeSame(dataItemReference);
        if (!isMeasureTypeDifThanDetailType && dataItemReference.isActionSupported(DataItemActionType.USAGE_DETAIL))
			dataItemReference.setUsage(DataItemActionType.USAGE_DETAIL);
	}

	/**
	 * Allows the user to initialize the IntelligentQueryService that will be used by this service.
	 * <p>@param iqService a valid IntelligentQueryMetadataServiceInterface
	 * @see IntelligentQueryMetadataServiceInterface
	 */
	public void setService(IntelligentQueryMetadataServiceInterface iqService) {
		_iqService = iqService;
	}

    /**
     * Applies the selection's DDL filter state to the cube once per key and cube name: nothing
     * happens when the connection reports it already applied or the selection has no DDL filters.
     * _olapConnection and _dataSelection must already be set.
     */
    private void validateDDLFilter(String key, OLAPValues olapValues, String cubeName) throws IQueryServicesException {
        if (!_olapConnection.isFilterApplied(key, cubeName) && OLAPValues.getDDLFilterList(_dataSelection).size() > 0)
            _olapConnection.applyFilterStateOnCube(_dataSelection, key, olapValues);
    }

	/**
	 * Allows the user to verify a DataItem or FilterItem. The item is verified by running a query that uses it
	 * and checking the type of the returned data. If the item cannot be verified, a DataServicesException is thrown.
	 * If a warning is thrown then the DataServicesException reasonCode will be one of the following values:
	 * -1 = incomplete - no data source property set, or -2 probably an incorrectly typed DataItem.
	 * If not a warning, then the Expression is invalid.
 	 * 
 	 * <p>@param item the BusinessItem of Type DataItem or FilterItem to be verified.
	 * <p>@throws DataServicesException.
	 */
	public void verify(BusinessItem item) throws DataServicesException {
        // Only data and filter items are accepted; the item's model must also have a session
        // before anything runs.
        if(item == null)
			throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.InvalidItem.Message.txt"));
		if((item instanceof DataItem) || (item instanceof FilterItem)) 
			;
		else { 
            throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.InvalidItem.Message.txt"));
        }
		BusinessModel businessModel = item.getBusinessModel();
        SessionContextInterface session = businessModel.getSession();
        if(session == null) {
            throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.CannotGetSession.Message.txt"));
		}
		try {
			if (hasEmptyStringInExpression(item)) {
				throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.InvalidEmptyExpression.Message.txt"));				
			}
		} catch (MetadataException e) {
			throw new DataServicesException(e, e.getLocalizedMessage());
		}
	    StructureOfData structure = businessModel.getStructure();
	    // The logger is silenced during verification and its previous setting restored in the
	    // finally block, even when verification throws.
	    boolean loggerSilence = Logger.isSilent();
	    try {
			Logger.setSilent(true);
		    // The model's data structure picks the OLAP or the relational check.
		    if (structure.isOLAP()) {
		    	_verifyOLAPItem(businessModel, item);
          	} else {
          		_verifyRelationalItem(businessModel, item);
			}
		} finally {
			Logger.setSilent(loggerSilence);
		}
	}

	/**
	 * Allows the user to verify an Expression. The expression is placed in a new DataItem
	 * and that DataItem is verified.
	 * 
 	 * <p>@param businessModel a BusinessModel used during the verification.
 	 * <p>@param expression a Expression to be verified.
	 * <p>@throws DataServicesException.
	 */
	public void verify(BusinessModel businessModel, ExpressionInterface expression) throws DataServicesException {
		// The expression is placed in a new data item inside a temporary selection, so verify sees
		// the selection as the item's model; the selection is disposed afterwards.
		DataSelection selection = DataSelectionFactory.newDataSelection(businessModel);
		try {
			RequiredDataSources rds = selection.newRequiredDataSources();
			rds.setDataSources(new ArrayList());
        	selection.addBusinessRule(rds);
			DataItem item = selection.newDataItem();
			selection.addBusinessItem(item);
			item.setExpression(expression);
			verify(item);
		} catch (MetadataException e) {
			throw new DataServicesException(e, IQDataServicesResourceBundle.getStringResource("DataServices.ErrorVerifyingQuery.Message.txt"));
		} finally {
			selection.dispose();
		}
	}
	
	/**
	 * Allows the user to verify a Join. The verification is done by running a query with the Join being verified and
	 * seeing whether it executes successfully.
 	 * <p>@param join the Join on the DataSourceTables to be verified.
	 * <p>@throws MetadataException, DataServicesException, DataRetrievalException.
	 */
	public void verify(Join join) throws MetadataException, DataServicesException, DataRetrievalException {
		// Verifies a join by selecting the first column of its left and of its right data source
		// under a 0 = 1 filter with one output row. Validation reasons and run failures reported
		// as DataServicesException are rewrapped with a "Join" message. The selection is disposed
		// and the result closed in the finally block.
		com.ralnoro.iquery.execution2.ResultSetInterface iqResultSet = null;		
		BusinessModel businessModel = join.getBusinessModel();
		DataSelection ds = DataSelectionFactory.newDataSelection(businessModel);
		RequiredDataSources rds = ds.newRequiredDataSources();
		rds.setDataSources(new ArrayList());
		ds.addBusinessRule(rds);
		DataItem diLeft = ds.newDataItem();
		// Both data sources must have at least one column, since get(0) is taken on each column
		// list.
		ExpressionInterface expr = (ExpressionInterface)join.getLeftDataSource().getColumns().get(0);       
		diLeft.setExpression(expr);
		ds.addResultItem(diLeft, Role.COLUMN);
		ds.addBusinessItem(diLeft);		
		DataItem diRight = ds.newDataItem();
		expr = (ExpressionInterface)join.getRightDataSource().getColumns().get(0);       
		diRight.setExpression(expr);
		ds.addResultItem(diRight, Role.COLUMN);
		ds.addBusinessItem(diRight);
		try {
			// The constants 0 and 1 compared for equality make a condition no row satisfies, so
			// only the joined statement is checked, not its data.
			ExpressionInterface right = new ConstantExpression();
			((ConstantExpression)right).setValue("1");
			((ConstantExpression)right).setExpressionType(2);
			ExpressionInterface left = new ConstantExpression();
			((ConstantExpression)left).setValue("0");
			((ConstantExpression)left).setExpressionType(2);
			FilterItem myFilter = ds.newFilterItem();
			ExpressionInterface expression = new SimpleConditionalExpression_Comparison();
			SimpleConditionalExpression_Comparison condExpr = (SimpleConditionalExpression_Comparison) expression;
			condExpr.setLeftExpression(left);
			condExpr.setComparisonOperator(ComparisonOperator.COMPARE_EQ);
			condExpr.setRightExpression(right);
			myFilter.setExpression(condExpr);
			myFilter.setLabel("");
			List filters = ds.getFilters();
			filters.add(myFilter);
			ds.addBusinessItem(myFilter);
			ds.setFilters(filters);
			Governing governing = ds.newGoverning();
			governing.setOutputObservations(1);
			if (governing instanceof GoverningImpl)
				((GoverningImpl)governing).setInputObservations(0);
			ds.addBusinessRule(governing);
			List reasons = ds.getReasonsNotValid();
			boolean isOK = reasons.isEmpty();
			if (!isOK) {
            	String queryID = ds.getID();
            	MessageFormatter message = formatReasonsBasedMessage("DataServices.InvalidDataSelection.Message.txt", queryID, reasons);
            	DataServicesException e = new DataServicesException(message);
            	e.setReasons(reasons);
            	throw e;
            }
            QueryConnector myQueryConnector = null;
			if (_queryConnector == null) {
				myQueryConnector = new QueryConnector();
				RetrievalPolicy policy = new RetrievalPolicy();
				policy.setPolicyValue(0);
				policy.getConnectionConfiguration().setConnectionLifetime(0);
				myQueryConnector.setRetrievalPolicy(policy);
			} else {
				myQueryConnector = (QueryConnector) _queryConnector;
			}
			List selections = new ArrayList();
			selections.add(ds);
			Map resultMap = null;
			resultMap = myQueryConnector.retrieveQueryResultMap(selections);
			iqResultSet = (com.ralnoro.iquery.execution2.ResultSetInterface) resultMap.get(ds.getID());
		} catch (DataServicesException de) {
			// The inner exception is logged at info level and kept as the cause of the rethrown
			// one.
			String text[] = { "Join" };
			Logger.info(IQDataServicesResourceBundle.getMessageString("DataServices.UnableToVerify.Message.txt", text), this, de);
			throw new DataServicesException(de, IQDataServicesResourceBundle.getMessageString("DataServices.UnableToVerify.Message.txt", text));
		} finally {
			ds.dispose();
			if (iqResultSet != null)
				iqResultSet.close();
		}
	}

	/**
	 * Loads a class by name for the cached Class fields; ClassNotFoundException is turned into
	 * NoClassDefFoundError with the original as its cause.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
