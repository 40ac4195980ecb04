/*
 * Renders an OLAP data set as an HTML table. writeTableHeader opens the table and writes a title
 * row. writeColumnHeader writes one header row per column level. writeRows writes the row-title
 * labels, the row headers with their row spans and ragged-hierarchy padding, and the data cells.
 * writeTableFooter writes a footer row, closes the table and can append a form with hidden fields.
 * setup must run first, because it caches the column tuple elements and level labels that the
 * writers index; renderers are shared objects that are reset, styled, rendered and restored cell
 * by cell, while public getters expose the current area, header level, tuples, cell ordinal and
 * measure.
 */
package com.ralnoro.servlet.tbeans.olaptableview.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.rpf.Rule;
import com.ralnoro.rpf.RuleEngine;
import com.ralnoro.rpf.TargetInterface;
import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.rpf.data.MissingValue;
import com.ralnoro.rpf.data.ValueInterface;
import com.ralnoro.rpf.data.Variable;
import com.ralnoro.rpf.expr.EvaluateException;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.StyleInterface;
import com.ralnoro.servlet.tbeans.form.BaseHidden;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.form.html.FormViewInterface;
import com.ralnoro.servlet.tbeans.form.html.Hidden;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.olaptableview.BaseOLAPTableView;
import com.ralnoro.servlet.tbeans.olaptableview.OLAPTableArea;
import com.ralnoro.servlet.tbeans.tableview.TableCellContentsRenderer;
import com.ralnoro.servlet.tbeans.tableview.TableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.TableViewActionSupportFilter;
import com.ralnoro.servlet.tbeans.tableview.html.BaseTableCell;
import com.ralnoro.servlet.tbeans.tableview.html.HtmlTableViewUtil;
import com.ralnoro.servlet.tbeans.tableview.html.ResizingUtil;
import com.ralnoro.servlet.tbeans.tableview.rpf.RulesUtil;
import com.ralnoro.servlet.tbeans.tableview.rpf.html.ConditionTableCellRenderer;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.swing.visuals.olaptableview.OLAPCellRendererManager;
import com.ralnoro.swing.visuals.olaptableview.OLAPTableFormatArea;
import com.ralnoro.util.MapWithDefaults;
import com.ralnoro.util.Util;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 *  Base implementation of OLAPTableView.  To be used primarily to create
 *  an OLAPTableView transform for the web.
 *   
 *  @beaninfo
 *  computationType: data
 *  			 
 *  
 */
public class OLAPTableView extends BaseOLAPTableView implements ComplexStyleInterface, OLAPTableViewStyleKeysInterface,FormViewInterface {

    static final long serialVersionUID = -1052836188385029125L;
    
    /**
     * Prefix joined to resource names for RB.getStringResource, as in the localized message thrown
     * by writeColumnHeader when no model is set.
     */
    static final String RB_KEY = "OLAPTableView.";
	/**
	 * Separates the level depth from the minimum coordinate in generated element ids. For a view
	 * with id "view", a row element at depth 1 whose minimum coordinate is 5 gets "view_r1_5".
	 */
	static final String ID_LEVEL_DELIMIT = "_";
	/**
	 * Separates element ids in the headers string that getHeaders builds for data cells. The HTML
	 * headers attribute takes a space-separated list of ids.
	 */
	static final String ID_DELIMIT = " ";

    // This is the start of the style class names for the non-data areas
    private static final String baseAreaStyleClassPrefix = "OLAPTable_";

    /**
     * Per-area style class prefixes, indexed by OLAPTableArea.getIndex(). updateCurrentAreaPrefix
     * falls back to "OLAPTable_" plus the area's default prefix and "_" when an area's entry is
     * null.
     */
    private static final String[] areaStyleClassPrefixList = new String[5];

    /**
     * Prefix handed to Util.getName to build the id the no-argument constructor assigns; the
     * two-argument constructors replace it with the given name.
     */
    private static String namePrefix = "otv";

    private boolean formEnabled;
    /**
     * Default data cell renderer, used when no registered or area renderer applies, when a data
     * item ID is invalid, and for the narrow pad cells around rule values.
     */
    private DefaultOLAPTableDataCellRenderer dcr;
    private TableCellRenderer defaultHeaderRenderer;
    /**
     * One renderer slot per table area, indexed by OLAPTableArea.getIndex(). A null slot makes
     * getHeaderRenderer fall back to defaultHeaderRenderer.
     */
    TableCellRenderer areaRenderers[] = new TableCellRenderer[OLAPTableArea.getAreas().length];
    /**
     * Axis header labels, one per row level, loaded in setup. Their count sets how many columns
     * the row headers, title cells and spanning rows occupy.
     */
    protected String[] rowLevelLabels;
    /**
     * Elements of each visible row tuple, indexed [row][level] and rebuilt at the start of
     * writeRows, so writeData and writeRowHeader can only run after that.
     */
    protected TupleElementInterface[][] rowTupleElements;
    protected String[] columnLevelLabels;
    /**
     * Elements of each column tuple, indexed [column][level] and built in setup. Data cell k reads
     * entry k, so the indices line up with the cells fetched for a row.
     */
    protected TupleElementInterface[][] columnTupleElements;
    /**
     * Name-to-value pairs written as hidden inputs by writeTableFooter, and only when the form is
     * enabled. Keys and values are cast to String there.
     */
    private HashMap additionalParameters;
    private Form formObject;
    /**
     * Action filters for the column headers, titles and the other areas. Each is created on first
     * use with pooling on, then reused and refreshed with the current model and axis on every
     * write.
     */
    TableViewActionSupportFilter columnHeadersFilter;
    ActionSupportFilter columnTitleFilter;
    ActionSupportFilter rowTitleFilter;
    TableViewActionSupportFilter rowHeadersFilter;
    TableViewActionSupportFilter dataCellFilter;
    /**
     * Data cell renderers keyed by data item ID or by "DEFAULT_COLOR_MAP_ID". writeData consults
     * them first whenever the map is not empty.
     */
    private Map cellRenderers;
    /**
     * Area-based data cell renderers consulted when cellRenderers gives none. The same object
     * reports the matching measure and its location for rule evaluation.
     */
    private OLAPCellRendererManager cellRendererManager;
    /**
     * Absolute ordinal of the data cell being rendered, read through getCurrentCellOrdinal and
     * getCurrentCellRawValue. writeRows sets it back to -1 when it finishes.
     */
    private int currentCellOrdinal;
    /**
     * Area and class prefix of the cell being rendered, set by updateCurrentAreaPrefix and cleared
     * by resetCurrentAreaPrefix, so renderers can ask which part of the table they are in.
     */
    private String _currentAreaPrefix = null;
    private OLAPTableArea _currentArea = null;
    /**
     * Holds the tuple element being padded only while blank ragged-hierarchy cells render. It is
     * null at all other times and is read through getRaggedTupleInterface.
     */
    private TupleElementInterface _raggedTupleElement = null;
    /**
     * Cache of each tuple's header-id string, keyed by object identity rather than equals. It
     * lives until cleanUpResources clears it.
     */
    private Map columnTupleIds;
    private Map rowTupleIds;

    private BaseTransformation _title;
    private BaseTransformation _footer;

    /**
     * Level index of the header cell being written, or -1 outside header writing, exposed through
     * getCurrentHeaderIndex.
     */
    private int _headerIndex = -1;

    private TupleInterface _currentRowTuple = null;
    private TupleInterface _currentColumnTuple = null;

    /**
     * One ResizingUtil reused across header areas and cleared by createResizingUtil before each
     * area. _resizedColumns collects the resize entries that each area's script is written from.
     */
    private ResizingUtil _resizingUtil;
    private HashMap _resizedColumns = new HashMap();

    /**
     * Scratch buffer shared by the id builders. getSmallBuffer empties it on every call, so a
     * caller must turn its content into a String before any other builder runs.
     */
    private StringBuffer smallTempBuffer;

    private CommonLoggerInterface log = null;

    /**
     * Default style infos shared by all instances. Each instance's style map falls back to it for
     * keys it does not set itself.
     */
    private static final HashMap defaultStyleMap = new HashMap();
    
    /**
     * Fills the shared defaults once. The method is synchronized and checks for an empty map, so
     * concurrent constructors do not add the entries twice. Values holding two class names, such
     * as "OLAPTableData OLAPTableTotalsData", give a totals cell both the base and the totals CSS
     * class.
     */
    private static synchronized void setupDefaultStyleMap() {
        if(defaultStyleMap.size() == 0 ) {
            
            addDefaultStyle("OLAPTABLEVIEW_STYLE"                                   , "OLAPMainTable");
            
            addDefaultStyle("OLAPTABLEVIEW_COLUMN_HEADER_STYLE"                     , "OLAPTableColumnHeader");
            addDefaultStyle("OLAPTABLEVIEW_COLUMN_MEASURE_HEADER_STYLE"             , "OLAPTableColumnMeasureHeader");
            addDefaultStyle("OLAPTABLEVIEW_COLUMN_TITLE_HEADER_STYLE"               , "OLAPTableColumnTitleHeader");
            addDefaultStyle("OLAPTABLEVIEW_ROW_HEADER_STYLE"                        , "OLAPTableRowHeader");
            addDefaultStyle("OLAPTABLEVIEW_ROW_MEASURE_HEADER_STYLE"                , "OLAPTableRowMeasureHeader");
            addDefaultStyle("OLAPTABLEVIEW_ROW_TITLE_HEADER_STYLE"                  , "OLAPTableRowTitleHeader");
            addDefaultStyle("OLAPTABLEVIEW_EMPTY_ROW_TITLE_HEADER_STYLE"            , "OLAPTableEmptyRowTitleHeader");
            addDefaultStyle("OLAPTABLEVIEW_RAGGED_COLUMN_HEADER_STYLE"              , "OLAPTableRaggedColumnHeader");
            addDefaultStyle("OLAPTABLEVIEW_RAGGED_ROW_HEADER_STYLE"                 , "OLAPRaggedRow");
            addDefaultStyle("OLAPTABLEVIEW_RAGGED_LAST_ROW_HEADER_STYLE"            , "OLAPRaggedLastRow");
            
            addDefaultStyle("OLAPTABLEVIEW_DATA_STYLE"                              , "OLAPTableData");
            addDefaultStyle("OLAPTABLEVIEW_EMPTY_DATA_STYLE"                        , "emptyTableData");
            addDefaultStyle("OLAPTABLEVIEW_TOTALS_STYLE"                            , "OLAPTableData OLAPTableTotalsData");
            addDefaultStyle("OLAPTABLEVIEW_SUBTOTALS_STYLE"                         , "OLAPTableData OLAPTableSubtotalsData");
            
            addDefaultStyle("OLAPTABLEVIEW_TOTALS_ROW_HEADER_STYLE"                 , "OLAPTableRowHeader OLAPTableTotalsHeader");
            addDefaultStyle("OLAPTABLEVIEW_SUBTOTALS_ROW_HEADER_STYLE"              , "OLAPTableRowHeader OLAPTableSubtotalsHeader");
            addDefaultStyle("OLAPTABLEVIEW_TOTALS_COLUMN_HEADER_STYLE"              , "OLAPTableColumnHeader OLAPTableTotalsHeader");
            addDefaultStyle("OLAPTABLEVIEW_SUBTOTALS_COLUMN_HEADER_STYLE"           , "OLAPTableColumnHeader OLAPTableSubtotalsHeader");
            
            addDefaultStyle("OLAPTABLEVIEW_TOTALS_FOR_EXPORT_TO_EXCEL_STYLE"        , "OLAPTableTotalsDataForExportToExcel");            
            addDefaultStyle("OLAPTABLEVIEW_SUBTOTALS_FOR_EXPORT_TO_EXCEL_STYLE"     , "OLAPTableSubtotalsDataForExportToExcel");            
            
            addDefaultStyle("OLAPTABLEVIEW_TOTALS_ROW_HEADER_FOR_EXPORT_TO_EXCEL_STYLE"       , "OLAPTableTotalsRowHeaderForExportToExcel");
            addDefaultStyle("OLAPTABLEVIEW_SUBTOTALS_ROW_HEADER_FOR_EXPORT_TO_EXCEL_STYLE"    , "OLAPTableSubtotalsRowHeaderForExportToExcel");
            addDefaultStyle("OLAPTABLEVIEW_TOTALS_COLUMN_HEADER_FOR_EXPORT_TO_EXCEL_STYLE"    , "OLAPTableTotalsColumnHeaderForExportToExcel");
            addDefaultStyle("OLAPTABLEVIEW_SUBTOTALS_COLUMN_HEADER_FOR_EXPORT_TO_EXCEL_STYLE" , "OLAPTableSubtotalsColumnHeaderForExportToExcel");
            
            addDefaultStyle("OLAPTABLEVIEW_TITLE_ROW_STYLE"                         , "OLAPTableTitleRow");
            addDefaultStyle("OLAPTABLEVIEW_FOOTER_ROW_STYLE"                        , "OLAPTableFooterRow");
        }
    }
    
    /**
     * Stores the class name or names under the style key as an ImmutableStyleInfo in the shared
     * default map.
     */
    private static void addDefaultStyle(String key, String classid) {
        defaultStyleMap.put(key, new ImmutableStyleInfo(classid));
    }
    
    /**
     * Gives the view a generated id and installs the shared defaults behind its style map. The
     * cast requires getStyleMap to return a MapWithDefaults. After that, any style key not set on
     * this instance, such as OLAPTABLEVIEW_DATA_STYLE, resolves to the default class. The renderer
     * maps and tuple-id caches begin empty, and the cell ordinal begins at -1.
     */
    public OLAPTableView() {
        setId(Util.getName(namePrefix));
        log = LoggerRepository.getLogger( OLAPTableView.class.getPackage().getName(), null );
        
        setupDefaultStyleMap();
        ((MapWithDefaults)getStyleMap()).setDefaultMap(defaultStyleMap);
        
        dcr = new DefaultOLAPTableDataCellRenderer();
        defaultHeaderRenderer = new DefaultOLAPTableLabelCellRenderer();
        formEnabled = false;
        additionalParameters = null;
        columnHeadersFilter = null;
        columnTitleFilter = null;
        rowTitleFilter = null;
        rowHeadersFilter = null;
        dataCellFilter = null;
        cellRenderers = new HashMap();
        cellRendererManager = new OLAPCellRendererManager();
        currentCellOrdinal = -1;
        rowTupleIds = new IdentityHashMap();
        columnTupleIds = new IdentityHashMap();
        
    }
  
    /**
     * Replaces the generated id with the given name before setting the model, so later ids built
     * from getId() use that name.
     */
    public OLAPTableView(String name, OLAPDataSetInterface model) {
        this();
        setId(name);
        setModel(model);
    }

    public OLAPTableView(
        String name,
        OLAPDataSetInterface model,
        HttpServletRequest request,
        HttpServletResponse response) {

        this(name, model);
        setResponse(response);
        setRequest(request);
    }


