package com.ralnoro.servlet.tbeans.valuepicker;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.html.AjaxTreeView;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.html.ValueListEditor;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.servlet.tbeans.tableview.html.TableViewComposite;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.storage.valueprovider.ListSearchInterface;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.swing.models.ValueItemsToTableModelAdapter;
import com.ralnoro.swing.models.ValueProviderModelAdapter;
import com.ralnoro.util.Strings;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.ValueItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;

/**
 * A chooser of values from a value provider. The source shows the
 * provider's values: a drop down list (single selection), a table, or a
 * tree when the provider gives one; with multiple selection the chosen
 * values go to the target list (a {@link ValueListEditor}). A provider that
 * can search also gets a search tab. The picker registers itself in the
 * session when written; its page talks to it through the AJAX methods of
 * {@link ValuePickerActionUtil}, naming it by id.
 */
public class ValuePicker extends BaseCompositeTransformation {

  public static final String RB_KEY = "ValuePicker.";

  /** Selection modes: one value from a list, several, several in order, one from a table. */
  public static final int SINGLE_SELECTION = 300;
  public static final int MULTIPLE_SELECTION = 301;
  public static final int ORDERED_MULTIPLE_SELECTION = 302;
  public static final int SINGLE_TABLE_SELECTION = 303;
  /** Display types: in the page, or as a dialog window. */
  public static final int DISPLAY_INLINE = 400;
  public static final int DISPLAY_DIALOG = 404;

  public static final String VALUEPICKER_SOURCE_COMPONENT = "VALUEPICKER_SOURCE_COMPONENT";
  public static final String VALUEPICKER_SOURCE_SEARCH_COMPONENT = "VALUEPICKER_SOURCE_SEARCH_COMPONENT";
  public static final String VALUEPICKER_TARGET_COMPONENT = "VALUEPICKER_TARGET_COMPONENT";
  /** The page template of the picker's dialog window (see {@link BaseUtil#writeDialog}). */
  public static final String DEFAULT_DIALOGTEMPLATE = "ValuePickerDialog.html";

  private ValueProviderInterface valueProvider;
  private int displayType;
  private int selectionMode;
  private boolean editable;
  private SupportedSpecialValues supportedSpecialValues;
  private DataTypeInterface dataType;
  private Object dataProvider;
  private DataSourceInterface dataSource;
  private HttpActionProvider actionProvider;
  private String callerId;
  private ValuePicker searchDialog;
  private ValuePickerSearch valuePickerSearch;
  private boolean applyButtonsVisible;
  private final List additionalItems = new ArrayList();
  private Object pendingInitialValue;

  static {
    JavaScriptIncludeHandler.addAlias(ValuePicker.class, "VALUEPICKER");
  }


  /**
   * @param valueProvider the values to choose from
   * @param displayType {@link #DISPLAY_INLINE} or {@link #DISPLAY_DIALOG}
   * @param selectionMode one of the selection modes
   * @param initialValue the value (or collection of values) chosen at first, or null
   * @param editable whether a value that is not in the list can be typed
   * @param specialValues the special values (all, other, missing) offered, or null
   * @param dataType the type of the values, or null for the provider's
   * @param dataProvider what the values were taken from (kept for the callers), or null
   */
  public ValuePicker(ValueProviderInterface valueProvider, int displayType, int selectionMode, Object initialValue, boolean editable,
      SupportedSpecialValues specialValues, DataTypeInterface dataType, Object dataProvider) {
    this.valueProvider = valueProvider;
    this.displayType = displayType;
    this.selectionMode = selectionMode;
    this.editable = editable;
    this.supportedSpecialValues = specialValues;
    this.dataType = dataType;
    this.dataProvider = dataProvider;
    // The id is set before any component is added, so this call renames nothing. A later setId
    // renames the components already added.
    setId(com.ralnoro.util.Util.getName("valuePicker"));
    setObjectDataProperty("initialValue");
    // Only the multiple modes get a target list. getSelectedValues and setInitialValue choose
    // their branch by whether it exists.
    if (isMultiple()) {
      ValueListEditor target = new ValueListEditor();
      target.setModel(getValueListEditorModel(new ArrayList(), false));
      setComponent(VALUEPICKER_TARGET_COMPONENT, target);
    }
    // No source exists yet here, so a single value is kept as pending until prepareSourceForWrite
    // builds the source.
    if (initialValue != null) {
      setInitialValue(initialValue);
    }
  }

