/*
 * Renders a Swing tree model as nested HTML lists: write walks it depth first through appendNode,
 * which recurses into every child whether or not that child starts expanded. Each model node
 * reaches the page through getShownNode, whose identity map lasts for one write only, since write
 * clears it before and after. Within a write a transform runs once per model node, and it runs
 * again on the next write. The posted selection is the set of radio buttons or check boxes named
 * by the tree's id, pre-checked from selectedNodes. The script object <id>_Obj, built with the
 * selection mode, handles the toggles and clicks.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.servlet.tbeans.models.TreeNodeInterface;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.tree.TreeModel;

/**
 * An HTML tree of the nodes of a Swing tree model, as nested lists. A model
 * node that is a {@link TreeNodeInterface} shows itself; any other is shown
 * through a {@link TreeNode} filled in by the transform (or its string).
 * Levels below the expansion level start expanded. Nodes can be selected
 * (one, or several with check boxes), and the selection posts the node
 * URLs (the names of nodes without one) under the tree's id; nodes with a URL
 * are links when URL links are on.
 */
public class TreeView extends BaseTransformation {

  public static final int SELECTION_NONE = 0;
  public static final int SELECTION_SINGLE = 1;
  /**
   * Any mode other than SELECTION_NONE and SELECTION_SINGLE writes check boxes; the number itself
   * is only handed to the script.
   */
  public static final int SELECTION_MULTIPLE = 7;

  /** Turns a model node into the node shown. */
  public interface TreeNodeTransform {
    void transform(TreeNodeInterface node, Object modelNode);
  }

  private TreeModel model;
  private TreeNodeTransform transform;
  private boolean imageVisible = true;
  private boolean usingURLLinks = true;
  private boolean rootNodeVisible = true;
  /**
   * Compared with the node's level in appendNode, where the root is level 0: at 1 only a shown
   * root starts expanded, and with the root hidden its children, at level 1, start collapsed.
   */
  private int expansionLevel = 1;
  private int selectionMode = SELECTION_SINGLE;
  private int nodeLoading;
  private ListModel selectedNodes = new DefaultListModel();
  /**
   * Keyed by identity, so equal but distinct model nodes each get their own shown node; null
   * outside a write.
   */
  private transient Map<Object, TreeNodeInterface> shown;

  static {
    JavaScriptIncludeHandler.addAlias(TreeView.class, "TREEVIEW");
  }

  public TreeView() {
    setId(com.ralnoro.util.Util.getName("treeView"));
  }

  public TreeModel getModel() {
    return model;
  }

  public void setModel(TreeModel model) {
    this.model = model;
  }

  public TreeNodeTransform getTransform() {
    return transform;
  }

  public void setTransform(TreeNodeTransform transform) {
    this.transform = transform;
  }

  public boolean isImageVisible() {
    return imageVisible;
  }

  public void setImageVisible(boolean visible) {
    this.imageVisible = visible;
  }

  public boolean isUsingURLLinks() {
    return usingURLLinks;
  }

  public void setUsingURLLinks(boolean using) {
    this.usingURLLinks = using;
  }

  public boolean isRootNodeVisible() {
    return rootNodeVisible;
  }

  public void setRootNodeVisible(boolean visible) {
    this.rootNodeVisible = visible;
  }

  public int getExpansionLevel() {
    return expansionLevel;
  }

  /** How many levels below the root start expanded. */
  public void setExpansionLevel(int level) {
    this.expansionLevel = level;
  }

  public int getSelectionMode() {
    return selectionMode;
  }

  public void setSelectionMode(int mode) {
    this.selectionMode = mode;
  }

  public int getNodeLoading() {
    return nodeLoading;
  }

  /** How the nodes reach the browser; the HTML tree writes all of them at once. */
  public void setNodeLoading(int nodeLoading) {
    this.nodeLoading = nodeLoading;
  }

  public ListModel getSelectedNodes() {
    return selectedNodes;
  }

  public void setSelectedNodes(ListModel selected) {
    // Null becomes an empty list so isSelected can always call getSize.
    this.selectedNodes = selected == null ? new DefaultListModel() : selected;
  }

  /** The node shown for a model node (made, and transformed, on first use during a write). */
  protected TreeNodeInterface getShownNode(Object modelNode) {
    if (shown == null) {
      shown = new IdentityHashMap<Object, TreeNodeInterface>();
    }
    TreeNodeInterface node = shown.get(modelNode);
    if (node == null) {
      if (modelNode instanceof TreeNodeInterface) {
        node = (TreeNodeInterface) modelNode;
      }
      else {
        node = new TreeNode();
        if (transform == null) {
          node.setText(String.valueOf(modelNode));
        }
      }
      // Stored before the transform runs, so a transform that asks for the shown node of the same
      // model node gets this one instead of a new one.
      shown.put(modelNode, node);
      // The transform also runs on model nodes that are TreeNodeInterface themselves, and so
      // changes those model nodes directly.
      if (transform != null) {
        transform.transform(node, modelNode);
      }
    }
    return node;
  }