    /**
     * After the superclass stores the model, the view's locale is pushed into it. An OLAPException
     * from setLocale does not stop the call.
     */
    public void setModel(OLAPDataSetInterface model) {
        super.setModel(model);
        try {
            model.setLocale(getLocale());
        }
        catch (OLAPException oe) {
        }
    }

    public void writeEmptyTable(PrintWriter out) throws IOException {
        HtmlTableViewUtil.writeEmptyTable(this, out);
    }

    /**
     * A title renderer takes precedence over the internal title transformation. Without either,
     * only the table opening from HtmlTableViewUtil is written.
     */
    public void writeTableHeader(PrintWriter out) throws IOException {
    	
        HtmlTableViewUtil.writeTableHeader(this, out);

        if (getTitleRenderer() != null) {
            writeSpanAll(out, getTitleRenderer(), getTitle(),"OLAPTABLEVIEW_TITLE_ROW_STYLE");
        }
        else if (getInternalTitle() != null) {
            writeSpanAll2(out, getInternalTitle());
        }
    }
    
    
    /**
     * The full table width: the data columns, counting rule expansion, plus one column per row
     * level.
     */
    public int getColSpanAll() {
    	int width = getColSpanAllIncludeRules();    	
    	width += rowLevelLabels.length;
    	return width;
    }

   

    /**
     * Writes the internal title in a single th spanning the whole table, styled with the column
     * header style. With 3 row levels and visible columns 2 to 6 and no rules, colspan is 3 + 5 =
     * 8. The transformation is appended through StringBuffer.append(Object), so its toString
     * supplies the markup.
     */
    private void writeSpanAll2(PrintWriter out, BaseTransformation title) {
    	
        title.setRequest(getRequest());
        title.setResponse(getResponse());
        title.setLocale(getLocale());

        StringBuffer str = new StringBuffer("<tr><th colspan=\"");

        int width = getColSpanAllIncludeRules(); 
        str.append(rowLevelLabels.length + width);

        str.append("\"");

        StyleInfo titleStyle = _getStyleInfo( "OLAPTABLEVIEW_COLUMN_HEADER_STYLE" );        
        titleStyle.write(str, getStyleClassPrefix());
        str.append(">").append(title).append("</th></tr>");

        out.println(str);
    }

    /**
     * Counts the visible data columns and widens them for multi-column rules, because each
     * affected cell is written as a pad cell, a value cell and a pad cell. When measures are not
     * on columns, every column triples. Otherwise only the columns whose measure a rule uses
     * triple. With 5 columns, 2 of them rule columns, the width is 2*3 + 3 = 9.
     */
    private int getColSpanAllIncludeRules()
    {
    	int width = getEndColumn() - getStartColumn() + 1;
    	if (hasRules()) {
    		if(!isMeasureOnColumns()){
   	    	 	List multiColumnRules = RulesUtil.getMultiColumnRules(getRulesContext());
   	    	 	if(multiColumnRules.size() > 0){
   	    	 		width = width * 3;
   	    	 	}
    		}else{   				
    			int colsWithMultiColumnRules = getMultiColumnRuleCount();
    			if(colsWithMultiColumnRules > 0){
    				int widthForMultiColumnRules = colsWithMultiColumnRules * 3;
    				int widthForOtherColumns = width - colsWithMultiColumnRules; 
    				width = widthForMultiColumnRules + widthForOtherColumns;
    			}
    		}
    	}
    	return width;
    }
       
    /**
     * Counts the column tuples that isExtraColumnsRequiredForRules marks as needing three cells.
     */
    private int getMultiColumnRuleCount()
    {
    	int count = 0;
    	for(int i=0; i < columnTuples.length; i++)
    	{
    		if(this.isExtraColumnsRequiredForRules(columnTuples[i])){
    			count++;
    		}
    	}
    	return count;
    }

    /**
     * Order matters here: the footer row is written, then the table is closed, and only then the
     * form markup. getFormObject stores a default form in formObject when none exists, so the
     * later writeFooter call uses the same form whose header was written. The form action is reset
     * to the default action on every write.
     */
    public void writeTableFooter(PrintWriter out) throws IOException {
    	        
        if (getFooterRenderer() != null) {
            writeSpanAll(out, getFooterRenderer(), getFooter(),"OLAPTABLEVIEW_FOOTER_ROW_STYLE");
        }
        else if (getInternalFooter() != null) {
            writeSpanAll2(out, getInternalFooter());
        }
        HtmlTableViewUtil.writeTableFooter(this, out);

        if(isFormEnabled()) {
            Form formObject = getFormObject();
            formObject.setRequest(getRequest());
            String newAction = BaseUtil.getDefaultFormAction(this);
            formObject.setAction(newAction);
            formObject.writeHeader(out);
        }

        // Hidden inputs are written between the form header and footer, so they post with the
        // form. They are skipped when the form is disabled, even if parameters were set.
        HashMap map = getAdditionalParameters();
        if (map != null && isFormEnabled()) {
            Set keys = map.keySet();
            Iterator i = keys.iterator();
            while (i.hasNext()) {
                String name = (String) i.next();
                String value = (String) map.get(name);
                BaseHidden hidden = new Hidden(name, value);
                hidden.write(out);
            }
        }

        if(isFormEnabled()) {
            formObject.writeFooter(out);
        }
        // The script includes registered under the "OLAPTABLEVIEW" alias in the static block are
        // written only when actions are shown.
        if(isAllActionsVisible()) {
            JavaScriptIncludeHandler.writeIncludes(out, "OLAPTABLEVIEW", getRequest());
        }
    }

    /**
     * Runs after the superclass setup and caches each column tuple's elements, plus the column and
     * row axis headers used as level labels. An OLAPException ends this work early and leaves the
     * later arrays as they were.
     */
    public void setup() {
    	boolean columnDebug = false; 
    	
    	super.setup();
    	
        try {
            
            if (columnTuples != null) {
                columnTupleElements = new TupleElementInterface[columnTuples.length][];
                
                for (int i = 0 ; i < columnTuples.length ; i++) {
                    columnTupleElements[i] = columnTuples[i].getElements(0, -1);
                }
            }
            if (columnAxis != null) {
                columnLevelLabels = columnAxis.getAxisHeaders();
            }
            
            if(columnDebug)
            	printColumnLevelAndTupleLabels();
                        
            if (rowAxis != null) {
                rowLevelLabels = rowAxis.getAxisHeaders();
            }
            
        }
        catch (OLAPException oe) {}
        
    }

    /**
     * Writes one title cell per row level, to the left of the first data row. A measure level gets
     * an empty title, and when that measure level is the last level it uses the empty-title style.
     * Each cell can be resized by its unique level name, and the resize script is written once
     * after all cells.
     */
    private void writeRowTitleLabels(PrintWriter out,boolean rowDebug) throws IOException {

        if (!isRowHeaderVisible())  {
            return;
        }

        updateCurrentAreaPrefix(OLAPTableArea.ROW_TITLE);
        try {

            initRowTitleFilter();
            final HttpActionProvider ap = getActionProvider();
            String[] uniqueLvlNames = rowAxis.getUniqueLevelNames();
                
            _resizingUtil = createResizingUtil();

            String[] levelNames = rowAxis.getUniqueLevelNames();

            // In export mode, with a business-query adapter as the model, measure formats on the
            // rows are cached before any data cell is written, so getCurrentCellFormat can find
            // them.
            if (isExportToExcel() && null != rowTupleElements && mi instanceof BusinessQueryToOLAPDataSetAdapter) {
                cacheMeasureFormatsOnRow();
            }

            for (int i = 0; i < rowLevelLabels.length; i++) {

                // Renderers read this level index through getCurrentHeaderIndex while the cell
                // renders.
                _headerIndex = i;

                boolean isMeasure = false;
                if(isMeasure(i,rowTuples)) {
                    isMeasure = true;
                }

                String rowTitleId = initTitleFilter(rowTitleFilter, true, i, uniqueLvlNames, rowLevelLabels, isMeasure);

                ActionList actions = _getActions(ap, rowTitleFilter);

                StyleInfo si = _getStyleInfo( "OLAPTABLEVIEW_ROW_TITLE_HEADER_STYLE" );

                /* 
                   the last row title of a measure level is written with the empty row title style
                */
                if(i == rowLevelLabels.length - 1 && isMeasure) {
                    si = _getStyleInfo( "OLAPTABLEVIEW_EMPTY_ROW_TITLE_HEADER_STYLE" );
                }

                TableCellRenderer lcr = getHeaderRenderer(OLAPTableArea.ROW_TITLE, isMeasure);

                resetContentsRenderer(lcr);
                boolean resetStyle = initHeaderRenderer(lcr, si, 1, 1);

                setIdsOnRenderer(lcr, rowTitleId);

                String resizeId = levelNames[i];

                // handleResizing may replace the renderer's style for this cell and return the
                // style to restore afterwards. Restoring it keeps the width from leaking into the
                // next cell that uses the same renderer.
                StyleInfo resizingStyleInfo = 
                    _resizingUtil.handleResizing(resizeId, isMeasure, _resizedColumns, lcr);

                /*
                  if this is a measure label, we will write out an empty string.
                */
                String title = (isMeasure ? "" : rowLevelLabels[i]);

                render(lcr, out, this, title, null, actions);

                if (resizingStyleInfo != null) { // restore saved style
                	((StyleInterface) lcr).setStyleInfo(resizingStyleInfo);
                }

                resetRendererStyle(resetStyle, lcr);
                _returnActions(ap, actions);
            }

            _resizingUtil.writeResizingScript(out,_resizedColumns,"ROW_TITLE_AREA");

        } catch(OLAPException olapexcept) { 
            throw new IOExceptionWithCause(olapexcept.getMessage(), olapexcept);
        }
        
        _headerIndex = -1;
        resetCurrentAreaPrefix();        
    }

    
    
    /**
     * The filter is created once with pooling on. Its model and row axis attributes are refreshed
     * on every call, and a failure to set them becomes an IOException.
     */
    private void initRowTitleFilter() throws IOException {
        if(rowTitleFilter == null) {
            rowTitleFilter = new ActionSupportFilter(getActionSupportType(), "ROW_TITLE_AREA", this, false);
            rowTitleFilter.setPoolingOn(true);
        }
        
        try {
            rowTitleFilter.setAttribute("model", mi);
            rowTitleFilter.setAttribute("axis", rowAxis);
        } catch(AttributeSetException ase) {
            throw new IOException("OLAPTableView: writeRowTitleLabels(): model could not be set on filter");
        }
    }
    
    /**
     * Loads a row or column title filter with the level being written and returns the viewer id
     * given to it. The unique level name falls back to the label when the index lies beyond the
     * unique names, and it stays null when there are no unique names. For business-query models,
     * the data item is looked up by that name and the available-item lists are cleared. Column
     * level 2 of a view with id "view" gets the id "view_ct2".
     */
    private String initTitleFilter(
        ActionSupportFilter filter,  
        boolean isRow,
		int i, 
		String[] uniqueLvlNames, 
		String[] levelLabels,
        boolean isMeasure) throws IOException {
        	
        try{ 
    		
    		String uln = null;
    		
    		if (uniqueLvlNames != null) {
				uln = i < uniqueLvlNames.length ? uniqueLvlNames[i] : levelLabels[i];
			}
    		
    		filter.setAttribute("uniqueLevelName", uln);
    		filter.setAttribute("levelLabel", levelLabels[i]);
    		filter.setAttribute("isMeasure", isMeasure ? Boolean.TRUE : Boolean.FALSE );
    		
            if(mi instanceof BusinessQueryProviderInterface) { 
                BusinessQuery businessQuery = ((BusinessQueryProviderInterface)mi).getBusinessQuery(); 
                DataItem di = 
                	OLAPCellRendererManager.findDataItem(businessQuery, mi, uln);
                filter.setAttribute("dataItem", di);
                filter.setAttribute("availableDataItems", null);
                filter.setAttribute("availableDataItemsSameDimension", null);
            }     		
        }catch(AttributeSetException ase){
    		throw new IOException("OLAPTableView: initTitleFilter(): uniqueLevelName could not be set on filter");
    	}
    	
    	String titleId = generateTitleId( isRow ? "_rt" : "_ct" , i);
    	filter.setViewerId(titleId);
    	
        return titleId;
	}
    
    /**
     * Writes one tr per column level. Each row holds the column title cell above the row headers,
     * followed by the column header cells for that level. A missing model raises a localized
     * IOException before anything is written, and the resize script is written after all rows.
     */
    public void writeColumnHeader(PrintWriter out) throws IOException {

        if (mi == null) {
            throw new IOException(
                RB.getStringResource(RB_KEY, "message2.txt", getLocale()));
        }

        try {
            
            String[] uniqueLvlNames = columnAxis.getUniqueLevelNames();            
            
            initColumnHeadersFilter();

            initColumnTitleFilter();
            
            final HttpActionProvider actionProvider = getActionProvider();
            
            _resizingUtil = createResizingUtil();

            for(int r = 0; r < columnLevelLabels.length; r++) {
            	
            	_headerIndex = r;
            	
                out.println("<tr>");

                writeColumnTitle(out, r, uniqueLvlNames, actionProvider);

                writeColumnHeaders(out, r, actionProvider);

                out.println("</tr>");
            }
            _resizingUtil.writeResizingScript(out,_resizedColumns,"COLUMN_HEADER_AREA");
            
        } catch(OLAPException olapexcept) {
            System.out.println("Exception occurred in writeColumnHeaders: ERROR: 2");
            throw new IOExceptionWithCause(olapexcept.getMessage(), olapexcept);
        }               
        
        _headerIndex = -1;
        resetCurrentAreaPrefix();        
    }

