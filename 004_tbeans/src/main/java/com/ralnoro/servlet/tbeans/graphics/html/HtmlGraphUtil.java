/*
 * Renders a graph component as HTML. write emits an img tag, optionally wrapped in a link and in a
 * table with a positioned div, and when no image URL is set it stores the rendered bytes and their
 * content metadata in the HTTP session under keys ending in the graph id, then points src at a
 * content servlet URL carrying that id. writeTooltip turns the value zones of a chart or plot
 * image map info into area tags, with polygon coordinates taken from each zone's shape, alt and
 * title text built from variable labels and formatted values, and links or popup menu items from
 * actions the graph's action provider returns for each zone. The only state these methods share is
 * the writer, the session and the filter, whose attributes getActions overwrites for each zone.
 * getModel unwraps the data model behind a graph component, replacing an OLAP data set by its
 * delegate model.
 */
package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ChartValueZone;
import com.ralnoro.graphics.components.DataZone;
import com.ralnoro.graphics.components.GraphOLAPDataSet;
import com.ralnoro.graphics.components.PlotImageMapInfo;
import com.ralnoro.graphics.components.PlotValueZone;
import com.ralnoro.graphics.components.ValueList;
import com.ralnoro.graphics.components.VariableList;
import com.ralnoro.graphics.components.areabarchart.AreaBarChartTableDataModel;
import com.ralnoro.graphics.components.barchart.BarChartOLAPDataModel;
import com.ralnoro.graphics.components.barchart.BarChartTableDataModel;
import com.ralnoro.graphics.components.barlinechart.BarLineChartOLAPDataModel;
import com.ralnoro.graphics.components.barlinechart.BarLineChartTableDataModel;
import com.ralnoro.graphics.components.kpichart.KPIChartTableDataModel;
import com.ralnoro.graphics.components.linechart.LineChartOLAPDataModel;
import com.ralnoro.graphics.components.linechart.LineChartTableDataModel;
import com.ralnoro.graphics.components.lineplot.LinePlotTableDataModel;
import com.ralnoro.graphics.components.mapchart.MapChartOLAPDataModel;
import com.ralnoro.graphics.components.mapchart.MapChartTableDataModel;
import com.ralnoro.graphics.components.piechart.PieChartOLAPDataModel;
import com.ralnoro.graphics.components.piechart.PieChartTableDataModel;
import com.ralnoro.graphics.components.radarchart.RadarChartOLAPDataModel;
import com.ralnoro.graphics.components.radarchart.RadarChartTableDataModel;
import com.ralnoro.graphics.components.riskmapplot.RiskMapPlotTableDataModel;
import com.ralnoro.graphics.components.scatterplot.ScatterPlotOLAPDataModel;
import com.ralnoro.graphics.components.scatterplot.ScatterPlotTableDataModel;
import com.ralnoro.graphics.components.tilechart.TileChartOLAPDataModel;
import com.ralnoro.graphics.components.tilechart.TileChartTableDataModel;
import com.ralnoro.graphics.components.waterfallchart.WaterfallChartOLAPDataModel;
import com.ralnoro.graphics.components.waterfallchart.WaterfallChartTableDataModel;
import com.ralnoro.servlet.tbeans.features.FeatureList;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;
import com.ralnoro.servlet.tbeans.graphics.BaseGraphics;
import com.ralnoro.servlet.tbeans.graphics.html.features.GraphDnDFeature;
import com.ralnoro.servlet.tbeans.graphics.html.features.MapFeatureInterface;
import com.ralnoro.servlet.tbeans.menus.model.PopupMenuItem;
import com.ralnoro.servlet.tbeans.menus.popupmenu.html.PopupMenu;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPBarChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPBarLineChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPLineChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPLinePlot;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPMapChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPPieChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPRadarChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPScatterPlot;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPTileChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPWaterfallChart;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.swing.util.ActionUtils;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;
import com.ralnoro.util.log.LoggerRepository;

import java.awt.Dimension;
import java.awt.Shape;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * This class has the utility methods to write the graphics related tags.
 */
public class HtmlGraphUtil 
{