  public void setId(String id) {
    super.setId(id);
    // Every component key must start with "VALUEPICKER_" (12 characters), or the substring cuts
    // the wrong characters or throws. Example: id "valuePicker3" and key
    // VALUEPICKER_TARGET_COMPONENT give "valuePicker3_target_component".
    for (Iterator i = getComponents().entrySet().iterator(); i.hasNext(); ) {
      java.util.Map.Entry e = (java.util.Map.Entry) i.next();
      ((TransformationInterface) e.getValue()).setId(id + "_" + ((String) e.getKey()).substring("VALUEPICKER_".length()).toLowerCase());
    }
  }

  /** Whether several values are chosen (into the target list). */
  public boolean isMultiple() {
    // SINGLE_TABLE_SELECTION counts as single, so it gets no target list.
    return selectionMode == MULTIPLE_SELECTION || selectionMode == ORDERED_MULTIPLE_SELECTION;
  }

  public ValueProviderInterface getValueProvider() {
    return valueProvider;
  }

  public void setValueProvider(ValueProviderInterface valueProvider) {
    this.valueProvider = valueProvider;
  }

  public int getDisplayType() {
    return displayType;
  }

  public int getSelectionMode() {
    return selectionMode;
  }

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public SupportedSpecialValues getSupportedSpecialValues() {
    return supportedSpecialValues;
  }

  public void setSupportedSpecialValues(SupportedSpecialValues values) {
    this.supportedSpecialValues = values;
  }

  public DataTypeInterface getDataType() {
    return dataType;
  }

  public Object getDataProvider() {
    return dataProvider;
  }

  public DataSourceInterface getDataSource() {
    return dataSource;
  }

  public void setDataSource(DataSourceInterface dataSource) {
    this.dataSource = dataSource;
  }

  public HttpActionProvider getActionProvider() {
    return actionProvider;
  }

  public void setActionProvider(HttpActionProvider actionProvider) {
    this.actionProvider = actionProvider;
  }

  /** The id of the picker that opened this one as its search dialog, or null. */
  public String getCallerId() {
    return callerId;
  }

  public void setCallerId(String callerId) {
    this.callerId = callerId;
  }

  public ValuePicker getSearchDialog() {
    return searchDialog;
  }

  public void setSearchDialog(ValuePicker searchDialog) {
    this.searchDialog = searchDialog;
  }

  public ValuePickerSearch getValuePickerSearch() {
    return valuePickerSearch;
  }

  public void setValuePickerSearch(ValuePickerSearch search) {
    this.valuePickerSearch = search;
  }

  public boolean isApplyButtonsVisible() {
    return applyButtonsVisible;
  }

  /** Whether the picker shows OK and Cancel buttons (as a dialog does). */
  public void setApplyButtonsVisible(boolean visible) {
    this.applyButtonsVisible = visible;
  }

  /** Values offered beside the provider's (for instance one chosen through a search). */
  public void addAdditionalItems(List items) {
    // A null list is ignored. The items are kept for a source built later. A source that is
    // already a drop down list gets them at once; an existing table or tree does not.
    if (items != null) {
      additionalItems.addAll(items);
      TransformationInterface source = getComponent(VALUEPICKER_SOURCE_COMPONENT);
      if (source instanceof ChoiceBox) {
        // The cast holds because addSourceComponent always gives a ChoiceBox source a
        // DefaultComboBoxModel.
        DefaultComboBoxModel model = (DefaultComboBoxModel) ((ChoiceBox) source).getModel();
        for (Object o : items) {
          model.addElement(toNode(o));
        }
      }
    }
  }

  public List getAdditionalItems() {
    // This is the live list, not a copy.
    return additionalItems;
  }

  /** The chosen values as value items (the target list's, or the selected entry of the source list). */
  public List getSelectedValues() {
    List values = new ArrayList();
    TransformationInterface target = getComponent(VALUEPICKER_TARGET_COMPONENT);
    if (target instanceof ValueListEditor) {
      TableModel m = ((ValueListEditor) target).getModel();
      // Column 0 holds the value items. A null model gives an empty list.
      for (int r = 0; m != null && r < m.getRowCount(); r++) {
        Object v = m.getValueAt(r, 0);
        values.add(v);
      }
      return values;
    }
    TransformationInterface source = getComponent(VALUEPICKER_SOURCE_COMPONENT);
    // Without a target, only a drop down list source yields a value; a table or tree source gives
    // an empty list here.
    if (source instanceof ChoiceBox && ((ChoiceBox) source).getModel().getSelectedItem() != null) {
      values.add(((ChoiceBox) source).getSelectedValue());
    }
    return values;
  }

