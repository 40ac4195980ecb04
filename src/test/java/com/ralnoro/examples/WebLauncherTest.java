/*
 * Starts the web host once in embedded Tomcat for all tests and reads its page over HTTP the way a
 * browser does. Each test makes its own client with a separate cookie store, so it runs in a
 * session of its own. Posted form values must come back inside the pickers' script calls, and the
 * page must hold the filter label, table cells, map, toolbar icon and measure options.
 */
package com.ralnoro.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web host in embedded Tomcat: its page, as a browser gets and posts it
 * (each test has a session of its own).
 */
public class WebLauncherTest {

  /**
   * Shared by every test: set in start and released in stop.
   */
  private static Tomcat tomcat;
  private static String base;

  @BeforeAll
  public static void start() throws Exception {
    // Port 0 lets the connector take any free port; the port it actually bound is read back to
    // build the base URL.
    tomcat = WebLauncher.start(0);
    base = "http://localhost:" + tomcat.getConnector().getLocalPort();
  }

  @AfterAll
  public static void stop() throws Exception {
    // Stop comes before destroy, which then frees the server's resources.
    tomcat.stop();
    tomcat.destroy();
  }

  private static HttpClient browser() {
    // A new CookieManager per client keeps each test's session cookie apart from the others.
    return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  }

  private static HttpResponse<byte[]> get(HttpClient client, String url) throws Exception {
    // Paths are put after the base URL, while full URLs are sent unchanged.
    return client.send(HttpRequest.newBuilder(URI.create(url.startsWith("http") ? url : base + url)).build(), HttpResponse.BodyHandlers.ofByteArray());
  }

  private static String text(HttpClient client, String url) throws Exception {
    HttpResponse<byte[]> r = get(client, url);
    // The URL is the failure message, so a failed status names the page that gave it.
    assertEquals(200, r.statusCode(), url);
    return new String(r.body(), StandardCharsets.UTF_8);
  }

  private static String enc(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  @Test
  public void thePickersStartWithThePostedValues() throws Exception {
    // The timestamp and interval values are URL-encoded so their commas, colons, quotes and spaces
    // reach the host as typed.
    String form = "datePicker=D-ND&datePicker_nte=3&timeStampPicker=" + enc("3/5/24, 3:04 PM")
        + "&dateIntervalPicker=" + enc("March 2024');alert(1);//");
    HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/")).header("Content-Type", "application/x-www-form-urlencoded")
        .header("Accept-Language", "en-US").POST(HttpRequest.BodyPublishers.ofString(form)).build();
    String page = browser().send(request, HttpResponse.BodyHandlers.ofString()).body();
    // The selection D-ND and its count 3 from datePicker_nte must come back as the two arguments
    // of showNSelection.
    assertTrue(page.contains("datePicker_Obj.showNSelection('D-ND', '3');"), page);
    assertTrue(page.contains("timeStampPicker_Obj.setInitialDateAndTime('3/5/24, 3:04 PM');"), page);
    assertTrue(page.contains("dateIntervalPicker_Obj.setInitialDate('March 2024');"), page);
  }

  @Test
  public void thePageShowsTheTablesAndTheMapsWithTheirToolbarIconsAndMeasures() throws Exception {
    HttpClient client = browser();
    String page = text(client, "/");
    assertTrue(page.contains("<span class='appliedFiltersLabel'>Year</span>: <span class='appliedFiltersFilterExpressionText'>2024</span>"), page);
    // The row header cell's id is what the data cell below lists in its headers attribute,
    // together with a column header id.
    assertTrue(page.contains("<th id=\"olapTable_r0_1\" class=\"OLAPTableRowHeader\"><span>New Mexico</span></th>"), page);
    assertTrue(page.contains("headers=\"olapTable_r0_1 olapTable_c0_0\" align=\"right\"><span>180</span>"), page);
    assertTrue(page.contains("ESRIMapImage"), "the map section is on the page");
    // Captures the Zoom In icon's src so that the same path can be fetched below.
    Matcher icon = Pattern.compile("<img alt=\"Zoom In\" src=\"([^\"]+)\"").matcher(page);
    assertTrue(icon.find(), page);
    assertEquals("/ralnoro/images/zoom_in_default.gif", icon.group(1));
    // Fetched with the page's client and cookies; a 200 shows the host serves the image path it
    // writes into the page.
    assertEquals(200, get(client, icon.group(1)).statusCode());
    // the OLAP map's measure drop-down, emptied when the composite takes its data, is filled again
    assertTrue(page.contains("<option value=\"[Measures].[Sales]\" selected=\"selected\">Sales</option><option value=\"[Measures].[Cost]\">Cost</option>"), page);
  }
}
