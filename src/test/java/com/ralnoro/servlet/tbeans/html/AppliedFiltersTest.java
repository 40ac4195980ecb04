package com.ralnoro.servlet.tbeans.html;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.servlet.tbeans.StyleInfo;

import org.junit.jupiter.api.Test;

/**
 * W5: the applied filters component writes its title and the filters of its
 * model, or the text that says there are none.
 */
public class AppliedFiltersTest {

  @Test
  public void withoutFiltersItSaysThereAreNone() throws Exception {
    AppliedFilters filters = new AppliedFilters("af");
    filters.setRequest(FakeHttp.request(FakeHttp.session()));
    filters.setTitle("Filters:");
    filters.setNoAppliedFiltersText("None");
    String html = FakeHttp.write(filters);
    assertTrue(html.startsWith("<div id='af_APPLIED_FILTERS' class='appliedFiltersDiv'>"), html);
    assertTrue(html.contains("<span  class='appliedFiltersTitle'>Filters:&#160;</span>"), html);
    assertTrue(html.contains("<span  class='appliedFiltersFilterExpressionText'>None</span>"), html);
  }

  @Test
  public void itsStylesAndTitleModeAreHonoured() throws Exception {
    AppliedFilters filters = new AppliedFilters("af2");
    filters.getStyleMap().put("APPLIEDFILTERS_DIV", new StyleInfo("box", "margin:0"));
    filters.setTitle("Filters:");
    filters.setTitleDisplayed(AppliedFilters.TITLE_NEVER);
    filters.setNoFilterTextDisplayed(false);
    String html = FakeHttp.write(filters);
    assertTrue(html.startsWith("<div id='af2_APPLIED_FILTERS' class='box' style='margin:0'>"), html);
    assertFalse(html.contains("Filters:"), html);
    filters.setVisible(false);
    assertTrue(FakeHttp.write(filters).isEmpty());
  }
}
