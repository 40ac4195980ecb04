/* The map components (ESRIMapChart, OLAPESRIMapChart): modes, mouse handling and actions. */
/* Modes: 0 drill down, 1 drill up, 2 zoom in, 3 zoom out, 4 pan, 6 identify, 7 expand,
   8 collapse, 9 select, 12 report linking, 13 rectangular select. */
var sas_map_modeActions = { 0: "drillDown", 1: "drillUp", 2: "zoomIn", 3: "zoomOut", 4: "pan", 6: "identify",
  7: "expand", 8: "collapse", 9: "select", 12: "reportLinking", 13: "rectangularSelect" };
var sas_map_modeMenus = { 0: "DRILLDOWNMODE_ACTION", 2: "ZOOMINMODE_ACTION", 3: "ZOOMOUTMODE_ACTION", 4: "PANMODE_ACTION",
  6: "IDENTIFYMODE_ACTION", 7: "EXPANDMODE_ACTION", 8: "COLLAPSEMODE_ACTION", 9: "SELECTMODE_ACTION",
  12: "REPORTLINKINGMODE_ACTION", 13: "RECTANGULARSELECTMODE_ACTION" };
var sas_map_modeImages = { 0: "drilldown", 2: "zoomIn", 3: "zoomOut", 4: "pan", 6: "identify", 7: "expand",
  8: "collapse", 9: "select", 12: "reportLinking", 13: "rectangularSelect" };

function sas_ESRIMap(id) {
  this.mapId = id;
  this.mode = 0;
  this.urls = {};
  this.prefix = "sas_";
  this.pendingParams = "";
  this.start = null;
  sas_register(id + "ESRIMap", this);
}

sas_ESRIMap.prototype.element = function(suffix) { return document.getElementById(this.mapId + suffix); };

sas_ESRIMap.prototype.mapInit = function() {
  this.mode = parseInt(this.mode, 10) || 0;
  this.image = this.element("ESRIMapImage");
  this.showMode();
};

/* Shows the selected image on the tool of the current mode and the default image on the others. */
sas_ESRIMap.prototype.showMode = function() {
  for (var m in sas_map_modeMenus) {
    var span = this.element(sas_map_modeMenus[m]);
    if (!span) continue;
    var img = span.getElementsByTagName("img")[0];
    var base = sas_map_modeImages[m];
    var selected = (parseInt(m, 10) == this.mode);
    var name = this[base + (selected ? "SelectedImage" : "Image")];
    if (img && name && name != "null") img.src = (this.imageLocation || "") + name;
    if (this.selectedMenuStyle) span.className = selected ? this.selectedMenuStyle : this.menuStyle;
  }
};

sas_ESRIMap.prototype.setMode = function(mode) { this.mode = mode; this.showMode(); };

/* The point of the event in image pixels. */
sas_ESRIMap.prototype.position = function(event) {
  var img = this.image || this.element("ESRIMapImage");
  var r = img.getBoundingClientRect();
  return { x: Math.round(event.clientX - r.left), y: Math.round(event.clientY - r.top) };
};

sas_ESRIMap.prototype.params = function(x, y, w, h, control) {
  var p = this.prefix;
  return "&" + p + "clickX=" + x + "&" + p + "clickY=" + y + "&" + p + "width=" + w + "&" + p + "height=" + h +
    "&" + p + "controlPressed=" + (control ? 1 : 0) + "&startx=" + x + "&starty=" + y + "&endx=" + (x + w) + "&endy=" + (y + h) +
    "&" + p + "mapWidth=" + this.mapWidth + "&" + p + "mapHeight=" + this.mapHeight;
};

/* Runs the action of the url with the pending click parameters. */
sas_ESRIMap.prototype.run = function(url, params) {
  if (!url || url == "null") return;
  if (this.preOnClickFunctionName && window[this.preOnClickFunctionName]) window[this.preOnClickFunctionName](this);
  this.pendingParams = params || "";
  if (url.indexOf("javascript:") == 0) eval(url.substring(11));
  else this.performAJAXAction(url);
};

/* Runs a command: through the method invocation servlet (then the page is shown again), else by going to the url. */
sas_ESRIMap.prototype.performAJAXAction = function(url) {
  var full = url + this.pendingParams;
  this.pendingParams = "";
  var self = this;
  if (url.indexOf("MethodInvocationServlet") >= 0) {
    sas_ajax(full, function() {
      if (self.postOnClickFunctionName && window[self.postOnClickFunctionName]) window[self.postOnClickFunctionName](self);
      window.location.replace(window.location.href);
    });
  }
  else {
    window.location.href = full;
  }
};