	/**
	 * Writes the header cells of column level r. calculateColumnTupleInfo picks the element of
	 * each tuple that starts in this row. When no element starts here, a row span from an earlier
	 * row already covers this column and no cell is written. The column span comes from the
	 * element's coordinate range clipped to the visible columns, and c is advanced past the
	 * columns that span covers.
	 */
	private void writeColumnHeaders(PrintWriter out, int r, HttpActionProvider actionProvider) throws IOException,OLAPException {
		boolean columnDebug = false;
        int correctTupleIndex = -1;
        boolean raggedCell;
        
        List multiColumnRuleVars = this.getMultiColumnRuleVariableNames();
                        
        for (int c = 0; c < columnTuples.length; c++) {
        	_currentColumnTuple = columnTuples[c];
        	
        	updateCurrentAreaPrefix(OLAPTableArea.COLUMN_HEADER);
        	
            try{
            	columnHeadersFilter.setAttribute("columnTuples", columnTuples);
                columnHeadersFilter.setColumn(c);
            }catch(AttributeSetException ase){
            	throw new IOException("OLAPTableView: writeColumnHeader(): tupleElement could not be set on filter");
            }                

            int[] tupleInfo = new int[2];
	        TupleElementInterface[] currentTupleElements = columnTupleElements[c];
	        
            // tupleInfo[0] receives the index of the element starting at row r, or -1.
            // tupleInfo[1] is positive when that row is the blank first row of a ragged element.
            calculateColumnTupleInfo(r, currentTupleElements, tupleInfo );
        	
         	correctTupleIndex = tupleInfo[0];
        	
        	raggedCell = tupleInfo[1] > 0;

        	
        	if (correctTupleIndex >= 0) {
        		        		
                TupleElementInterface correctTupleElement = currentTupleElements[correctTupleIndex];
                 
                final boolean isMeasure = (correctTupleElement.getType() == TupleElementType.MEASURE);

                TableCellRenderer lcr = getHeaderRenderer(OLAPTableArea.COLUMN_HEADER, isMeasure);
                                               
                resetContentsRenderer(lcr);
                
                int coorDiff = calculateCoordinateDifference(correctTupleElement);
                
                // Widened for rules in the same way as getColSpanAllIncludeRules, so the headers
                // stay aligned with the tripled data cells. Spanning 4 columns with 1 rule column
                // gives 1*3 + 3 = 6. The columns are checked from c before c is advanced below.
                int colSpan = coorDiff + 1;

	            if(multiColumnRuleVars.size() > 0){
            	
	  	          	 if(isMeasureOnColumns()){
	  	          		int count = 0;
		  	          	for(int i =0;  i < colSpan; i++){ 
		  	          		if(doesTupleContainVariable(multiColumnRuleVars, columnTuples[c+i])){  
		  	          			count++; 
		  	          		}
		  	          	} 
		  	          	if(count > 0){ 
		  	          		int spanForMultiColumnRules = count * 3;  
		  	          		int spanForOtherColumns = colSpan - count;  
		  	          		colSpan = spanForMultiColumnRules + spanForOtherColumns;
		  	          	}	  	             
	  	          	}else{
	  	        	  colSpan = colSpan * 3;
	  	          	}
	            }				
            
                // A ragged element spends its first spanDepth - 1 rows on a blank cell, so the
                // real header spans only the rows left over. With span 3 and spanDepth 2, rowSpan
                // is 2.
                int spanDepth = correctTupleElement.getSpanDepth();
	            int rowSpan = correctTupleElement.getSpan();

                if (spanDepth > 1) {
	                rowSpan -= (spanDepth - 1);
	            }
	            
	            if(columnDebug)
	            	printCoordinateInfo(correctTupleElement, rowSpan);
	            
                // Built by generateID, the id of this element matches the id that data cells list
                // in their headers attribute.
                String id = generateID(columnTuples[c], correctTupleIndex, 0); 
                
                if ( coorDiff > 0) {
                	c += coorDiff;
                }
                
                if(raggedCell) { 
                	writeRaggedColumnHeader(out, lcr, correctTupleElement, colSpan, spanDepth);
                } else {                                 
                    StyleInfo si_ch = getColumnHeaderStyleInfo( correctTupleElement, isMeasure);            	
                	resetContentsRenderer(lcr);
                    boolean resetStyle = initHeaderRenderer(lcr, si_ch, colSpan, rowSpan); 
                    setIdsOnRenderer(lcr, id);                                     
                	StyleInfo resizingStyleInfo = null;
                    // Only leaf-level headers, those on the last element, carry per-column
                    // resizing.
                    if (correctTupleIndex == currentTupleElements.length - 1) { //leaf node
                    	resizingStyleInfo = 
                    		_resizingUtil.handleResizing(correctTupleElement, _resizedColumns, lcr);
                    }
                    addColumnHeadersFilterAttributes(correctTupleElement, isMeasure);
                    columnHeadersFilter.setViewerId(id);
                    ActionList actions = _getActions(actionProvider, columnHeadersFilter);

                    // The border is removed by absolute column index, with no row. The returned
                    // style, if any, is restored after rendering.
                    resizingStyleInfo = removeLastBorder( lcr, (c + startColumn), -1, resizingStyleInfo );
                    
                    render(lcr, out, this, correctTupleElement, null, actions);

                    if (resizingStyleInfo != null) { // restore saved style
                        ((StyleInterface) lcr).setStyleInfo(resizingStyleInfo);
                    }
                    
                    resetRendererStyle(resetStyle, lcr);
                    _returnActions(actionProvider, actions);
                }
        	}
        
        }
        _currentColumnTuple = null;
	}
	
    
    
    
    /**
     * Finds which element of a column tuple starts at header row r by adding up the element spans.
     * For spans 1, 2 (spanDepth 2), 1: row 0 gives element 0; row 1 gives element 1 flagged
     * ragged; row 2 gives element 1 again, which is its real header row at start + spanDepth - 1;
     * row 3 gives element 2. A row inside a span at any other offset, or beyond all spans, stops
     * the search and leaves -1 in both slots.
     */
    private int[] calculateColumnTupleInfo(int r, TupleElementInterface[] currentTupleElements, int[] tupleInfo) throws OLAPException {
    	
    	if(tupleInfo == null)
    		tupleInfo = new int[2];
    	
    	tupleInfo[0] = -1;
    	tupleInfo[1] = -1;
    	
        int totalSpan = 0;
      
        for(int y=0; y < currentTupleElements.length; y++) {
        
        	int elemSpan = currentTupleElements[y].getSpan();
            int elemSpanDepth = currentTupleElements[y].getSpanDepth();
                                    
            totalSpan += elemSpan;
            
            if(r >= totalSpan) {
            	// header row r lies beyond the rows spanned so far
            	continue;
            }
            else {
          
            	if(r == (totalSpan - elemSpan)) {              
                	tupleInfo[0] = y;
                    if(elemSpanDepth > 1) {
                        tupleInfo[1] = 1;
                    }
                }
            	else if(r > (totalSpan - elemSpan) && elemSpanDepth > 1 &&
            			r == ((totalSpan - elemSpan) + (elemSpanDepth - 1))) {
            		tupleInfo[0] = y;
                }

                // if found break out of loop.
                break;
            }

        }
        
        return tupleInfo;
	}

    /**
     * Returns how many extra columns the element spans once clipped to the visible columns. An
     * element covering 3..8 with visible columns 5..10 gives 8 - 5 = 3, so a colspan of 4.
     */
    private int calculateCoordinateDifference( TupleElementInterface correctTupleElement) throws OLAPException{
    	
        int minCoor = correctTupleElement.getMinimumCoordinate();       	
        int maxCoor = correctTupleElement.getMaximumCoordinate();
                    
        int ec = getEndColumn();
        int sc = getStartColumn(); 
        
    	if(sc > minCoor)
    		minCoor = sc;
    	if(maxCoor > ec)
         	maxCoor = ec;            
               
        int coorDiff = maxCoor - minCoor;
          
    	return coorDiff;
    	
	}
    
    /**
     * Puts the header element and its measure flag on the column header filter. For business-query
     * models it also attaches the element's data item and, in export mode, caches that measure's
     * format.
     */
    private void addColumnHeadersFilterAttributes(TupleElementInterface correctTupleElement, boolean isMeasure )throws OLAPException, IOException {        
        try{
            columnHeadersFilter.setAttribute("tupleElement", correctTupleElement);
            columnHeadersFilter.setAttribute("isMeasure", isMeasure );
            
            if (mi instanceof BusinessQueryProviderInterface) { 
                BusinessQuery businessQuery = ((BusinessQueryProviderInterface)mi).getBusinessQuery(); 
                DataItem di = OLAPCellRendererManager.findDataItem(businessQuery, correctTupleElement);
                cacheMeasureFormat( correctTupleElement, di);
                columnHeadersFilter.setAttribute("dataItem", di);
            }             
        }catch(AttributeSetException ase){
        	throw new IOException("OLAPTableView: writeColumns(): tupleElement could not be set on filter");
        }
    }
    
    /**
     * Writes the blank first cell of a ragged column header, spanning spanDepth - 1 rows with the
     * ragged style. _raggedTupleElement is set only while it renders, so the renderer can tell
     * which element it pads. The method returns the ragged style it used.
     */
    private StyleInfo writeRaggedColumnHeader(PrintWriter out, TableCellRenderer lcr, TupleElementInterface correctTupleElement,int colSpan, int spanDepth) throws IOException, OLAPException {
    	StyleInfo si_ch = _getStyleInfo("OLAPTABLEVIEW_RAGGED_COLUMN_HEADER_STYLE");
        resetContentsRenderer(lcr);
        boolean resetStyle = initHeaderRenderer(lcr, si_ch, colSpan, spanDepth - 1);
        _raggedTupleElement = correctTupleElement;
        StyleInfo saved = removeLastBorder( lcr, correctTupleElement.getTuple(), null, (StyleInfo)null);
        render(lcr, out, this, (String)null, null, null);
        if (saved != null) { // restore saved style
            ((StyleInterface)lcr).setStyleInfo(saved);
        }
        _raggedTupleElement = null;
        resetRendererStyle(resetStyle, lcr);
		return si_ch;		
	}

    

    /**
     * Writes the title cell at the start of column header row r. It spans as many columns as there
     * are row levels, so it sits above the row headers. It is written only when row headers are
     * visible and a row axis exists, and a measure level gets an empty title.
     */
    private void writeColumnTitle(PrintWriter out, int r, String[] uniqueLvlNames, HttpActionProvider actionProvider) throws  OLAPException, IOException{	
   
        if (!isRowHeaderVisible())  {
            return;
        }
        
        if (rowAxis != null) {              
                       
            boolean isMeasure = false;
            if(isMeasure(r,columnTuples)) {
                isMeasure = true;
            }          
                        
            String columnTitleId = initTitleFilter(columnTitleFilter, false, r, uniqueLvlNames, columnLevelLabels, isMeasure);

            StyleInfo si = _getStyleInfo("OLAPTABLEVIEW_COLUMN_TITLE_HEADER_STYLE");            
            TableCellRenderer lcr = getHeaderRenderer(OLAPTableArea.COLUMN_TITLE, isMeasure);
   
            resetContentsRenderer(lcr);
            int rowLabelColSpan = rowLevelLabels != null ? rowLevelLabels.length : 0;
            boolean resetStyle = initHeaderRenderer(lcr, si, rowLabelColSpan, 1);            
            setIdsOnRenderer(lcr, columnTitleId);
            ActionList actions = _getActions(actionProvider, columnTitleFilter);
            updateCurrentAreaPrefix(OLAPTableArea.COLUMN_TITLE);

            String title = isMeasure ? "" : columnLevelLabels[r];            
            render(lcr, out, this, title, null, actions);
            
            resetRendererStyle(resetStyle, lcr);
            _returnActions(actionProvider, actions);

        }
    }
    
	/**
	 * Created lazily with pooling on. When the view's action support type has changed since the
	 * filter was made, the new type is copied onto the filter before its attributes are refreshed.
	 */
	private void initColumnTitleFilter() throws IOException {
		
		if(columnTitleFilter == null) {
            columnTitleFilter = new ActionSupportFilter(getActionSupportType(), "COLUMN_TITLE_AREA", this, false);
            columnTitleFilter.setPoolingOn(true);
        } else if (!getActionSupportType().equals(columnTitleFilter.getActionSupportType())) {
            columnTitleFilter.setActionSupportType(getActionSupportType());
        }
        
        try {
            columnTitleFilter.setAttribute("viewerComponent", this);
            columnTitleFilter.setAttribute("model", mi);
            columnTitleFilter.setAttribute("axis", columnAxis);
        } catch(AttributeSetException ase) {
            throw new IOException("OLAPTableView: writeColumnHeader(): model could not be set on filter");
        }
	}
    
	/**
	 * Same lazy creation and type resync as the column title filter. This one is a table-view
	 * filter with Swing mode off, because it also receives the column index of each header.
	 */
	private void initColumnHeadersFilter() throws IOException {
        
        if(columnHeadersFilter == null) {
            columnHeadersFilter = new TableViewActionSupportFilter(getActionSupportType(), "COLUMN_HEADER_AREA", this);
            columnHeadersFilter.setPoolingOn(true);
            columnHeadersFilter.setSwing(false);
        } else if (!getActionSupportType().equals(columnHeadersFilter.getActionSupportType())) {
            columnHeadersFilter.setActionSupportType(getActionSupportType());
        }
        
        try {
            columnHeadersFilter.setAttribute("viewerComponent", this);
            columnHeadersFilter.setAttribute("model", mi);
            columnHeadersFilter.setAttribute("axis", columnAxis);
        }
        catch(AttributeSetException ase) {
            throw new IOException(
                "OLAPTableView: writeColumnHeader(): model could not be set on filter");
        }	        	
		
	}
	
    
	/**
	 * Header renderers registered per format area, kept apart from cellRendererManager, which
	 * serves data cells.
	 */
	OLAPCellRendererManager headerCellRendererManager = new OLAPCellRendererManager();
    
	public void setHeaderCellRenderer( OLAPTableFormatArea area, TableCellRenderer renderer ){
    	headerCellRendererManager.setCellRenderer(area, renderer);
	}

    /**
     * Binds the data set to the data renderer manager, caches the row tuple elements, then writes
     * the rows. When both header areas are visible and some row-level label is not empty, an extra
     * row holds the row titles and data row 0 with rowspan 2. That data row therefore also covers
     * the next tr, which starts with row 0's headers, and the loop skips writing data for i == 0
     * in exactly that case.
     */
    public void writeRows(PrintWriter out) throws IOException {   
        
        cellRendererManager.setDataSet(mi);
        
        boolean rowDebug = false;       
        
        try {      
        
            rowTupleElements = new TupleElementInterface[rowTuples.length][];
            for (int i = 0 ; i < rowTuples.length ; i++){            	
                rowTupleElements[i] = rowTuples[i].getElements(0, rowTuples[i].getTupleDepth());
            }
        	
            boolean labelsEmpty = checkLabelsEmpty();
            if (isRowHeaderVisible() && isColumnHeaderVisible() && !labelsEmpty) {
                out.println("<tr>");
                writeRowTitleLabels(out,rowDebug);
                writeData(0, 2, out);
                out.println("</tr>");
            }
            

            int colCount = getColumnCount();
            // Last written clipped coordinate range per row level, sized for up to 20 levels. -1
            // means nothing has been written yet for a level. writeRowHeader compares against them
            // to write a spanning header only on its first visible row.
            int[] maxes = new int[20];
            int[] mins = new int[20];
            for (int i = 0; i < 20; i++) {
                maxes[i] = -1;
                mins[i] = -1;
            }
               
            initRowHeadersFilter();
            
            final HttpActionProvider ap = getActionProvider();
            for (int i = 0; i < endRow - startRow + 1; i++) { // row loop
                if(rowDebug)
                	printScrollInformation(i, colCount); 	
                out.println("<tr>");
                writeRowHeader(out, i, colCount, mins, maxes, ap);

                if (i > 0 || !isRowHeaderVisible() || !isColumnHeaderVisible() || labelsEmpty) {
                    writeData(i, 1, out);
                }

                out.println("</tr>");

            } // endfor row loop 
        }catch (OLAPException olapexcept) {
            throw new IOExceptionWithCause(olapexcept.getMessage(), olapexcept);
        }

        currentCellOrdinal = -1;
        resetCurrentAreaPrefix();
        // The export format cache lasts for one writeRows call, so formats from an earlier request
        // are not reused.
        if(isExportToExcel() && cacheOfMeasureFormatsForExport !=null) {
        	cacheOfMeasureFormatsForExport = null; 
        }
    }

    
    