    /**
     * Writes the image tag for the graph onto the writer.
     *
     * @param baseGraphics - display properties
     * @param out - Print Writer stream
     */
    public static void write(BaseGraphics baseGraphics, PrintWriter out)
    throws IOException 
    {

        String text = null;
        int i = 0;
        // isMap records whether an opening anchor was written, so the matching closing anchor is
        // printed at the end; it has nothing to do with the usemap attribute.
        boolean isMap = false;
        
        // Prolog and epilog text are written verbatim, before and after all other markup, and only
        // when non-null.
        String prolog = baseGraphics.getTagProlog();
        
        if (prolog != null)
        {
            out.write(prolog);
        }

        // Get our URL
        text = baseGraphics.getURL();

        // Wrap the image in a link if a URL is set
        if (text != null && text.length() > 0) 
        {
            // Set only when a non-empty URL opened an anchor; checked again after the image and
            // its wrappers are closed.
            isMap = true;

            // No target window
            if (baseGraphics.getTarget() == null) 
            {
                out.println("<a href=\"" + text + "\">");
            } 
            else 
            {
                // The target attribute is added whenever getTarget is non-null, so an empty target
                // still prints target="".
                out.println("<a href=\"" + text + "\"" + " target=\"" + baseGraphics.getTarget() + "\">");
            }
        }
        
        // Wrap the image in a table when an image map or table properties are set
        
        if (baseGraphics.getUseMap() != null) 
        {
            // With a usemap the table gets the table properties if set, otherwise a fallback
            // borderwidth attribute; the same properties are repeated on the div below.
            out.print("<table cellpadding=\"0\" cellspacing=\"0\"");

            if (baseGraphics.getTableProperties() != null) 
            {
                out.print(" " + baseGraphics.getTableProperties());
            }
            else 
            {
                out.print(" borderwidth=\"0\" ");
            }

            out.println(">");
            
            // Start row
            out.println("<tr>");
            
            // Enable a <div id="">
            
            out.print("<div id=\"div" + baseGraphics.getId() + "\" " + "style=\"position:absolute\"");
            
            // The div is absolutely positioned and identified as "div" plus the graph id; it sits
            // between the tr and the td, and the closing tags further down follow that same
            // nesting in reverse.
            if (baseGraphics.getTableProperties() != null) 
            {
                out.print(" " + baseGraphics.getTableProperties());
            }
            
            out.println(">");

            // Auto add a td for this one
            out.println("<td>");
        } 
        else if (baseGraphics.getTableProperties() != null) 
        {
            // Without a usemap but with table properties, a plain one-cell table wraps the image,
            // with no div.
            out.println("<table cellpadding=\"0\" cellspacing=\"0\" " + baseGraphics.getTableProperties() + " >");
            out.println("<tr>");
            out.println("<td>");
        }

        // Both branches print the same attribute, so an empty id still yields id="" and a null id
        // yields the text null, by Java string concatenation.
        text = baseGraphics.getId();
        if (text != null && text.length() > 0) {
            out.print("<img id=\"" + baseGraphics.getId() + "\"");
        }
        else  
        {
            out.print("<img id=\"" + baseGraphics.getId() + "\"");
        }
        
        // The key handler calls a script function named by the graph id plus "_menu", so the page
        // needs a function of that name for each graph id it renders.
        out.print(" onkeydown=\"return " + baseGraphics.getId() + "_menu(event);\"");

        // Display the image attributes
        
        text = baseGraphics.getImage();
        
        // A non-empty image URL is used as the src as given; only when it is empty or null is the
        // content servlet path built and the bytes placed in the session.
        if (text != null && text.length() > 0) 
        {
            out.print( " src=\"" + text + "\"");
        } 
        else 
        {
            // No Image !
            // Store the image in the session and serve it through the content servlet

            HttpServletRequest request = baseGraphics.getRequest();

            // Without a request there is no session, and then no src attribute is written at all;
            // getSession() with no argument creates a session if none exists yet.
            HttpSession session = null;
            if (request != null) {
                session = request.getSession();
            }
 
            // The URL is the context path plus the content servlet URL, then
            // ?CONTENT_KEY=<id>&amp;SRCID=<a random whole number from 0 to 100000>, then any
            // remote session parameters. For context "/app", servlet "/Content" and id "g1" it
            // reads like /app/Content?CONTENT_KEY=g1&amp;SRCID=4217. The ampersand is written as
            // an entity because the URL is placed inside an HTML attribute, and the random SRCID
            // gives each rendering a different URL.
            if (session != null) 
            {
                // Generate the content servlet URL and content key
                String contentServletURL = 
                    request.getContextPath() + 
                    baseGraphics.getContentServletURL() +
                    "?" +
                    "CONTENT_KEY" +
                    "=" +
                    baseGraphics.getId() +
                    "&amp;SRCID=" +
                    Math.round(Math.random()*100000) + BaseUtil.getRemoteSessionParameters(request, false);

                // encodeURL can add the session id to the URL when the container needs it to track
                // the session, so the content request reaches the session holding these
                // attributes.
                HttpServletResponse response = baseGraphics.getResponse();
                if (response != null) 
                {
                    contentServletURL = response.encodeURL(contentServletURL);
                }

                // Write out the content servlet URL
                out.print( "" + " src=\"" + contentServletURL + "\"" );
                // Add content to the session
                session.setAttribute("sas_StreamContentServlet_ContentBytes" + baseGraphics.getId(), baseGraphics.getByteStream());
                // Each session key is a fixed prefix plus the graph id, the same id sent as
                // CONTENT_KEY. Two graphs rendered with the same id in one session therefore
                // overwrite each other's bytes, type, disposition and dispose flag.
                session.setAttribute("sas_StreamContentServlet_ContentType" + baseGraphics.getId(), baseGraphics.getContentType());
                // Without an explicit disposition the content is marked inline, with the graph id
                // as its file name; for id "g1" this stores "inline;filename=g1".
                if (baseGraphics.getContentDisposition() != null)
                {
                    session.setAttribute("sas_StreamContentServlet_ContentDisposition" + baseGraphics.getId(), baseGraphics.getContentDisposition());
                }
                else
                {
                    session.setAttribute("sas_StreamContentServlet_ContentDisposition" + baseGraphics.getId(), "inline;filename=" + baseGraphics.getId());
                }
                // The dispose flag is stored as the string "true" or "false", not as a Boolean
                // object.
                session.setAttribute("sas_StreamContentServlet_DisposeContents" + baseGraphics.getId(), baseGraphics.isDisposeContents() ? "true" : "false");
            }
        }


        // galleryimg="no" is written only when the gallery image is set to not visible; otherwise
        // the attribute is left out.
        if ( !baseGraphics.isGalleryImageVisible()) 
        {
            out.print(" galleryimg=\"no\"");
        }
        
        // Text attributes
        text = baseGraphics.getAlternateText();
        // An empty alt attribute is written when no alternate text is set, so the img tag always
        // carries alt.
        if (text != null && text.length() > 0) 
        {
            out.print(" alt=\"" + text + "\"");
        }
        else
        {
            out.print(" alt=\"\"");
        }
        
        text = baseGraphics.getAlignment();
        if (text != null && text.length() > 0) 
        {
            out.print(" align=\"" + text + "\"");
        }
        
        // Map information
        text = baseGraphics.getUseMap();
        // The map name is prefixed with # to refer to a map element by name. Only a non-empty name
        // gets the attribute, while the table wrapping above is chosen whenever getUseMap is
        // non-null.
        if (text != null && text.length() > 0) 
        {
            out.print(" usemap=\"#" + text + "\"");
        }
        
        // Dimensions
        Dimension defaultSize = baseGraphics.getImageSize();

        // A width or height of -1 means not set and falls back to the rendered image size. With
        // width -1 and an image size of 400x300 this prints width="400". With no image size
        // either, -1 itself is printed.
        i = baseGraphics.getWidth();
        if ((i == -1) && (defaultSize != null))
        {
            i = (int) defaultSize.getWidth();
        }
        out.print(" width=\"" +  Integer.toString(i) + "\"");
        
        i = baseGraphics.getHeight();
        if ((i == -1) && (defaultSize != null))
        {
            i = (int) defaultSize.getHeight();
        }
        out.print(" height=\"" + Integer.toString(i) + "\"");

        // For vspace, hspace and border, -1 means the attribute is omitted; any other value,
        // including 0, is written.
        i = baseGraphics.getVerticalSpace();
        if (i != -1) 
        {
            out.print(" vspace=\"" + 
                      Integer.toString(i) + "\"");
        }

        i = baseGraphics.getHorizontalSpace();
        if (i != -1) 
        {
            out.print(" hspace=\"" + 
                      Integer.toString(i) + "\"");
        }

        i = baseGraphics.getBorderWidth();
        if (i != -1) 
        {
            out.print(" border=\"" + 
                      Integer.toString(i) + "\"");
        }
        
        out.print("/>");
        
        // The closing tags mirror the two opening branches above: td, div, tr and table for a
        // usemap, and td, tr and table when only table properties are set.
        if (baseGraphics.getUseMap() != null) 
        {
            out.println("</td>");	    
            out.println("</div>");
            
            out.println("</tr>");
            out.println("</table>");
        } 
        else if (baseGraphics.getTableProperties() != null) 
        {
            out.println("</td>");	    
            out.println("</tr>");
            out.println("</table>");
        }

        if (isMap) {
            out.println("</a>");
        }
        
        
        String epilog = baseGraphics.getTagEpilog();
        if (epilog != null)
        {
            out.write(epilog);
        }

    }

