package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.models.TreeNodeInterface;

import javax.swing.tree.TreeModel;

/**
 * A tree view whose nodes are found again by name when the browser reports
 * the nodes the user chose.
 */
public class AjaxTreeView extends TreeView {

  public AjaxTreeView() {
    setSelectionMode(SELECTION_MULTIPLE);
  }

  /**
   * The model node (a {@link TreeNodeInterface}) whose name, else URL, else
   * text is the given string; null when there is none.
   */
  public TreeNodeInterface findNode(String name) {
    TreeModel model = getModel();
    if (model == null || name == null) {
      return null;
    }
    for (int pass = 0; pass < 3; pass++) {
      TreeNodeInterface n = find(model, model.getRoot(), name, pass);
      if (n != null) {
        return n;
      }
    }
    return null;
  }

  private static TreeNodeInterface find(TreeModel model, Object node, String name, int pass) {
    if (node instanceof TreeNodeInterface) {
      TreeNodeInterface t = (TreeNodeInterface) node;
      String v = pass == 0 ? t.getName() : pass == 1 ? t.getURL() : t.getText();
      if (name.equals(v)) {
        return t;
      }
    }
    for (int i = 0; i < model.getChildCount(node); i++) {
      TreeNodeInterface found = find(model, model.getChild(node, i), name, pass);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
