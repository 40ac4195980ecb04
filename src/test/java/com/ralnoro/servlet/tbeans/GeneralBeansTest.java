package com.ralnoro.servlet.tbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.DefaultComboBoxModel;
import javax.swing.tree.DefaultTreeModel;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.html.TabButton;
import com.ralnoro.servlet.tbeans.html.TabMenu;
import com.ralnoro.servlet.tbeans.html.TreeView;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.servlet.tbeans.navigationbar.BaseNavigationBar;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.tbeans.util.validators.DateStringValidator;

/** The general beans: table and paging, tree, tabs, form elements and templates. */
public class GeneralBeansTest {

  private static TableView table(HttpServletRequest request) {
    Object[][] data = new Object[25][];
    for (int i = 0; i < data.length; i++) {
      data[i] = new Object[] {"row" + i, Integer.valueOf(i)};
    }
    TableView table = new TableView(data, new Object[] {"Name", "N"});
    table.setId("tv");
    table.setPageSize(10);
    table.setRequest(request);
    return table;
  }

  @Test
  public void pagesATableThroughItsNavigationBar() throws Exception {
    HttpSession session = FakeHttp.session();
    HttpServletRequest request = FakeHttp.request(session);
    TableView table = table(request);
    String html = FakeHttp.write(table);
    assertTrue(html.contains("<th class=\"tableViewColumnHeader\" scope=\"col\">Name</th>") || html.contains(">Name</th>"), html);
    assertTrue(html.contains(">row9</td>") && !html.contains(">row10</td>"), html);
    assertTrue(html.contains("sas_Common.js"), html);

    BaseNavigationBar bar = new BaseNavigationBar(table);
    bar.setId("nb");
    bar.setRequest(request);
    String nav = FakeHttp.write(bar);
    assertTrue(nav.contains("Rows 1 to 10 of 25"), nav);
    assertTrue(nav.contains("onclick=\"sas_NavigationBar_page(&#39;tv&#39;, &#39;/app/MethodInvocationServlet?CLASS_PARAMETER="
        + BaseNavigationBar.class.getName() + "&amp;tableid=tv&amp;startRow=10&#39;); return false;\">Next</a>"), nav);

    FakeHttp.Response response = new FakeHttp.Response();
    BaseNavigationBar.servletInvocationMethod(FakeHttp.request(session, "tableid", "tv", "startRow", "20"), response.response);
    String page = response.text();
    assertTrue(page.contains(">row20</td>") && page.contains(">row24</td>") && !page.contains(">row19</td>"), page);
    assertEquals(200, response.getStatus());
  }

  @Test
  public void writesATreeWithSelectableNodes() throws Exception {
    TreeNode root = new TreeNode("All", "all");
    TreeNode east = new TreeNode("East <1>", "east");
    east.add(new TreeNode("Boston", "bos"));
    root.add(east);
    root.add(new TreeNode("West", "west"));
    TreeView tree = new TreeView();
    tree.setId("tree");
    tree.setModel(new DefaultTreeModel(root));
    tree.setSelectionMode(TreeView.SELECTION_MULTIPLE);
    tree.setRequest(FakeHttp.request(FakeHttp.session()));
    String html = FakeHttp.write(tree);
    assertTrue(html.contains("East &lt;1&gt;"), html);
    assertTrue(html.contains("data-name=\"bos\"") && html.contains("value=\"west\""), html);
    assertTrue(html.contains("type=\"checkbox\""), html);
    assertTrue(html.contains("tree_Obj = new sas_TreeView('tree', 7);"), html);
  }

  @Test
  public void marksTheActiveTab() throws Exception {
    TabMenu menu = new TabMenu();
    menu.setId("tabs");
    TabButton one = new TabButton();
    one.setId("one");
    one.setLabel("One");
    TabButton two = new TabButton();
    two.setId("two");
    two.setLabel("Two");
    menu.add(one);
    menu.add(two);
    menu.setActiveTab(two);
    menu.setRequest(FakeHttp.request(FakeHttp.session()));
    String html = FakeHttp.write(menu);
    assertTrue(html.contains("id=\"two\" class=\"tabButton tabButtonActive\""), html);
    assertTrue(html.contains("id=\"one\" class=\"tabButton\""), html);
    assertTrue(html.contains("new sas_TabButton('one', 'tabs')"), html);
  }

  @Test
  public void writesAFormWithItsElementsAndDateCheck() throws Exception {
    Form form = new Form();
    form.setId("f");
    form.setAction("/app/go");
    form.setValidationEnabled(true);
    TextEntry text = new TextEntry("date");
    text.setText("01/02/2024 \"x\"");
    DateStringValidator validator = new DateStringValidator();
    validator.setFormat(new java.text.SimpleDateFormat("MM/dd/yyyy"));
    text.setValidator(validator);
    ChoiceBox box = new ChoiceBox();
    box.setId("region");
    box.setModel(new DefaultComboBoxModel(new Object[] {new Item("East", "E"), new Item("West", "W")}));
    box.setSelectedItem("W");
    form.addComponent(text);
    form.addComponent(box);
    form.setRequest(FakeHttp.request(FakeHttp.session()));
    String html = FakeHttp.write(form);
    assertTrue(html.startsWith("<form id=\"f\""), html);
    assertTrue(html.contains("action=\"/app/go\""), html);
    assertTrue(html.contains("value=\"01/02/2024 &quot;x&quot;\""), html);
    assertTrue(html.contains("onsubmit=\"if (!(sas_validateDateString("), html);
    assertTrue(html.contains("<option value=\"W\" selected=\"selected\">West</option>"), html);
    assertTrue(html.trim().endsWith("</form>"), html);
  }
}