    /**
     * Writes the image map areas with tooltips and links for the graph onto the writer.
     *
     * @param out - Print Writer stream
     * @param baseGraph - the component with graph properties and model
     * @param imageMapInfo - displays map info
     * @param tooltipEnabled - adds tooltips and annotation areas
     * @param filter - filter used to look up the actions
     */
    public static void writeTooltip(PrintWriter out, BaseGraph baseGraph, Object imageMapInfo, boolean tooltipEnabled, ActionSupportFilter filter) 
    {
        // Passes a null list, so popup menus are still attached to their areas but not handed back
        // to the caller.
        writeTooltip(out, baseGraph, imageMapInfo, tooltipEnabled, filter, null);
    }

    /**
     * Writes the image map areas with tooltips and links for the graph onto the writer.
     *
     * @param out - Print Writer stream
     * @param baseGraph - the component with graph properties and model
     * @param imageMapInfo - displays map info
     * @param tooltipEnabled - adds tooltips and annotation areas
     * @param filter - filter used to look up the actions
     * @param popupMenuList - receives the popup menus that were written
     */
    public static void writeTooltip(
        PrintWriter out, BaseGraph baseGraph, Object imageMapInfo, boolean tooltipEnabled, ActionSupportFilter filter, List popupMenuList) 
    {

        int length = 0;

        ChartValueZone[] cvz = null;
        DataZone[] annovz = null;

        PlotValueZone[] pvz = null;

        ChartImageMapInfo bcimi = null;
        PlotImageMapInfo pimi = null;

        // Get the value zones
        if (imageMapInfo instanceof ChartImageMapInfo) 
        {
            bcimi = (ChartImageMapInfo) imageMapInfo;
        } 
        else if (imageMapInfo instanceof PlotImageMapInfo) 
        {
            pimi = (PlotImageMapInfo) imageMapInfo;
        } 
        else 
        {
            // Any other type, including null, writes nothing and leaves the features untouched.
            return;
        }

        if (bcimi != null) 
        {
            // Only chart map info has annotation zones; for plots annovz stays null. The number of
            // areas to build is taken from the data element zones alone.
            cvz = bcimi.getDataElementValueZones();
            annovz = bcimi.getAnnotationValueZones();
            length = cvz.length;
        } 
        else 
        {
            pvz = pimi.getDataElementValueZones();
            length = pvz.length;
        }

        // These buffers are reused for every area: sb holds the whole area tag, sbAltTitle the
        // tooltip text and sbLink the href and target. All three are cleared after each area is
        // printed.
        StringBuffer sb = new StringBuffer();  
        StringBuffer sbAltTitle = new StringBuffer();
        StringBuffer sbLink = new StringBuffer();
        Shape shape = null;
        List label = new ArrayList();
        List value = new ArrayList();

        // Find out if we have any features

        FeatureList features = baseGraph.getFeatures();

        // Find our MapFeature
        MapFeatureInterface mapFeature = (MapFeatureInterface) 
                features.find(MapFeatureInterface.class);

        // The map feature and the drag-and-drop feature both receive this image map info before
        // any area is written; the map feature also receives each area id as it is created.
        if (mapFeature != null)
        {
            mapFeature.setImageMapInfo(imageMapInfo);
        }
        
        GraphDnDFeature graphDnDFeature = (GraphDnDFeature) 
                features.find(GraphDnDFeature.class);

        if (graphDnDFeature != null)
        {
            graphDnDFeature.setImageMapInfo(imageMapInfo);
        }

        // Annotation areas
        if (annovz != null && tooltipEnabled) {
            // Annotation zones are walked from last to first and only when tooltips are enabled.
            // Each zone's annotation text is appended raw inside the area tag, between
            // shape="polygon" and coords, so it has to be attribute text.
            for (int i = annovz.length - 1; i >= 0; i--) 
            {
                String annotationHTML = annovz[i].getAnnotationValue();

                if (annotationHTML != null) {

                    shape = annovz[i].getShape();

                    // Begin our area
                    beginArea(baseGraph, sb);

                    // Emit
                    sb.append(annotationHTML);

                    // Coordinate
                    appendCoordAttribute(shape, sb);

                    // End area
                    endArea(sb);

                    // endArea already ends the tag with a newline, so println leaves a blank line
                    // after each area.
                    out.println(sb);
                    sb.delete(0, sb.length());
                }
            }
        }
        String areaId = null;
                
        // Build image map for each shape.
        for (int i = 0; i < length; i++) 
        {
            // label and value are parallel lists: entry j of label names entry j of value. Both
            // are refilled for every zone.
            label.clear();
            value.clear();
            boolean hrefSet = false;

            if (cvz != null) 
            {
                if (tooltipEnabled) 
                {
                    // Tooltip lines come in this order: column, row, category, subgroup, response,
                    // second response, then data tip variables.
                    setToolTip(label, value, bcimi.getColumnVariableList(),
                               cvz[i].getColumnValue());
                    setToolTip(label, value, bcimi.getRowVariableList(),
                               cvz[i].getRowValue());
                    setToolTip(label, value, bcimi.getCategoryVariableList(),
                               cvz[i].getCategoryValue());
                    setToolTip(label, value, bcimi.getSubgroupVariableList(),
                               cvz[i].getSubgroupValue());
                    setToolTip(label, value, bcimi.getResponseVariableList(),
                               cvz[i].getResponseValue());
                    setToolTip(label, value, bcimi.getResponse2VariableList(),
                               cvz[i].getResponse2Value());
                    setToolTip(label, value, bcimi.getDataTipVariableList(),
                               cvz[i].getDataTipValue());
                }

                shape = cvz[i].getShape();
            } 
            else 
            {
                if (tooltipEnabled) 
                {
                    // The plot order is column, row, X, group, Y, Y2, size, then data tip
                    // variables.
                    setToolTip(label, value, pimi.getColumnVariableList(),
                               pvz[i].getColumnValue());
                    setToolTip(label, value, pimi.getRowVariableList(),
                               pvz[i].getRowValue());
                    setToolTip(label, value, pimi.getXVariableList(),
                               pvz[i].getXValue());
                    setToolTip(label, value, pimi.getGroupVariableList(),
                               pvz[i].getGroupValue());
                    setToolTip(label, value, pimi.getYVariableList(),
                               pvz[i].getYValue());
                    setToolTip(label, value, pimi.getY2VariableList(),
                               pvz[i].getY2Value());
                    setToolTip(label, value, pimi.getSizeVariableList(),
                               pvz[i].getSizeValue());
                    setToolTip(label, value, pimi.getDataTipVariableList(),
                               pvz[i].getDataTipValue());
                }

                shape = pvz[i].getShape();
            }
            
            String descriptionText = null;
            String url = null;
            String target = null;

            ActionList actions = null;
            // Actions are looked up only when a filter is given. The zone index is passed as the
            // row, and no tile path is passed.
            if (filter != null)
            {
                actions = getActions(i, baseGraph, imageMapInfo, filter, null);
            }
            PopupMenu popupMenu = null;
            if (actions != null)
            {
                popupMenu = new PopupMenu();
                popupMenu.setModel(new ArrayList());
                popupMenu.setRequest(baseGraph.getRequest());
                popupMenu.setResponse(baseGraph.getResponse());

                // Zoom-in and zoom-out actions become popup menu items. Every other enabled
                // HttpAction sets the area's link, so when there are several, the last one's URL,
                // target and description win. Entries that are not HttpActions, or are disabled,
                // are skipped.
                for(Iterator iter = ActionUtils.iterator(actions); iter.hasNext();)
                {
                    Object o = iter.next();
                    if (!(o instanceof HttpAction))
                       continue; 
                    HttpAction action = (HttpAction)o;
                    if(!action.isEnabled())
                        continue;
                    if(("ZOOM_IN_GRAPH_ACTION".equalsIgnoreCase(action.getActionType())) ||
                            ("ZOOM_OUT_GRAPH_ACTION".equalsIgnoreCase(action.getActionType())))
                    {
                        String menuTarget = (String)action.getValue("Target");
                        String menuUrl = (String)action.getValue("URL");
                        String menuDescriptionText = (String)action.getValue("ShortDescription");
                        setPopupMenu(popupMenu, menuUrl, menuTarget, menuDescriptionText);
                    }
                    else
                    {
                        target = (String)action.getValue("Target");
                        url = (String)action.getValue("URL");
                        descriptionText = (String) action.getValue("ShortDescription");
                    }
                }

                // The link is written only for a non-empty URL. hrefSet then stops the tabindex
                // below from being added to this area.
                if (url != null && url.length() > 0) 
                {
                    sbLink.append(" href=\"" + url + "\" ");
                    hrefSet = true;
                }

                if (target != null && target.length() > 0) 
                {
                    sbLink.append(" target=\"" + target + "\" ");
                }
                
            }

            // An area is written only when the zone has tooltip text, a link, or a map feature is
            // present. Otherwise the zone gets no area, and any popup menu built for it is never
            // attached.
            if (label.size() != 0 || sbLink.length() != 0 || mapFeature != null) 
            {
                // Emit
                
                areaId = beginArea(baseGraph, sb);

                if (mapFeature != null)
                {
                    mapFeature.add(areaId);
                }

                // tabindex="0" is added only to areas without an href, and only when the graph
                // enables map tab indexes.
                if (!hrefSet)
                {
                    if (baseGraph.isMapTabIndexEnabled())
                    {
                        sb.append(" tabindex=\"0\" ");
                    }
                }

                if (sbLink.length() > 0) 
                {
                    sb.append(sbLink);
                }
                // The popup menu is attached only when at least one zoom item was added to it, and
                // only then is it added to the caller's list.
                if (popupMenu != null && popupMenu.getModel() != null && popupMenu.getModel().size() > 0)
                {
                    writePopup(baseGraph, popupMenu, areaId);
                    if (popupMenuList != null)
                    {
                        popupMenuList.add(popupMenu);
                    }
                }
                if (label.size() > 0) 
                {

                    // For labels ["Region", "Sales"] and values ["East", "1,200"] the text becomes
                    // "Region: East\nSales: 1,200". An action description is then added after a
                    // blank line.
                    sbAltTitle.append(label.get(0));
                    sbAltTitle.append(": ");
                    sbAltTitle.append(value.get(0));
                }

                for (int j = 1; j < label.size(); j++) 
                {
                    sbAltTitle.append("\n");
                    sbAltTitle.append(label.get(j));
                    sbAltTitle.append(": ");
                    sbAltTitle.append(value.get(j));
                }

                if (descriptionText != null && descriptionText.length() > 0) 
                {
                    sbAltTitle.append("\n\n");	    sbAltTitle.append(descriptionText);
                }

                if (sbAltTitle.length() > 0) 
                {
                    // Double quotes become &quot; so the text can sit inside the quoted
                    // attributes. The same text is written as both alt and title.
                    sbAltTitle = Strings.replace(sbAltTitle, "\"", "&quot;");

                    sb.append(" alt=\"");
                    sb.append(sbAltTitle);
                    sb.append("\" ");

                    sb.append(" title=\"");
                    sb.append(sbAltTitle);
                    sb.append("\" ");
                }

                // Coordinate
                appendCoordAttribute(shape,sb);

                // End area
                endArea(sb);

                out.println(sb);

                // The buffers are cleared only here. Since sbLink is non-empty only when an area
                // is written, no link carries over to the next zone.
                sb.delete(0, sb.length());
                sbAltTitle.delete(0, sbAltTitle.length());
                sbLink.delete(0, sbLink.length());
            }
        }
    } 
    
