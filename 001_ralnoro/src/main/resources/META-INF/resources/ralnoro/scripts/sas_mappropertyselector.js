/* The map property dialog (MapPropertySelectorPanel). */
var sas_mapPropertySelector_current = null;

function sas_MapPropertySelectorPanel(id, prefix, formName) {
  this.panelId = id;
  this.prefix = prefix;
  this.formName = formName;
  sas_register(id, this);
  sas_mapPropertySelector_current = this;
}

sas_MapPropertySelectorPanel.prototype.form = function() { return document.forms[this.formName] || document.getElementById(this.formName); };
sas_MapPropertySelectorPanel.prototype.field = function(name) { return document.getElementById(this.prefix + name); };
sas_MapPropertySelectorPanel.prototype.hidden = function(name) {
  var f = this.form();
  return f ? f.elements[this.prefix + name] : null;
};

sas_MapPropertySelectorPanel.prototype.sizeChanged = function(select) {
  var custom = select.value == "CUSTOM";
  var w = this.field("width"), h = this.field("height");
  var sizes = { SMALL: [400, 250], MEDIUM: [800, 300], LARGE: [800, 600] };
  if (w) { w.disabled = !custom; if (sizes[select.value]) w.value = sizes[select.value][0]; }
  if (h) { h.disabled = !custom; if (sizes[select.value]) h.value = sizes[select.value][1]; }
};

/* The number of colors does not apply to standard deviations (12003). */
sas_MapPropertySelectorPanel.prototype.regionColorChanged = function(select) {
  var n = this.field("numberOfColors");
  if (n) n.disabled = (select.value == "12003");
};

sas_MapPropertySelectorPanel.prototype.validate = function() {
  var w = this.field("width"), h = this.field("height");
  if (w && !w.disabled) {
    var wv = parseInt(w.value, 10);
    if (isNaN(wv) || wv < this.minimumWidth || wv > this.maximumWidth) { alert(this.widthErrorMessage); return false; }
  }
  if (h && !h.disabled) {
    var hv = parseInt(h.value, 10);
    if (isNaN(hv) || hv < this.minimumHeight || hv > this.maximumHeight) { alert(this.heightErrorMessage); return false; }
  }
  return true;
};

sas_MapPropertySelectorPanel.prototype.commit = function() {
  if (!this.validate()) return;
  var f = this.form();
  if (!f) return;
  var w = this.field("width"), h = this.field("height"), n = this.field("numberOfColors");
  if (w) w.disabled = false;
  if (h) h.disabled = false;
  if (n) n.disabled = false;
  var color = document.getElementById(this.panelId + "_selectedRegion");
  var hc = this.hidden("selectedRegionColor");
  if (hc && color) hc.value = color.value;
  var show = this.field("showCrossingCheckbox"), hs = this.hidden("showCrossing");
  if (hs && show) hs.value = show.checked ? "true" : "false";
  /* the command takes the checked layers and the members of the crossing list */
  var boxes = document.getElementsByName(this.panelId + "layers");
  for (var i = 0; i < boxes.length; i++) if (boxes[i].checked) this.post(f, "layers", boxes[i].value);
  var members = this.crossingList ? this.crossingList.values().getElementsByTagName("input") : [];
  for (var j = 0; j < members.length; j++) this.post(f, "selectedCrossing", members[j].value);
  if (members.length == 0) this.post(f, "selectedCrossing", "");
  f.submit();
};

sas_MapPropertySelectorPanel.prototype.post = function(f, name, value) {
  var h = document.createElement("input");
  h.type = "hidden"; h.name = this.prefix + name; h.value = value;
  f.appendChild(h);
};

sas_MapPropertySelectorPanel.prototype.cancel = function() { window.close(); };

function sas_mapPropertySelector_show(section) {
  var p = sas_mapPropertySelector_current;
  if (!p) return;
  var names = ["map", "layer", "crossing"];
  for (var i = 0; i < names.length; i++) {
    var d = document.getElementById(p.panelId + "_" + names[i] + "Section");
    if (d) d.style.display = (names[i] == section) ? "" : "none";
  }
}
function sas_mapPropertySelector_showMap() { sas_mapPropertySelector_show("map"); }
function sas_mapPropertySelector_showLayer() { sas_mapPropertySelector_show("layer"); }
function sas_mapPropertySelector_showCrossing() { sas_mapPropertySelector_show("crossing"); }
