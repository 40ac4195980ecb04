package com.ralnoro.servlet.tbeans.dataselectors.exceptionhighlighting.html;

/**
 * The exception highlighting selector of charts: a chart can't put an image
 * or text beside a value, so the panel offers the rule and the color and
 * font tabs only.
 */
public class ExceptionHighlightingChartSelectorPanel extends ExceptionHighlightingSelectorPanel {

  public ExceptionHighlightingChartSelectorPanel() {
    this(com.ralnoro.util.Util.getName("ehChartSel_panel"));
  }

  public ExceptionHighlightingChartSelectorPanel(String name) {
    super(name);
    tabMenu.remove(imageTextTab);
    imageTextTab.setVisible(false);
    imageTextCheck.setVisible(false);
  }
}