    /**
     * Always opens a polygon area and leaves the tag open. Callers add attributes, then
     * appendCoordAttribute and endArea, in that order. The generated id is returned so it can be
     * tied to popup menus and the map feature.
     */
    private static String beginArea(BaseGraph baseGraph, StringBuffer sb)
    {
        String areaId = baseGraph.getId() + "_area" + Util.getNumber();
        sb.append("<area id=\"" + areaId + "\" shape=\"polygon\" ");
        return areaId;
    }

    // Closes the coords attribute opened by appendCoordAttribute and the area tag
    private static void endArea(StringBuffer sb)
    {
        sb.append("\" />\n");
    }
    
    /**
     * Opens the coords attribute without closing its quote; endArea supplies the closing quote and
     * the end of the tag.
     */
    private static void appendCoordAttribute(Shape shape, StringBuffer sb)
    {
        // Coordinate
        sb.append(" coords=\"");
        
        // Six floats hold the most points a single path segment can report, which is three (x, y)
        // pairs.
        float[] data = new float[6];
        java.awt.geom.PathIterator path = shape.getPathIterator(null);
        
        // Only move-to and line-to points are written. Curve segments and close segments add
        // nothing, so curves are not approximated. Each coordinate is truncated to an int. A path
        // that moves to (10.7, 20.2), draws a line to (50, 20.9) and closes gives
        // coords="10,20,50,20".
        while (!path.isDone()) 
        {
            int type = path.currentSegment(data);
            if (type == java.awt.geom.PathIterator.SEG_MOVETO) 
            {
                // First Coord
                sb.append((int)data[0]);
                sb.append(",");
                sb.append((int)data[1]);
            } 
            else if (type == java.awt.geom.PathIterator.SEG_LINETO) 
            {
                sb.append(",");
                sb.append((int)data[0]);
                sb.append(",");
                sb.append((int)data[1]);
            }
            
            path.next();
        }
    }
        