	/**
	 * True when every row-level label is null or empty, and also when there are no levels. In that
	 * case the separate title-label row is not written.
	 */
	private boolean checkLabelsEmpty() {

		for (int i = 0; i < rowLevelLabels.length; i++) {
			String label = rowLevelLabels[i];
			if(label != null && label.length() > 0)
				return false;
		}
		
		return true;
	}


	/**
	 * Writes the header cells for visible row i, one per level. Elements with span 0 are skipped.
	 * Coordinates are clipped to the visible rows, and a cell is written only when its clipped
	 * range differs from the last one written at that level. For an element over rows 2..5, with
	 * rows 3..10 visible, the cell appears at row 3 with rowspan 3, and rows 4 and 5 add nothing
	 * at that level.
	 */
	private void writeRowHeader(PrintWriter out, int i, int colCount, int[] mins, int[] maxes, HttpActionProvider ap) throws OLAPException, IOException {

        if (!isRowHeaderVisible()) {
            return;
        }

        boolean rowDebug = false;
        _currentRowTuple = rowTuples[i];
        
        for (int j = 0; j < rowTupleElements[i].length; j++) {

            _headerIndex = j;

            TupleElementInterface currentTupleElement = rowTupleElements[i][j];

            int minCoor = currentTupleElement.getMinimumCoordinate();
            int maxCoor = currentTupleElement.getMaximumCoordinate();
            int span = currentTupleElement.getSpan();

            if(rowDebug)
            	printMinMaxInformation(minCoor,maxCoor,span);
            
            if (span == 0) {
            	continue; // elements without span are not written
            }

            String rLabel = currentTupleElement.getLabel();

            // check for tuple spanning beyond edge
            if (maxCoor > endRow) {
                maxCoor = endRow;
            }
            if (minCoor < startRow) {
                minCoor = startRow;
            }

            int rowSpan = maxCoor - minCoor + 1;
            
            if(rowDebug)
            	printRowSpanInformation(maxes, mins, j, minCoor, maxCoor, span,rLabel, rowSpan);

            if(mins[j] != minCoor || maxes[j] != maxCoor) {

                // A ragged element of span s and spanDepth d fills d - 1 blank cells, then the
                // header one column wide, then s - d trailing blanks, for s cells in total. With s
                // = 3 and d = 2: one blank, the header, and a last-row blank.
                int spanDepth = currentTupleElement.getSpanDepth(); // Check if we need to write empty cells due to ragged hierarchy
               
                _raggedTupleElement = currentTupleElement;
                writeRaggedHierarchyBlankCells(out, rowSpan, spanDepth);
                _raggedTupleElement = null;
                
                boolean isMeasure = (currentTupleElement.getType() == TupleElementType.MEASURE);
            
                StyleInfo si_rh = getRowHeaderStyleInfo( currentTupleElement, isMeasure, span, spanDepth);
  
                TableCellRenderer lcr = getHeaderRenderer(OLAPTableArea.ROW_HEADER, isMeasure);
                resetContentsRenderer(lcr);
                boolean resetStyle = initHeaderRenderer(lcr, si_rh, (spanDepth > 1) ? 1 : span, rowSpan);

                TupleInterface rTuple = currentTupleElement.getTuple();
                String id = generateID(rTuple , j, 1);  
                setIdsOnRenderer(lcr, id);

                updateRowHeadersFilter( i,j,id,isMeasure);
            
                ActionList actions = _getActions(ap, rowHeadersFilter);
                updateCurrentAreaPrefix(OLAPTableArea.ROW_HEADER);
                                
            
                // The row passed is the relative index of the last row this cell covers, so a cell
                // spanning to the table's end can lose its bottom border.
                StyleInfo saved = removeLastBorder( lcr, -1, (i + rowSpan -1), (StyleInfo)null);
                render(lcr, out, this, currentTupleElement, null, actions);

                if (saved != null) { // restore saved style
                	((StyleInterface) lcr).setStyleInfo(saved);
                }
            
                resetRendererStyle(resetStyle, lcr);
                _returnActions(ap, actions);

                if(rowDebug)
                	printRowPosInformation(i, colCount);
                
                if (spanDepth > 1 && spanDepth < span) {
                	_raggedTupleElement = currentTupleElement;
                    // write empty lables
                    for(int k = spanDepth; k < span; k++) {
                        
                        if(k == (span-1)) { // last row
                            si_rh = _getStyleInfo("OLAPTABLEVIEW_RAGGED_LAST_ROW_HEADER_STYLE");
                        }
                        else { // intermediate row
                            si_rh = _getStyleInfo("OLAPTABLEVIEW_RAGGED_ROW_HEADER_STYLE");
                        }
                        renderEmptyLabelContents(out, rowSpan, si_rh);
                    }
                    _raggedTupleElement = null;
                }
                // Records the range just written so the following rows inside it skip this level.
                mins[j] = minCoor;
                maxes[j] = maxCoor;
                            
            }
        } 
        
        _headerIndex = -1;

        _currentRowTuple = null;
    }

    /**
     * The cell takes the id itself, and its contents renderer takes id + "_ccr", except when the
     * contents renderer is a Label, whose id is left unset.
     */
    private void setIdsOnRenderer(TableCellRenderer lcr, String id) {
        if (lcr instanceof BaseTableCell) {
            BaseTableCell cell = (BaseTableCell) lcr;
            cell.setId(id);
        }
        
        TableCellContentsRenderer ccr = lcr.getTableCellContentsRenderer();
        
        if( !( ccr instanceof Label ) ) { 
            ccr.setId(id+"_ccr");
        }
    }

    /**
     * Writes spanDepth - 1 blank ragged cells before a ragged row header, each covering rowSpan
     * rows. Nothing is written when spanDepth is 1 or less.
     */
    private void writeRaggedHierarchyBlankCells(PrintWriter out, int rowSpan, int spanDepth) throws IOException {
    	
        if (spanDepth > 1) {
            StyleInfo si_rh1 = _getStyleInfo( "OLAPTABLEVIEW_RAGGED_ROW_HEADER_STYLE" );
            for(int m = 0; m < spanDepth -1; m++) {
                renderEmptyLabelContents(out, rowSpan, si_rh1);
            }
        }
	}

	/**
	 * Picks the row header style in this order: measure, then ragged (the last-row style when
	 * spanDepth equals span), then total, then subtotal, then plain. Totals and subtotals switch
	 * to their export styles in export mode.
	 */
	private StyleInfo getRowHeaderStyleInfo(TupleElementInterface currentTupleElement, boolean isMeasure, int span, int spanDepth) throws OLAPException {
		final StyleInfo si_rh;
	            
        if (isMeasure) {
            si_rh = _getStyleInfo( "OLAPTABLEVIEW_ROW_MEASURE_HEADER_STYLE" );
        } 
        else if (spanDepth > 1) {            	
            if(spanDepth == span) {
                si_rh = _getStyleInfo( "OLAPTABLEVIEW_RAGGED_LAST_ROW_HEADER_STYLE" );
            }
            else {
                si_rh = _getStyleInfo( "OLAPTABLEVIEW_RAGGED_ROW_HEADER_STYLE" );                
            }                
        } else if (currentTupleElement.getType() == TupleElementType.TOTAL ) {                    
            si_rh = isExportToExcel() ? 
                _getStyleInfo( "OLAPTABLEVIEW_TOTALS_ROW_HEADER_FOR_EXPORT_TO_EXCEL_STYLE" ) :
                _getStyleInfo( "OLAPTABLEVIEW_TOTALS_ROW_HEADER_STYLE" );
        } else if (currentTupleElement.getType() == TupleElementType.SUBTOTAL ) {                        
            si_rh = isExportToExcel() ?
                _getStyleInfo( "OLAPTABLEVIEW_SUBTOTALS_ROW_HEADER_FOR_EXPORT_TO_EXCEL_STYLE" ) :
                _getStyleInfo( "OLAPTABLEVIEW_SUBTOTALS_ROW_HEADER_STYLE" );                
        }
        else {
            si_rh = _getStyleInfo( "OLAPTABLEVIEW_ROW_HEADER_STYLE" );                        
        }
        
		return si_rh;
	}

	/**
	 * Looks the key up in the view's style map, which falls back to the shared defaults. It
	 * returns null when neither map has the key.
	 */
	private StyleInfo _getStyleInfo(String key) {

	    final Object si = getStyleMap().get(key);
	    
	    return (StyleInfo)si;
	}

	/**
	 * Same order as for row headers, without the ragged case: measure, total, subtotal, plain,
	 * with export styles for totals and subtotals in export mode.
	 */
	private StyleInfo getColumnHeaderStyleInfo(TupleElementInterface currentTupleElement, boolean isMeasure) throws OLAPException {
		final StyleInfo si_ch;	            
        if (isMeasure) {
            si_ch = _getStyleInfo( "OLAPTABLEVIEW_COLUMN_MEASURE_HEADER_STYLE" );
        } else if (currentTupleElement.getType() == TupleElementType.TOTAL ) {                    
            si_ch = isExportToExcel() ?
                _getStyleInfo( "OLAPTABLEVIEW_TOTALS_COLUMN_HEADER_FOR_EXPORT_TO_EXCEL_STYLE" ) :
                _getStyleInfo( "OLAPTABLEVIEW_TOTALS_COLUMN_HEADER_STYLE" );
        } else if (currentTupleElement.getType() == TupleElementType.SUBTOTAL ) {                        
            si_ch = isExportToExcel() ?
                _getStyleInfo( "OLAPTABLEVIEW_SUBTOTALS_COLUMN_HEADER_FOR_EXPORT_TO_EXCEL_STYLE" ) :
                _getStyleInfo( "OLAPTABLEVIEW_SUBTOTALS_COLUMN_HEADER_STYLE" );                
        }
        else {
            si_ch = _getStyleInfo( "OLAPTABLEVIEW_COLUMN_HEADER_STYLE" );                        
        }
		return si_ch;
	}

	private void printColumnLevelAndTupleLabels() throws OLAPException {
		for(int i=0; i < columnLevelLabels.length; i++){
        	System.out.println("\ncolumn level label " + i + " " + columnLevelLabels[i]);
        }
        for(int i=0; i < columnTuples.length; i++){
        	TupleElementInterface[] tei = columnTuples[i].getElements(0, columnTuples[i].getTupleDepth());
        	for(int j=0; j < tei.length; j++){
        		System.out.println("label " + j + " " + tei[j].getLabel());
        	}
        }
	}

	private void printCoordinateInfo( TupleElementInterface correctTupleElement, int rowSpan) throws OLAPException {
		System.out.println("/n******** Printing Column Label Info ***************");
		System.out.println("Tuple Label=" + correctTupleElement.getLabel());
		System.out.println("MaxCoor=" + correctTupleElement.getMaximumCoordinate() + " MinCoor=" + correctTupleElement.getMinimumCoordinate() + " rowSpan=" + rowSpan);			
        System.out.println("****************************************************\n");
	}

	/**
	 * Prints the ordinal range for visible row i, using the same formula writeData uses to fetch
	 * cells.
	 */
	private void printScrollInformation(int i, int colCount) {
		int startPos = (startRow + i) * colCount + startColumn;
        	int endPos = startPos + (endColumn - startColumn);
        	System.out.println("****************Scrolling information*********************");
        	System.out.println("startRow=" + startRow + " endRow=" + endRow);
        	System.out.println("startColumn=" + startColumn + " endColumn=" + endColumn);
        	System.out.println("startOrdinal=" + startPos + " endOrdinal=" + endPos);
        	System.out.println("****************End Scrolling information*********************");
	}

	private void printMinMaxInformation(int minCoor, int maxCoor, int span) {
		System.out.println("\n************* MIN/MAX Information *********************");
        System.out.println("minCoor=" + minCoor + " maxCoor=" + maxCoor
               				+ " span=" + span);
        System.out.println("***************************************************");
	}

	private void printRowSpanInformation(int [] maxes, int[] mins,int j,int minCoor, int maxCoor, int span,String rLabel, int rowSpan) {
		 
        System.out.println("\n************* Row Span Information *********************");
        System.out.println("testing span condition minCoor=" + minCoor + " maxCoor=" + maxCoor);
        System.out.println("mins[j]=" + mins[j] + " maxes[j]=" + maxes[j]);
        System.out.println("Row label=" + rLabel + " span=" + span + " rowSpan=" + rowSpan);
        System.out.println("************* Row Information *********************");
	}

	private void printRowPosInformation(int i, int colCount) {
		
        int startPos = (startRow + i) * colCount + startColumn;
        int endPos = startPos + (endColumn - startColumn);
        System.out.println("\n**********************************");
        System.out.println("column count=" + colCount + " startPos=" + startPos + " endPos=" + endPos);
        System.out.println("**********************************");
	}

	/**
	 * Renders one blank header cell with null content, one column wide and rowSpan rows tall,
	 * using the row header area's renderer without the measure lookup.
	 */
	private void renderEmptyLabelContents(PrintWriter out, int rowSpan, StyleInfo si_rh) throws IOException {
		TableCellRenderer lcr = getHeaderRenderer(OLAPTableArea.ROW_HEADER);
		resetContentsRenderer(lcr);
		boolean resetStyle = initHeaderRenderer(lcr, si_rh, 1, rowSpan);
		
		render(lcr, out, this, (String)null, null, null);

		resetRendererStyle(resetStyle, lcr);
	}

	/**
	 * Created lazily, with the same action-type resync as the other table-view filters. The model
	 * and row axis are refreshed on every call.
	 */
	private void initRowHeadersFilter() throws IOException{
		 if(rowHeadersFilter == null) {
	            rowHeadersFilter = new TableViewActionSupportFilter(getActionSupportType(), "ROW_HEADER_AREA", this);
	            rowHeadersFilter.setPoolingOn(true);
	            rowHeadersFilter.setSwing(false);
	        } else if (!getActionSupportType().equals(rowHeadersFilter.getActionSupportType())) {
	            rowHeadersFilter.setActionSupportType(getActionSupportType());
	        }
	        try {
	            rowHeadersFilter.setAttribute("viewerComponent", this);
	            rowHeadersFilter.setAttribute("model", mi);
	            rowHeadersFilter.setAttribute("axis", rowAxis);
	        }
	        catch(AttributeSetException ase) {
	            throw new IOException("OLAPTableView: writeColumns(): model could not be set on filter");
	        }        	
	}