  private boolean isSelected(TreeNodeInterface node) {
    for (int i = 0; i < selectedNodes.getSize(); i++) {
      Object s = selectedNodes.getElementAt(i);
      // An entry matches by identity, by an equal non-null name when it is a node, or, when it is
      // a String, by the node's name or URL, either of which can be the value its input posts.
      if (s == node || (s instanceof TreeNodeInterface && node.getName() != null && node.getName().equals(((TreeNodeInterface) s).getName()))
          || (s instanceof String && (s.equals(node.getName()) || s.equals(node.getURL())))) {
        return true;
      }
    }
    return false;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "TREEVIEW", getRequest());
    // Dropped first so nodes made by an earlier write, possibly with an older transform, are not
    // reused, and dropped again at the end so model nodes are not held between writes.
    shown = null;
    StringBuilder sb = new StringBuilder("<div");
    appendAttribute(sb, "id", getId());
    sb.append(getStyleInfo() != null ? getStyleInfo().getAttributes(null) : " class=\"treeView\"");
    appendEventsAndCustomAttributes(sb);
    sb.append('>');
    // Without a model or a root, only the empty div and the script are written.
    if (model != null && model.getRoot() != null) {
      Object root = model.getRoot();
      sb.append("<ul class=\"treeViewList\">");
      if (rootNodeVisible) {
        appendNode(sb, root, 0);
      }
      else {
        // With the root hidden, its children start at level 1, the level they would have under a
        // shown root.
        for (int i = 0; i < model.getChildCount(root); i++) {
          appendNode(sb, model.getChild(root, i), 1);
        }
      }
      sb.append("</ul>");
    }
    sb.append("</div>");
    out.println(sb);
    out.println(JavaScriptIncludeHandler.getStartScript());
    out.println("var " + getId() + "_Obj = new sas_TreeView('" + escapeJavaScript(getId()) + "', " + selectionMode + ");");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
    shown = null;
  }

  private void appendNode(StringBuilder sb, Object modelNode, int level) {
    TreeNodeInterface node = getShownNode(modelNode);
    boolean leaf = model.isLeaf(modelNode);
    // A leaf is never expanded; for example, with expansionLevel 2, nodes at levels 0 and 1 start
    // open and nodes at level 2 start closed.
    boolean expanded = !leaf && level < expansionLevel;
    String js = escapeJavaScript(getId()) + "_Obj";
    sb.append("<li class=\"treeNode").append(leaf ? " treeLeaf" : expanded ? " treeExpanded" : " treeCollapsed").append('"');
    appendAttribute(sb, "data-name", node.getName());
    sb.append('>');
    if (!leaf) {
      sb.append("<span class=\"treeToggle\" onclick=\"").append(js).append(".toggle(this);\">").append(expanded ? "-" : "+").append("</span>");
    }
    if (imageVisible) {
      // The expanded image is used only on open nodes that have one; otherwise the default image
      // is used.
      String image = expanded && node.getExpandedImage() != null ? node.getExpandedImage() : node.getDefaultImage();
      if (image != null) {
        sb.append("<img class=\"treeNodeImage\" alt=\"\"");
        appendAttribute(sb, "src", ComponentPropertyManager.getInstance(getRequest()).getImageURI(image));
        sb.append(" />");
      }
    }
    // Disabled nodes get no input, so they can be neither selected nor posted; they are still
    // shown, and keep their link if they have a URL.
    boolean selectable = selectionMode != SELECTION_NONE && node.isEnabled();
    if (selectable) {
      sb.append("<input type=\"").append(selectionMode == SELECTION_SINGLE ? "radio" : "checkbox").append('"');
      appendAttribute(sb, "name", getId());
      // The posted value is the URL, else the name, else an empty string, so nodes with neither
      // all post the same empty value.
      String value = node.getURL() != null ? node.getURL() : node.getName();
      appendAttribute(sb, "value", value == null ? "" : value);
      if (isSelected(node)) {
        sb.append(" checked=\"checked\"");
      }
      sb.append(" onclick=\"").append(js).append(".nodeSelected(this);\" />");
    }
    String text = Strings.escapeForHTML(node.getText() == null ? "" : node.getText());
    if (usingURLLinks && node.getURL() != null) {
      sb.append("<a class=\"treeNodeText\"");
      appendAttribute(sb, "href", node.getURL());
      sb.append('>').append(text).append("</a>");
    }
    else {
      sb.append("<span class=\"").append(node.isEnabled() ? "treeNodeText" : "treeNodeText treeNodeDisabled").append("\">")
        .append(text).append("</span>");
    }
    if (!leaf) {
      // Collapsed children are written in full but hidden, so the toggle only has to show or hide
      // the list.
      sb.append("<ul").append(expanded ? "" : " style=\"display:none\"").append('>');
      for (int i = 0; i < model.getChildCount(modelNode); i++) {
        appendNode(sb, model.getChild(modelNode, i), level + 1);
      }
      sb.append("</ul>");
    }
    sb.append("</li>");
  }
}
