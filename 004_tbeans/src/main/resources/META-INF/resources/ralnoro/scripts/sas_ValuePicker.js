/* The value picker: talks to ValuePickerActionUtil through the AJAX controller. */
function sas_ValuePicker(id, mode, url, sourceType, sourceId, targetId, callerId) {
  sas_register(id, this);
  this.mode = mode; this.url = url; this.callerId = callerId; this.tabMode = "browse";
  this.sourceType = sourceType == "TREE" ? sas_ValuePicker.SOURCE_TREE : sas_ValuePicker.SOURCE_TABLE;
  this.sourceComponent = sas_getJavaScriptObject(sourceId) || sas_getJavaScriptObject(sourceId + "_table");
  this.targetComponent = targetId ? sas_getJavaScriptObject(targetId) : null;
  this.values = []; this.modified = false;
}
sas_ValuePicker.SOURCE_TABLE = 1;
sas_ValuePicker.SOURCE_TREE = 2;
sas_ValuePicker.prototype.call = function(method, params, callback) {
  sas_ajax(this.url + "&METHOD_PARAMETER=" + method + "&tabMode=" + this.tabMode + (params || ""), callback);
};
sas_ValuePicker.prototype.selectionParams = function() {
  var s = this.tabMode == "search" ? this.searchComponent : this.sourceComponent, p = "";
  if (!s) return p;
  if (this.sourceType == sas_ValuePicker.SOURCE_TREE && this.tabMode != "search") {
    var names = s.getSelectedNames();
    for (var i = 0; i < names.length; i++) p += "&selectedNodes=" + encodeURIComponent(names[i]);
  } else {
    var rows = s.getSelectedRows();
    for (var j = 0; j < rows.length; j++) p += "&selectedIndex=" + rows[j];
  }
  return p;
};
sas_ValuePicker.prototype.showValues = function() {
  var list = this.targetComponent ? document.getElementById(this.targetComponent.id + "_list") : null;
  if (!list) return;
  while (list.rows.length) list.deleteRow(0);
  for (var i = 0; i < this.values.length; i++) list.insertRow(-1).insertCell(0).appendChild(document.createTextNode(this.values[i]));
};
sas_ValuePicker.prototype.refreshValues = function() {
  var self = this;
  this.call("getSelectedValue", "", function(text) { eval(text); self.showValues(); self.valueUpdated(); });
};
sas_ValuePicker.prototype.add = function() {
  var self = this;
  this.call("add", this.selectionParams(), function(text) { if (text) eval(text); self.modified = true; self.refreshValues(); });
};
sas_ValuePicker.prototype.addAll = function() {
  var self = this;
  this.call("addAll", "", function() { self.modified = true; self.refreshValues(); });
};
sas_ValuePicker.prototype.remove = function() {
  if (this.targetComponent) this.targetComponent.removeSelected();
  this.modified = true;
};
sas_ValuePicker.prototype.addSpecialValue = function(message, value) {
  var self = this;
  if (confirm(message)) this.call("addSpecialValue", "&specialValue=" + encodeURIComponent(value), function() { self.refreshValues(); });
};
sas_ValuePicker.prototype.switchTo = function(method, mode) {
  var self = this;
  this.tabMode = mode;
  this.call(method, "", function(text) {
    var div = document.getElementById(self.id + "_browse");
    if (div) sas_setHTML(div, text);
  });
};
sas_ValuePicker.prototype.switchToBrowse = function() { this.switchTo("switchToBrowse", "browse"); };
sas_ValuePicker.prototype.switchToSearch = function() { this.switchTo("switchToSearch", "search"); };
sas_ValuePicker.prototype.search = function(type, value) {
  var self = this;
  this.tabMode = "search";
  this.call("search", "&searchType=" + encodeURIComponent(type) + "&searchValue=" + encodeURIComponent(value), function(text) {
    var div = document.getElementById(self.id + "_browse");
    if (div) sas_setHTML(div, text);
  });
};
sas_ValuePicker.prototype.apply = function() {
  this.call("applySearch", this.selectionParams(), function(text) { if (text) eval(text); });
};
sas_ValuePicker.prototype.initializeTable = function(table) { };
sas_ValuePicker.prototype.addSelectionListener = function() { };
sas_ValuePicker.prototype.setSelectedItem = function(value, offset, win) {
  var s = this.sourceComponent;
  if (s && s.tagName == "SELECT") {
    for (var i = 0; i < s.options.length; i++) if (s.options[i].value == value) s.selectedIndex = i;
  }
  this.selectedValue = value;
};
sas_ValuePicker.prototype.refresh = function(objName) { };
sas_ValuePicker.prototype.valueUpdated = function() { if (this.onValueUpdated) this.onValueUpdated(this); };