  /** Chooses the values at first: a value item, a value, or a collection of them. */
  public void setInitialValue(Object value) {
    if (value == null) {
      return;
    }
    // A single value becomes a one-item list; a collection is taken as it is.
    Collection items = value instanceof Collection ? (Collection) value : java.util.Collections.singletonList(value);
    TransformationInterface target = getComponent(VALUEPICKER_TARGET_COMPONENT);
    // The target list is replaced as a whole, so an empty collection clears it.
    if (target instanceof ValueListEditor) {
      ArrayList list = new ArrayList();
      for (Object o : items) {
        // A plain value is wrapped in a ValueItem built from its string form and the value itself.
        list.add(o instanceof ValueItem ? o : new ValueItem(String.valueOf(o), o));
      }
      ((ValueListEditor) target).setModel(getValueListEditorModel(list, false));
    }
    else if (!items.isEmpty()) {
      // Single selection uses only the first value; the rest are ignored.
      Object first = items.iterator().next();
      TransformationInterface source = getComponent(VALUEPICKER_SOURCE_COMPONENT);
      if (source == null) {
        pendingInitialValue = first;
      }
      if (source instanceof ChoiceBox) {
        try {
          ((ChoiceBox) source).setSelectedItem(first instanceof ValueItem ? ((ValueItem) first).getValueAsString(getLocale()) : String.valueOf(first));
        }
        catch (java.io.IOException e) {
          // the selection stays as it was
        }
      }
    }
  }

  /**
   * Drop down entries pair a label with a value string. A plain object uses its string form for
   * both.
   */
  private JavaScriptNode toNode(Object o) {
    if (o instanceof ValueItem) {
      ValueItem vi = (ValueItem) o;
      return new JavaScriptNode(vi.getLabel(getLocale()), vi.getValueAsString(getLocale()));
    }
    return new JavaScriptNode(String.valueOf(o), String.valueOf(o));
  }

  /** A target list model (of value items) with the picker's column names. */
  public TableModel getValueListEditorModel(ArrayList items, boolean hasParent) {
    // A null list becomes an empty one.
    ValueItemsToTableModelAdapter adapter = new ValueItemsToTableModelAdapter(items == null ? new ArrayList() : items);
    setTableModelColumns(adapter, valueProvider, hasParent, getLocale());
    return adapter;
  }

  /** Names the columns of a value table model: the values, and their parents when there are any. */
  public void setTableModelColumns(Object model, ValueProviderInterface provider, boolean hasParent, Locale locale) {
    String value = RB.getStringResource(RB_KEY, "valueColumn.txt", locale);
    String parent = RB.getStringResource(RB_KEY, "parentColumn.txt", locale);
    // Column 0 names the values; column 1 is named only when hasParent. Models of other types keep
    // their column names.
    if (model instanceof ValueItemsToTableModelAdapter) {
      ((ValueItemsToTableModelAdapter) model).setColumnName(value, 0);
      if (hasParent) {
        ((ValueItemsToTableModelAdapter) model).setColumnName(parent, 1);
      }
    }
    else if (model instanceof ValueProviderModelAdapter) {
      ((ValueProviderModelAdapter) model).setColumnName(value, 0);
      if (hasParent) {
        ((ValueProviderModelAdapter) model).setColumnName(parent, 1);
      }
    }
  }