    /**
     * Utility method to make ToolTip String
     *
     * @param label - receives the variable labels, or column names when no label is set.
     * @param value - receives the trimmed formatted values.
     * @param varList - Variable List.
     * @param valList - ValueList
     */
    private static void setToolTip(List label, List value, VariableList varList, ValueList valList) 
    {
        // Walks the value list and the variable list in step and stops at the end of the shorter
        // one. A value whose formatted text is null is skipped, but both lists still advance, so
        // later values stay paired with their own variables. The label falls back to the column
        // name when the variable has no label.
        ValueList dl = null;
        VariableList vl = null;
        String fv = null;

        dl = valList;
        vl = varList;
        
        while (dl != null && vl != null) 
        {
            fv = dl.getFormattedValue();
            
            if (fv != null) 
            {
                label.add(vl.getLabel() != null ? vl.getLabel() : vl.getColumnName());
                value.add(fv.trim());
            }
            
            dl = dl.getNext();
            vl = vl.getNext();
        }
    }
    
    /**
     * Returns null when the graph has no action provider, or when setting a filter attribute
     * throws; that exception is logged rather than passed on. The filter is shared across all
     * zones, so each call overwrites the image map info, row and viewer id set by the previous
     * one.
     */
    private static ActionList getActions(int rowIndex, BaseGraph baseGraph, 
            Object imageMapInfo, ActionSupportFilter filter, String[] tilePath)
    {
        ActionList actions = null;
        
        try
        {
            if (baseGraph.getActionProvider() != null)
            {
                filter.setAttribute("imagemapinfo", imageMapInfo);
                filter.setAttribute("row", new Integer(rowIndex));
                // For tile charts the filter also receives the chart itself and the zoom-in and
                // zoom-out paths and labels for this row, computed from the chart map info. This
                // assumes that a tile chart always supplies ChartImageMapInfo.
                if (baseGraph instanceof TileChart)
                {
                    filter.setAttribute("tilechart", (TileChart)baseGraph);
                    filter.setAttribute("zoomInPath", HtmlTileUtil.getZoomInAttributePath((TileChart)baseGraph, (ChartImageMapInfo)imageMapInfo, rowIndex));
                    filter.setAttribute("zoomOutPath", HtmlTileUtil.getZoomOutAttributePath((TileChart)baseGraph, (ChartImageMapInfo)imageMapInfo, rowIndex));
                    filter.setAttribute("zoominlabel", HtmlTileUtil.getZoomInMenuLabel((TileChart)baseGraph, (ChartImageMapInfo)imageMapInfo, rowIndex));
                    filter.setAttribute("zoomoutlabel", HtmlTileUtil.getZoomOutMenuLabel((TileChart)baseGraph, (ChartImageMapInfo)imageMapInfo, rowIndex));
                }
                filter.setViewerId(baseGraph.getId());
                actions = baseGraph.getActionProvider().getActions(filter);
            } 
        }
        catch (AttributeSetException e)
        {
            LoggerRepository.getLogger(HtmlGraphUtil.class.getPackage().getName(), null).error(e.getMessage(), e);
        }

        return actions;
    }