	/**
	 * Points the row header filter at element [i][j] and its row. For business-query models it
	 * attaches the element's data item, so actions can act on that item.
	 */
	private void updateRowHeadersFilter( int i,int j, String id, boolean isMeasure) throws IOException{
		try {
             rowHeadersFilter.setAttribute("tupleElement", rowTupleElements[i][j]);
             rowHeadersFilter.setAttribute("rowTuples", rowTuples);
             
             rowHeadersFilter.setAttribute("isMeasure", isMeasure ? Boolean.TRUE : Boolean.FALSE );
             rowHeadersFilter.setRow(i);         
             rowHeadersFilter.setViewerId(id);
             
             if (mi instanceof BusinessQueryProviderInterface) { 
                 BusinessQuery businessQuery = ((BusinessQueryProviderInterface)mi).getBusinessQuery(); 
                 DataItem di = 
                     OLAPCellRendererManager.findDataItem(businessQuery, rowTupleElements[i][j]);                         
                 rowHeadersFilter.setAttribute("dataItem", di);
             }
          }catch(AttributeSetException ase){
         	throw new IOException("OLAPTableView: writeRows(): tupleElement(s) could not be set on filter");
          }		
	}

	/**
	 * Unique name of the measure behind the data cell being written, set only in export mode. A
	 * cell without a measure leaves the name from the previous cell in place.
	 */
	protected String currentMeasureUniqueName = null;

    /**
     * Identity sentinel meaning no style was saved, distinct from a saved null style. Created in
     * the static block and compared with != only.
     */
    private static final StyleInfo MISSING_STYLEINFO;

    /**
     * Writes the data cells of visible row rowNumber. With colCount 10, startRow 4, rowNumber 1
     * and columns 2..5, the cells run from ordinal (4+1)*10+2 = 52 to 55, which is four cells. A
     * row measure takes precedence over each column's measure.
     */
    private void writeData(int rowNumber, int rowSpan, PrintWriter out)	throws IOException {               
            
        updateCurrentAreaPrefix(OLAPTableArea.TABLE_DATA);
	    try {
        
            int colCount = getColumnCount();
            int startPos = (startRow + rowNumber) * colCount + startColumn;
            int endPos = startPos + (endColumn - startColumn);                            
        
            String[] dataCells = mi.getFormattedCells(startPos, endPos);                                                
            
            TupleElementInterface measureTupleElement = null;
            
            TupleElementInterface exportMeasureTupleElement = null;

            TupleElementInterface exportRowMeasureTupleElement = null;

            TupleElementInterface[] rTuples = rowTupleElements[rowNumber];
            
            // A total or subtotal element ahead of any measure makes findMeasure return null.
            // Export mode falls back to findMeasureForExport so such cells still have a measure to
            // format.
            TupleElementInterface rowMeasureTupleElement = findMeasure(rTuples);

            if (isExportToExcel()) {
                exportRowMeasureTupleElement = 
                    (null != rowMeasureTupleElement) ? rowMeasureTupleElement : findMeasureForExport(rTuples); 
            }

            initDataCellFilter(rowNumber);
        
            for(int k = 0; k < dataCells.length; k++) {

                currentCellOrdinal = k + startPos;

	            String cellId = updateDataCellFilter(rowNumber, dataCells, k);

                TupleElementInterface[] cTuples = columnTupleElements[k];
	            
	            measureTupleElement = (null != rowMeasureTupleElement) ? rowMeasureTupleElement : findMeasure(cTuples);

                if (isExportToExcel()) { 
                    exportMeasureTupleElement = 
                        (null != exportRowMeasureTupleElement) ? exportRowMeasureTupleElement :
                        (null!= measureTupleElement ? measureTupleElement : findMeasureForExport(cTuples));
                }
	                                        
                try{
	                TableCellRenderer tempRenderer = null;                                    
	                Object tempID = null;
	                // Renderer choice, in order: a renderer registered for the measure's data item
	                // ID, or "DEFAULT_COLOR_MAP_ID" when there is no data item; then the manager's
	                // renderer for this cell's elements; then dcr. Rules are evaluated only for
	                // manager renderers that are rule targets, using absolute row and column
	                // indexes.
	                if(cellRenderers.size() > 0) {                                                                                                                                                            

	                    DataItem dataItem = getMeasureDataItem(measureTupleElement);
	                    
	                    if(dataItem != null) {                                                    
	                        
	                        tempID = dataItem.getID();                                       	                        
	
	                        tempRenderer = getCellRenderer(tempID);
	                        
	                    }
	                    else { // dataItem is null, so use default renderer
	                        tempRenderer = getCellRenderer("DEFAULT_COLOR_MAP_ID");
	                    }
	                    
	                } 
	                
	                if(tempRenderer == null) { // fall back to the cell renderer manager
                        tempRenderer = (TableCellRenderer) cellRendererManager.getCellRenderer( columnTupleElements[k], rowTupleElements[rowNumber] );
	                    if(tempRenderer instanceof TargetInterface && hasRules()){
	                        handleRules(tempRenderer,rTuples,cTuples,startRow + rowNumber,startColumn+k);
	                    }
	                }

                    if (isExportToExcel() && null != exportMeasureTupleElement) {
                        currentMeasureUniqueName = exportMeasureTupleElement.getName();
	                }
                
                    if(tempRenderer == null) {                
                        tempRenderer = dcr;
                        tempID = null;
                    }
                
                    renderData(out, tempRenderer, rowNumber, rowSpan, k, dataCells, cellId, (String)tempID);
	            
                } catch (InvalidIDException e){
                    // ID is bad, so use default for this cell
                    System.out.println("caught an inValidIDException");
                    resetContentsRenderer(dcr);
                    renderData(out, dcr, rowNumber, rowSpan, k, dataCells, cellId, null);
                }
        	
        	
            }
        
        } 
        catch(OLAPException oe){
	       throw new IOExceptionWithCause(oe.getMessage(), oe);
  	    }
        
        resetCurrentAreaPrefix();                    
    
    }

    /**
     * Read during export rendering, and also by getCurrentCellFormat to find the cached format.
     */
    public String getCurrentMeasureUniqueName() {
        return currentMeasureUniqueName;
    }
    
    
    /**
     * Evaluates the rules for one cell. A condition renderer is prepared first. The level members
     * of the row, column and slicer go into a data vector, then the measure values needed by the
     * rules targeting this renderer are added. Any exception is logged, so the cell still renders
     * without rule results.
     */
    private void handleRules(TableCellRenderer renderer, TupleElementInterface[] rowTuples,
        TupleElementInterface[] columnTuples, int row, int col) {
        
        try {
            if (renderer instanceof ConditionTableCellRenderer) {
                ((ConditionTableCellRenderer)renderer).prepare();
            }
            DataVector dataVector = new DataVector();
            RulesUtil.addLevels(dataVector, rowTuples,
                cellRendererManager.getMatchingMeasureTupleElement());
            RulesUtil.addLevels(dataVector, columnTuples,
                cellRendererManager.getMatchingMeasureTupleElement());
            RulesUtil.addLevels(dataVector, cellRendererManager.getSlicer(),
                cellRendererManager.getMatchingMeasureTupleElement());
            
       
            boolean foundMultipleVarRule = targetHasMultipleVariables(renderer);
                       
            if(!foundMultipleVarRule){
            	addOnlyMeasureToDataVector(dataVector, row, col);
            }else{
            	addMeasuresToDataVector(dataVector, row, col);
            }
            RuleEngine.evaluateRules(getRulesContext(), dataVector);
        }catch(Exception ex){
           log.error(ex.getMessage(), ex);
        }
    }

    /**
     * True when some rule that targets this renderer, matched by identity, uses more than one
     * variable. In that case other measures' values must be added as well.
     */
    private boolean targetHasMultipleVariables(TableCellRenderer renderer) throws EvaluateException {
    	boolean foundMultipleVarRule = false;
    	Collection rules = getRulesContext().getRules();
        Iterator rulesIter = rules.iterator();
   		while(rulesIter.hasNext()){
            Rule rule = (Rule)rulesIter.next();
            TargetInterface[] targets = rule.getTargets();
            boolean foundTarget = false;
            for (int ti = 0; ti < targets.length; ti++) {
				TargetInterface target = targets[ti];
				if(target == renderer){
					foundTarget = true;
					break;
				}
			}
            if(foundTarget && rule.extractVariables().size() > 1)
            {
            	foundMultipleVarRule = true;
            	break;
            }
    	}
        return foundMultipleVarRule;
	}

	/**
	 * Adds the value at ordinal row * columnCount + col under the current measure's name, and sets
	 * every other rule variable to MissingValue. Row 3, column 2 with 10 columns reads ordinal 32.
	 */
	private void addOnlyMeasureToDataVector(DataVector dataVector, int row, int col) throws OLAPException, EvaluateException{
    	TupleElementInterface tupleElem = cellRendererManager
		.getMatchingMeasureTupleElement();
    	String measure = getMeasureName(tupleElem);
    	int ordinal = row * columnCount + col;
    	Iterator varIter = RuleEngine.extractVariables(
                getRulesContext()).iterator();
        while (varIter.hasNext()) {
            Variable var = (Variable) varIter.next();
            if (var.getName().equals(measure)) {
            	addToDataVector(dataVector, measure,ordinal);
            } else {
                dataVector.setValue(var.toString(), new MissingValue());
            }
        }    	
	}

	
	/**
	 * Collects the value of every measure that shares this cell's other level members. When the
	 * measure location is -1, only this cell's value is used. When it is 1, the walk goes down
	 * column col, from ordinal col in steps of columnCount, for example 2, 12, 22 with 10 columns.
	 * Otherwise it walks across row row, from row * columnCount in steps of 1.
	 */
	private void addMeasuresToDataVector(DataVector dataVector, int row, int col) throws OLAPException{
		TupleElementInterface tupleElem = cellRendererManager.getMatchingMeasureTupleElement();
        int ordinal = row * this.columnCount;
        
    	if(cellRendererManager.getMatchingMeasureLocation() == -1){
        	String measure = getMeasureName(tupleElem);
        	addToDataVector(dataVector, measure, (ordinal + col));
    	}else{
	    	TupleInterface tuple = tupleElem.getTuple();	            	
	    	AxisInterface axis = tuple.getAxis();
	    	TupleInterface[] tuples = axis.getTuples(0, axis.getTupleCount());
	    	TupleElementInterface[] tupleElements = tuple.getElements(0, tuple.getTupleDepth());
	    	int inc = 1;
	    	if(cellRendererManager.getMatchingMeasureLocation() == 1){
	    		inc = this.columnCount;
	    		ordinal = col;
	    	}
	    	for(int i=0; i < tuples.length; i++){
	                TupleInterface curTuple = tuples[i];
	                TupleElementInterface[] curTupleElements = curTuple.getElements(0, curTuple.getTupleDepth());
	                String measure = findMeasureInTuples(curTupleElements,
	            						tupleElements, tupleElem);
	                
                	if(measure != null){
	                	 addToDataVector(dataVector, measure, ordinal);
	                }
	               ordinal = ordinal + inc;
	         }	            	
		}    
	}


	/**
	 * Reads one raw cell. The string "." becomes MissingValue, and any other value is converted by
	 * RulesUtil.getValue.
	 */
	private void addToDataVector(DataVector dataVector, String measure, int ordinal) throws OLAPException{
		Object valObj = mi.getCells(ordinal, ordinal)[0];         
		ValueInterface value = ".".equals(valObj) ? (ValueInterface) new MissingValue()
			: (ValueInterface) RulesUtil.getValue(valObj);
		dataVector.setValue(measure, value);
	}

	/**
	 * Walks both element arrays in step, skipping contextual elements. At the position of the
	 * matching measure element it takes the other tuple's measure name, and at every other
	 * position the names must be equal. A mismatch anywhere, even after the measure was found, or
	 * an OLAPException, returns null.
	 */
	private String findMeasureInTuples(
	    TupleElementInterface[] curTupleElements,
		TupleElementInterface[] tupleElements, 
		TupleElementInterface matchingTupleElement) {

		String measure = null;
		for(int i=0, j=0; i < curTupleElements.length && j < tupleElements.length; i++,j++){
			try {
				i = nextNonContextual(curTupleElements, i);
				j = nextNonContextual(tupleElements, j);
				if(i >= curTupleElements.length || j >= tupleElements.length)
					break;
				TupleElementInterface curTupleElem = curTupleElements[i];
				TupleElementInterface tupleElem = tupleElements[j];
				if(tupleElem == matchingTupleElement ){
					 measure = getMeasureName(curTupleElem);
				}else if (tupleElem.getName().equals(curTupleElem.getName())){ 
					continue;
				}else{
					measure = null;
					break;
				}
			} catch (OLAPException e) {
				log.error(e.getMessage(), e);
				measure = null;
				break;
			}
		}
		return measure;
	}

	/**
	 * Returns the index of the first non-contextual element at or after i. When there is none it
	 * returns Integer.MAX_VALUE, so the caller's bounds check stops the walk.
	 */
	private int nextNonContextual(TupleElementInterface[] tupleElements, int i) throws OLAPException{
		int j = i;
		for(; j < tupleElements.length; j++){
			TupleElementInterface tupleElem = tupleElements[j];
			if(!tupleElem.isContextual()){
				return j;
			}
		}
		return Integer.MAX_VALUE;
	}

	private String getMeasureName(TupleElementInterface curTupleElem) throws OLAPException {
		return cellRendererManager.getMeasureName(curTupleElem);
	}

	/**
	 * Gives the filter this cell's formatted value and column, and returns its id. Row 1, column 3
	 * of view "view" gives "view_r1_c3".
	 */
	private String updateDataCellFilter(int rowNumber, String[] dataCells, int k) throws IOException{
		// setting id and dataCell into dataCellFilter      
		try {
		    dataCellFilter.setAttribute("dataValue", dataCells[k]);
			dataCellFilter.setColumn(k);
		}catch(Exception e) {
			throw new IOException(e.getMessage());
		}
				
				
		String cellId = generateDataCellId(rowNumber, k);
		dataCellFilter.setViewerId(cellId);
		return cellId;
	}

	/**
	 * Returns the data item for a cell's measure, or null when the model is not a business-query
	 * provider. For OLAP-structured models it uses the adapter lookup, or the background measure
	 * when the cell has no measure element. For other models it uses the manager lookup, and only
	 * when a measure element exists.
	 */
	private DataItem getMeasureDataItem(TupleElementInterface measureTupleElement) throws OLAPException{
		DataItem dataItem = null;
        if (mi instanceof BusinessQueryProviderInterface) {
            BusinessQuery businessQuery = ((BusinessQueryProviderInterface)mi).getBusinessQuery(); 
            BusinessModel businessModel = businessQuery.getBusinessModel(); 
            if (businessModel != null && businessModel.getStructure().isOLAP()) {
                if(measureTupleElement != null) {
                    dataItem = BusinessQueryToOLAPDataSetAdapter.findDataItem(businessQuery, mi, measureTupleElement, 1);									
                }else{ 
                	dataItem = this.getBackgroundMeasureDataItem(businessQuery);
                }
            }
            else if (businessQuery != null && measureTupleElement != null) {
				
                dataItem = OLAPCellRendererManager.findDataItem(businessQuery, measureTupleElement);
                
			}
        }
		return dataItem;
	}
	