  /**
   * Makes the source component from the provider's values: a tree view for
   * a tree of values, a drop down list for single selection, else a table
   * (whose rows can be selected). A provider that can search gets a search
   * tab too.
   */
  public void addSourceComponent(ValueProviderInterface provider, Locale locale) {
    Object values;
    try {
      // A null provider gives no values, so the list or table starts with the additional items
      // only.
      values = provider == null ? null : provider.getValues(locale);
    }
    catch (ValueProviderException e) {
      // The checked provider failure is rethrown unchecked, so a write that builds the source
      // fails with it.
      throw new IllegalStateException(e.getMessage(), e);
    }
    TransformationInterface source;
    // A tree of values wins over every selection mode, and the additional items are not shown in a
    // tree.
    if (values instanceof TreeModel) {
      AjaxTreeView tree = new AjaxTreeView();
      tree.setModel((TreeModel) values);
      tree.setRootNodeVisible(false);
      tree.setSelectionMode(isMultiple() ? AjaxTreeView.SELECTION_MULTIPLE : AjaxTreeView.SELECTION_SINGLE);
      source = tree;
    }
    else if (selectionMode == SINGLE_SELECTION && displayType != DISPLAY_DIALOG) {
      ChoiceBox choice = new ChoiceBox();
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      if (values instanceof Collection) {
        for (Object o : (Collection) values) {
          model.addElement(toNode(o));
        }
      }
      // Additional items follow the provider's values.
      for (Object o : additionalItems) {
        model.addElement(toNode(o));
      }
      choice.setModel(model);
      source = choice;
    }
    else {
      List items = new ArrayList();
      if (values instanceof Collection) {
        items.addAll((Collection) values);
      }
      items.addAll(additionalItems);
      ValueItemsToTableModelAdapter adapter = new ValueItemsToTableModelAdapter(items);
      setTableModelColumns(adapter, provider, false, locale);
      TableViewComposite table = new TableViewComposite(adapter);
      AJAXTableController controller = new AJAXTableController();
      controller.setMultipleSelection(isMultiple());
      table.getTableView().getFeatures().add(controller);
      table.getTableView().setRowHeaderVisible(false);
      source = table;
    }
    setComponent(VALUEPICKER_SOURCE_COMPONENT, source);
    // The id is set after the component is stored, as the picker's id plus "_source".
    source.setId(getId() + "_source");
    // The search tab is made only once. Building the source again keeps the first search, and
    // valuePickerSearch is only filled when none was set.
    if (provider instanceof ListSearchInterface && getComponent(VALUEPICKER_SOURCE_SEARCH_COMPONENT) == null) {
      ValuePickerSearch search = new ValuePickerSearch(provider, selectionMode, this, locale);
      search.setId(getId() + "_search");
      setComponent(VALUEPICKER_SOURCE_SEARCH_COMPONENT, search);
      if (valuePickerSearch == null) {
        valuePickerSearch = search;
      }
    }
  }

  /** Gives the source component the picker's request, response, AJAX URL and action provider. */
  public void prepareSourceForWrite() {
    TransformationInterface source = getComponent(VALUEPICKER_SOURCE_COMPONENT);
    // The source is built on the first write, with the picker's locale and its provider at that
    // time.
    if (source == null) {
      addSourceComponent(valueProvider, getLocale());
      source = getComponent(VALUEPICKER_SOURCE_COMPONENT);
      if (pendingInitialValue != null) {
        Object pending = pendingInitialValue;
        // The pending value is cleared before it is applied, so it is applied once. A table or
        // tree source ignores it.
        pendingInitialValue = null;
        setInitialValue(pending);
      }
    }
    // Request, response and URL are handed over on every write, since a picker stored in the
    // session can be written again for a later request.
    source.setRequest(getRequest());
    source.setResponse(getResponse());
    if (source instanceof com.ralnoro.servlet.tbeans.BaseTransformation) {
      ((com.ralnoro.servlet.tbeans.BaseTransformation) source).setAJAXControllerURL(getAJAXControllerURL());
    }
    if (source instanceof TableViewComposite) {
      ((TableViewComposite) source).getTableView().setActionProvider(actionProvider);
    }
  }

  /**
   * The BROWSE_ID, TABS, BUTTONS and APPLY_BUTTONS keys are filled from the template dictionary in
   * write; the other keys name components.
   */
  public String getDefaultTemplate() {
    return "<div id=\"%ID\" class=\"valuePicker\">"
        + "%VALUEPICKER_TABS(\"<div class=\"valuePickerTabs\">%VALUEPICKER_TABS</div>\")"
        + "<table class=\"valuePickerLayout\"><tr><td class=\"valuePickerSource\"><div id=\"%VALUEPICKER_BROWSE_ID\">%"
        + VALUEPICKER_SOURCE_COMPONENT + "</div></td>"
        + "%" + VALUEPICKER_TARGET_COMPONENT + "(\"<td class=\"valuePickerButtons\">%VALUEPICKER_BUTTONS</td><td class=\"valuePickerTarget\">%"
        + VALUEPICKER_TARGET_COMPONENT + "</td>\")</tr></table>"
        + "%VALUEPICKER_APPLY_BUTTONS(\"<div class=\"valuePickerApplyButtons\">%VALUEPICKER_APPLY_BUTTONS</div>\")</div>";
  }

