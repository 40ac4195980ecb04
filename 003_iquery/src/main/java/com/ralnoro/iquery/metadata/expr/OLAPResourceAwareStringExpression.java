/*
 * Resolves a free-form OLAP expression against the business model's cube, recording which physical
 * dimension and hierarchy it belongs to, whether it is a measure, its deepest member level and
 * whether it names one member or several. The constructor rewrites the expression with the unique
 * names of its referenced resources, runs member and set MDX queries through the cube connection,
 * and maps the first dimension on the result axes back to a physical Dimension from the cube's
 * list. The resolved state is written to and read back from the persisted definition, and is kept
 * in step when resources are replaced. Resource replacement rewrites the stored level and parent
 * strings against the new dimension, hierarchy or qualified level. The accessors return defaults
 * for a blank expression and throw or log when no dimension was resolved.
 */
package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AbstractModel;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.olap.BaseFilterExpression;
import com.ralnoro.iquery.metadata.expr.parser.ExpressionIdentifier;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.PhysicalResource;
import com.ralnoro.iquery.metadata.physical.oma.OMADimension;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.metadata.physical.oma.OMAQualifiedLevel;
import com.ralnoro.iquery.metadata.resourceutil.InformationMapResourceReplacementManager;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.storage.olap.embedded.TupleElement;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Expression whose meaning depends on live cube metadata: besides the base string expression it
 * holds the resolved dimension and hierarchy, the measure flags, the lowest common member level
 * and the drill-down parent, all filled by the constructor or by the consume methods.
 */