    private static void writePopup(BaseGraph baseGraph, PopupMenu popupMenu, String areaId)
    {
        if (popupMenu != null)
        {
            // The launch event comes from the component property manager for this request.
            // "oncontextmenu", in any letter case, is renamed "onrightclick"; any other value is
            // passed through unchanged.
            ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(baseGraph.getRequest());
            String launchEvent = cpm.getContextMenuLaunchEvent();
            if (launchEvent.equalsIgnoreCase("oncontextmenu")) launchEvent = "onrightclick";
            popupMenu.attachTo(areaId, null, launchEvent);
        }
    }
    
    private static void setPopupMenu(PopupMenu popupMenu, String url, String target, String description)
    {
        // A javascript: URL becomes script for the menu item, anything else a link
        PopupMenuItem menuItem = new PopupMenuItem();
        menuItem.setText(description);
        if (url != null && url.startsWith("javascript:"))
        {
            // Only the leading prefix is removed, so "javascript:zoom(2)" becomes the script
            // "zoom(2)". A null URL goes to setUrl as null.
            menuItem.setJavascript(url.replaceFirst("javascript:", ""));
        }
        else
        {
            menuItem.setUrl(url);
        }

        // The item is added to the ArrayList that writeTooltip set as the menu's model, with the
        // action's description as its text.
        popupMenu.getModel().add(menuItem);
    }
    