sas_ESRIMap.prototype.setFullExtents = function() { this.run(this.urls.fullExtents, ""); };

sas_ESRIMap.prototype.setMeasure = function() {
  var box = document.getElementById(this.prefix + "measure");
  if (box) this.run(this.urls.setMeasure, "&" + this.prefix + "measure=" + encodeURIComponent(box.value));
};

sas_ESRIMap.prototype.isDragMode = function() { return this.mode == 2 || this.mode == 3 || this.mode == 4 || this.mode == 13; };

sas_ESRIMap.prototype.rectangle = function(a, b) {
  return { x: Math.min(a.x, b.x), y: Math.min(a.y, b.y), w: Math.abs(a.x - b.x), h: Math.abs(a.y - b.y) };
};

sas_ESRIMap.prototype.mouseDown = function(event) {
  if (!this.isDragMode()) return;
  this.start = this.position(event);
  if (event.preventDefault) event.preventDefault();
};

sas_ESRIMap.prototype.mouseMove = function(event) {
  if (!this.start) return;
  var p = this.position(event);
  if (this.mode == 4) {
    this.image.style.position = "relative";
    this.image.style.left = (p.x - this.start.x) + "px";
    this.image.style.top = (p.y - this.start.y) + "px";
    return;
  }
  var layer = this.element(this.mode == 13 ? "selectLayer" : "zoomLayer");
  if (!layer) return;
  var r = this.rectangle(this.start, p);
  layer.style.left = r.x + "px"; layer.style.top = r.y + "px";
  layer.style.width = r.w + "px"; layer.style.height = r.h + "px";
  layer.style.visibility = "visible";
};

sas_ESRIMap.prototype.mouseUp = function(event) {
  if (!this.start) return;
  var p = this.position(event), s = this.start;
  this.start = null;
  var zl = this.element("zoomLayer"), sl = this.element("selectLayer");
  if (zl) zl.style.visibility = "hidden";
  if (sl) sl.style.visibility = "hidden";
  var url = this.urls[sas_map_modeActions[this.mode]];
  if (this.mode == 4) {
    this.run(url, this.params(s.x, s.y, p.x - s.x, p.y - s.y, false));
  }
  else {
    var r = this.rectangle(s, p);
    if (r.w < 3 && r.h < 3) { r.w = 0; r.h = 0; r.x = p.x; r.y = p.y; }
    this.run(url, this.params(r.x, r.y, r.w, r.h, event.ctrlKey));
  }
  this.clicked = true;
};

sas_ESRIMap.prototype.click = function(event) {
  if (this.clicked) { this.clicked = false; return; }
  if (this.isDragMode()) return;
  var p = this.position(event);
  var url = this.urls[sas_map_modeActions[this.mode]];
  if (this.mode == 6) {
    if (url && url != "null") window.open(url + this.params(p.x, p.y, 0, 0, false), this.mapId + "_identify",
      "width=400,height=300,resizable=yes,scrollbars=yes");
    return;
  }
  this.run(url, this.params(p.x, p.y, 0, 0, event.ctrlKey));
};

sas_ESRIMap.prototype.mouseOut = function(event) { };

function sas_mapObject(id) { return sas_getJavaScriptObject(id); }
function sas_mapMouseDown(id, event) { var m = sas_mapObject(id); if (m) m.mouseDown(event || window.event); }
function sas_mapMouseMove(id, event) { var m = sas_mapObject(id); if (m) m.mouseMove(event || window.event); }
function sas_mapMouseUp(id, event) { var m = sas_mapObject(id); if (m) m.mouseUp(event || window.event); }
/* The map image is an image input of the page's form: the click runs the map's action, and does not post the form. */
function sas_mapOnClick(id, event) {
  event = event || window.event;
  if (event.preventDefault) event.preventDefault();
  event.returnValue = false;
  var m = sas_mapObject(id);
  if (m) m.click(event);
  return false;
}
function sas_mapMouseOver(id, event) { }
/* Called as (id, event) by the map and as (element, event, id) by the map composites. */
function sas_mapMouseOut(a, event, id) {
  var m = sas_mapObject(typeof a == "string" ? a : id);
  if (m && m.start && event) {
    var to = event.relatedTarget || event.toElement;
    var img = m.image;
    if (!img || !to || !img.parentNode || !img.parentNode.parentNode || !img.parentNode.parentNode.contains(to)) m.mouseUp(event);
  }
}
