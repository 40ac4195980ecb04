/*
 * Checks what AppliedFilters writes in two cases. The first builds a minimal in-memory information
 * map: one SALES table with a REGION column, a Region data item on that column, and an East filter
 * comparing Region to 'East'. A query uses that filter, and the whole rendered div is compared
 * exactly. The second gives no model, so the no-filters text appears, and then checks in turn the
 * style override, title mode, no-filter flag and visibility.
 */
package com.ralnoro.servlet.tbeans.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryColumn;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryTable;
import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.servlet.tbeans.StyleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The applied filters component writes its title and the filters of its
 * model, or the text that says there are none (the filters of an OLAP data
 * set's slicer: WebLauncherTest).
 */
public class AppliedFiltersTest {

  @Test
  public void writesTheFiltersOfAQuery() throws Exception {
    InformationMap map = IntelligentQueryMetadataServiceFactory.newService().newInformationMap(null, Locale.US);
    InMemoryTable table = InMemoryFactory.getInstance().newTable();
    table.setLabel("SALES");
    table.setColumns(Arrays.asList(new InMemoryColumn("REGION", "C", 10, null)));
    // The table is wrapped as a data source and added to the map before its column is looked up
    // below.
    DataSourceTable source = map.newDataSourceTable(new AccessPathToRelationalData(), table);
    map.addDataSource(source);
    DataItem region = map.newDataItem();
    region.setLabel("Region");
    // The data item's expression is the column found in the source by its name.
    region.setExpression(source.getColumnWithSasName("REGION"));
    map.addBusinessItem(region);
    FilterItem east = map.newFilterItem();
    east.setLabel("East");
    // The filter compares the Region item with a character constant. It is rendered as the item's
    // label, an operator phrase and the quoted value, with the quotes escaped as &#39;.
    east.setExpression(new SimpleConditionalExpression_Comparison(region, ComparisonOperator.COMPARE_EQ,
        new ConstantExpression("East", ExpressionInterface.TYPE_CHARACTER)));
    map.addBusinessItem(east);
    DataSelection query = DataSelectionFactory.newDataSelection(map);
    query.addResultItem(region, Role.COLUMN);
    // The filters go in as a raw, mutable ArrayList.
    query.setFilters(new ArrayList(Arrays.asList(east)));

    AppliedFilters filters = new AppliedFilters("af");
    filters.setRequest(FakeHttp.request(FakeHttp.session()));
    filters.setModel(query);
    // The filter item's label and its expression text each sit in their own span after the title,
    // and trim drops any whitespace around the markup.
    assertEquals("<div id='af_APPLIED_FILTERS' class='appliedFiltersDiv'><span  class='appliedFiltersTitle'>Applied Filters&#160;</span>"
        + "<span class='appliedFiltersLabel'>East</span>: <span class='appliedFiltersFilterExpressionText'>Region equal to &#39;East&#39;</span></div>",
        FakeHttp.write(filters).trim());
  }

  @Test
  public void withoutFiltersItSaysThereAreNoneUnlessToldNotTo() throws Exception {
    // With no model set there are no filters to list, so the no-filters text is written.
    AppliedFilters filters = new AppliedFilters("af");
    filters.setRequest(FakeHttp.request(FakeHttp.session()));
    filters.setTitle("Filters:");
    filters.setNoAppliedFiltersText("None");
    String html = FakeHttp.write(filters);
    assertTrue(html.startsWith("<div id='af_APPLIED_FILTERS' class='appliedFiltersDiv'>"), html);
    assertTrue(html.contains("<span  class='appliedFiltersTitle'>Filters:&#160;</span>"), html);
    assertTrue(html.contains("<span  class='appliedFiltersFilterExpressionText'>None</span>"), html);

    // its styles and title mode are honoured
    StyleInfo box = new StyleInfo("box");
    box.setStyle("margin:0");
    // A style registered under APPLIEDFILTERS_DIV replaces the outer div's default class and adds
    // its style attribute.
    filters.getStyleMap().put("APPLIEDFILTERS_DIV", box);
    // TITLE_NEVER hides the title, and the next call hides the no-filters text, so neither string
    // may appear.
    filters.setTitleDisplayed(AppliedFilters.TITLE_NEVER);
    filters.setNoFilterTextDisplayed(false);
    html = FakeHttp.write(filters);
    assertTrue(html.startsWith("<div id='af_APPLIED_FILTERS' class='box' style='margin:0'>"), html);
    assertFalse(html.contains("Filters:"), html);
    assertFalse(html.contains("None"), html);
    // An invisible component writes nothing at all.
    filters.setVisible(false);
    assertTrue(FakeHttp.write(filters).isEmpty());
  }
}
