/*
 * Renders an HTML div that lists the filters applied to a model object, which may be a business
 * query, a data selection or a query provider. write() builds the markup in one buffer: the styled
 * opening div, an optional title, then the model's own filter text from getAppliedFilters. That
 * text can be preceded by the filters of every parent data selection, in parentheses, and followed
 * by secured slicer filters for OLAP models, with a styled, localized AND between the parts. When
 * nothing results, a "no filters" text is written instead. The filter strings come from
 * AppliedFiltersUtil, and setLocaleDependentProperties loads the AND label and condition format
 * maps that every builder depends on.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.dataselectors.filters.FilterValueFormatter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.swing.models.AppliedFiltersUtil;
import com.ralnoro.swing.models.DataItemRoleProvider;
import com.ralnoro.swing.models.QueryBasedDataItemRoleProvider;
import com.ralnoro.swing.models.WRSAppliedFiltersTransform;
import com.ralnoro.util.MapWithDefaults;
import com.ralnoro.util.Util;
import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.Format;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppliedFilters extends BaseTransformation implements ComplexStyleInterface, AppliedFiltersStyleKeysInterface {
	/**
	 * Resource-key prefix used with RB when setConditionFormatType rejects a value.
	 */
	public static final String RB_KEY = "AppliedFilters.";
	
	/**
	 * Default styles, keyed in DEFAULT_STYLE_MAP; each one carries only a class id, and the same
	 * instances are shared by every component.
	 */
	private static final ImmutableStyleInfo appliedFiltersLabelStyle = new ImmutableStyleInfo("appliedFiltersLabel");
	private static final ImmutableStyleInfo appliedFiltersLogicalOperatorStyle = new ImmutableStyleInfo("appliedFiltersLogicalOperator");
	private static final ImmutableStyleInfo appliedFiltersFilterExpressionTextStyle = new ImmutableStyleInfo("appliedFiltersFilterExpressionText");
	private static final ImmutableStyleInfo appliedFiltersDivStyle = new ImmutableStyleInfo("appliedFiltersDiv");
	private static final ImmutableStyleInfo appliedFiltersTitleStyle = new ImmutableStyleInfo("appliedFiltersTitle");

	/**
	 * Per-instance style lookups keyed by the APPLIEDFILTERS_* names, falling back to
	 * DEFAULT_STYLE_MAP; read by write() for the div and by getStyleTextInfo for every span.
	 */
	private MapWithDefaults styleMap;
	/**
	 * Static and filled lazily by setupDefaultStyleMap, so all instances share one set of default
	 * entries.
	 */
	private static final HashMap DEFAULT_STYLE_MAP = new HashMap();
	
	/**
	 * Synchronized with a size check so that concurrent constructors fill the shared map once;
	 * later calls do nothing.
	 */
	private static synchronized void setupDefaultStyleMap(){
		if (DEFAULT_STYLE_MAP.size() == 0){
			DEFAULT_STYLE_MAP.put("APPLIEDFILTERS_DIV", appliedFiltersDivStyle);
			DEFAULT_STYLE_MAP.put("APPLIEDFILTERS_LABEL", appliedFiltersLabelStyle);
			DEFAULT_STYLE_MAP.put("APPLIEDFILTERS_LOGICAL_OPERATOR", appliedFiltersLogicalOperatorStyle);
			DEFAULT_STYLE_MAP.put("APPLIEDFILTERS_FILTER_EXPRESSION", appliedFiltersFilterExpressionTextStyle);
			DEFAULT_STYLE_MAP.put("APPLIEDFILTERS_TITLE", appliedFiltersTitleStyle);
		}
	}
	
	/**
	 * Passed unchanged to both AppliedFiltersUtil calls.
	 */
	private boolean useUnfilteredMetadata;

	/**
	 * Title modes checked with ==. TITLE_ALWAYS writes the title before any model check, so it
	 * appears even with no model. TITLE_WHEN_FILTERS writes it only when the filter text is
	 * non-empty. TITLE_NEVER also suppresses the line break written before unwrapped filters.
	 */
	public final static int TITLE_ALWAYS = 0;
	public final static int TITLE_NEVER = 2;
	public final static int TITLE_WHEN_FILTERS = 4;
	
	/**
	 * Flag used to determine whether ancestor step filters should be included in applied filters.  By default this will be false.
	 */
	public static boolean IGNORE_ANCESTOR_STEP_FILTERS = false;
	

	/**
	 * Locale-specific format maps; the current conditionFormatType picks one of the two in both
	 * filter builders.
	 */
	private Map conditionTextFormatMap;

	private Map condtionSymbolFormatMap;
	
	/**
	 * Markup pieces for the outer div; for id "af1" the opening reads <div
	 * id='af1_APPLIED_FILTERS' class='...'.
	 */
	private static final String DIV_ID = "<div id='";
	private static final String END_DIV = "</div>";
	private static final String LINE_BREAK = "<br>";
	private static final String APPLIED_STATE_DIV = "_APPLIED_FILTERS' class='";
	/**
	 * Localized AND label, reloaded by setLocaleDependentProperties and placed between filter
	 * expressions.
	 */
	private String LOGICAL_AND;
	/**
	 * Caller overrides; when null, write() falls back to defaultTitle and defaultNoFilterText.
	 */
	private String title;
	private String noFilterText;
	private String defaultTitle;
	private String defaultNoFilterText;
	private int isTitleDisplayed;
	private boolean isNoFilterTextDisplayed;
	private boolean textWrapped;
	private boolean parentFiltersDisplayed;
	private String conditionFormatType;
	private Map customConditionFormats;
	private Format relationalFilterValueFormatter;
	private String labelSeparator;
	private TransformInterface relationalFilterTextTransform;
	/**
	 * Query, data selection or query provider whose filters are shown; when null, write() shows
	 * only the no-filter text.
	 */
	private Object model;
	/**
	 * When null, write() derives a provider from a query model for that call only, without storing
	 * it here.
	 */
	private DataItemRoleProvider dataItemRoleProvider;
	
	/**
	 * Uses a name generated from "_appliedFilters" as the component id.
	 */
	public AppliedFilters(){
		this(Util.getName("_appliedFilters"));
	}
	
	/**
	 * Constructor.  
	 * 
	 * @param id The id of this component.  
	 * 
	 * @see #setModel(Object)
	 * @see #setDataItemRoleProvider(DataItemRoleProvider)
	 */
	public AppliedFilters(final String id){
		super();
		setId(id);
		// The shared defaults must exist before styleMap wraps them.
		setupDefaultStyleMap();
		this.styleMap = new MapWithDefaults(DEFAULT_STYLE_MAP);
		// Loads the AND label, format maps and default texts that write() and the filter builders
		// read.
		setLocaleDependentProperties(getLocale());
		this.useUnfilteredMetadata = false;
		setTextWrapped(true);
		setTitleDisplayed(TITLE_ALWAYS);
		setNoFilterTextDisplayed(true);
		setParentFiltersDisplayed(true);
		// Goes through the setter so the value is interned for the later == checks.
		setConditionFormatType("CONDITION_FORMAT_TEXT");
		// Locale-based formatter for relational filter values; getAppliedFilters sets its business
		// query before each use.
		setRelationalFilterValueFormatter(FilterValueFormatter.getInstance(getLocale(), false));
	}
	
	/**
	 * Returns the query or data selection used as model for this component.  
	 * 
	 * @return The query or data selection used as model for this component
	 * 
	 * @see #setModel(Object)
	 */
	public Object getModel(){
		return model;
	}
	
	/**
	 * Allows clients to set the query or data selection used as model for this component.  
	 * 
	 * @param model The query or data selection used as model for this component
	 * 
	 * @see #getModel()
	 */
	public void setModel(final Object model){
		this.model = model;
	}

	/**
	 * Returns the data item role provider.  
	 * 
	 * @return The data item role provider.  
	 * 
	 * @see #setDataItemRoleProvider(DataItemRoleProvider)
	 */
	public DataItemRoleProvider getDataItemRoleProvider() {
		return dataItemRoleProvider;
	}

	/**
	 * Allows clients to set the data item role provider.  
	 * 
	 * If no data item role provider has been explicitly set, one is created on the fly 
	 * while writing when the model is a {@link BusinessQuery} or a 
	 * {@link BusinessQueryProviderInterface}.
	 * 
	 * @param dataItemRoleProvider The data item role provider
	 */
	public void setDataItemRoleProvider(DataItemRoleProvider dataItemRoleProvider) {
		this.dataItemRoleProvider = dataItemRoleProvider;
	}
	
	public void setTitle(final String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitleDisplayed(final int isTitleDisplayed) {
		this.isTitleDisplayed = isTitleDisplayed;
	}
	
	public int getTitleDisplayed() {
		return isTitleDisplayed;
	}
	
	public void setNoAppliedFiltersText(final String noFilterText) {
		this.noFilterText = noFilterText;
	}
	
	public String getNoAppliedFiltersText() {
		return noFilterText;
	}
	
	public void setNoFilterTextDisplayed(final boolean isNoFilterTextDisplayed) {
		this.isNoFilterTextDisplayed = isNoFilterTextDisplayed;
	}
	
	public boolean isNoFilterTextDisplayed() {
		return isNoFilterTextDisplayed;
	}
	
	public void setTextWrapped(final boolean textWrapped) {
		this.textWrapped = textWrapped;
	}
	
	public boolean isTextWrapped() {
		return textWrapped;
	}

	public void setParentFiltersDisplayed(final boolean parentFiltersDisplayed) {
		this.parentFiltersDisplayed = parentFiltersDisplayed;
	}
	
	public boolean isParentFiltersDisplayed() {
		return parentFiltersDisplayed;
	}
	
	public void setConditionFormatType(final String conditionFormatType) {
		// Only these two values are accepted; null or anything else throws. Interning keeps the ==
		// comparisons against the literals in the filter builders correct.
		if ("CONDITION_FORMAT_SYMBOL".equals(conditionFormatType) || "CONDITION_FORMAT_TEXT".equals(conditionFormatType)) {
			this.conditionFormatType = conditionFormatType.intern();
		} else {
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "invalidConditionFormat.err.txt" , getLocale()));
		}
	}
	
	public String getConditionFormatType() {
		return conditionFormatType;
	}

	public void setLabelSeparator(final String labelSeparator) {
		this.labelSeparator = labelSeparator;
	}
	
	public String getLabelSeparator() {
		return labelSeparator;
	}
	
	/**
	 * Gets the custom Format Map, may be null 
	 * @return Map Custom FormatMap.
	 */
	public Map getCustomFormatMap() {
		return this.customConditionFormats;
	}
	
	/**
	 * Sets a custom format map.
	 * 
	 * Entries of the custom format map take precedence over the default condition formats.
	 * 
	 * @param  customFormats Custom format Map 
	 */
	public void setCustomFormatMap(final Map customFormats) {
		this.customConditionFormats = customFormats;
	}
	
	public Format getRelationalFilterValueFormatter() {
		return this.relationalFilterValueFormatter;
	}	
	
	public void setRelationalFilterValueFormatter(final Format relationalFilterValueFormatter) {
		this.relationalFilterValueFormatter = relationalFilterValueFormatter;
	}

	public TransformInterface getRelationalFilterTextTransform() {
        return relationalFilterTextTransform;
    }

    public void setRelationalFilterTextTransform(TransformInterface relationalFilterTextTransform) {
        this.relationalFilterTextTransform = relationalFilterTextTransform;
    }

    @Override
    public void write(PrintWriter out) throws IOException {
		// An invisible component writes nothing but still releases its resources.
		if ( !isVisible() ) {
			cleanUpResources();
			return;
		}
		super.write(out);

		//Set up the string buffer to hold the HTML
		StringBuffer sb = new StringBuffer();
		// Chosen before any branch because both "none" paths use it.
		String noFilters = getNoAppliedFiltersText() != null ? getNoAppliedFiltersText() : defaultNoFilterText;

		// The div style goes straight into the class attribute, so its class id is written even
		// when empty; spans instead go through getStyleTextInfo, which drops empty parts.
		StyleInfo divStyle = (StyleInfo) getStyleMap().get("APPLIEDFILTERS_DIV");
		
		sb.append(DIV_ID);
		sb.append(getId());
		sb.append(APPLIED_STATE_DIV);
		sb.append(divStyle.getClassid());
		sb.append("'");
		if (divStyle.getStyle() != null) {
			sb.append(" style='"); 
			sb.append(divStyle.getStyle());
			sb.append("'");
		}
		
		sb.append(">");
		
		String titleString = getTitle() != null ? getTitle() : defaultTitle;
		
		// print title if defined
		if (getTitleDisplayed() == TITLE_ALWAYS && titleString != null && titleString.length() > 0) {
			sb.append("<span ").append(getStyleTextInfo("APPLIEDFILTERS_TITLE")).append(">");
			sb.append(titleString).append("&#160;");
			
			sb.append("</span>");
		}
		
		if (model != null) {
			// The styled AND is built once and used for joining parent, own and secured filters in
			// write() and getParentFilterText.
			StringBuffer logicalSB = new StringBuffer();
			logicalSB.append("<span ").append(getStyleTextInfo("APPLIEDFILTERS_LOGICAL_OPERATOR")).append(">");
			logicalSB.append(LOGICAL_AND);
			logicalSB.append("</span>");
			String logicalAndText = logicalSB.toString();

			// The local variable shadows the field. Without an explicit provider, a BusinessQuery
			// model or a provider's query yields a QueryBasedDataItemRoleProvider; any other model
			// type passes null.
			Object dataItemRoleProvider = getDataItemRoleProvider();
			
			if (dataItemRoleProvider == null){
				Object model = getModel();
				if (model instanceof BusinessQuery){
					dataItemRoleProvider = new QueryBasedDataItemRoleProvider((BusinessQuery) model);
				} else if (model instanceof BusinessQueryProviderInterface){
					dataItemRoleProvider = new QueryBasedDataItemRoleProvider(((BusinessQueryProviderInterface)model).getBusinessQuery());
				}
			}
			
			//Get applied filters for model
			String filterText = getAppliedFilters(this.model, (DataItemRoleProvider)dataItemRoleProvider, false);

			//if enabled get applied filters for the parent queries
			String parentFilterText = isParentFiltersDisplayed() 
				? getParentFilterText(logicalAndText)
				: "";
			// Parent filters go first, in parentheses. With wrapping, parent "P" and own "F" give
			// "(P) AND F"; without it, "(P)<br>AND<br>F". When the model has no filters of its
			// own, the parent text is used alone and without parentheses.
			if (parentFilterText.length() > 0) {
				if (filterText.length() > 0) {
					if (!isTextWrapped()) {
						filterText = LINE_BREAK + logicalAndText + LINE_BREAK + filterText;		
					} else {
						// add AND between filters
						filterText = " " + logicalAndText + " " + filterText;
					}
					filterText = "(" + parentFilterText + ")" + filterText;
				} else {
					filterText = parentFilterText;
				}
			}
			
			// Get secured slicer filters for OLAP queries.
			String securedFiltersText = getOLAPSecuredSlicerMemberFilters();
			// Secured slicer filters are appended last. With wrapping a styled AND separates them,
			// while unwrapped text gets only a line break and no AND.
			if (securedFiltersText.length() > 0) {
				if (filterText.length() > 0) {
					if (!isTextWrapped()) {
						filterText = filterText + LINE_BREAK;
					} else {
						// add AND between filters
						filterText = filterText + " " + logicalAndText + " ";
					}	
				
					filterText = filterText + securedFiltersText;
				} else {
					filterText = securedFiltersText;
				}	
			}
			
			if(filterText.length() > 0){
				
				// TITLE_WHEN_FILTERS is handled here, after the filter text is known to be
				// non-empty.
				if(this.getTitleDisplayed() == TITLE_WHEN_FILTERS && titleString != null && titleString.length() > 0){
					sb.append("<span ").append(getStyleTextInfo("APPLIEDFILTERS_TITLE")).append(">");
					sb.append(titleString).append("&#160;");
					
					sb.append("</span>");
				}
				
				// Unwrapped filters start on their own line unless the title mode is TITLE_NEVER;
				// any other mode value also adds the break.
				if(this.getTitleDisplayed() != TITLE_NEVER && !this.isTextWrapped()){
					sb.append(LINE_BREAK); 
				}
				sb.append(filterText);
			}else{ // print 'none'
				// Writes the no-filter text only if it is enabled and non-empty; otherwise the div
				// closes empty apart from any title.
				if (isNoFilterTextDisplayed() && noFilters != null && noFilters.length() > 0) {
					sb.append("<span ").append(getStyleTextInfo("APPLIEDFILTERS_FILTER_EXPRESSION")).append(">");
					sb.append(noFilters);
					sb.append("</span>");
				}
			}
		} else { // print 'none'
			if (isNoFilterTextDisplayed() && noFilters != null && noFilters.length() > 0) {
				sb.append("<span ").append(getStyleTextInfo("APPLIEDFILTERS_FILTER_EXPRESSION")).append(">");
				sb.append(noFilters);
				sb.append("</span>");
			}
		}
		
		// The div is closed in every visible case, then printed as a single line and resources are
		// released.
		sb.append(END_DIV);

		//Write out results
		out.println(sb.toString());

		//Clean up
		cleanUpResources();
	}



	/**
	 * Finds a DataSelection either as the model itself or as the query of a provider; any other
	 * model gives "". Walks the parent chain from the nearest parent to the root. Each ancestor's
	 * filters are fetched with no role provider, with IGNORE_ANCESTOR_STEP_FILTERS as the ancestor
	 * flag. Ancestors without filters are skipped, so no AND is left dangling: for a chain
	 * child→A→B with only A filtered, the result is A's text alone.
	 */
	private String getParentFilterText(String logicalAndText) {
		String parentFilterText = "";
		DataSelection ds = null;
		
		if (model instanceof DataSelection) {
			ds = (DataSelection) model;
		} else if (model instanceof BusinessQueryProviderInterface){
			BusinessQuery bq = ((BusinessQueryProviderInterface) model).getBusinessQuery();
			if (bq instanceof DataSelection) {
				ds = (DataSelection) bq;
			}
		}
		if(ds != null){
			DataSelection currentDataSelection = ds;
			while(currentDataSelection.getParentDataSelection()!=null){
				currentDataSelection = currentDataSelection.getParentDataSelection();
				String currentParentFilterText = getAppliedFilters(currentDataSelection, null, IGNORE_ANCESTOR_STEP_FILTERS);
				//only if there is filters text does adding to parent filter text matter.
				if (currentParentFilterText.length() > 0){
					//if there are filters to combine
					if(parentFilterText.length() > 0 ){
						if (!isTextWrapped()) {
							parentFilterText = parentFilterText + LINE_BREAK + logicalAndText+ LINE_BREAK;
						} else {
							parentFilterText = parentFilterText +" "+logicalAndText +" ";
						}
					}
					parentFilterText = parentFilterText+currentParentFilterText;
				}
			}
		}
		
		return parentFilterText;
	}

	/**
	 * Yields text only when isOLAP accepts the model. The data set is passed only when the model
	 * is an OLAPDataSetInterface, and the query comes from a provider or a BusinessQuery model;
	 * either may be null when handed to AppliedFiltersUtil.
	 */
	private String getOLAPSecuredSlicerMemberFilters() {
		if (model != null && isOLAP(model)) {
			// Identity comparison works because setConditionFormatType interns the value.
			Map defaultConditionFormatMap = this.getConditionFormatType() == "CONDITION_FORMAT_TEXT" ? conditionTextFormatMap : condtionSymbolFormatMap;
			Map customFormats = this.getCustomFormatMap();

			Map conditionFormatMap;
			
			if (customFormats != null) {
				// Custom entries take precedence and lookups fall back to the default map for the
				// chosen format type.
				conditionFormatMap = new MapWithDefaults(defaultConditionFormatMap);
				((MapWithDefaults) conditionFormatMap).setInternalMap(customFormats);
			} else {
				conditionFormatMap = defaultConditionFormatMap;
			}	
				
			OLAPDataSetInterface dsi = null;
			BusinessQuery bq = null;
			
			if (model instanceof OLAPDataSetInterface) {
				dsi = (OLAPDataSetInterface) model;
			}
			if (model instanceof BusinessQueryProviderInterface) {
				bq = ((BusinessQueryProviderInterface) model).getBusinessQuery();
			} else if (model instanceof BusinessQuery) {
				bq = (BusinessQuery)model;
			}

			
			List filters = AppliedFiltersUtil.getSecuredSlicerMembersFilters(bq, dsi, 
					getTextStyleMap(), conditionFormatMap, getLabelSeparator(), isUseUnfilteredMetadata());
			
			// build list of filter expressions with logical operator AND
			StringBuffer sb = new StringBuffer();

			// Entries that are not strings or are empty are skipped. A separator is written before
			// each entry after index 0: a styled AND when wrapped, only a line break when not.
			if (filters != null && filters.size() > 0 ) {
				int size = filters.size();
				for (int i = 0; i < size; i++) {
					Object obj = filters.get(i);
					if (obj instanceof String && ((String) obj).length() > 0) {
						if (i > 0) {
							if (isTextWrapped()) {
								sb.append(" ");
								sb.append("<span ").append(getStyleTextInfo("APPLIEDFILTERS_LOGICAL_OPERATOR")).append(">");
								sb.append(LOGICAL_AND);
								sb.append("</span>");
								sb.append(" ");
							} else {
								sb.append(LINE_BREAK);
							}
						}
						String text = (String) obj;
						
						sb.append(text);
					}				
				}
			}
			
			return sb.toString();
			
		} else {
			return "";
		}
	}
	
	/**
	 * Get the list of filters that were applied for the model filter.  
	 * 
	 * @param filterModel The filter model 
	 * @param roleProvider The data item role provider
	 * @param treatAsAncestorQuery True if the query should be treated as an ancestor query, false otherwise
	 * 
	 * @return The filters that were applied for the model filter 
	 */
	private String getAppliedFilters(final Object filterModel, final DataItemRoleProvider roleProvider, final boolean treatAsAncestorQuery) {
		
		// Same format map choice and custom layering as in getOLAPSecuredSlicerMemberFilters.
		Map defaultConditionFormatMap = this.getConditionFormatType() == "CONDITION_FORMAT_TEXT" ? conditionTextFormatMap : condtionSymbolFormatMap;
		Map customFormats = this.getCustomFormatMap();

		Map conditionFormatMap;
		
		if (customFormats != null) {
			conditionFormatMap = new MapWithDefaults(defaultConditionFormatMap);
			((MapWithDefaults) conditionFormatMap).setInternalMap(customFormats);
		} else {
			conditionFormatMap = defaultConditionFormatMap;
		}	
			
		Format relationalFilterValueFormatter = getRelationalFilterValueFormatter();
		
		// The formatter is given the query of the component's model rather than filterModel, so
		// parent selections are formatted against the same query; the query is null when the model
		// is neither a query nor a provider.
		if(relationalFilterValueFormatter instanceof FilterValueFormatter){
			BusinessQuery bq = null;
			if (model instanceof BusinessQuery) {
				bq = (BusinessQuery)model;
			} else if (model instanceof BusinessQueryProviderInterface) {
				bq = ((BusinessQueryProviderInterface) model).getBusinessQuery();
			}
			((FilterValueFormatter)relationalFilterValueFormatter).setBusinessQuery(bq);
        }
		
		List filters = AppliedFiltersUtil.getAppliedFilters(filterModel, treatAsAncestorQuery, roleProvider, getLocale(), 
				isTextWrapped(), getTextStyleMap(), conditionFormatMap, relationalFilterValueFormatter, 
				getLabelSeparator(), 0, isUseUnfilteredMetadata());
       	
       	
		// build list of filter expressions with logical operator AND
		StringBuffer sb = new StringBuffer();

		if (filters != null && filters.size() > 0 ) {
			// Decided from filterModel, which differs from the component's model for parent
			// selections; it controls both the unwrapped separator and whether the text transform
			// applies.
			boolean isOLAP = isOLAP(filterModel);
        	int size = filters.size();
        	for (int i = 0; i < size; i++) {
        		Object obj = filters.get(i);
        		if (obj instanceof String && ((String) obj).length() > 0) {
        			if (i > 0) {
        				if (isTextWrapped()) {
        					sb.append(" ");
							sb.append("<span ").append(getStyleTextInfo("APPLIEDFILTERS_LOGICAL_OPERATOR")).append(">");
							sb.append(LOGICAL_AND);
							sb.append("</span>");
        					sb.append(" ");
        				} else {
        					// Unwrapped OLAP filters are separated by a line break only, while
        					// relational ones get a line break, AND and a line break.
        					if (isOLAP) {
        						sb.append(LINE_BREAK);
        					} else {
        						sb.append(LINE_BREAK);
        						sb.append("<span ").append(getStyleTextInfo("APPLIEDFILTERS_LOGICAL_OPERATOR")).append(">");
        						sb.append(LOGICAL_AND);
        						sb.append("</span>");
        						sb.append(LINE_BREAK);
        					}
        				}
        			}
        			
    				// apply the relational filter text transform, if defined, to non-OLAP filters
        			String text = (String) obj;												
					// The text transform applies only to non-OLAP string entries.
					TransformInterface transform = getRelationalFilterTextTransform();
					if (!isOLAP && transform != null) {						
	        			// set business model if set on appliedFilters
	        			if (transform instanceof WRSAppliedFiltersTransform) {
	        				((WRSAppliedFiltersTransform)transform).setBusinessModel(getBusinessModel());
	        			}    				
						// If the transform throws a TransformException, the untransformed text is
						// kept.
						try {
							text = getRelationalFilterTextTransform().transform(text).toString();
						} catch (TransformException e) {}
					}	
					sb.append(text);
        		} else if (obj instanceof String[]) {
        			String[] array = (String[])(String[]) obj;										        			
        			if (array.length > 1) {
        				sb.append(array[0]);
        				sb.append(array[1]);
        			}
					sb.append(LINE_BREAK);		
        		}
        	}
        }
		
		return sb.toString();
	}


	/**
	 * Get the list of filters that were applied for the model filter.
	 * 
	 * @param  filterModel the model filter
	 * @return             a list of filters that were applied for the model filter
	 */
	public String getAppliedFilters(Object filterModel) {		
		// Uses only the explicitly set role provider, so no provider is derived from the query
		// here, unlike in write().
		return getAppliedFilters(filterModel, getDataItemRoleProvider(), false);
	}

	@Override
	protected void setLocaleDependentProperties(Locale locale) {
		super.setLocaleDependentProperties(locale);
		LOGICAL_AND = com.ralnoro.dataselectors.filters.RB.getStringResource("Util.", "Boolean.AND.Label.txt", locale);
		this.condtionSymbolFormatMap = AppliedFiltersUtil.getFormatMap(locale, "CONDITION_FORMAT_SYMBOL", "outputTypeHTML");
		this.conditionTextFormatMap = AppliedFiltersUtil.getFormatMap(locale, "CONDITION_FORMAT_TEXT", "outputTypeHTML");
		this.defaultTitle = com.ralnoro.swing.models.RB.getStringResource("AppliedFiltersUtil.", "appliedFiltersTitle.txt", locale);
		this.defaultNoFilterText = com.ralnoro.swing.models.RB.getStringResource("AppliedFiltersUtil.", "noFiltersApplied.txt", locale);
	}

	/**
	 * Turns the expression, label and operator styles into attribute strings keyed by span name
	 * for AppliedFiltersUtil; a style that yields an empty string is left out, not mapped to "".
	 */
	private Map getTextStyleMap() {
		HashMap textStyles = new HashMap();
		String filterExpressionStyle = getStyleTextInfo("APPLIEDFILTERS_FILTER_EXPRESSION");
		if ( filterExpressionStyle.length() > 0) {
			textStyles.put("Filter_Text_Span", filterExpressionStyle);
		}
		String filterLabelStyle = getStyleTextInfo("APPLIEDFILTERS_LABEL");
		if ( filterLabelStyle.length() > 0) {
			textStyles.put("Filter_Label_Span", filterLabelStyle);
		}
		String filterLogicalOperatorStyle = getStyleTextInfo("APPLIEDFILTERS_LOGICAL_OPERATOR");
		if ( filterLogicalOperatorStyle.length() > 0) {
			textStyles.put("Logical_Operator_Span", filterLogicalOperatorStyle);
		}
		return textStyles;
	}

	/**
	 * Builds the attribute text that callers append after "<span". For class id
	 * "appliedFiltersLabel" with no inline style, the result is " class='appliedFiltersLabel'",
	 * and the leading space keeps it apart from the tag name. A missing key or empty parts give
	 * "".
	 */
	private String getStyleTextInfo(String styleKey) {		
		StyleInfo style = (StyleInfo) getStyleMap().get(styleKey);		
		String styleString = "";
		
		if (style != null){
			String classID = style.getClassid();
			if (classID != null && classID.length() > 0) {
				styleString += " class='" + classID + "'";
			}
			String inlineStyle = style.getStyle();
			if (inlineStyle != null && inlineStyle.length() > 0) {
				styleString += " style='" + inlineStyle + "'";
			}
		}	
		
		return styleString;
	}
	
	/**
	 * A provider is judged by its query's business model structure and a DataSelection by its own
	 * structure; every other type, including a plain BusinessQuery, counts as non-OLAP.
	 */
	private boolean isOLAP(final Object model) {
		boolean olap = false;
		if(model instanceof BusinessQueryProviderInterface){
			BusinessQuery bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();
			olap = bq.getBusinessModel().getStructure().isOLAP();
		}else if(model instanceof DataSelection){
			DataSelection ds = (DataSelection)model;
			olap = ds.getStructure().isOLAP();
		}
		return olap;
	}
	
	/**
	 * Resolves the business model the same way isOLAP resolves a model, returning null for other
	 * model types.
	 */
	private BusinessModel getBusinessModel() {
		if (model instanceof BusinessQueryProviderInterface) {
			return ((BusinessQueryProviderInterface) model).getBusinessQuery().getBusinessModel();
		} else if (model instanceof DataSelection) {
			DataSelection ds = (DataSelection) model;
			return ds.getBusinessModel();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the instance's own map, not a copy, so entries put into it replace the defaults for
	 * this component.
	 */
	public Map getStyleMap() {
		return styleMap;
	}

    public boolean isUseUnfilteredMetadata() {
        return useUnfilteredMetadata;
    }

    public void setUseUnfilteredMetadata(boolean useUnfilteredMetadata) {
        this.useUnfilteredMetadata = useUnfilteredMetadata;
    }

}