  private String button(String key, String script) {
    Button b = new Button(RB.getStringResource(RB_KEY, key, getLocale()));
    // Example: key "ok.txt" gives the id "valuePicker3_ok" for the picker "valuePicker3".
    b.setId(getId() + "_" + key.replace(".txt", ""));
    b.setOnClick(script);
    return b.toString();
  }

  public void write(PrintWriter out) throws IOException {
    // An invisible picker writes nothing and is not put in the session.
    if (!isVisible()) {
      return;
    }
    // The source must exist before anything is written, because the template and the script below
    // refer to it.
    prepareSourceForWrite();
    super.write(out);
    if (getRequest() != null) {
      // The picker is kept in the session under its id only when there is a request. The AJAX
      // calls find it by that id, and a later put with the same id replaces it.
      ComponentSessionManager.getSessionManager(getRequest()).put(getId(), this);
    }
    JavaScriptIncludeHandler.writeIncludes(out, "VALUEPICKER", getRequest());
    java.util.HashMap dictionary = getTemplateDictionary();
    // The dictionary stays on the picker, so TABS and BUTTONS entries put by an earlier write
    // remain.
    if (dictionary == null) {
      dictionary = new java.util.HashMap();
      setTemplateDictionary(dictionary);
    }
    String js = getId() + "_Obj";
    dictionary.put("VALUEPICKER_BROWSE_ID", getId() + "_browse");
    if (getComponent(VALUEPICKER_SOURCE_SEARCH_COMPONENT) != null) {
      dictionary.put("VALUEPICKER_TABS", "<a href=\"javascript:void(0)\" onclick=\"" + js + ".switchToBrowse(); return false;\">"
          + Strings.escapeForHTML(RB.getStringResource(RB_KEY, "browse.txt", getLocale())) + "</a> <a href=\"javascript:void(0)\" onclick=\"" + js
          + ".switchToSearch(); return false;\">" + Strings.escapeForHTML(RB.getStringResource(RB_KEY, "search.txt", getLocale())) + "</a>");
    }
    if (isMultiple()) {
      dictionary.put("VALUEPICKER_BUTTONS", "<div>" + button("add.txt", js + ".add();") + "</div><div>" + button("addAll.txt", js + ".addAll();")
          + "</div><div>" + button("remove.txt", js + ".remove();") + "</div>");
    }
    // This entry is put on every write and is null when the buttons are hidden.
    dictionary.put("VALUEPICKER_APPLY_BUTTONS", applyButtonsVisible
        ? button("ok.txt", js + ".apply();") + " " + button("cancel.txt", "window.close();") : null);
    writeTemplate(this, null, out);
    String url = getAJAXControllerURL();
    // The parameters are joined with "?" or "&" depending on the URL. Example:
    // "/app/MethodInvocationServlet" gets
    // "?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.valuepicker.ValuePickerActionUtil&id=valuePicker3".
    url += (url.indexOf('?') < 0 ? "?" : "&") + BaseUtil.CLASS_PARAMETER + "=" + ValuePickerActionUtil.class.getName() + "&id=" + getId();
    TransformationInterface source = getComponent(VALUEPICKER_SOURCE_COMPONENT);
    // Any source that is neither a tree nor a drop down list is reported as a table.
    String sourceType = source instanceof AjaxTreeView ? "TREE" : source instanceof ChoiceBox ? "LIST" : "TABLE";
    out.println(JavaScriptIncludeHandler.getStartScript());
    // The arguments are id, selection mode number, AJAX URL, source type, source id, target id or
    // null, and caller id or null. Their order must match the script's sas_ValuePicker
    // constructor.
    out.println("var " + js + " = new sas_ValuePicker('" + escapeJavaScript(getId()) + "', " + selectionMode + ", '" + escapeJavaScript(url)
        + "', '" + sourceType + "', '" + escapeJavaScript(source == null ? "" : source.getId()) + "', "
        + (getComponent(VALUEPICKER_TARGET_COMPONENT) == null ? "null" : "'" + escapeJavaScript(getComponent(VALUEPICKER_TARGET_COMPONENT).getId()) + "'")
        + ", " + (callerId == null ? "null" : "'" + escapeJavaScript(callerId) + "'") + ");");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }
}
