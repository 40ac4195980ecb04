/*
 * Checks HtmlGraphUtil's two outputs on anonymous bean subclasses, with no drawing involved.
 * write() must produce an img tag whose src points at the stream content servlet, and must put the
 * bytes, content type and disposition in the session under keys ending in the chart id.
 * writeTooltip() must produce an area for each value zone, with the zone's corners and a title of
 * label: value lines.
 */
package com.ralnoro.servlet.tbeans.graphics.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ChartValueZone;
import com.ralnoro.graphics.components.ValueList;
import com.ralnoro.graphics.components.VariableList;
import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;
import com.ralnoro.servlet.tbeans.graphics.BaseGraphics;
import com.ralnoro.servlet.util.BaseUtil;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import jakarta.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * The chart image helpers write the image tag, stage the image bytes in
 * the session for the content servlet, and write the image map.
 */
public class HtmlGraphUtilTest {

  @Test
  public void writesTheImageTagAndStagesTheBytes() throws Exception {
    HttpSession session = FakeHttp.session();
    // An empty anonymous subclass is enough, since only the bean properties set below are used.
    BaseGraphics chart = new BaseGraphics() {
    };
    chart.setId("chart1");
    byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
    // assertSame later checks that the session holds this very array.
    chart.setByteStream(png);
    chart.setContentType("image/png");
    chart.setWidth(320);
    chart.setHeight(200);
    chart.setAlternateText("Sales by region");
    // The REMOTE_SESSION_ID request parameter must be carried into the image src.
    chart.setRequest(FakeHttp.request(session, "REMOTE_SESSION_ID", "abc"));
    StringWriter sw = new StringWriter();
    HtmlGraphUtil.write(chart, new PrintWriter(sw));
    String html = sw.toString();
    assertTrue(html.startsWith("<img id=\"chart1\""), html);
    assertTrue(html.contains(" src=\"/app" + BaseUtil.STREAM_CONTENT_SERVLET_URL + "?CONTENT_KEY=chart1&amp;SRCID="), html);
    assertTrue(html.contains("&REMOTE_SESSION_ID=abc\""), html);
    assertTrue(html.contains(" alt=\"Sales by region\" width=\"320\" height=\"200\"/>"), html);
    assertSame(png, session.getAttribute(BaseUtil.CONTENT_BYTES_ATTRIBUTE + "chart1"));
    assertEquals("image/png", session.getAttribute(BaseUtil.CONTENT_TYPE_ATTRIBUTE + "chart1"));
    // The disposition is inline and uses the chart id as the file name.
    assertEquals("inline;filename=chart1", session.getAttribute(BaseUtil.CONTENT_DISPOSITION_ATTRIBUTE + "chart1"));
  }

  @Test
  public void writesTheImageMapAreasWithTheirTooltips() throws Exception {
    BaseGraph graph = new BaseGraph() {
    };
    graph.setId("bars");
    graph.setRequest(FakeHttp.request(FakeHttp.session()));
    ChartImageMapInfo info = new ChartImageMapInfo();
    info.setCategoryVariableList(new VariableList("REGION", "Region"));
    info.setResponseVariableList(new VariableList("SALES", "Sales"));
    ChartValueZone zone = new ChartValueZone(new Rectangle(10, 20, 30, 40));
    zone.setCategoryValue(new ValueList("East"));
    // The response value has spaces around it, and the title must show it trimmed as 1,200.
    zone.setResponseValue(new ValueList(" 1,200 "));
    info.setDataElementValueZones(new ChartValueZone[] {zone});
    StringWriter sw = new StringWriter();
    // The last arguments are the flag true, a null and an empty list.
    HtmlGraphUtil.writeTooltip(new PrintWriter(sw), graph, info, true, null, new ArrayList());
    String html = sw.toString();
    assertTrue(html.contains("<area id=\"bars_area"), html);
    assertTrue(html.contains("title=\"Region: East\nSales: 1,200\""), html);
    // Rectangle(10,20,30,40) has x 10, y 20, width 30 and height 40, so its four corners run
    // (10,20), (40,20), (40,60), (10,60).
    assertTrue(html.contains("coords=\"10,20,40,20,40,60,10,60"), html);
  }
}