    /**
     * Get the graph data model object.
     * 
     * @param baseGraph - the graph component, may be null
     * @return the model of the graph's data model, or its delegate model for an OLAP data set; null if none
     */
    public static Object getModel(BaseGraph baseGraph) 
    {
        // The branches are checked in order, and the first one whose type matches and whose data
        // model is non-null wins. A type match with a null data model falls through to the later
        // checks. Each branch casts the data model to the matching model class before taking its
        // model.
        Object model = null;
        
        if (baseGraph != null)
        {
            if (baseGraph instanceof OLAPBarChart && ((OLAPBarChart)baseGraph).getDataModel() != null) 
            {
                model = ((BarChartOLAPDataModel)((OLAPBarChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof OLAPBarLineChart && ((OLAPBarLineChart)baseGraph).getDataModel() != null) 
            {
                model = ((BarLineChartOLAPDataModel)((OLAPBarLineChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof OLAPLineChart && ((OLAPLineChart)baseGraph).getDataModel() != null) 
            {
                model = ((LineChartOLAPDataModel)((OLAPLineChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof OLAPLinePlot && ((OLAPLinePlot)baseGraph).getDataModel() != null) 
            {
                // For the OLAP line plot the data model itself is the result, not a model taken
                // from it.
                model = ((OLAPLinePlot)baseGraph).getDataModel();   
            }
            else if (baseGraph instanceof OLAPMapChart && ((OLAPMapChart)baseGraph).getDataModel() != null) 
            {
                model = ((MapChartOLAPDataModel)((OLAPMapChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof OLAPPieChart && ((OLAPPieChart)baseGraph).getDataModel() != null) 
            {
                model = ((PieChartOLAPDataModel)((OLAPPieChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof OLAPRadarChart && ((OLAPRadarChart)baseGraph).getDataModel() != null) 
            {
                model = ((RadarChartOLAPDataModel)((OLAPRadarChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof OLAPScatterPlot && ((OLAPScatterPlot)baseGraph).getDataModel() != null) 
            {
                model = ((ScatterPlotOLAPDataModel)((OLAPScatterPlot)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof OLAPTileChart && ((OLAPTileChart)baseGraph).getDataModel() != null) 
            {
                model = ((TileChartOLAPDataModel)((OLAPTileChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof OLAPWaterfallChart && ((OLAPWaterfallChart)baseGraph).getDataModel() != null) 
            {
                model = ((WaterfallChartOLAPDataModel)((OLAPWaterfallChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof AreaBarChart && ((AreaBarChart)baseGraph).getDataModel() != null) 
            {
                model = ((AreaBarChartTableDataModel)((AreaBarChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof BarChart && ((BarChart)baseGraph).getDataModel() != null) 
            {
                model = ((BarChartTableDataModel)((BarChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof BarLineChart && ((BarLineChart)baseGraph).getDataModel() != null) 
            {
                model = ((BarLineChartTableDataModel)((BarLineChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof KPIChart && ((KPIChart)baseGraph).getDataModel() != null) 
            {
                model = ((KPIChartTableDataModel)((KPIChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof LineChart && ((LineChart)baseGraph).getDataModel() != null) 
            {
                model = ((LineChartTableDataModel)((LineChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof LinePlot && ((LinePlot)baseGraph).getDataModel() != null) 
            {
                model = ((LinePlotTableDataModel)((LinePlot)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof MapChart && ((MapChart)baseGraph).getDataModel() != null) 
            {
                model = ((MapChartTableDataModel)((MapChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof PieChart && ((PieChart)baseGraph).getDataModel() != null) 
            {
                model = ((PieChartTableDataModel)((PieChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof RadarChart && ((RadarChart)baseGraph).getDataModel() != null) 
            {
                model = ((RadarChartTableDataModel)((RadarChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof RiskMapPlot && ((RiskMapPlot)baseGraph).getDataModel() != null) 
            {
                model = ((RiskMapPlotTableDataModel)((RiskMapPlot)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof ScatterPlot && ((ScatterPlot)baseGraph).getDataModel() != null) 
            {
                model = ((ScatterPlotTableDataModel)((ScatterPlot)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof TileChart && ((TileChart)baseGraph).getDataModel() != null) 
            {
                model = ((TileChartTableDataModel)((TileChart)baseGraph).getDataModel()).getModel();   
            }
            else if (baseGraph instanceof WaterfallChart && ((WaterfallChart)baseGraph).getDataModel() != null) 
            {
                model = ((WaterfallChartTableDataModel)((WaterfallChart)baseGraph).getDataModel()).getModel();   
            }
    
            // When the result is an OLAP data set, it is replaced by its delegate model. A null
            // graph, or no matching branch, returns null.
            if (model != null && model instanceof GraphOLAPDataSet) 
            {
                model = ((GraphOLAPDataSet)model).getDelegateModel();
            }
        }

        return model;
    }

}