public class OLAPResourceAwareStringExpression
    extends ResourceAwareStringExpression
    implements DataItemContainerExpression
{

    // dimension or measure dimension
    private Dimension _dimension = null;

    // hierarchy or measure
    private Hierarchy _hierarchy = null;

    /**
     * Set when a Measure resource appears in the expression or its single identifier is prefixed
     * with the local measure name; it makes queryCubeForDimension try the member query before the
     * set query.
     */
    private boolean _isInitialMeasure = false;

    /**
     * Starts true and becomes false when the query returns fewer than two tuples or the expression
     * ends in a children drill; only the false value is persisted.
     */
    private boolean _hasMultipleMembers = true;

    /**
     * True when the resolved dimension is the measure dimension, either from the query result or
     * from the fallback used when no dimension could be found.
     */
    private boolean _isMeasure = false;

    // This may be extended to other levels
    private final String drillIndication = ".CHILDREN";

    /**
     * Text before the last dot of a ".CHILDREN" drill expression, with each '{' replaced by a
     * space, or empty when no such drill was found.
     */
    private String _parentOfChild = "";
    
    /**
     * Only ever set to "" for a blank expression, so a non-null empty value is the marker that
     * every accessor below checks to skip cube work; it stays null otherwise, including after the
     * object is read back.
     */
    private String _expressionText = null;

    /**
     * Unique level name of the deepest tuple returned by the query, or the marker "[UNRESOLVED]"
     * when the level can no longer be known; null when never computed.
     */
    private String _lowestCommonLevel = null;

    /**
     * Leaves every field at its default; the consume methods below can fill the persisted ones
     * afterwards.
     */
    public OLAPResourceAwareStringExpression() 
    {
    }

    /**
     * Resolves the expression against the cube at construction time, so an instance built with a
     * non-blank string always has _dimension set to a queried dimension or, failing that, to the
     * cube's measure dimension. The metadata interface acquired here is held for the whole
     * resolution and released in the finally block whatever the outcome.
     */
    public OLAPResourceAwareStringExpression(
        BusinessModel businessModel,
        String expressionString,
        int expressionType,
        ResourceScope scope) throws MetadataException 
    {
    	super(businessModel, expressionString, expressionType, scope);
        MetadataInterface metaI = null;
        try 
        {
            // A blank or whitespace-only expression skips all cube work; the empty _expressionText
            // is what later tells the accessors and the reason check to stay quiet instead of
            // reporting a missing dimension.
            if (expressionString.trim().length() == 0)
            {
                _expressionText  = "";
                return;
            }

            // We need metadata interface information
            DataSourceCube cube =
            		OLAPConnectionInfoUtil.getCube(businessModel);
            // The interface obtained here must be released; the finally block does that on every
            // path, including the thrown ones.
            metaI =
            		BusinessQueryOLAPUtil.getMetadataInterface(
                    businessModel);
            // The cube name and its physical dimension list are reused for every query below and
            // for mapping query results back to physical dimensions.
            String cubeName = cube.getCubeName();
            List dimensions = cube.getDimensions();
            // determine this dimension/level location:
            // the expression string is rebuilt with the unique names of
            // the resources used to create this object and the cube is queried

            Dimension measureInCube =
                getMeasureDimensionInCube(dimensions);
            // Check for a pure resource string. If is -- Need to
            // replace (stringValue) in text with string value.
            // Create a hashmap for the replacement

            List resources =
                getResources(
                    BusinessModelResource.class,
                    65535);
            // Produces the query text by substituting each referenced resource with its unique
            // name, and as a side effect sets _isInitialMeasure when any resource is a Measure.
            String builtExpression = buildMDX(this, resources);
            List expressionIdentifierList = getExpressionIdentifiers();
            // A single identifier whose string value has a dot at index 2 or later is split at its
            // first dot; for a value like "Ab.Cd" the prefix "Ab" is compared, ignoring case, with
            // the model's local measure name, and a match marks the expression as starting with a
            // measure.
            if (expressionIdentifierList.size() > 0)
                if (expressionIdentifierList.size() == 1)
                {
                    Object item = expressionIdentifierList.get(0);
                    if (item instanceof ExpressionIdentifier)
                    {
                        ExpressionIdentifier exprIdent =
                            (ExpressionIdentifier) item;
                        String exprString = exprIdent.getStringValue();
                        if (exprString != null && exprString.indexOf(".") > 1)
                        {
                            String memberDimension =
                                exprString.substring(
                                    0,
                                    exprString.indexOf("."));
                            if (memberDimension
                                .equalsIgnoreCase(
                                    MDXGenerationUtil
                                        .getLocalMeasure(
                                            businessModel,
                                            metaI)))
                                if (expressionIdentifierList.size() == 1)
                                    // This is an initial measure
                                    _isInitialMeasure = true;
                            // Else
                            // This is not an initial measure -- it is
                            // a measure
                            // in the middle of an expression
                        }
                    }
                }

            // With no metadata interface the expression is provisionally treated as a measure in
            // the measure dimension; the query calls below still run and can overwrite these
            // fields.
            if (metaI == null)
            {
                Object[] msgArgs = new Object[] 
                { 
                        builtExpression,		           
			            IQMetadataResourceBundle.getStringResource("BusinessqueryNullMetadataInterface.txt")                  
                };            
                ArrayMessageFormatter msF =
                    new ArrayMessageFormatter(2, msgArgs);
                Logger.error(msF.getMessage(_businessModel.getDataLocale()), this);                

                // Set Measure
                _dimension = measureInCube;
                _isMeasure = true;
            }

            // First attempt uses the expression with resource unique names substituted in, which
            // is what the cube understands.
            queryCubeForDimension(
            	builtExpression,
            	businessModel,
                cubeName,
                dimensions,
                metaI,
                resources);

            // Still unresolved: the untouched expression string is sent as a second attempt, which
            // covers text that already names cube members directly.
            if (_dimension == null)
            {
                // try now a straight set through
                queryCubeForDimension(
                		expressionString,
                	businessModel,
                    cubeName,
                    dimensions,
                    metaI,
                    resources);

                // Both attempts failed, so the item falls back to the cube's measure dimension;
                // that may itself be null when the cube has no resolved measure dimension, and
                // accumulateReasonsItemItselfIsUnusable then reports it.
                if (_dimension == null)
                {
                    Object[] msgArgs = new Object[] 
                    { 
                            builtExpression,		           
                            IQMetadataResourceBundle.getStringResource("OLAPResourceAwareStringDimensionIsNull.txt")                  
                    };            
                    
                    ArrayMessageFormatter msF =
                        new ArrayMessageFormatter(2, msgArgs);
                    Logger.error(msF.getMessage(_businessModel.getDataLocale()), this);

                    // Set Measure
                    _dimension = measureInCube;
                    _isMeasure = true;
                }
            }

        } catch (IQueryServicesException ie) 
        {
	        // Service failures are reported with the raw expression string rather than the built
	        // one, since the built text may not exist yet.
	        Object[] msgArgs = new Object[] 
	        { 
	                expressionString,		           
                    IQMetadataResourceBundle.getStringResource("OLAPResourceAwareStringBadQuery.txt")                  
	        };            
	        
            ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs);
            throw new MetadataException(msF, ie);
        } finally 
        {
            // need to free metadata
            if (metaI != null) 
            {
                BusinessQueryOLAPUtil.releaseMetadataInterface(metaI);
            }
        }
    }

    /**
     * Adds both fields as they stand, so either entry may be null when nothing was resolved.
     */
    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(
        List intoList) 
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        intoList.add(_dimension);
        intoList.add(_hierarchy);
    }

    /**
     * Reports why this item cannot be used: a missing dimension, a level marked unresolved, and
     * whatever the helper checks find in the level string for the current hierarchy and dimension.
     * A blank expression contributes nothing beyond the base reasons.
     */
    protected void accumulateReasonsItemItselfIsUnusable(List reasons) 
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (_expressionText != null && _expressionText.length() == 0)
            return;
        
        //Need to determine if dimension is null 
        if (_dimension == null) 
        {
            reasons.add(
                new Reason(
                    this,
                    2,
                    0,
                    "OLAPResourceAwareStringDimensionIsNull.txt",
                    new String[] {
                        }));
        }

        // The level string is checked only once it exists; the helpers compare it against the
        // hierarchy and dimension that may have been replaced since it was computed.
        if (_lowestCommonLevel != null)
        {

            // If we had to turn an OLAP identifer into a straight
            // string
            // then we don't know which level
            if (_lowestCommonLevel.equalsIgnoreCase("[UNRESOLVED]"))
            {
	            // Put in a message indicating hierarchy string is unresolved
	            reasons.add(
	                new Reason(
	                    this,
	                    2,
	                    5,
	                    "OLAPResourceAwareStringDimensionUnresolvedHierLevel.txt",
	                    new String[] {
	                        }));
            }

            BusinessQueryOLAPUtil.determineUnresolvedStateInHierarchyString(
                _lowestCommonLevel,
                reasons,
                _hierarchy,
                this);

            BusinessQueryOLAPUtil.determineUnresolvedStateInDimensionString(
                _lowestCommonLevel,
                reasons,
                _dimension,
                this);
        }
    }

    /**
     * Turns a data item into the unique name of whatever its expression points to: a level uses
     * its level unique name, dimension, hierarchy and measure their unique names, and a nested
     * string expression its text form. Any other expression type yields an empty string, so that
     * item disappears from the built query.
     */
    private String buildDataItemExpression(DataItem dataItem)
        throws MetadataException 
    {
        // This needs to switch based on type
        StringBuffer diExpression = new StringBuffer();

        ExpressionInterface expression = dataItem.getExpression();
        // may have already been replaced with a modified version
        if (expression instanceof Dimension) {
            diExpression.append(((Dimension) expression).getUniqueName());
        } else if (expression instanceof Hierarchy) 
        {
            diExpression.append(((Hierarchy) expression).getUniqueName());
        } else if (expression instanceof Level) 
        {
            diExpression.append(((Level) expression).getLevelUniqueName());
        } else if (expression instanceof Measure) 
        {
            Measure measureD = (Measure) expression;
            diExpression.append(measureD.getUniqueName());
        } else if (expression instanceof ResourceAwareStringExpression) 
        {
            diExpression.append(expression);
        }
        return diExpression.toString();
    }

    /**
     * Builds a map from each referenced resource to its cube name and lets the base getText
     * substitute them, e.g. a Level resource is replaced by getLevelUniqueName() and a DataItem by
     * buildDataItemExpression. Resources of any other kind get no map entry.
     */
    private String buildMDX(OLAPResourceAwareStringExpression resourceExp, List resources)
        throws MetadataException 
    {
        StringBuffer mdxExpression = new StringBuffer();
        // Replace everything with this 
        HashMap resourceToMDXMap = new HashMap();
        Iterator resourceI = resources.iterator();
        while (resourceI.hasNext()) 
        {
            BusinessModelResource bmaResource =
                (BusinessModelResource) resourceI.next();

            if (bmaResource instanceof DataItem) 
            {
                DataItem di = (DataItem) bmaResource;
                resourceToMDXMap.put(di, buildDataItemExpression(di));
                continue;
            }
            if (bmaResource instanceof Dimension) 
            {
                Dimension physDimension = (Dimension) bmaResource;
                String dimName = physDimension.getUniqueName();
                resourceToMDXMap.put(physDimension, dimName);
                continue;
            }
            if (bmaResource instanceof Hierarchy) 
            {
                Hierarchy physHierarchy = (Hierarchy) bmaResource;
                String hierName = physHierarchy.getUniqueName();
                resourceToMDXMap.put(physHierarchy, hierName);
                continue;
            }
            if (bmaResource instanceof Level) 
            {
                Level physLevel = (Level) bmaResource;
                String levelName = physLevel.getLevelUniqueName();
                resourceToMDXMap.put(physLevel, levelName);
                continue;
            }
            if (bmaResource instanceof Measure) 
            {
                Measure physMeasure = (Measure) bmaResource;
                // Any measure among the resources is enough to make the member query the first one
                // tried in queryCubeForDimension.
                _isInitialMeasure = true;
                String measureName = physMeasure.getUniqueName();
                resourceToMDXMap.put(physMeasure, measureName);
            }
        }

        String resourceMDX = resourceExp.getText(resourceToMDXMap);
        mdxExpression.append(resourceMDX);
        return mdxExpression.toString();
    }

    public Hierarchy getHierarchy() 
    {
        return _hierarchy;

    }

    /**
     * Dimension and hierarchy are cloned themselves so that later replacement on the copy works on
     * its own physical objects.
     */
    public Object clone() throws CloneNotSupportedException 
    {
        OLAPResourceAwareStringExpression clone =
            (OLAPResourceAwareStringExpression) super.clone();

        if (_dimension != null)
            clone._dimension = (Dimension) _dimension.clone();

        if (_hierarchy != null)
            clone._hierarchy = (Hierarchy) _hierarchy.clone();

        return clone;
    }

    /**
     * Returns the first resolved dimension in list order whose physical type is 1, skipping
     * unresolved ones, or null when none qualifies.
     */
    private Dimension getMeasureDimensionInCube(List dimensions)
        throws MetadataException {
        // check dimension type
        Dimension dim;
        Iterator dimIter = dimensions.iterator();
        while (dimIter.hasNext()) 
        {
            dim = (Dimension) dimIter.next();
            if (dim.isUnresolved())
                continue;
            // 1 is the measure dimension type
            if (dim.getDimensionType() == 1)
                return dim;
        }
        // no resolved measure dimension in the cube
        return null;
    }

    /**
     * Maps a dimension found in the query result onto the cube's physical dimension list by name,
     * ignoring case, taking the first match and then the first hierarchy of that dimension whose
     * name matches. When no dimension matches, _dimension keeps its earlier value, which lets the
     * constructor detect the failure and retry; when no hierarchy matches, _hierarchy is left
     * unchanged.
     */
    private void convertDimensionInterfaceToDimension(
        List dimensions,
        DimensionInterface dimension,
        HierarchyInterface hierarchy)
        throws MetadataException 
    {
        try 
        {
            // compare against all physical in list for this value
            Dimension dim;
            Iterator dimIter = dimensions.iterator();
            while (dimIter.hasNext()) 
            {
                dim = (Dimension) dimIter.next();
                // for robustness
                if (dim == null || dimension == null)
                {
                    continue;
                }
                if (dim
                    .getDimensionName()
                    .equalsIgnoreCase(dimension.getName())) 
                {
                    // Fill in dimension information
                    _dimension = dim;
                    // A null hierarchy from the result skips the hierarchy search, leaving
                    // _hierarchy as it was.
                    if (hierarchy != null)
                    {
                        // Fill in hierarchy info
                        List hiers = dim.getHierarchies();
                        Hierarchy hier;
                        Iterator hierIter = hiers.iterator();
                        while (hierIter.hasNext())
                        {
                            hier = (Hierarchy) hierIter.next();
                            // for robustness
                            if (hier == null || hierarchy == null)
                            {
                                continue;
                            }

                            if (hier
                                .getHierarchyName()
                                .equalsIgnoreCase(hierarchy.getName()))
                            {
                                _hierarchy = hier;
                                break;
                            }
                        }
                    }
                    // Stops after the first matching dimension even when its hierarchy search
                    // found nothing.
                    break;
                }
            }
        } catch (OLAPException oe) 
        {
	        // Wraps a metadata failure in a formatted MetadataException that names the queried
	        // dimension.
	        Object[] msgArgs = new Object[] 
	        { 
	                dimension.toString(),		           
                    IQMetadataResourceBundle.getStringResource("OLAPResourceAwareStringBadQuery.txt")                  
	        };            
            
            ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs);
            throw new MetadataException(msF, oe);
        }catch (IQueryServicesException ie) 
        {
	        Object[] msgArgs = new Object[] 
	        { 
	                dimension.toString(),		           
                    IQMetadataResourceBundle.getStringResource("OLAPResourceAwareStringBadQuery.txt")                  
	        };            

            ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs);
            throw new MetadataException(msF, ie);
        }
    }

    public boolean hasMultipleMembers() 
    {
        return _hasMultipleMembers;
    }

    public String getParentOfChild() 
    {
        return _parentOfChild;
    }

    /**
     * Returns the dimension's unique name including its hierarchy's all-member, null for a blank
     * expression, and throws when no dimension was resolved.
     */
    public String getAllMember() throws MetadataException 
    {
        if (_expressionText != null && _expressionText.length() == 0)
        {
            MDXGenerationUtil.applyDebugStatement(
                "Expression Text length is zero. move on. ",
                this.getClass());
            return null;
        }

        if (_dimension == null)
        {
            // dimension null exception
            MetadataException ee =
                new MetadataException(
                	IQMetadataResourceBundle.getStringResource(
                    "OLAPResourceAwareStringDimensionIsNull.txt"));

            throw ee;
        }

        return _dimension.getUniqueNameWithHierarchyAllMember();
    }

    /**
     * Element name under which writeDefinition's attributes and related objects are stored.
     */
    protected String getDefinitionElementName() 
    {
        return "OlapResourceAwareStringExpr";
    }

    /**
     * Null for a blank expression; otherwise the physical dimension name, or a MetadataException
     * when none was resolved.
     */
    public String getDimName() throws MetadataException 
    {
        if (_expressionText != null && _expressionText.length() == 0)
        {
            return null;
        }

        if (_dimension == null)
        {
            // dimension null exception
            MetadataException ee =
                new MetadataException(
                		IQMetadataResourceBundle.getStringResource(
                    "OLAPResourceAwareStringDimensionIsNull.txt"));

            throw ee;
        }
        
        return _dimension.getDimensionName();
    }

    /**
     * Translates the physical dimension type into this item's own type code, returning 4 for a
     * blank expression and, after logging, for a missing dimension. Traced mapping: 0 gives 1, 1
     * gives 2, 2 and 4 both give 3, 3 gives 4; any other value throws a formatted exception naming
     * the expression text.
     */
    public int getDimType() throws MetadataException 
    {
        int dimType = 4;
        if (_expressionText != null && _expressionText.length() == 0)
        {
            return dimType;
        }

        if (_dimension == null)
        {
        	Logger.error(
            		IQMetadataResourceBundle.getStringResource("OLAPResourceAwareStringDimensionIsNull.txt"),
                    this);
            return dimType;
        }
        else
        {
            // map the physical dimension type onto the identifier type
            dimType = _dimension.getDimensionType();
            if (dimType == 1)
                dimType = 2;
            else if (dimType == 2)
                dimType = 3;
            else if (dimType == 0)
                dimType = 1;
            else if (dimType == 3)
                dimType = 4;
            else if (dimType == 4)
                dimType = 3;
            else
            {
		        Object[] msgArgs = new Object[] 
		        { 
		                _expressionText,		           
	                    IQMetadataResourceBundle.getStringResource("OLAPResourceAwareStringBadDimType.txt")                  
		        };            
	            
                ArrayMessageFormatter msF =
                    new ArrayMessageFormatter(2, msgArgs);

                MetadataException ee = new MetadataException(msF);

                throw ee;
            }
        }
        return dimType;
    }

    /**
     * Uses the hierarchy's unique name when one was resolved; a measure item without a hierarchy
     * gets the model's local measure name instead, and any other item without a hierarchy throws.
     */
    public String getHierName(Locale locale, BusinessModel model) throws MetadataException 
    {
        if (_hierarchy == null)
        {
            if (_isMeasure)
            {
                return MDXGenerationUtil.getLocalMeasure(model, null);
            } else
            {
                MetadataException ee =
                    new MetadataException(
                    		IQMetadataResourceBundle.getStringResource(
                        "OLAPResourceAwareStringHierarchyIsNull.txt"));

                throw ee;
            }
        } else
            return _hierarchy.getUniqueName();
    }

    public boolean isMeasure() {
        return _isMeasure;
    }

    /**
     * Runs the expression as MDX and records what the result says about it: the dimension and
     * hierarchy, whether it is a measure, the deepest member level, whether several members came
     * back and whether it is a children drill. An empty result returns quietly with the fields
     * untouched, which is how the constructor knows to retry or fall back. The opened data set is
     * closed in the finally block.
     */
    private void queryCubeForDimension(
    	String exprText,
    	BusinessModel businessModel,
        String cubeName,
        List dimensions,
        MetadataInterface metaI,
        List resources)
        throws MetadataException 
    {
        String uName;
        String unName;
        String[] uNames;
        String[] unNames;
        DimensionInterface dimension = null;

        Logger.debug("Query expression generated for this OLAP item: " 
        				+ exprText, this);
         
        
        HierarchyInterface hierarchy = null;
        OLAPDataSet olapDataSet = null;
        try 
        {
        	// A blank query text is rejected with its own message before any MDX is built.
        	if (exprText.trim().length() == 0)
        	{
        		MetadataException ee =
                    new MetadataException(
                    		IQMetadataResourceBundle.getStringResource(
                        "OLAPResourceAwareStringBadExprText.txt"));
        		throw ee;
        	}
        	
        	// Both a member query and a set query are built; a null from either builder becomes an
        	// empty string so the length checks below treat it as absent.
        	String mdxMember = MDXGenerationUtil.buildMemberQuery(resources, exprText, cubeName, businessModel);
            String mdxSet = MDXGenerationUtil.buildSetQuery(exprText, cubeName);
            if (mdxMember == null)
            {
            	mdxMember = "";
            }
            
            if (mdxSet == null)
            {
            	mdxSet = "";
            }
            boolean isMemberQuery   = false;
            // Expressions that start with a measure try the member query first; a non-null result
            // marks the data as coming from a member query, which later stops the measure-axis
            // switch.
            if(_isInitialMeasure && mdxMember.trim().length() > 0)
            {
            	olapDataSet = OLAPConnectionInfoUtil.executeQuery(businessModel, mdxMember, metaI);
            	if (olapDataSet != null)
            	{
            		isMemberQuery   = true;
            	}
            }
            
            
            // Otherwise, or when the member query gave nothing, the set query is tried next.
            if (mdxSet.trim().length() > 0 && olapDataSet == null)
            {
            	olapDataSet = OLAPConnectionInfoUtil.executeQuery(businessModel, mdxSet, metaI);
            }
            
            // The member query is the last resort when the set query is absent or returned
            // nothing.
            if(mdxMember.trim().length() > 0 && olapDataSet == null)
            {
            	isMemberQuery   = true;
            	olapDataSet = OLAPConnectionInfoUtil.executeQuery(businessModel, mdxMember, metaI);
            	if (olapDataSet != null)
            	{
            		isMemberQuery   = true;
            	}
            }
            
            // No query produced data: the method returns without touching the fields, leaving
            // _dimension as it was.
            if(olapDataSet == null)
            {
              	 MDXGenerationUtil.applyDebugStatement(
  	                    "Nothing found for the value in this identifier, move on.",
  	                    this.getClass());
            	 return;

            }

            
            // Get first unique name -- should be dimension
            ResultSetMetadataInterface resultSetMeta =
                olapDataSet.getResultSetMetadata();
            
            // All axes are fetched; axis 0 normally carries the expression's dimension.
            AxisInterface[] axes = resultSetMeta.getAxes(0, -1);
            AxisInterface axis = axes[0];
            
            uNames = axis.getDimensionNames();
            unNames = axis.getUniqueLevelNames();

            //the dimension could be on a different axis
            uName = null;
            unName = null;
            // When axis 0 carries no dimension and a second axis exists, axis 1 is read instead,
            // since the expression's dimension can appear there.
            if (uNames.length == 0 && axes.length > 1 ) {
            	axis = axes[1];
                uNames = axis.getDimensionNames();
                unNames = axis.getUniqueLevelNames();
            }
            // Only the first dimension and its first unique level name on the chosen axis are
            // used; an axis with no dimensions is an error that names the expression and the cube.
            if (uNames.length > 0)
            { 
                uName = uNames[0];
                unName = unNames[0];
            }
            else
            {
		        Object[] msgArgs = new Object[] 
		        { 
		                exprText,		           
                        cubeName,
	                    IQMetadataResourceBundle.getStringResource("OLAPResourceAwareStringBadQuery.txt")                  
		        };            
	            
                ArrayMessageFormatter msF =
                    new ArrayMessageFormatter(2, msgArgs);

                MetadataException ee = new MetadataException(msF);
                throw ee;
            }        

            //check that the level type is correct and not a string literal
            //Also, in some cases, a measure will be on axis 0
            Filter filter = new Filter();
            // The filter is built up step by step: cube and dimension name first, and a unique
            // level name only when the dimension is not a measure.
            filter.setCubeName(cubeName);
            filter.setDimensionName(uName);
            dimension = metaI.getDimension(filter);
            // 2 is the measure dimension type
            if (dimension.getType() == 2 && 
            		isMemberQuery == false && axes.length > 1)
            {
            	axis = axes[1];
                uNames = axis.getDimensionNames();
                unNames = axis.getUniqueLevelNames();
                if (uNames.length > 0)
                { 
                    uName = uNames[0];
                    unName = unNames[0];                                    
                    filter.setDimensionName(uName);
                    dimension = metaI.getDimension(filter);
                }
            }
            // A result that is still in the measure dimension marks the whole item as a measure
            // and leaves the level unspecified in the filter.
            if (dimension.getType() == 2)
            {
            	_isMeasure = true;
            }
            else
            {
	            filter.setUniqueLevelName(unName);
            }

            // The hierarchy is taken from the level the filter resolves to, so it follows the
            // dimension and level chosen above.
            LevelInterface level = metaI.getLevel(filter);           
                
            hierarchy = level.getHierarchy();
            
            if (dimension == null)
            {
		        Object[] msgArgs = new Object[] 
		        { 
		                exprText,		           
	                    IQMetadataResourceBundle.getStringResource("OLAPResourceAwareStringDimensionIsNull.txt")                  
		        };            
	            
                ArrayMessageFormatter msF =
                    new ArrayMessageFormatter(2, msgArgs);

                MetadataException ee = new MetadataException(msF);
                throw ee;
            }

            // Now -- recast the Data Source Interfaces into Metadata Bridge
            // Physical object -- and save it for later when writing stuff back
            convertDimensionInterfaceToDimension(
                dimensions,
                dimension,
                hierarchy);
            
            // Member details are only gathered for non-measure items; measures keep the defaults
            // for the level, member count and drill parent.
            if (!_isMeasure)
            {
	            TupleInterface[] tuples = resultSetMeta.getTuples(0, 0, -1);
	            List returnList = new ArrayList();
	            // Tracks the greatest tuple depth seen so far, starting at 0 so the first tuple
	            // always sets it.
	            int highLevelOfAncestor = 0;
	            for (int i = 0; i < tuples.length; i++)
	            {
	                // find tuple depth
	                if (isResourceOnly()==false)
	                {
		                // Only when the expression holds OLAP member literals is the deepest level
		                // recorded; the element at depth minus 1 is the tuple's last element. For
		                // tuple depths 2, 3 and 3 the level comes from the first depth-3 tuple,
		                // since only a strictly greater depth replaces it.
		                int depthi = tuples[i].getTupleDepth();
		                //Want to get level -1 to determine if we have the highest
		                TupleElementInterface[] tupleElementi =
		                    tuples[i].getElements(depthi - 1, 1);
		                String uniqueLevelName =
		                    tupleElementi[0].getUniqueLevelName().trim();
		                // Only stored if this is the lowest level.
		                if (depthi > highLevelOfAncestor)
		                {
		                    _lowestCommonLevel = uniqueLevelName;
		                    highLevelOfAncestor = depthi;
		                }
	                }
	                // Each tuple's first element is copied field by field into a standalone
	                // TupleElement so the list does not depend on the data set closed in the
	                // finally block.
	                TupleElementInterface[] tupleElement =
	                    tuples[i].getElements(0, 1);
	                tupleElement[0].isDrilledDown();
	                TupleElement emTupleElement = new TupleElement();
	                emTupleElement.setChildCount(
	                    tupleElement[0].getChildCount());
	                emTupleElement.setContinued(tupleElement[0].isContinued());
	                emTupleElement.setDrilledDown(tupleElement[0].isDrilledDown());
	                emTupleElement.setLabel(tupleElement[0].getLabel());
	                emTupleElement.setLevelDepth(tupleElement[0].getLevelDepth());
	                emTupleElement.setMaximumCoordinate(
	                    tupleElement[0].getMaximumCoordinate());
	                emTupleElement.setMinimumCoordinate(
	                    tupleElement[0].getMinimumCoordinate());
	                emTupleElement.setName(tupleElement[0].getName());
	                emTupleElement.setProperties(
	                    tupleElement[0].getProperties());
	                emTupleElement.setUniqueLevelName(
	                    tupleElement[0].getUniqueLevelName());
	                returnList.add(emTupleElement);
	            }
	
	            // Zero or one returned member means the expression names a single member.
	            if (returnList.size() < 2)
	                _hasMultipleMembers = false;
	
	            //Check for drill down and measure
	            int presenceOfComma = exprText.indexOf(",");
	            if (_hasMultipleMembers && presenceOfComma == -1)
	            {
	                // The tail from the last dot must start with ".CHILDREN", ignoring case. For
	                // "{[A].[B].CHILDREN}" the tail ".CHILDREN}" matches its first 9 characters,
	                // giving the parent "{[A].[B]", which becomes " [A].[B]" after the brace is
	                // replaced.
	                int endOfDot = exprText.lastIndexOf(".");
	                if (endOfDot > 0 )
	                {
		                int start = endOfDot;
		                int end = drillIndication.length();
		                String expText2 = exprText.substring(start);
		                if (expText2.length() >= end)
		                {
		                    String expText3 = expText2.substring(0, end);
		                	if (expText3.equalsIgnoreCase(drillIndication))
		                		{
			                	_parentOfChild = exprText.substring(0, endOfDot);
			                	//take out bottom part
			        	        _parentOfChild = _parentOfChild.replace('{', ' ');
			                	// A recognised drill is treated as one parent rather than a member
			                	// list, which is why _hasMultipleMembers is cleared here.
			                	_hasMultipleMembers = false;
		                		}
		                }
	                }
	            }
            }
        } catch (GenerationException ge) 
        { 
	        // Generation, OLAP and service failures are all rethrown as MetadataException carrying
	        // the query text and the same bad-query message.
	        Object[] msgArgs = new Object[] 
	        { 
	                exprText,		           
                    IQMetadataResourceBundle.getStringResource("OLAPResourceAwareStringBadQuery.txt")                  
	        };            
	        
            ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs);
            throw new MetadataException(msF, ge);
        
        } catch (OLAPException oe) 
        {
	        Object[] msgArgs = new Object[] 
	        { 
	                exprText,		           
                    IQMetadataResourceBundle.getStringResource("OLAPResourceAwareStringBadQuery.txt")                  
	        };            
	        
            ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs);
            throw new MetadataException(msF, oe);
        } catch (IQueryServicesException ie) 
        {
	        Object[] msgArgs = new Object[] 
	        { 
	                exprText,		           
                    IQMetadataResourceBundle.getStringResource("OLAPResourceAwareStringBadQuery.txt")                  
	        };            
	        
            ArrayMessageFormatter msF = new ArrayMessageFormatter(2, msgArgs);
            throw new MetadataException(msF, ie);
        }

        finally 
        {
            // free these objectInterfaces and release lock
        	try
        	{
	            // Closing runs on every path; a close failure is logged and thrown as a
	            // MetadataException, and by Java rules that replaces any exception already
	            // propagating from the try block.
	            if (olapDataSet != null) 
	            {
	                olapDataSet.close();
	            }
        	} catch (OLAPException oe) 
	        {
	            Logger.error(
	            		null,
	                    AbstractModel.class,
	                    oe);
	            MetadataException me = new MetadataException(null, oe);
	
	            throw me;  
	        }
        }
    }

    /**
     * Returns false as soon as any expression identifier is an OLAP member literal, true
     * otherwise, including for an expression with no identifiers.
     */
    private boolean isResourceOnly() 
    {
//    	This will return true if the entire expression is a resource
    	boolean returnValue = true;
    	Iterator it = this.getExpressionIdentifiers().iterator();
    	while (it.hasNext()) {
    		Object obj = it.next();
    		if (obj instanceof ExpressionIdentifier) {
    			ExpressionIdentifier exp = (ExpressionIdentifier)obj;
    			if (exp.isOlapMember())
    			{
    				returnValue = false;
    			}
    		}
   		}

		return returnValue;
	}

	/**
	 * Marks the lowest common level unresolved when an OLAP member literal in the expression
	 * starts with the given name, ignoring case; such a literal cannot be rewritten by resource
	 * replacement. For a name "[X]" and a literal "[x].[Y]" the match is at index 0, so the level
	 * is lost. An already unresolved level is left alone.
	 */
	private void determineIfHierarchyDimensionInExpressionStringAsNonResource(
    	String matchingString)
    {
		//Need to determine if this hierarchy exists in expression as a string rather than
		//a resource -- if it does the lowest common level is marked unresolved
		if (_lowestCommonLevel != null && _lowestCommonLevel.equalsIgnoreCase("[UNRESOLVED]"))
			return;
		try 
    	{
			Iterator it = this.getExpressionIdentifiers().iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof ExpressionIdentifier) {
					ExpressionIdentifier exp = (ExpressionIdentifier)obj;
					String expStr = exp.getStringValue();
					if (expStr != null && exp.isOlapMember())
					{
						// It is a literal -- check to see if it is the same as the member
						// that we are now set to 
						int doesItContains = expStr.toUpperCase().indexOf(
							matchingString.toUpperCase());
						if (doesItContains == 0)
						{
							MDXGenerationUtil.applyDebugStatement(
			                        "The expression contained this hierarchy or dimension as a string rather than a resource and it can not be converted"
			                            + matchingString, 
			                        OLAPResourceAwareStringExpression.class);
							// Cant replace hierarchy -- set lowest level to unresolved
							_lowestCommonLevel = "[UNRESOLVED]";
						}
					}
				}
			}
    	}
		catch (MetadataException me)
		{
			// A failure reading identifier values is only logged, leaving the level as it was.
			Logger.error("Expression Id string value could not be aquired to fix lowest common level of this expression.  ",
					this,
					me);
		}
	}

	/**
	 * Updates the derived strings after the hierarchy is replaced by a resolved hierarchy of the
	 * same name. It first checks for the hierarchy written as a literal and repairs a dimension
	 * that no longer owns the hierarchy, then rewrites the stored level through the helper, or
	 * derives a level from qualified-level resources when none is stored, and finally rewrites the
	 * drill parent string.
	 */
	private void replacePersistedHierarchyString(
        Object replacedObject, 
        Object newObject)
    {
        try 
        {
            // Both objects must be OMA hierarchies with equal names; the nested check that follows
            // is the whole body of this condition, so an unresolved new hierarchy changes nothing.
            if(newObject instanceof OMAHierarchy &&
                replacedObject instanceof OMAHierarchy &&
                	((OMAHierarchy)replacedObject).getHierarchyName().equals(
	                ((OMAHierarchy)newObject).getHierarchyName()))
        	//change the hierarchy and lowest level
        	if(((OMAHierarchy)newObject).isUnresolved()== false)
        	{
	            //The fields may have been changed by the user
	            if (_hierarchy != null)
	            {
	            	//Determine if this hierarchy exists in expression as a string rather than
	            	//a resource
	            	determineIfHierarchyDimensionInExpressionStringAsNonResource(
	            			_hierarchy.getHierarchyName());
	            	
	            	if(_dimension != null)
	            	{
		                // If the stored dimension does not own the stored hierarchy, the mismatch
		                // is logged and the dimension is replaced by the hierarchy's owning
		                // dimension, keeping the two consistent.
		                if(_hierarchy.getOwningDimension().getDimensionName().equals(
		                		_dimension.getDimensionName()) == false)
		                {
	                	   String error = 
	                		   IQMetadataResourceBundle.getMessageString("OLAPResourceAwareStringDimensionBadReplacement.fmt.txt",
	                			   new Object[] {_hierarchy.toString(),_dimension.toString()});
	                	   Logger.error(error, this);
	                	   _dimension  = _hierarchy.getOwningDimension();
		                }
	            	}
	            }
	            // An existing level string is rewritten in place through a constant expression so
	            // its hierarchy part names the new hierarchy; the unresolved marker and the empty
	            // string are left as they are.
	            if (_lowestCommonLevel != null)
	            {
	                // If we had to turn an OLAP identifer into a straight
	                // string
	                // then we don't know which level
	                if (!_lowestCommonLevel.equalsIgnoreCase("[UNRESOLVED]")
	                    && _lowestCommonLevel.length() > 0)
	                {
	                    ConstantExpression conExp =
	                        BusinessQueryOLAPUtil
	                            .convertStringIntoExpression(
	                            _lowestCommonLevel);
	                    BusinessQueryOLAPUtil
	                        .replaceHierarchyInString(
	                            conExp,
	                            newObject);
	                    MDXGenerationUtil.applyDebugStatement(
	                        "Lowest common level replaced from " + _lowestCommonLevel + " to " + conExp.getValue(), 
	                        OLAPResourceAwareStringExpression.class);
	                    _lowestCommonLevel = conExp.getValue();
	                }
	            }
	            else
	            {
	                //Determine if there is a qualified level in the
	                //resource -- if it is missing in the new hierarchy set
	                //status to unresolved, else take its unique name as the
	                //lowest common level
	                List expressionIdentifiers = getExpressionIdentifiers();
	                // Each qualified-level resource is looked up by name, ignoring case, among the
	                // new hierarchy's levels: missing gives the unresolved marker, found and
	                // resolved gives that resource's unique name, and found but unresolved leaves
	                // the level unchanged. A later qualified level overwrites what an earlier one
	                // set.
	                Iterator it = expressionIdentifiers.iterator();
	                while (it.hasNext())
	                {
	                    Object obj = it.next();
	                    if (obj instanceof ExpressionIdentifier)
	                    {
	                        ExpressionIdentifier exp =
	                            (ExpressionIdentifier) obj;
	                        if (exp.isResource())
	                        {
	                            BusinessModelResource bmRes =
	                                exp.getBusinessModelResource();
	                            if (bmRes instanceof OMAQualifiedLevel)
	                            {
	                                // need to find level matching it in
	                                // hierarchy
	                                boolean found = false;
	                                Level candidateLevel;
	                                Iterator levelIter =
	                                    ((OMAHierarchy) newObject).getLevels().iterator();
	                                while (levelIter.hasNext())
	                                {
	                                    candidateLevel =
	                                        (Level) levelIter.next();
	                                    if (((OMAQualifiedLevel) bmRes).getLevelName().equalsIgnoreCase(candidateLevel.getLevelName()))
	                                    {
	                                    	found = true;
	                                        break;
	                                    }
	                                }
	                                if (found == false)
	                                {
	                                    // The level name does not exist in the replaced heirarchy
	                                    // Set expression to unresolved.
	                                	_lowestCommonLevel = "[UNRESOLVED]";
	                                }
	                                else if (!bmRes.isUnresolved())
	                                    //set to extracted level
	                                    _lowestCommonLevel =
	                                        ((OMAQualifiedLevel) bmRes).getLevelUniqueName();
	                            }
	                        }
	                    }
	                }
	            }
	            // The drill parent string is rewritten for the new hierarchy only when it is
	            // non-empty and the item is still flagged as having multiple members.
	            if (_parentOfChild != null
	                && _parentOfChild.length() > 0
	                && _hasMultipleMembers)
	            {
	                ConstantExpression conExp =
	                    BusinessQueryOLAPUtil.convertStringIntoExpression(
	                        _parentOfChild);
	
	                BusinessQueryOLAPUtil.replaceHierarchyInString(
	                    conExp,
	                    newObject);
	                MDXGenerationUtil.applyDebugStatement(
	                    "Definition of parent/child string is replaced from " + _parentOfChild + " to " + conExp.getValue(), 
	                    OLAPResourceAwareStringExpression.class);
	                _parentOfChild = conExp.getValue();
	            }
        	}
        } catch (MetadataException me) 
        {
            // Any metadata failure during the rewrite is logged, and the fields keep whatever
            // values were already assigned.
            Logger.error(
                "Hierarchy name could not be aquired to fix lowest common level of this expression. " + me.getLocalizedMessage(),
                this,
                me);
        }
    }

    /**
     * Updates the derived strings when the caller has matched a replacement dimension by name; the
     * caller passes the current _dimension as the replaced object, so _dimension is non-null here.
     * A hierarchy that the dimension no longer lists by exact name is replaced by the dimension's
     * first hierarchy, and a stored level string is rewritten through the dimension helper.
     */
    private void replacePersistedDimensionString(
        Object replacedObject, 
        Object newObject)
    {
        try 
        {
        	if(replacedObject instanceof OMADimension)
        	{
	        	//Need to determine if this dimension exists in expression as a string rather than
           		//a resource
	        	determineIfHierarchyDimensionInExpressionStringAsNonResource(_dimension.getDimensionName());
	        	
	            if (_hierarchy != null)
	            {
	                boolean found = false;
	                List hiers =
	                    ((OMADimension) replacedObject).getHierarchies();
	                Hierarchy hierDim;
	                Iterator it = hiers.iterator();
	                while (it.hasNext())
	                {
	                    hierDim = (Hierarchy) it.next();
	                    if (hierDim
	                        .getHierarchyName()
	                        .equals(_hierarchy.getHierarchyName()))
	                    {
	                        found = true;
	                        break;
	                    }
	                }
	                // When the dimension has no hierarchies at all, the old hierarchy is kept.
	                if (found == false && hiers.size() > 0)
	                {
	                    // Set to first one in list as a default for dimensions
	                    _hierarchy = (Hierarchy) (hiers.get(0));
	                    
	                }
	            }
	
	            if (_lowestCommonLevel != null)
	            {
	
	                // If we had to turn an OLAP identifer into a straight
	                // string
	                // then we don't know which level
	                if (isResourceOnly())
	                	return;
	                if (_lowestCommonLevel.equalsIgnoreCase("[UNRESOLVED]"))
	                    return;
	                // this can be a short cut
	                if (_lowestCommonLevel.length() > 0)
	                {
	                    ConstantExpression conExp =
	                        BusinessQueryOLAPUtil
	                            .convertStringIntoExpression(
	                            _lowestCommonLevel);
	                    BusinessQueryOLAPUtil
	                        .replaceDimensionInString(
	                            conExp,
	                            newObject);
	                    MDXGenerationUtil.applyDebugStatement(
	                        "Lowest common level replaced from " + _lowestCommonLevel + " to " + conExp.getValue(), 
	                        OLAPResourceAwareStringExpression.class);
	                    _lowestCommonLevel = conExp.getValue();
	                }
	            }
        	}
        } catch (MetadataException me) 
        {
            Logger.error(
                    "Dimension name could not be aquired to fix lowest common level of this expression. " + me.getLocalizedMessage(),
                this,
                me);
        }
    }

    /**
     * Swaps the stored dimension and hierarchy through the inherited replace, after the base class
     * has replaced its own references.
     */
    protected void replaceDirectReferences(
        Object oldObject,
        Object newObject) 
    {
        super.replaceDirectReferences(oldObject, newObject);
        _dimension = (Dimension) replace(_dimension, oldObject, newObject);
        _hierarchy = (Hierarchy) replace(_hierarchy, oldObject, newObject);
    }


    /**
     * Dispatches on the kind of the new resource after the base replacement has run: a dimension
     * or hierarchy with the same name as the stored one flags dependent filters and rewrites the
     * persisted strings, and a qualified level resets the lowest common level. Metadata failures
     * are logged, not thrown.
     */
    protected void replaceDirectReferencesDuringResourceReplacement(
            Object oldObject,
            Object newObject) 
    {
        super.replaceDirectReferencesDuringResourceReplacement(oldObject, newObject);
       
       
        //Need to determine if new Object is :
        //Dimension -- Don't want lowest level
        //Hierarchy -- Want unique name of lowest level and use that
        //Qualified Level -- take the lowest level from the qualified level resource
        String error = null;
    	try 
    	{        	
			//Check for resource replacement state for unresolved resources
			if (newObject instanceof PhysicalResource &&
				((PhysicalResource)newObject).isUnresolved())
			{
				//Check for enabled settings
				int rrState =
					InformationMapResourceReplacementManager.getResourceReplacementState();

				if (rrState == 2)
				{
					return;
				}
			}

    	    if (newObject instanceof OMADimension)
    	    {
	    	    //The fields may have been changed by the user
	            if (_dimension != null
	            	&& _dimension instanceof OMADimension == true)
	            {
	                //If the dimension names are equivalent
	            	if(((OMADimension)_dimension).getDimensionName().equals(
        	    			((OMADimension)newObject).getDimensionName()))
	                {
	            		// Filters over this expression are flagged before the strings change, so
	            		// they know to look back at the persisted values.
	            		checkForOLAPRASEInFilter();
	                    replacePersistedDimensionString(
	                        _dimension,
	                        newObject);
	                }
	            }
	            else
	            {
	            	error =  IQMetadataResourceBundle.getMessageString("OLAPResourceAwareStringDimensionBadReplacementNull.fmt.txt",
	            	                	       new Object[] {newObject.toString()});
	            	Logger.error(error, this.getClass());
	            }
    	    }
    	    else if (newObject instanceof OMAHierarchy)
    	    {
    	        //The fields may have been changed by the user
    	        if (_hierarchy != null
    	            && _hierarchy instanceof OMAHierarchy == true)
    	        {
    	            //If the hierarchy names are equivalent
    	            if(((OMAHierarchy)_hierarchy).getHierarchyName().equals(
    	                    ((OMAHierarchy)newObject).getHierarchyName()))
    	            {
    	                checkForOLAPRASEInFilter();
    	                replacePersistedHierarchyString(
    	                    _hierarchy,
    	                    newObject);
    	            }
    	        }
	            else
	            {
	               	error =  IQMetadataResourceBundle.getMessageString("OLAPResourceAwareStringHierarchyBadReplacementNull.fmt.txt",
			 	                       new Object[] {newObject.toString()});
	            	Logger.error(error, this.getClass());
	            }
    	    }
    	    else if(newObject instanceof OMAQualifiedLevel)
    	    {
    	    	//Turn off lowest common level
    	    	if (((OMAQualifiedLevel)newObject).isUnresolved())
    	    	{
	    			MDXGenerationUtil.applyDebugStatement(
			                    "New qualified Level is not resolved. " + newObject.toString(), 
			                    this.getClass());
	    			_lowestCommonLevel = "[UNRESOLVED]";
	    			
	    			return;
    	    	}
    	    	//Get the new one
    	    	List expressionIdentifiers = getExpressionIdentifiers();
                Iterator it = expressionIdentifiers.iterator();
                while (it.hasNext())
                {
                    Object obj = it.next();
                    if (obj instanceof ExpressionIdentifier)
                    {
                        ExpressionIdentifier exp =
                            (ExpressionIdentifier) obj;
                        if (exp.isResource())
                        {
                            BusinessModelResource bmRes =
                                exp.getBusinessModelResource();
                            // The first qualified-level resource among the expression's
                            // identifiers supplies the new level's unique name; a failure reading
                            // it sets the unresolved marker instead. Either way the search stops
                            // at that identifier.
                            if (bmRes instanceof OMAQualifiedLevel)
                            {
	    			            try 
	    			            {
	    			                _lowestCommonLevel = ((OMAQualifiedLevel)bmRes).getLevelUniqueName();
	        			            MDXGenerationUtil.applyDebugStatement(
	    	                        "Getting new lowest common level. " + _lowestCommonLevel, 
	    	                        this.getClass());
	        			            break;
	    			            } catch (MetadataException me)
	    			            {
	    			            	Logger.error(me.getLocalizedMessage(),
	    			            			this);
	    			            	_lowestCommonLevel = "[UNRESOLVED]";
	    			            	break;
	    			            }
                            }
                        }
                    }
                }
				

    	    }
		} catch (MetadataException me) 
    	{
    		Logger.error(
    				me.getLocalizedMessage(),
    				this,
    				me);
    	}
    }
    
    /**
     * Lets callers force the same unresolved marker that the reason check and the replacement code
     * look for.
     */
    public void setLowestCommonLevelUnresolved()
    {
    	_lowestCommonLevel = "[UNRESOLVED]";
    }

	
	/**
	 * Finds every filter item in the model whose comparison target is a data item backed by an
	 * expression equal to this one, and sets its look-back-replace flag. A model-less expression
	 * does nothing.
	 */
	private void checkForOLAPRASEInFilter() 
    {
        BusinessModel businessModel = getBusinessModel();
        if (businessModel != null)
        {
            List filterItems =
                businessModel.getObjects(
                		65535,
                        FilterItem.class);

            Iterator it = filterItems.iterator();
            while (it.hasNext())
            {
                FilterItem filterItem = (FilterItem) it.next();
                ExpressionInterface filterExpression =
                    filterItem.getExpression();
                if (filterExpression instanceof BaseFilterExpression)
                {
                    BaseFilterExpression filter =
                        (BaseFilterExpression) filterExpression;
                    //if there is a dataItem -- Look back at its
                    // expression
                    ExpressionInterface compareItem =
                        filter.getWhatToCompare();
                    if (compareItem instanceof DataItem)
                    {
                        DataItem dataItemCompare = (DataItem) compareItem;
                        ExpressionInterface typeOfDataItem =
                            dataItemCompare.getExpression();
                        if (typeOfDataItem
                            instanceof OLAPResourceAwareStringExpression)
                        {
                            OLAPResourceAwareStringExpression olapRASE =
                                (OLAPResourceAwareStringExpression) typeOfDataItem;
                            if (olapRASE.equals(this))
                            {
                                //this filter depends on persisted
                                //data
                                filter.setToLookBackReplace(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the base three-argument replacement and then this class's four-argument form with
     * recursion on, so the base class receives both the three- and four-argument calls.
     */
    public void replaceResource(
            BusinessModelResource oldResource,
            BusinessModelResource newResource, BusinessModel model) throws MetadataException
    {
        super.replaceResource(oldResource, newResource, model);
        replaceResource(oldResource, newResource, model, true);
    }
    /**
     * Replaces the stored dimension and hierarchy through Utils and moves listeners from an old
     * object to its replacement when the reference changed. The null-dimension check comes last,
     * so the fields are already updated when it throws.
     */
    public void replaceResource(
            BusinessModelResource oldResource,
            BusinessModelResource newResource, BusinessModel model, boolean recursive) throws MetadataException
    {
        super.replaceResource(oldResource, newResource, model, recursive);
        
        //Check original resource and determine if there is an updated resource
         Dimension oldDimension = _dimension;
         _dimension =
            (Dimension) Utils.replaceResource(
                _dimension,
                oldResource,
                newResource,
                model,
                recursive);
        if (oldDimension != _dimension)
            moveListeningTo(oldDimension, _dimension);
    
        Hierarchy oldHierarchy = _hierarchy;
        //Assuming the replacement is the same type
        _hierarchy =
            (Hierarchy) Utils.replaceResource(
                _hierarchy,
                oldResource,
                newResource,
                model,
                recursive);
        if (oldHierarchy != _hierarchy)
            moveListeningTo(oldHierarchy, _hierarchy);

        if (_dimension == null)
        {
            // dimension null exception
            MetadataException ee =
                new MetadataException(
                		IQMetadataResourceBundle.getStringResource(
            	    "OLAPResourceAwareStringDimensionIsNull.txt"));
            throw ee;
        }
    }



    /**
     * Writes the measure flag only when true and the multi-member flag only when false, matching
     * the defaults used in consumeAttributes, so omitted attributes read back to the same values.
     * The level string is always written, and the dimension and hierarchy are stored as related
     * objects.
     */
    protected void writeDefinition(
        Element thisElement,
        WritingContext writingContext)
        throws MetadataException 
    {
        super.writeDefinition(thisElement, writingContext);
        if (_isMeasure)
            setBooleanAttr(thisElement, "isMeasureOLAPRASE", _isMeasure);
        setAttr(thisElement, "memberLevelRoot", _lowestCommonLevel);
        if (!_hasMultipleMembers)
            setBooleanAttr(thisElement, "hasMultiMembers", _hasMultipleMembers);
        writeRelatedObject(_dimension, thisElement, writingContext, "Dimension");
        writeRelatedObject(_hierarchy, thisElement, writingContext, "Hierarchy");
    }


    /**
     * Restores the three persisted attributes with the same defaults writeDefinition relies on;
     * _expressionText, _parentOfChild and _isInitialMeasure are not persisted and keep their
     * constructor defaults.
     */
    public void consumeAttributes(AttributesProvider attrsProvider)
        throws SAXException 
    {
        super.consumeAttributes(attrsProvider);
        _isMeasure = attrsProvider.consumeBooleanAttr("isMeasureOLAPRASE", false);
        _lowestCommonLevel = attrsProvider.consumeAttr("memberLevelRoot");
        _hasMultipleMembers = attrsProvider.consumeBooleanAttr("hasMultiMembers", true);
    }

    /**
     * Reads back the related objects under the same names writeDefinition used, replacing both
     * fields even when an entry is absent.
     */
    public void consumeRelatedObjects(
        RelatedObjectListsHolder riHolder)
        throws SAXException 
    {
        super.consumeRelatedObjects(riHolder);
        _dimension = (Dimension) riHolder.consumeObject("Dimension");
        _hierarchy = (Hierarchy) riHolder.consumeObject("Hierarchy");
    }

}
