/*
 * Builds the search tab of a value picker as a composite of four children: a choice box of match
 * operators, a text entry, a search button and a table for the results. The constructor creates
 * the children, and setId then gives each of them an id derived from this component's id. When the
 * tab is written, the button's click handler reads the browser elements named `<id>_type` and
 * `<id>_text` and passes their values to the owner picker's script object. The ids set in setId
 * and the handler built in write must therefore stay in step.
 */
package com.ralnoro.servlet.tbeans.valuepicker;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.servlet.tbeans.tableview.html.TableViewComposite;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;

/**
 * The search tab of a {@link ValuePicker}: how to match ("contains",
 * "starts with", ...), the text to match, a search button and the table of
 * the values found (its source component), which
 * {@link ValuePickerActionUtil#search} fills.
 */
public class ValuePickerSearch extends BaseCompositeTransformation {

  /** The key of the table of the values found (the same as the picker's source key). */
  public static final String VALUEPICKER_SOURCE_COMPONENT = ValuePicker.VALUEPICKER_SOURCE_COMPONENT;
  /**
   * Keys of the child components; getDefaultTemplate places each child through a `%` placeholder
   * made from its key.
   */
  public static final String SEARCH_TYPE_COMPONENT = "VALUEPICKER_SEARCH_TYPE";
  public static final String SEARCH_TEXT_COMPONENT = "VALUEPICKER_SEARCH_TEXT";
  public static final String SEARCH_BUTTON_COMPONENT = "VALUEPICKER_SEARCH_BUTTON";

  /** The match operators offered, in the order shown. */
  public static final String[] OPERATORS = {"CONTAINS", "STARTS_WITH", "ENDS_WITH", "EQUAL"};

  private ValueProviderInterface valueProvider;
  private final int selectionMode;
  private final ValuePicker owner;
  private HttpActionProvider actionProvider;

  public ValuePickerSearch(ValueProviderInterface valueProvider, int selectionMode, ValuePicker owner, Locale locale) {
    this.valueProvider = valueProvider;
    this.selectionMode = selectionMode;
    this.owner = owner;
    // The locale must be set first, because the labels built below read it back through getLocale.
    setLocale(locale);
    ChoiceBox type = new ChoiceBox();
    DefaultComboBoxModel types = new DefaultComboBoxModel();
    for (String op : OPERATORS) {
      // Each option shows the text found under `search.<OP>.txt` (for example
      // `search.CONTAINS.txt`) and keeps the operator code as its value; that code is what the
      // button sends to search.
      types.addElement(new JavaScriptNode(RB.getStringResource(ValuePicker.RB_KEY, "search." + op + ".txt", getLocale()), op));
    }
    type.setModel(types);
    setComponent(SEARCH_TYPE_COMPONENT, type);
    setComponent(SEARCH_TEXT_COMPONENT, new TextEntry());
    setComponent(SEARCH_BUTTON_COMPONENT, new Button(RB.getStringResource(ValuePicker.RB_KEY, "search.txt", getLocale())));
    TableViewComposite results = new TableViewComposite();
    AJAXTableController controller = new AJAXTableController();
    // Rows can be multi-selected only for MULTIPLE_SELECTION and ORDERED_MULTIPLE_SELECTION; any
    // other mode gives single selection.
    controller.setMultipleSelection(selectionMode == ValuePicker.MULTIPLE_SELECTION || selectionMode == ValuePicker.ORDERED_MULTIPLE_SELECTION);
    results.getTableView().getFeatures().add(controller);
    results.getTableView().setRowHeaderVisible(false);
    setComponent(VALUEPICKER_SOURCE_COMPONENT, results);
    // setId comes last because the override below reaches all four children, so they must already
    // exist.
    setId(com.ralnoro.util.Util.getName("valuePickerSearch"));
  }

  /**
   * The id `vp1`, for example, yields `vp1_type`, `vp1_text`, `vp1_button` and `vp1_results`;
   * write builds element lookups from the first two of these.
   */
  public void setId(String id) {
    super.setId(id);
    getComponent(SEARCH_TYPE_COMPONENT).setId(id + "_type");
    getComponent(SEARCH_TEXT_COMPONENT).setId(id + "_text");
    getComponent(SEARCH_BUTTON_COMPONENT).setId(id + "_button");
    getComponent(VALUEPICKER_SOURCE_COMPONENT).setId(id + "_results");
  }

  public ValueProviderInterface getValueProvider() {
    return valueProvider;
  }

  public void setValueProvider(ValueProviderInterface valueProvider) {
    this.valueProvider = valueProvider;
  }

  public int getSelectionMode() {
    return selectionMode;
  }

  public ValuePicker getOwner() {
    return owner;
  }

  public HttpActionProvider getActionProvider() {
    return actionProvider;
  }

  public void setActionProvider(HttpActionProvider actionProvider) {
    this.actionProvider = actionProvider;
  }

  public String getDefaultTemplate() {
    return "<div id=\"%ID\" class=\"valuePickerSearch\"><div class=\"valuePickerSearchFields\">%" + SEARCH_TYPE_COMPONENT + " %"
        + SEARCH_TEXT_COMPONENT + " %" + SEARCH_BUTTON_COMPONENT + "</div><div class=\"valuePickerSearchResults\">%"
        + VALUEPICKER_SOURCE_COMPONENT + "</div></div>";
  }

  /**
   * The button's click handler is set on every write, using the current id and owner.
   */
  public void write(PrintWriter out) throws IOException {
    // An invisible tab writes nothing at all.
    if (!isVisible()) {
      return;
    }
    super.write(out);
    // The script object is named after the owner's id, or after this tab's id when there is no
    // owner; an owner `picker1` gives `picker1_Obj.search(typeValue, textValue);`.
    String ownerJs = (owner == null ? getId() : owner.getId()) + "_Obj";
    ((Button) getComponent(SEARCH_BUTTON_COMPONENT)).setOnClick(ownerJs + ".search(document.getElementById('" + escapeJavaScript(getId() + "_type")
        + "').value, document.getElementById('" + escapeJavaScript(getId() + "_text") + "').value);");
    // The template is written after the click handler is set, so the button comes out with it.
    writeTemplate(this, null, out);
  }
}
