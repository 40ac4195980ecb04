/*
 * Keeps a list box and four buttons as fixed components whose ids derive from the editor's id, and
 * lays them out through a template with the list beside a column of buttons. The click and change
 * handlers are built at write time from the current triggers, so triggers must be set before
 * writing. After the markup, write emits a script that makes a global sas_ListEditor under the
 * editor's id, which those handlers call.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.ComboBoxModel;

/**
 * A list with Add, Update, Delete and Delete All buttons. The list is a
 * multi row <code>select</code>; the buttons run the list editor's
 * JavaScript object (a global variable named by the editor's id) after
 * their "pre" triggers, which may return false to stop the action; the
 * post select trigger runs when an entry is selected.
 */
public class ListEditor extends BaseCompositeTransformation {

  public static final String LIST_COMPONENT = "LISTEDITOR_LIST";
  public static final String ADD_BUTTON = "LISTEDITOR_ADD_BUTTON";
  public static final String UPDATE_BUTTON = "LISTEDITOR_UPDATE_BUTTON";
  public static final String DELETE_BUTTON = "LISTEDITOR_DELETE_BUTTON";
  public static final String DELETE_ALL_BUTTON = "LISTEDITOR_DELETE_ALL_BUTTON";

  private final ChoiceBox list = new ChoiceBox();
  private final Button addButton = new Button("Add");
  private final Button updateButton = new Button("Update");
  private final Button deleteButton = new Button("Delete");
  private final Button deleteAllButton = new Button("Delete All");
  private String preAddTrigger;
  private String preUpdateTrigger;
  private String preDeleteTrigger;
  private String postSelectTrigger;

  public ListEditor() {
    list.setSize(8);
    setComponent(LIST_COMPONENT, list);
    setComponent(ADD_BUTTON, addButton);
    setComponent(UPDATE_BUTTON, updateButton);
    setComponent(DELETE_BUTTON, deleteButton);
    setComponent(DELETE_ALL_BUTTON, deleteAllButton);
    // This runs after the fields are initialized, so the setId override can rename the list and
    // buttons, for example to "le1_list" and "le1_add".
    setId(com.ralnoro.util.Util.getName("listEditor"));
  }

  /**
   * Calling this later renames the parts as well, so their ids stay in step with the name of the
   * script object.
   */
  public void setId(String id) {
    super.setId(id);
    list.setId(id + "_list");
    addButton.setId(id + "_add");
    updateButton.setId(id + "_update");
    deleteButton.setId(id + "_delete");
    deleteAllButton.setId(id + "_deleteAll");
  }

  public ChoiceBox getListComponent() {
    return list;
  }

  public ComboBoxModel getModel() {
    return list.getModel();
  }

  public void setModel(ComboBoxModel model) {
    list.setModel(model);
  }

  public Button getAddButton() {
    return addButton;
  }

  public Button getUpdateButton() {
    return updateButton;
  }

  public Button getDeleteButton() {
    return deleteButton;
  }

  public Button getDeleteAllButton() {
    return deleteAllButton;
  }

  public void setDeleteAllButtonVisible(boolean visible) {
    deleteAllButton.setVisible(visible);
  }

  public boolean isDeleteAllButtonVisible() {
    return deleteAllButton.isVisible();
  }

  public void setPreAddTrigger(String script) {
    this.preAddTrigger = script;
  }

  public void setPreUpdateTrigger(String script) {
    this.preUpdateTrigger = script;
  }

  public void setPreDeleteTrigger(String script) {
    this.preDeleteTrigger = script;
  }

  public void setPostSelectTrigger(String script) {
    this.postSelectTrigger = script;
  }

  public String getDefaultTemplate() {
    return "<table class=\"listEditor\"><tr><td rowspan=\"4\">%" + LIST_COMPONENT + "</td><td>%" + ADD_BUTTON
        + "</td></tr><tr><td>%" + UPDATE_BUTTON + "</td></tr><tr><td>%" + DELETE_BUTTON + "</td></tr><tr><td>%" + DELETE_ALL_BUTTON
        + "</td></tr></table>";
  }

  private static String trigger(String script) {
    // Only an explicit false stops the action; a trigger that returns undefined or any other value
    // lets it run. Example: "check()" on editor "le1" gives the Add handler "if ((check()) !==
    // false) le1.add();".
    return script == null ? "true" : "(" + script + ") !== false";
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "COMMON", getRequest());
    // The id is used as it stands as the global variable name, both in the handlers and in the var
    // statement below, so both refer to the same object.
    String js = getId();
    addButton.setOnClick("if (" + trigger(preAddTrigger) + ") " + js + ".add();");
    updateButton.setOnClick("if (" + trigger(preUpdateTrigger) + ") " + js + ".update();");
    deleteButton.setOnClick("if (" + trigger(preDeleteTrigger) + ") " + js + ".remove();");
    // Delete All uses the delete trigger, since it has no trigger of its own.
    deleteAllButton.setOnClick("if (" + trigger(preDeleteTrigger) + ") " + js + ".removeAll();");
    // The post select trigger runs after selectionChanged, with a semicolon added. Without one,
    // the list only notifies the script object.
    list.setOnChange(js + ".selectionChanged();" + (postSelectTrigger == null ? "" : " " + postSelectTrigger + ";"));
    writeTemplate(this, null, out);
    // The script follows the template, so the object is created after the buttons and list exist
    // in the page.
    out.println(JavaScriptIncludeHandler.getStartScript());
    out.println("var " + js + " = new sas_ListEditor('" + escapeJavaScript(getId()) + "');");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }
}
