/*
 * Tests the value picker's server side. A multiple-selection inline picker over three static
 * values is written with a request on a session. The tests then call ValuePickerActionUtil's
 * static methods with that session and the parameter id=vp. add and addAll fill the target
 * editor's table model, and getSelectedValue answers with script that pushes each chosen value.
 * Switching tabs and searching return HTML fragments.
 */
package com.ralnoro.servlet.tbeans.valuepicker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.servlet.tbeans.html.ValueListEditor;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import jakarta.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * The value picker back end moves the values chosen in the source to the
 * target, reads them back, searches the provider's values and switches
 * between browsing and searching, all through the AJAX methods of
 * {@link ValuePickerActionUtil} on a picker written into the session.
 */
public class ValuePickerActionUtilTest {

  /**
   * Each item takes its display text first and its value second, as the assertions show: "West"
   * appears in the table, while "W" is the value pushed back.
   */
  private static StaticValueProvider regions() {
    List values = new ArrayList();
    values.add(new ValueItem("East", "E"));
    values.add(new ValueItem("West", "W"));
    values.add(new ValueItem("North", "N"));
    return new StaticValueProvider(values);
  }

  private static ValuePicker written(HttpSession session) throws Exception {
    // The fourth argument is the initial value (see the single-selection test, where "W" is
    // preselected); here it is null.
    ValuePicker vp = new ValuePicker(regions(), ValuePicker.DISPLAY_INLINE, ValuePicker.MULTIPLE_SELECTION, null, false, null, null, null);
    vp.setId("vp");
    vp.setRequest(FakeHttp.request(session));
    String html = FakeHttp.write(vp);
    assertTrue(html.contains("<div id=\"vp\" class=\"valuePicker\">"), html);
    assertTrue(html.contains(">East</td>") && html.contains(">North</td>"), html);
    // The script's servlet URL names ValuePickerActionUtil with id=vp, which is how the browser
    // reaches the static methods that these tests call directly.
    assertTrue(html.contains("vp_Obj = new sas_ValuePicker('vp', 301, '/app/MethodInvocationServlet?CLASS_PARAMETER="
        + ValuePickerActionUtil.class.getName() + "&id=vp', 'TABLE'"), html);
    return vp;
  }

  @Test
  public void addsTheSelectedValuesAndReadsThemBack() throws Exception {
    HttpSession session = FakeHttp.session();
    ValuePicker vp = written(session);
    // The written picker is registered in the session under its id, as the same instance.
    assertSame(vp, ComponentSessionManager.getSessionManager(FakeHttp.request(session)).get("vp"));

    // In the browse tab, selectedIndex 1 picks West (East is 0, West 1, North 2), which is why
    // getSelectedValue then pushes "W".
    ValuePickerActionUtil.add(FakeHttp.request(session, "id", "vp", "tabMode", "browse", "selectedIndex", "1"), new FakeHttp.Response().response);
    TableModel target = ((ValueListEditor) vp.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT)).getModel();
    assertEquals(1, target.getRowCount());

    FakeHttp.Response values = new FakeHttp.Response();
    ValuePickerActionUtil.getSelectedValue(FakeHttp.request(session, "id", "vp"), values.response);
    // The answer first resets the script array and then pushes each target value.
    assertTrue(values.text().contains("vp_Obj.values = new Array();"), values.text());
    assertTrue(values.text().contains("vp_Obj.values.push(\"W\");"), values.text());

    // Indexes 1 and 2 name West and North; the row count of 2, not 3, shows that West, already in
    // the target, is not added again.
    ValuePickerActionUtil.add(FakeHttp.request(session, "id", "vp", "tabMode", "browse", "selectedIndex", "1", "selectedIndex", "2"),
        new FakeHttp.Response().response);
    assertEquals(2, target.getRowCount());
  }

  @Test
  public void addsAllTheValuesOfTheSource() throws Exception {
    HttpSession session = FakeHttp.session();
    ValuePicker vp = written(session);
    // addAll copies every source value without any selectedIndex parameter.
    ValuePickerActionUtil.addAll(FakeHttp.request(session, "id", "vp", "tabMode", "browse"), new FakeHttp.Response().response);
    FakeHttp.Response values = new FakeHttp.Response();
    ValuePickerActionUtil.getSelectedValue(FakeHttp.request(session, "id", "vp"), values.response);
    String text = values.text();
    assertTrue(text.contains("push(\"E\")") && text.contains("push(\"W\")") && text.contains("push(\"N\")"), text);
  }

  @Test
  public void showsTheInitialValueOfASingleSelectionPicker() throws Exception {
    // In single-selection mode the initial value "W" is rendered as the selected option, labelled
    // West.
    ValuePicker vp = new ValuePicker(regions(), ValuePicker.DISPLAY_INLINE, ValuePicker.SINGLE_SELECTION, "W", false, null, null, null);
    vp.setId("vp");
    vp.setRequest(FakeHttp.request(FakeHttp.session()));
    String html = FakeHttp.write(vp);
    assertTrue(html.contains("<option value=\"W\" selected=\"selected\">West</option>"), html);
  }

  @Test
  public void searchesAndSwitchesBetweenBrowsingAndSearching() throws Exception {
    HttpSession session = FakeHttp.session();
    written(session);
    FakeHttp.Response searchTab = new FakeHttp.Response();
    ValuePickerActionUtil.switchToSearch(FakeHttp.request(session, "id", "vp"), searchTab.response);
    assertTrue(searchTab.text().contains("class=\"valuePickerSearch\""), searchTab.text());
    assertTrue(searchTab.text().contains("<option value=\"STARTS_WITH\">Starts with</option>"), searchTab.text());

    FakeHttp.Response found = new FakeHttp.Response();
    // A STARTS_WITH search for lower-case "no" finds North but not East, so the match here ignores
    // case.
    ValuePickerActionUtil.search(FakeHttp.request(session, "id", "vp", "searchType", "STARTS_WITH", "searchValue", "no"), found.response);
    String html = found.text();
    assertTrue(html.contains(">North</td>"), html);
    assertTrue(!html.contains(">East</td>"), html);
    // The search answer binds the results table's script object as the picker's search component.
    assertTrue(html.contains("vp_Obj.searchComponent= eval('vp_search_results_table_Obj');"), html);

    FakeHttp.Response browse = new FakeHttp.Response();
    // Switching back to browsing returns the browse div with the full source list again.
    ValuePickerActionUtil.switchToBrowse(FakeHttp.request(session, "id", "vp"), browse.response);
    assertTrue(browse.text().startsWith("<div id=\"vp_browse\" >"), browse.text());
    assertTrue(browse.text().contains(">West</td>"), browse.text());
  }
}