	/**
	 * Returns the first result item that has the BACKGROUND role and measure structure, or null
	 * when there is none. Errors are logged.
	 */
	private DataItem getBackgroundMeasureDataItem(BusinessQuery businessQuery) {
		DataItem dataItem = null;
		try{
			if(businessQuery != null){
				List l = businessQuery.getResultItems();
				for(int i=0; i < l.size(); i++) {
					dataItem = (DataItem)l.get(i);
					Role brole = businessQuery.getResultItemRole(dataItem);
					if(brole == Role.BACKGROUND && dataItem.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE){
						return dataItem;						
					}
				}
				dataItem = null;
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		return dataItem;
	}
	
    /**
     * Renders one data cell. It fetches the cell's actions, sets the current tuples, and prepares
     * the renderer and any backup renderer of a condition renderer. It then writes the trimmed
     * value, either plainly or through the rule paths that add pad columns. Last, it restores
     * every style it changed, using the sentinel to know which ones, and returns the action list.
     */
    private void renderData(PrintWriter out, TableCellRenderer renderer, int rowNumber, int rowSpan, int k, String [] dataCells, String cellId, String name) throws IOException {
      
        HttpActionProvider ap = getActionProvider();
        ActionList cellActions = _getActions(ap, dataCellFilter);
        
        TupleInterface rowTuple = rowTuples[rowNumber];
        TupleInterface colTuple = columnTuples[k];        
        _currentRowTuple = rowTuple;
        _currentColumnTuple = colTuple;

        StyleInfo savedStyle = 
            initializeRendererToWriteData(renderer, rowSpan, cellId, rowTuple, colTuple);
        
        StyleInfo savedStyleForBackup = MISSING_STYLEINFO;
        TableCellRenderer backup = null;
        if (renderer instanceof ConditionTableCellRenderer) {
            ConditionTableCellRenderer conditionRenderer = (ConditionTableCellRenderer) renderer;    
            backup = conditionRenderer.getBackupRenderer();
            if (backup != null) {
                savedStyleForBackup = 
                    initializeRendererToWriteData(backup, rowSpan, cellId, rowTuple, colTuple);
            }
        }
        
        final String dataCell = dataCells[k].trim();
        
        RulesUtil.updateActionsForConditions(renderer, cellActions, dataCell);
        
        if(!hasRules()) {            
            render(renderer, out, this, dataCell, name, cellActions);
        }
        else { // if rules exist
	        if(renderer instanceof ConditionTableCellRenderer) {
                ConditionTableCellRenderer conditionRenderer = (ConditionTableCellRenderer)renderer;
            	boolean isExtraColumnsRequired = isExtraColumnsRequiredForRules(colTuple);
                
                // Condition renderers write their own pad columns. Outside export mode they also
                // get a move menu added to the cell's actions.
                if(!isExportToExcel()) {
                	addMoveMenu(conditionRenderer, cellActions);
                	if(isExtraColumnsRequired ) { 
                        conditionRenderer.writeWithExtraColumns(out, this, cellActions, name, dataCell);
                    }
                    else {	
                        conditionRenderer.writeCenterComponent(out, this, cellActions, name, dataCell, false);
                    }
                }
                else {
                    if(isExtraColumnsRequired) {
                        conditionRenderer.writeWithExtraColumnsForExcel(out, this, cellActions, name, dataCell);
                    }
                    else {	
                        conditionRenderer.writeCenterComponent(out, this, cellActions, name, dataCell,true);
                    }
                }
	        }
	        else {
	            boolean isExtraColumnsRequired = isExtraColumnsRequiredForRules(colTuple);
	            
            	if(!isExportToExcel()) {
            	    if(isExtraColumnsRequired ) { 
                        writeWithExtraColumns(out, renderer, rowSpan, dataCell, cellActions, name);
                    }
                    else {	
                        render(renderer, out, this, dataCell, name, cellActions);
                    }
            	}
            	else {
                	if(isExtraColumnsRequired) {
                		writeWithExtraColumnsForExcel(out, renderer, rowSpan, dataCell, cellActions, name);
                	}
                	else {	
                		render(renderer, out, this, dataCell, name, cellActions);
                	}
            	}
	        }
	    }
        
        if (savedStyle != MISSING_STYLEINFO) { 
            ((StyleInterface)renderer).setStyleInfo(savedStyle);
        }
        
        if (savedStyleForBackup != MISSING_STYLEINFO) { 
            ((StyleInterface)backup).setStyleInfo(savedStyleForBackup);
        }
        
        _returnActions(ap, cellActions);                
        _currentRowTuple = null;
        _currentColumnTuple = null;
    }
	
	/**
	 * Writes a rule cell as three tds: a narrow pad from dcr with no right border, width 0% and no
	 * padding; the value with no right border or right padding; and a narrow pad with no padding.
	 * The cell count matches the tripling in getColSpanAllIncludeRules. dcr's Label null text
	 * becomes a 1px non-breaking space while the pads render, and every changed setting is
	 * restored at the end.
	 */
	private void writeWithExtraColumns(PrintWriter out, TableCellRenderer renderer, int rowSpan, String dataCell,
            ActionList cellActions, String name) throws IOException {

        final StyleInfo originalRendererStyleInfo = ((StyleInterface) renderer).getStyleInfo();
        final StyleInfo originalDCRStyleInfo = dcr.getStyleInfo();

        final Label label = (Label)dcr.getTableCellContentsRenderer();
        final String origNull = label.getNullTextString();
        label.setNullTextString("<span style=\"font-size:1px\">&#160;</span>");

        dcr.setRowSpan(rowSpan);

        StyleInfo modifiedRendererStyleInfo = new StyleInfo(originalRendererStyleInfo.getClassid());
        modifiedRendererStyleInfo.setStyle("border-right: none; width: 0%; padding: 0px;" + originalRendererStyleInfo.getStyle());
        dcr.setStyleInfo(modifiedRendererStyleInfo);
        render(dcr, out, this, "", name, (ActionList)null);

        modifiedRendererStyleInfo = new StyleInfo(originalRendererStyleInfo.getClassid());
        modifiedRendererStyleInfo.setStyle("border-right: none; padding-right: 0px;" + originalRendererStyleInfo.getStyle());
        ((StyleInterface)renderer).setStyleInfo(modifiedRendererStyleInfo);
        render(renderer, out, this, dataCell, name, cellActions);
        
        modifiedRendererStyleInfo = new StyleInfo(originalRendererStyleInfo.getClassid());
        modifiedRendererStyleInfo.setStyle("width: 0%; padding: 0px;" + originalRendererStyleInfo.getStyle());
        dcr.setStyleInfo(modifiedRendererStyleInfo);
        render(dcr, out, this, "", name, (ActionList)null);
        
        label.setNullTextString(origNull);
        ((StyleInterface)renderer).setStyleInfo(originalRendererStyleInfo);
        dcr.setStyleInfo(originalDCRStyleInfo);
        
    }
    
	 /**
	  * Export variant of the three-cell layout. The pad cells get width 1, adjusted side borders
	  * and the export charset constant as their id. dcr's width, id, null text and style, and the
	  * renderer's style, are all restored afterwards.
	  */
	 private void writeWithExtraColumnsForExcel(PrintWriter out, TableCellRenderer renderer, int rowSpan, String dataCell,
	            ActionList cellActions, String name) throws IOException {
		 	StyleInfo originalRendererStyleInfo = ((StyleInterface) renderer).getStyleInfo();
		 	StyleInfo originalDCRStyleInfo = dcr.getStyleInfo();
		 	int origWidth = dcr.getWidth();
		 	int noSpaceWidth = 1;
            Label label = (Label)dcr.getTableCellContentsRenderer();
            final String origNull = label.getNullTextString();
	        
	        label.setNullTextString("<span style=\"font-size:1px\">&#160;</span>");
	        dcr.setRowSpan(rowSpan);
            StyleInfo modifiedRendererStyleInfo = new StyleInfo(originalRendererStyleInfo.getClassid());
           	modifiedRendererStyleInfo.setStyle("BORDER-RIGHT: none; BORDER-LEFT:none; PADDING-RIGHT: 0px;" + originalRendererStyleInfo.getStyle());
        
	        String origId = null;
	        origId = dcr.getId();
	        dcr.setId(com.ralnoro.servlet.commands.jdbc.export.Util.CHARSET_FOR_HTML_EXPORT_TO_EXCEL);
	        dcr.setWidth(noSpaceWidth);
        	dcr.setStyleInfo(modifiedRendererStyleInfo);
	        render(dcr, out, this, "", name, (ActionList)null);
	        
	        dcr.setId(origId);
	        
	        //styleinfo of actual cell
	        dcr.setWidth(0);
	        ((StyleInterface)renderer).setStyleInfo(modifiedRendererStyleInfo);
	        render(renderer, out, this, dataCell, name, cellActions);

	        dcr.setWidth(noSpaceWidth);
	        modifiedRendererStyleInfo = new StyleInfo(originalRendererStyleInfo.getClassid());
	        modifiedRendererStyleInfo.setStyle("BORDER-LEFT:none; PADDING-RIGHT: 0px;" + originalRendererStyleInfo.getStyle()); 
	        dcr.setStyleInfo(modifiedRendererStyleInfo);
	        origId = dcr.getId();
	        dcr.setId(com.ralnoro.servlet.commands.jdbc.export.Util.CHARSET_FOR_HTML_EXPORT_TO_EXCEL);
	        render(dcr, out, this, "", name, (ActionList)null);
	        
	        ((StyleInterface)renderer).setStyleInfo(originalRendererStyleInfo);
	        dcr.setStyleInfo(originalDCRStyleInfo);
	        
	        label.setNullTextString(origNull);
	        dcr.setWidth(origWidth);
	        dcr.setId(origId);	       
	}
	
	/**
	 * True only when a rules context exists and holds at least one rule.
	 */
	private boolean hasRules(){
		return this.getRulesContext() != null && this.getRulesContext().getRules().size() != 0;
	}
	
	/**
	 * Decides whether a column's cells need pad columns. When any multi-column rule variable
	 * exists, every column needs them if measures are not on columns. Otherwise only columns whose
	 * measure is a rule variable need them.
	 */
	private boolean isExtraColumnsRequiredForRules(TupleInterface tuple){
        List ruleVariables = getMultiColumnRuleVariableNames();
        if(ruleVariables.size() > 0){
            if(isMeasureOnColumns()){
                return doesTupleContainVariable(ruleVariables, tuple);
            }
            else {
                return true;
            }
        }
    	return false;
    }

    /**
     * Collects the first variable name of each multi-column rule. A rule whose variables cannot be
     * extracted is logged and skipped.
     */
    private List getMultiColumnRuleVariableNames(){
      	List variableList = new ArrayList();
	    List rules = RulesUtil.getMultiColumnRules(getRulesContext());
        
        if(rules.size() > 0){
	      	Iterator rulesIterator = rules.iterator();
	        for(Rule rule=null; rulesIterator.hasNext(); ){
	        	rule = (Rule)rulesIterator.next();
	        	try {
					Set vars = rule.extractVariables();
					Iterator ruleVarsIterator = vars.iterator();
                    if(ruleVarsIterator.hasNext()){
						variableList.add(((Variable)ruleVarsIterator.next()).getName());
					}
				} catch (EvaluateException e) {
					log.error(e.getMessage(), e);
				}
	        }	        
        }
        return variableList;
    }
    
    /**
     * Finds the tuple's measure and its data item, then checks whether that item's result set ID
     * is among the variable names. It returns false for an empty list, a null tuple, no measure, a
     * model that is not a business-query provider, or no data item.
     */
    private boolean doesTupleContainVariable(List vars,  TupleInterface tuple){
  	  	
  	  	boolean foundVar = false;
  	  	if(vars == null || vars.size() <= 0 || tuple == null)
  	  		return foundVar;
   	  	
  	  	try{
  	  		TupleElementInterface measure = findMeasure(tuple.getElements(0, tuple.getTupleDepth()));
  	  		if(measure != null && mi instanceof BusinessQueryProviderInterface){
  	  			BusinessQuery businessQuery = ((BusinessQueryProviderInterface)mi).getBusinessQuery(); 
            	DataItem di = OLAPCellRendererManager.findDataItem(businessQuery, measure);
            	if(di == null){
            		return foundVar;
            	}
          	  	String di_resultSetID = di.getResultSetID();
          	  	foundVar = vars.contains(di_resultSetID);
          	}
    	} catch (OLAPException e) {
    		log.error(e.getMessage(), e);
    	}
    	return foundVar;
    }
    
    /**
     * Looks only at the first column tuple: any measure element in it means measures are on
     * columns. It returns false when there are no column tuples.
     */
    private boolean isMeasureOnColumns(){
      	boolean measuresAreOnColumns = false;
      	if(columnTupleElements.length > 0){
     	  	TupleElementInterface[] tuplesElement = columnTupleElements[0];
            for(int i = 0; i < tuplesElement.length; i++){
	      	    try {
					if(tuplesElement[i].getType() == TupleElementType.MEASURE ){
			      		measuresAreOnColumns = true;
			      		break;
			      	}
				} catch (OLAPException e) {
					log.error(e.getMessage(), e);
				}
            }
      	}
      	return measuresAreOnColumns;
    }
    
    /**
     * Sets up a data renderer for one cell: the headers attribute, rowspan, colspan 1, the class
     * prefix, and the id cellId + "_cr", with "_ccr" for a contents renderer that is not a Label.
     * It returns the style to restore after rendering: the one saveStyle replaced or, failing
     * that, the one removeLastBorder returned, else the sentinel.
     */
    private StyleInfo initializeRendererToWriteData(TableCellRenderer renderer, int rowSpan, String cellId, TupleInterface rowTuple, TupleInterface colTuple) {
        
        if (renderer instanceof BaseTableCell) {
            BaseTableCell btc = (BaseTableCell) renderer;
            btc.setHeaders(getHeaders(rowTuple, colTuple));	            	            
            btc.setRowSpan(rowSpan);
            btc.setColSpan(1);
            btc.setStyleClassPrefix(getStyleClassPrefix());
            btc.setId(cellId + "_cr");	            	            
        }
        
        TableCellContentsRenderer ccr = renderer.getTableCellContentsRenderer();
        
        if( !( ccr instanceof Label ) ) { 
            ccr.setId(cellId + "_ccr");
        }
        
        StyleInfo savedStyle = saveStyle(renderer, rowTuple, colTuple);            
        StyleInfo savedStyle2 = removeLastBorder(renderer, colTuple, rowTuple, null);

        if (savedStyle == MISSING_STYLEINFO && savedStyle2 != null) {
            savedStyle = savedStyle2;
        }
        return savedStyle;
    }
    
    /**
     * Turns the tuples into their indexes, using -1 for a null tuple, and delegates. On an
     * OLAPException it returns the given saved style unchanged.
     */
    private StyleInfo removeLastBorder(TableCellRenderer renderer, TupleInterface colTuple, TupleInterface rowTuple,
            StyleInfo savedStyle) {
        
        try {
            int row = rowTuple != null ? rowTuple.getTupleIndex() : -1;
            int col = colTuple != null ? colTuple.getTupleIndex() : -1;
            
            return removeLastBorder(renderer, col, row, savedStyle);
            
        } catch(OLAPException e) {
            e.printStackTrace();
        }
        
        return savedStyle;
    }

    /**
     * Gives a style-less renderer the data, totals or subtotals style for this cell and returns
     * its previous null style, so the caller resets it to null afterwards. It returns the sentinel
     * when nothing changed. A condition renderer whose backup renderer has a style is skipped,
     * because the backup is styled separately.
     */
    private StyleInfo saveStyle(TableCellRenderer renderer, TupleInterface rowTuple, TupleInterface colTuple) {
        StyleInfo savedStyle = MISSING_STYLEINFO;
        
        if (renderer instanceof StyleInterface) {
            
            // if the renderer has a style set on it, no need to calculate again, but if the Format renderer has a BackupRenderer, the style is not calculated here
            boolean calculateStyle = true;
            if (renderer instanceof ConditionTableCellRenderer) {
                ConditionTableCellRenderer ctcr = (ConditionTableCellRenderer) renderer;
                if (ctcr.getBackupRenderer() != null && 
                    ctcr.getBackupRenderer() instanceof StyleInterface) {
                    calculateStyle = false;
                }
            }
            
            StyleInterface si = (StyleInterface) renderer;
            
            if(calculateStyle && si.getStyleInfo() == null) {
                
                StyleInfo si_td = getStyleKey(rowTuple, colTuple);
                
                if(si_td != null) {
                    savedStyle = si.getStyleInfo();
                    si.setStyleInfo(si_td);
                }
            }  
        }
        return savedStyle;
    }

    /**
     * Totals on either axis take precedence over subtotals. Cells that are neither get the plain
     * data style, and export mode swaps in the export keys.
     */
    private StyleInfo getStyleKey(TupleInterface rowTuple, TupleInterface colTuple) {

        final Map sMap = getStyleMap();

        String key = "OLAPTABLEVIEW_DATA_STYLE";
        
        if (tupleIsTotals(rowTuple) || tupleIsTotals(colTuple)) {
            key = isExportToExcel() ?
                "OLAPTABLEVIEW_TOTALS_FOR_EXPORT_TO_EXCEL_STYLE" :
                "OLAPTABLEVIEW_TOTALS_STYLE";
        } 
        else if (tupleIsSubtotals(rowTuple) || tupleIsSubtotals(colTuple)) {
            key = isExportToExcel() ? 
                "OLAPTABLEVIEW_SUBTOTALS_FOR_EXPORT_TO_EXCEL_STYLE" :
                "OLAPTABLEVIEW_SUBTOTALS_STYLE";
        }
        
        StyleInfo si_td = (StyleInfo) sMap.get(key);
        return si_td;
    }
    
    private boolean tupleIsTotals(TupleInterface tuple) {
        return tupleIsType(tuple, TupleElementType.TOTAL);
    }

    private boolean tupleIsSubtotals(TupleInterface tuple) {
        return tupleIsType(tuple, TupleElementType.SUBTOTAL);
    }

    /**
     * True when any element of the tuple has the given type. On an OLAPException it logs the error
     * and returns false.
     */
    private boolean tupleIsType(TupleInterface tuple, TupleElementType type) {
        try {
            TupleElementInterface tuples[] = tuple.getElements(0, tuple.getTupleDepth());
            for(int i = 0 ; i < tuples.length ; i++) {
                TupleElementInterface tupleElem = tuples[i];
                if(tupleElem.getType() == type) {
                    return true;
                }
            }
        } catch(OLAPException e) {
            log.error(e.getMessage(), e);
            return false;
        }
        return false;
    }

    /**
     * Scans the elements in order: a total or subtotal element before any measure returns null,
     * and the first measure element is returned. Elements whose type cannot be read are skipped.
     */
    private TupleElementInterface findMeasure(TupleElementInterface[] tuples ) {
    	
    	for(int ct = 0; ct < tuples.length; ct++) {
        	try {
	            final TupleElementInterface tupleElem = tuples[ct];
	            if (tupleElem.getType() == TupleElementType.TOTAL ||
	                tupleElem.getType() == TupleElementType.SUBTOTAL) {
	                return null;
	            }
	            if (tupleElem.getType() == TupleElementType.MEASURE) {
	                return tupleElem;
	            }
			} catch(OLAPException ex){
			}
		} // endfor column tuples loop

		return null; 
	}
    
    /**
     * Like findMeasure, but it ignores totals and subtotals and skips null elements, so total
     * cells in export mode still get the measure they show.
     */
    private TupleElementInterface findMeasureForExport(TupleElementInterface[] tuples) {
        if (null != tuples) {
            TupleElementInterface tupleElem = null;
            for(int ct = 0; ct < tuples.length; ct++) {
                tupleElem = tuples[ct];
                if (null != tupleElem) {
                    try {
                        if (tupleElem.getType() == TupleElementType.MEASURE) {
                            return tupleElem;
                        }
                    }
                    catch (OLAPException ex) {
                        log.error(ex.getMessage(), ex);
                    }
                }
            } // endfor column tuples loop
        }
        
        return null; 
    }
    
    
    /**
     * Created lazily with the same action-type resync as the other filters. On every call it gets
     * the model, both tuple arrays, both axes and the row being written.
     */
    private void initDataCellFilter(int rowNumber) throws IOException{       
    	if(dataCellFilter == null) {
	        dataCellFilter = new TableViewActionSupportFilter(getActionSupportType(), "DATA_CELL_AREA", this);
	        dataCellFilter.setPoolingOn(true);
	        dataCellFilter.setSwing(false);
	    } else if (!getActionSupportType().equals(dataCellFilter.getActionSupportType())) {
	        dataCellFilter.setActionSupportType(getActionSupportType());
	    }		
	        
	    try {
	        dataCellFilter.setAttribute("viewerComponent", this);
	        dataCellFilter.setAttribute("model", mi);
	        dataCellFilter.setAttribute("rowTuples", rowTuples);
	        dataCellFilter.setAttribute("columnTuples", columnTuples);
	        dataCellFilter.setAttribute("rowAxis", rowAxis);
	        dataCellFilter.setAttribute("columnAxis", columnAxis);
	        dataCellFilter.setRow(rowNumber);
	    }
        catch(Exception e) {
	        throw new IOException(e.getMessage());
	    }     
    }
    

    /**
     * Bean metadata with no property entries and "text" as the default input and output property.
     */
    public static ExtendedBeanInfo getExtendedBeanInfo()
    {
	    String[][][] propertyMetadata =
	    	{
	    	};
    	ExtendedBeanInfo ebi = new ExtendedBeanInfo();

    	ebi.defaultInputPropertyName = "text";
    	ebi.defaultOutputPropertyName = "text";

    	ebi.propertyMetadata = propertyMetadata;

    	return ebi;
    }

	/**
	 * Builds the headers value for a data cell: the row tuple's element ids, a space, then the
	 * column tuple's element ids. Each tuple's part is cached by identity, so the ids are built
	 * only once per tuple. For view "view" with row elements at depth 0 and 1, minimum coordinates
	 * 0 and 2, and lowest coordinate 0, the row part is "view_r0_0 view_r1_2".
	 */
	private String getHeaders(TupleInterface rowTuple, TupleInterface columnTuple) {
        
        StringBuffer sb = getSmallBuffer();

        String rowTupleId = (String) rowTupleIds.get(rowTuple);
        
        if(rowTupleId == null) {
            rowTupleIds.put(rowTuple, getHeader(rowTuple, sb, 1));
        }
        else {
            sb.append(rowTupleId);
        }

        sb.append(ID_DELIMIT);
        
        String columnTupleId = (String) columnTupleIds.get(columnTuple);

        if(columnTupleId == null) {
            String temp = getHeader(columnTuple, sb, 0);
            columnTupleIds.put(columnTuple, temp);
        }
        else {
                sb.append(columnTupleId);
        }        
        return sb.toString();
    }	
    
    /**
     * Appends one id per tuple element to sb and returns the part it appended. Element ids are
     * cached in the inherited id arrays by depth and by minimum coordinate minus the lowest
     * coordinate. The substring from lastPosition captures only the new element's id before it is
     * stored. An OLAPException returns null.
     */
    private String getHeader(TupleInterface tuple, StringBuffer sb, int type) {
            
        String[][] tupleElementIds = null;
        int lowCoordinate = -1;
        String rowcol = null;
        
        if(type == 1) {
            tupleElementIds = rowTupleElementIds;
            rowcol = "_r";
            lowCoordinate = lowestRowCoordinate;
        }
        else {
            tupleElementIds = columnTupleElementIds;
            rowcol = "_c";
            lowCoordinate = lowestColumnCoordinate;    
        }

        int beginningPosition = sb.length();
        int lastPosition = beginningPosition;
        TupleElementInterface[] elements = null;
        
        try {           
	        int depth = tuple.getTupleDepth();
	        elements = tuple.getElements(0, -1);
	
	        for (int i = 0; i < depth; i++) {
	            
	            int minCoord = elements[i].getMinimumCoordinate();
	
	            String tupleElementId = tupleElementIds[i][minCoord - lowCoordinate]; 
	
	            if (tupleElementId == null) {
	                sb.append(this.getId());
	                sb.append(rowcol);
	                sb.append(i);
	                sb.append(ID_LEVEL_DELIMIT);
	                sb.append(minCoord);
	
	                String temp = sb.substring(lastPosition);
	                tupleElementIds[i][minCoord - lowCoordinate] = temp;
	            } else {            	
	                sb.append(tupleElementId);
	            }
	
	            if (i != (depth - 1)) {
	                sb.append(ID_DELIMIT);
	            }
	
	            lastPosition = sb.length();
	        }
        } catch(OLAPException oe) {
        	return null;
        }
      
        String temp = sb.substring(beginningPosition, lastPosition);

	    return temp;
	}    
    
    /**
     * Builds or reuses the id of the element at the given depth of a tuple, using the same scheme
     * and cache as getHeader. A header cell's id therefore equals the id that its data cells list
     * in their headers attribute. Type 1 means row, and any other value means column.
     */
    private String generateID(TupleInterface tuple, int depth, int type ) {              
        
        TupleElementInterface tupleElement = null;
        
        int minCoord = 0;
        
        try {
            TupleElementInterface[] elements = tuple.getElements(depth, 1);            
        	tupleElement = elements[0];
        } catch(OLAPException ioe) {
            return null;
        }
        
        try{        	
	        minCoord = tupleElement.getMinimumCoordinate();        
        }catch(OLAPException oe){}
        
        String id = null;
        String rowcol;
        
        if(type == 1) {
            rowcol = "_r";
            id = rowTupleElementIds[depth][minCoord-lowestRowCoordinate];
        } else {            	
            rowcol = "_c";
            id = columnTupleElementIds[depth][minCoord-lowestColumnCoordinate];
        }
            
        if (id == null) {	        
        	
            StringBuffer sb = getSmallBuffer();
            sb.append(this.getId());
            sb.append(rowcol);
            sb.append(depth);
            sb.append(ID_LEVEL_DELIMIT);
            sb.append(minCoord);
            
            id = sb.toString();
            
            if(type == 1) {
                rowTupleElementIds[depth][minCoord-lowestRowCoordinate] = id;
            } else {            
                columnTupleElementIds[depth][minCoord-lowestColumnCoordinate] = id;
            }	        
        }
        
        return id;	    
	}
    
    /**
     * Title cell ids are the view id, the area marker and the level, such as "view_rt0".
     */
    private String generateTitleId(String type, int titleLevel) {	
    	StringBuffer sb = getSmallBuffer();
        sb.append(this.getId());
        sb.append(type);
        sb.append(String.valueOf(titleLevel));
        return sb.toString();
    }
    
    /**
     * Data cell ids use visible row and column numbers rather than absolute ordinals, such as
     * "view_r1_c3".
     */
    private String generateDataCellId(int rowNumber, int columnNumber){
    	StringBuffer sb = getSmallBuffer();
        sb.append(this.getId());
        sb.append("_r");
        sb.append(String.valueOf(rowNumber));
        sb.append("_c");
        sb.append(String.valueOf(columnNumber));
        return sb.toString();        
    }


    /**
     * Renderers are shared across cells, so every cell attribute is set back to its reset value
     * before a cell is configured. The contents renderer's id is cleared as well.
     */
    private void resetContentsRenderer(TableCellRenderer renderer) {

        if (renderer instanceof BaseTableCell) {
            BaseTableCell cell = (BaseTableCell)renderer;
            cell.setBgColor(null);
            cell.setCustomAttributes(null);
            cell.setColSpan(1);
            cell.setHeaders(null);
            cell.setHeight(0);
            cell.setHeightPercentage(0);
            cell.setHorizontalAlignment(99);
            cell.setId(null);
            cell.setNoWrap(false);
            cell.setRowSpan(1);
            cell.setStyleClassPrefix(null);
            cell.setVerticalAlignment(99);
            cell.setWidth(0);
            cell.setWidthPercentage(0);
        }

        renderer.getTableCellContentsRenderer().setId(null);


    }


    /**
     * Sets the spans, header flag and class prefix. The style is applied only when the cell has
     * none, and the method returns true in that case so resetRendererStyle clears it after
     * rendering. A style the caller set stays on the renderer.
     */
    private boolean initHeaderRenderer(TableCellRenderer renderer, StyleInfo styleInfo, int colSpan, int rowSpan) {

        if (renderer instanceof BaseTableCell) {
            BaseTableCell cell = (BaseTableCell)renderer;
            cell.setColSpan(colSpan);
            cell.setRowSpan(rowSpan);
            cell.setHeader(true);

            cell.setStyleClassPrefix(getStyleClassPrefix());

            if (cell.getStyleInfo() == null && styleInfo != null) {
                cell.setStyleInfo(styleInfo);
                return true;
            }
        }
        return false;

    }

    private void resetRendererStyle(boolean resetStyle, TableCellRenderer renderer) {
        if(!resetStyle)
            return;
        
        if (renderer instanceof BaseTableCell) {
            BaseTableCell cell = (BaseTableCell)renderer;
            cell.setStyleInfo(null);
        }
    }

    


/**
 *  Gets a FormObject with default values. If you need more control over the FormObject, use getFormObject.
 *     @return Form
 *
 * 
 */
public Form getDefaultFormObject()
{
	// Each call builds a fresh default form, stores it in formObject and sets the method to POST.
	formObject = BaseUtil.getDefaultFormObject(this, getRequest(), getResponse());
	formObject.setMethod("post");
	return this.formObject;
}



/**
 * Gets the formObject associated with this View. The FormObject controls the form tag that is automatically included with every OLAPTableView. If not set, this will construct a FormObject with default settings.
 *  @beaninfo
 *     preferred: true
 *   description: The Form object associated with this View. The FormObject controls the form tag that is automatically included with every OLAPTableView, if isFormEnabled is set to true. If not set, this will construct a FormObject with default settings.
 *     @return Form
 *
 * 
 */
public Form getFormObject() {
	// Lazily stores a default form, so later calls and writeTableFooter share the same instance.
	if (formObject == null) {
		return getDefaultFormObject();
	}
	else return formObject;
}



/**
 * Sets the formObject associated with this View. The FormObject controls the form tag that is automatically included with every OLAPTableView.
 *     @param formObject com.ralnoro.servlet.tbeans.form.html.Form
 *
 * 
 */
public void setFormObject(Form formObject) {
	this.formObject = formObject;
}



	
	

/**
 *  Returns additional parameters to be passed as hidden fields when form is submitted.
 *     @return java.util.HashMap
 *
 * 
 */
public HashMap getAdditionalParameters() {
	return additionalParameters;
}



/**
 * Set additional parameters to be passed as hidden fields when form is submitted.
 *     @param map java.util.HashMap
 *
 * 
 */
public void setAdditionalParameters(HashMap map) {
	additionalParameters = map;
}



/**
 *  Set additional parameters to be passed as hidden fields when form is submitted. If isFormEnabled is false, these parameters are ignored.
 *     @param name String
 *     @param value String
 *
 * 
 */
public void setAdditionalParameter(String name, String value) {

	// The map is created on first use. A repeated name replaces the earlier value.
	if (additionalParameters == null) {
		additionalParameters = new HashMap();
	}
	
	additionalParameters.put(name, value);
}



/**
 * Returns true if this View will render a form wrapper. Defaults to false. 
 *  @beaninfo
 *   defaultValue: false
 *     @return boolean
 */
public boolean isFormEnabled() {
	return formEnabled;
}


/**
 * Sets  whether this View will render a form wrapper. 
 * @param value boolean
 *  @beaninfo
 *   defaultValue: false
 *
 * 
 */
public void setFormEnabled(boolean value) {
	formEnabled = value;
}


    /**
     * Registers a renderer under a data item ID. writeData looks it up by the ID of the cell's
     * measure data item.
     */
    public void setCellRenderer(Object itemID, TableCellRenderer renderer){
        cellRenderers.put(itemID, renderer);
    }

    public TableCellRenderer getCellRenderer(Object itemID) {
        return (TableCellRenderer)cellRenderers.get(itemID);
    }

    public void removeAllCellRenderers() {
        removeCellRenderers();
    }

    /**
     * Clears both the ID-keyed renderers and the area-based ones in the manager.
     */
    public void removeCellRenderers(){
        cellRenderers.clear();
        cellRendererManager.removeAll();
    }

    public void setCellRenderer(String[][] area, String measure, TableCellRenderer renderer){
        cellRendererManager.setCellRenderer(area, measure, renderer);
    }

    public void setCellRenderer(OLAPTableFormatArea cellArea, TableCellRenderer renderer){
        cellRendererManager.setCellRenderer(cellArea,renderer);
    }

    /**
     * Clears all ID-keyed renderers and removes only the given entries from the manager.
     */
    public void removeCellRenderers(Collection collection) {
    	cellRenderers.clear();
    	cellRendererManager.remove(collection);
    }

    public OLAPTableFormatArea[] getCellRendererAreas(Object renderer){
        return cellRendererManager.getCellRendererAreas(renderer);
    }

    public int getCurrentCellOrdinal(){
        return currentCellOrdinal;
    }

    /**
     * Reports whether level index of the axis holds measures, judged from the first tuple alone.
     * It returns false when that tuple has no element for the level.
     */
    private boolean isMeasure(int index, TupleInterface[ ] tuples) throws OLAPException {
        TupleInterface[] firstTuple = new TupleInterface[1];
        firstTuple[0] = tuples[0];
        Object[] tupleElements = OLAPUtil.getTupleElementsForLevel(index, firstTuple);
        if(tupleElements != null && tupleElements.length > 0 && tupleElements[0] != null) {
            return ((TupleElementInterface)tupleElements[0]).getType() == TupleElementType.MEASURE;    
        }
        return false;
    }

    /**
     * The tuple id caches are keyed by tuple identity, so they are cleared along with the other
     * resources.
     */
    public void cleanUpResources() {
        super.cleanUpResources();
        
        rowTupleIds.clear();
        columnTupleIds.clear();     
        _resizingUtil = null;
    }
    
    /**
     * Returns the shared buffer emptied and created with capacity 64 on first use. Any content a
     * caller has not yet turned into a String is lost on the next call.
     */
    private StringBuffer getSmallBuffer() {
    	               
       	if(smallTempBuffer == null) {
            smallTempBuffer = new StringBuffer(64);
        }
       	
       	smallTempBuffer.setLength(0);
        return smallTempBuffer;
    }
    
    public TableCellRenderer getDefaultHeaderRenderer() {
        return defaultHeaderRenderer;
    }

    public void setDefaultHeaderRenderer(TableCellRenderer defaultHeaderRenderer) {
        this.defaultHeaderRenderer = defaultHeaderRenderer;
    }

    /**
     * Measure headers first try the measure renderer: MEASURE_TITLE in title areas and
     * MEASURE_HEADER elsewhere. When that slot is empty, the area's renderer is used, then the
     * default header renderer.
     */
    private TableCellRenderer getHeaderRenderer(OLAPTableArea area, boolean isMeasure) {
        TableCellRenderer renderer = null;
        if(isMeasure) {
            OLAPTableArea measureArea = OLAPTableArea.MEASURE_HEADER;
            if(area == OLAPTableArea.COLUMN_TITLE || area == OLAPTableArea.ROW_TITLE) {
                measureArea = OLAPTableArea.MEASURE_TITLE;
            }
            renderer = getRenderer(measureArea);
            if(renderer != null) {
                return renderer;
            }
        }
        return getHeaderRenderer(area);
    }
    
    private TableCellRenderer getHeaderRenderer(OLAPTableArea area) {
        TableCellRenderer renderer = getRenderer(area);
        if(renderer != null) {
            return renderer;
        }
        return defaultHeaderRenderer;
    }
    

    public TableCellRenderer getRenderer(OLAPTableArea area) {
        return areaRenderers[area.getIndex()];
    }

    public void setRenderer(OLAPTableArea area, TableCellRenderer renderer) {
        areaRenderers[area.getIndex()] = renderer;
    }
    
    public void removeAreaRenderers() {
        OLAPTableArea areas[] = OLAPTableArea.getAreas();
        for(int i = 0 ; i < areas.length ; i++) {
            areaRenderers[i] = null;
        }
    }
    
    /**
     * Records the area and returns its class prefix, built as "OLAPTable_" plus the area's default
     * prefix and "_" when the list has no entry for the area.
     */
    private String updateCurrentAreaPrefix(OLAPTableArea area) {
        _currentArea = area;        
        _currentAreaPrefix = areaStyleClassPrefixList[area.getIndex()];
        if(_currentAreaPrefix == null) {
            _currentAreaPrefix = baseAreaStyleClassPrefix + area.getDefaultPrefix() + "_";
        }
        return _currentAreaPrefix;
    }
    
    private void resetCurrentAreaPrefix() {
        _currentArea = null;
        _currentAreaPrefix = null;
    }
    
    public String getCurrentAreaPrefix() {
        return _currentAreaPrefix;
    }
    
    public OLAPTableArea getCurrentArea() {
        return _currentArea;
    }

    /**
     * Non-null only while a blank ragged-hierarchy cell is rendering.
     */
    TupleElementInterface getRaggedTupleInterface() {
        return _raggedTupleElement;
    }

    public BaseTransformation getInternalTitle() {
        return _title;
    }

    public void setInternalTitle(BaseTransformation title) {
        _title = title;
    }
    
    public BaseTransformation getInternalFooter() {
        return _footer;
    }
    
    public void setInternalFooter(BaseTransformation footer) {
        _footer = footer;
    }
    
    public int getCurrentHeaderIndex() {
        return _headerIndex;
    }
    
    public TupleInterface getCurrentRowTuple() {
        return _currentRowTuple;
    }
    
    public TupleInterface getCurrentColumnTuple() {
        return _currentColumnTuple;
    }
    
    public HashMap getResizedColumns() {
        return _resizedColumns;
    }
    
    /**
     * Reuses the single ResizingUtil and clears its state, so resize entries from one header area
     * do not carry into the next.
     */
    private ResizingUtil createResizingUtil() {
        if(_resizingUtil == null) {
            _resizingUtil = new ResizingUtil(this);
        }
        else {
            _resizingUtil.clear();
        }
        return _resizingUtil;
    }

    
    /**
     * Returns null when there is no provider or actions are hidden, and renderers then get no
     * actions. Otherwise the viewer's hidden-actions map is put on the filter first, so the
     * provider can leave those actions out.
     */
    private ActionList _getActions(HttpActionProvider ap, ActionSupportFilter filter) {
        if(ap != null && isAllActionsVisible()) {
            filter.setHiddenActionsMap(getViewerSupport().getHiddenActionsMap());
        	return ap.getActions(filter);
        }
        return null;
    }
    
    /**
     * Hands the list back to the provider for reuse, including a null list, whenever a provider
     * exists.
     */
    private static void _returnActions(HttpActionProvider ap, ActionList actions) {
    	if(ap != null)
    		ap.returnActionList(actions);
    }

    /**
     * IOException that carries a cause through initCause. The writers use it to pass
     * OLAPExceptions out through methods that only declare IOException.
     */
    public static class IOExceptionWithCause extends IOException {
    	public IOExceptionWithCause(String message){
    		super(message);
    	}
    	
    	public IOExceptionWithCause(String message, Exception cause){
    		super(message);
    		this.initCause(cause);
    	}
   	    
    	public IOExceptionWithCause(Exception cause){
    		this.initCause(cause);
    	}    	
    }
    
    /**
     * Fetches the raw model value at the current cell ordinal, for renderers that need more than
     * the formatted text. It returns null when there is no model, the fetch throws, or the fetch
     * does not return exactly one cell.
     */
    public Object getCurrentCellRawValue() {
        
        Object rawValue = null;
        
        int cellOrdinal = getCurrentCellOrdinal();
        OLAPDataSetInterface model = getModel();
        
        if (model != null) { 
            Object[] cells = null;
        
            try {
                cells = model.getCells(cellOrdinal, cellOrdinal);
            }
            catch (Exception e) {
                return rawValue;
            }
        
            if (cells.length == 1) {
                Object cell = cells[0];
                if (cell != null) {
                    rawValue = cell;
                }
            }
        }
        
        return rawValue;
    }
    
    static {
        // Registers the class under the "OLAPTABLEVIEW" alias that writeTableFooter passes to
        // JavaScriptIncludeHandler.writeIncludes, and creates the style sentinel.
        JavaScriptIncludeHandler.addAlias(OLAPTableView.class, "OLAPTABLEVIEW");
        MISSING_STYLEINFO = new StyleInfo();
    }

    /**
     * Maps measure unique names to format strings in export mode. It is filled from row and column
     * headers and cleared at the end of writeRows.
     */
    protected Map cacheOfMeasureFormatsForExport = null; 
    
    public Map getCacheOfMeasureFormatsForExportToExcel() {
        return cacheOfMeasureFormatsForExport;
    }

    /**
     * Caches the format of each distinct measure found in the row tuples. Data items are looked up
     * only for ROLAP models that have a business query. The cast to the adapter relies on the
     * caller having checked the model type.
     */
    private void cacheMeasureFormatsOnRow() throws OLAPException {
        
        int nr = rowTupleElements.length;
        int nt = 0;
        TupleElementInterface[] ar = null;
        TupleElementInterface t = null;
        DataItem di = null;
        
        BusinessQuery businessQuery = null;
	    if (isRolap() && mi instanceof BusinessQueryProviderInterface) { 
	            businessQuery = ((BusinessQueryProviderInterface)mi).getBusinessQuery(); 
	    } 
         
        for (int a = 0; a < nr; a++) {
            
            ar = rowTupleElements[a];
            nt = ar.length;
            for (int i = 0 ; i < nt ; i++){
                
                t = ar[i]; 

                if (t.getType() == TupleElementType.MEASURE) {                        
                    String measureUniqueName = t.getName();

                    if (null == cacheOfMeasureFormatsForExport) {
                        cacheOfMeasureFormatsForExport = new HashMap(4);
                    }
                    
        	        if (!cacheOfMeasureFormatsForExport.containsKey(measureUniqueName)) {
            	        if (isRolap() && businessQuery != null) {
                            di =  
                    	        OLAPCellRendererManager.findDataItem(businessQuery, t);
                	    } 

                        String format = getFormat(((BusinessQueryToOLAPDataSetAdapter)mi).getModel(), t, di);
                        
                        if (null != format) {
            	            cacheOfMeasureFormatsForExport.put(measureUniqueName, format);
            	        }
        	        }
                }
            }
        }
    }

    /**
     * Caches a column header measure's format once per unique name. This happens only in export
     * mode, and only when the model is a business-query adapter.
     */
    private void cacheMeasureFormat(TupleElementInterface correctTupleElement, DataItem di) throws OLAPException {

        if (isExportToExcel() && 
             correctTupleElement.getType() == TupleElementType.MEASURE &&
             mi instanceof BusinessQueryToOLAPDataSetAdapter) { 
                 
        	String measureUniqueName = correctTupleElement.getName();

        	if (null == cacheOfMeasureFormatsForExport) {
                cacheOfMeasureFormatsForExport = new HashMap(4);
            }
            
	        if (!cacheOfMeasureFormatsForExport.containsKey(measureUniqueName)) {
	            String format = getFormat(((BusinessQueryToOLAPDataSetAdapter)mi).getModel(), correctTupleElement,di);
                if (format != null)  {
	        	    cacheOfMeasureFormatsForExport.put(measureUniqueName, format);
                }
	        } 
        }
    }

    /**
     * For ROLAP models the format comes from the data item, or is null without one. For other
     * models it is looked up from the query and element, and an error is logged and yields null.
     */
    private String getFormat(BusinessQuery businessQuery, TupleElementInterface tupleElement, DataItem di)  {        
        String format = null;

        if (isRolap()) {
   	        if (di != null) {    	   
    	        format = di.getFormat();
    	    }  
  		} 
  		else { 
  	        if (null != businessQuery && null != tupleElement) {
                try {
                    format = BusinessQueryToOLAPDataSetAdapter.getFormat(businessQuery, tupleElement);
                }
                catch (OLAPException e) {
                    if (log.isErrorEnabled()) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        }
        
        return format;
    }
    
    /**
     * Returns the cached format of the measure behind the current cell. It returns null when there
     * is no measure name, no cache or no entry.
     */
    public String getCurrentCellFormat() {
        
        String format = null;
        String currentMeasureUniqueName = getCurrentMeasureUniqueName();
        
        Map cacheOfMeasureFormatsForExportToExcel = getCacheOfMeasureFormatsForExportToExcel();
        if (null != currentMeasureUniqueName && null != cacheOfMeasureFormatsForExportToExcel 
            && cacheOfMeasureFormatsForExportToExcel.containsKey(currentMeasureUniqueName)) {
            
            Object oFormat = cacheOfMeasureFormatsForExportToExcel.get(currentMeasureUniqueName);
            if (null != oFormat) {
                format = oFormat.toString();
            }
        }
        
        return format;
    }
    
}
