package com.ralnoro.servlet.tbeans.graphics;

import com.ralnoro.actionprovider.ActionProviderViewInterface;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.graphics.components.Graph;
import com.ralnoro.graphics.components.GraphStyle;
import com.ralnoro.graphics.components.NoteModel;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.features.FeatureList;
import com.ralnoro.servlet.tbeans.graphics.html.HtmlGraphUtil;
import com.ralnoro.util.Util;

import java.awt.Dimension;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Base of the graph components: a {@link Graph} drawn as an image, the
 * action provider that gives the graph its actions (of the action support
 * type of the component), its features, its size and footnote. A graph whose
 * size is not set is 800 by 300 pixels.
 */
public abstract class BaseGraph extends BaseGraphics implements ActionProviderViewInterface {

  /** The width of a graph whose size is not set. */
  public static final int DEFAULT_WIDTH = 800;
  /** The height of a graph whose size is not set. */
  public static final int DEFAULT_HEIGHT = 300;

  private final Graph graph;
  private final FeatureList features = new FeatureList();
  private HttpActionProvider actionProvider;
  private String actionSupportType;
  private boolean allActionsVisible = true;
  private boolean resizable = false;
  private boolean mapTabIndexEnabled = true;
  private NoteModel footnote1;
  private Object imageMapInfo;

  /** A graph component of a default graph that draws nothing itself. */
  public BaseGraph() {
    this(new DefaultGraph());
  }

  /**
   * @param graph the graph component drawn by this component
   */
  public BaseGraph(Graph graph) {
    this.graph = graph;
    setId(Util.getName("graph"));
    applyGraphStyle(new GraphStyle());
  }

  /**
   * Applies a graph style (the colours of the data elements, the font of the
   * value texts); a new graph has the default style. The base graph keeps none.
   */
  public void applyGraphStyle(GraphStyle style) {
  }

  public Graph getGraph() {
    return graph;
  }

  /**
   * Sets the size of the graph image.
   * @param width in pixels
   * @param height in pixels
   */
  public void setSize(int width, int height) {
    setWidth(width);
    setHeight(height);
    graph.setSize(width, height);
  }

  /** @return the size of the graph image */
  public Dimension getSize() {
    return new Dimension(getWidth() < 0 ? DEFAULT_WIDTH : getWidth(), getHeight() < 0 ? DEFAULT_HEIGHT : getHeight());
  }

  public Dimension getImageSize() {
    return super.getImageSize() != null ? super.getImageSize() : getSize();
  }

  public HttpActionProvider getActionProvider() {
    return actionProvider;
  }

  public void setActionProvider(HttpActionProvider actionProvider) {
    this.actionProvider = actionProvider;
  }

  /** @return the kind of actions (as "ESRIMAP_SUPPORT") asked of the action provider */
  public String getActionSupportType() {
    return actionSupportType;
  }

  public void setActionSupportType(String type) {
    actionSupportType = type;
  }

  /** @return whether the actions (menus, toolbar, mouse handling) are shown */
  public boolean isAllActionsVisible() {
    return allActionsVisible;
  }

  public void setAllActionsVisible(boolean b) {
    allActionsVisible = b;
  }

  /** @return whether the user may resize the graph in the browser */
  public boolean isResizable() {
    return resizable;
  }

  public void setResizable(boolean b) {
    resizable = b;
  }

  /** @return whether the areas of the image map without a link can get the keyboard focus */
  public boolean isMapTabIndexEnabled() {
    return mapTabIndexEnabled;
  }

  public void setMapTabIndexEnabled(boolean b) {
    mapTabIndexEnabled = b;
  }

  /** @return the first footnote, or null when the graph has none */
  public NoteModel getFootnote1() {
    return footnote1;
  }

  public void setFootnote1(NoteModel note) {
    footnote1 = note;
  }

  /** @return the image map information of the graph image (a ChartImageMapInfo or PlotImageMapInfo), or null */
  public Object getImageMapInfo() {
    return imageMapInfo;
  }

  public void setImageMapInfo(Object info) {
    imageMapInfo = info;
  }

  /**
   * Writes the graph image tag and, when image map information is set, the
   * image map with the values of each data element as tooltips.
   */
  protected void writeImage(PrintWriter out) throws IOException {
    if (imageMapInfo != null && getUseMap() == null) {
      setUseMap(getId() + "_map");
    }
    HtmlGraphUtil.write(this, out);
    if (imageMapInfo != null) {
      out.println("<map name=\"" + getUseMap() + "\" id=\"" + getUseMap() + "\">");
      HtmlGraphUtil.writeTooltip(out, this, imageMapInfo, true, null);
      out.println("</map>");
    }
  }

  /** @return the features (image map handling, drag and drop, ...) of the graph */
  public FeatureList getFeatures() {
    return features;
  }

  /** Writes the features that are components. */
  public void writeFeatures(PrintWriter out) throws IOException {
    for (Iterator i = features.iterator(); i.hasNext();) {
      Object f = i.next();
      if (f instanceof TransformationInterface) {
        TransformationInterface t = (TransformationInterface) f;
        if (t.getRequest() == null) {
          t.setRequest(getRequest());
        }
        if (t.getResponse() == null) {
          t.setResponse(getResponse());
        }
        t.write(out);
      }
    }
  }

  /** The graph of components that are given no graph: it holds the size and draws nothing. */
  private static class DefaultGraph extends Graph {

    protected void applyDataModel() {
    }

    public void prepareToPaint() {
    }

    protected void selectionChanged() {
    }

    protected void updateDataModelListeners() {
    }

    public void setAutoRepaintEnabled(boolean b) {
    }

    public boolean isAutoRepaintEnabled() {
      return false;
    }
  }
}
