/* Helpers and small components shared by the HTML tag beans. */
var sas_objects = {};

function sas_getJavaScriptObject(id) {
  if (sas_objects[id]) return sas_objects[id];
  var o = window[id + "_Obj"];
  return o ? o : null;
}

function sas_register(id, obj) { sas_objects[id] = obj; obj.id = id; return obj; }

function sas_registerEventHandler(target, event, handler, capture) {
  if (target.addEventListener) target.addEventListener(event, handler, capture);
  else if (target.attachEvent) target.attachEvent("on" + event, handler);
}

/* Runs the scripts of HTML put into an element (innerHTML does not run them). */
function sas_setHTML(element, html) {
  element.innerHTML = html;
  var scripts = element.getElementsByTagName("script");
  for (var i = 0; i < scripts.length; i++) {
    if (!scripts[i].src) (0, eval)(scripts[i].text);
  }
}

/* GETs the URL and hands the response text to the callback. */
function sas_ajax(url, callback) {
  var req = new XMLHttpRequest();
  req.open("GET", url, true);
  req.onreadystatechange = function() {
    if (req.readyState == 4 && callback) callback(req.responseText, req.status);
  };
  req.send(null);
}

/* Evaluates an answer of the form "var return_Obj = {...}" and returns the object. */
function sas_evalReturn(text) {
  var return_Obj = null;
  var js = text.replace(/<\/?script[^>]*>/gi, "");
  eval(js.replace(/^\s*var\s+return_Obj\s*=/, "return_Obj ="));
  return return_Obj;
}

function sas_checkOnlyThis(box) {
  var boxes = document.getElementsByName(box.name);
  for (var i = 0; i < boxes.length; i++) if (boxes[i] != box) boxes[i].checked = false;
}

function sas_FastClick_createFastClickManager(form, text) {
  if (!window.sas_fastClickTimes) window.sas_fastClickTimes = {};
}

/* ComboBoxView: a list and (when editable) a text field feeding a hidden field. */
function sas_ComboBoxView(id, editable, selectedIndex, inFrame) {
  sas_register(id, this);
  this.editable = editable;
  this.select = document.getElementById(id + "_select");
  this.text = document.getElementById(id + "_text");
  this.hiddenComponent = document.getElementById(id);
  if (this.select && selectedIndex >= 0) this.select.selectedIndex = selectedIndex;
}
sas_ComboBoxView.prototype.getSelectedIndex = function() { return this.select ? this.select.selectedIndex : -1; };
sas_ComboBoxView.prototype.getValue = function() { return this.hiddenComponent.value; };
/* Takes the value; the text shows the entry of that value, else the value itself. */
sas_ComboBoxView.prototype.setValue = function(v) {
  this.hiddenComponent.value = v;
  var shown = v;
  if (this.select) {
    this.select.selectedIndex = -1;
    for (var i = 0; i < this.select.options.length; i++) {
      if (this.select.options[i].value == v) { this.select.selectedIndex = i; shown = this.select.options[i].text; }
    }
  }
  if (this.text) this.text.value = shown;
};
sas_ComboBoxView.prototype.fireChange = function() {
  var h = this.hiddenComponent;
  if (h.onchange) h.onchange({target: h});
};
sas_ComboBoxView.prototype.selectionChanged = function() {
  var o = this.select.options[this.select.selectedIndex];
  this.hiddenComponent.value = o ? o.value : "";
  if (this.text) this.text.value = o ? o.text : "";
  this.fireChange();
};
sas_ComboBoxView.prototype.textChanged = function() {
  this.hiddenComponent.value = this.text.value;
  this.select.selectedIndex = -1;
  this.fireChange();
};

/* Calendar: a month grid; selecting a day calls the registered callback. */
function sas_Calendar(id, year, month, mode, firstDay) {
  sas_register(id, this);
  this.year = year; this.month = month; this.mode = mode; this.firstDay = firstDay;
  this.selectedDate = null; this.callback = null; this.todayFormattedDate = null;
}
sas_Calendar.prototype.setSelectDateCallBack = function(js) { this.callback = js; };
/* Marks the day (yyyy-MM-dd) as the selected one. */
sas_Calendar.prototype.setSelectedDate = function(iso) {
  this.selectedDate = iso;
  var cells = document.getElementById(this.id).getElementsByTagName("td");
  for (var i = 0; i < cells.length; i++) {
    var c = cells[i];
    if (c.getAttribute("data-date")) c.className = c.className.replace(/ ?calendarSelectedDay/, "") + (c.getAttribute("data-date") == iso ? " calendarSelectedDay" : "");
  }
};
sas_Calendar.prototype.selectDate = function(iso) {
  this.setSelectedDate(iso);
  if (this.callback) eval(this.callback);
};
sas_Calendar.prototype.selectWeek = function(iso) { this.selectDate(iso); };
sas_Calendar.prototype.getSelectedDate = function() {
  if (!this.selectedDate) return null;
  var p = this.selectedDate.split("-");
  return new Date(parseInt(p[0], 10), parseInt(p[1], 10) - 1, parseInt(p[2], 10));
};
sas_Calendar.prototype.showMonth = function(offset) {
  var m = this.month + offset, y = this.year;
  while (m < 0) { m += 12; y--; }
  while (m > 11) { m -= 12; y++; }
  if (this.monthCallback) this.monthCallback(y, m);
};

/* Time: hour, minute, second and AM/PM lists, shown on a clock. */
function sas_Time(id, clockId, twelve) {
  sas_register(id, this);
  this.clockId = clockId; this.twelve = twelve;
}
sas_Time.prototype.field = function(name) { return document.getElementById(this.id + "_" + name); };
sas_Time.prototype.getHours = function() {
  var h = parseInt(this.field("hour").value, 10);
  if (this.twelve) { h = h % 12; if (this.field("ampm") && this.field("ampm").value == "1") h += 12; }
  return h;
};
sas_Time.prototype.getMinutes = function() { return parseInt(this.field("minute").value, 10); };
sas_Time.prototype.getSeconds = function() { var s = this.field("second"); return s ? parseInt(s.value, 10) : 0; };
/* Shows the time (hours from 0 to 23) in the lists and on the clock. */
sas_Time.prototype.setTime = function(h, m, s) {
  this.field("hour").value = this.twelve ? (h % 12 || 12) : h;
  if (this.field("ampm")) this.field("ampm").value = h >= 12 ? "1" : "0";
  this.field("minute").value = +m;
  if (this.field("second")) this.field("second").value = +s || 0;
  this.update();
};
sas_Time.prototype.update = function() {
  var clock = sas_getJavaScriptObject(this.clockId);
  if (clock) clock.show(this.getHours(), this.getMinutes(), this.getSeconds());
};
function sas_Clock(id) { sas_register(id, this); }
sas_Clock.prototype.show = function(h, m, s) {
  var pad = function(n) { return n < 10 ? "0" + n : "" + n; };
  document.getElementById(this.id).innerHTML = pad(h) + ":" + pad(m) + ":" + pad(s);
};

/* TreeView: expanding and selecting nodes. */
function sas_TreeView(id, mode) { sas_register(id, this); this.mode = mode; }
sas_TreeView.prototype.toggle = function(toggle) {
  var li = toggle.parentNode, ul = li.getElementsByTagName("ul")[0];
  if (!ul) return;
  var open = ul.style.display == "none";
  ul.style.display = open ? "" : "none";
  toggle.innerHTML = open ? "-" : "+";
};
sas_TreeView.prototype.getSelectedNames = function() {
  var boxes = document.getElementById(this.id).getElementsByTagName("input"), names = [];
  for (var i = 0; i < boxes.length; i++) if (boxes[i].checked) names.push(boxes[i].value);
  return names;
};
sas_TreeView.prototype.nodeSelected = function(box) { if (this.onselect) this.onselect(box.value, box.checked); };

/* TabButton and TabMenu. */
function sas_TabButton(id, menuId) { sas_register(id, this); this.menuId = menuId; }
sas_TabButton.prototype.activate = function() {
  var menu = document.getElementById(this.menuId);
  if (!menu) return;
  var tabs = menu.getElementsByTagName("span");
  for (var i = 0; i < tabs.length; i++) tabs[i].className = tabs[i].className.replace(/ ?tabButtonActive/, "");
  var me = document.getElementById(this.id);
  me.className += " tabButtonActive";
};

/* ListEditor: a select list with add, update and remove. */
function sas_ListEditor(id) { this.id = id; this.list = document.getElementById(id + "_list"); this.addUpdate = true; }
sas_ListEditor.prototype.allowAddUpdate = function(allow) { this.addUpdate = allow; };
sas_ListEditor.prototype.addItem = function(value, text) {
  var o = document.createElement("option"); o.value = value; o.text = text; this.list.options.add(o); return o;
};
sas_ListEditor.prototype.updateItem = function(value, text) {
  for (var i = 0; i < this.list.options.length; i++) if (this.list.options[i].value == value) this.list.options[i].text = text;
};
sas_ListEditor.prototype.removeItem = function(value) {
  for (var i = this.list.options.length - 1; i >= 0; i--) if (this.list.options[i].value == value) this.list.remove(i);
  this.selectionChanged();
};
sas_ListEditor.prototype.getSelectedValue = function() {
  var i = this.list.selectedIndex; return i < 0 ? null : this.list.options[i].value;
};
sas_ListEditor.prototype.add = function() { };
sas_ListEditor.prototype.update = function() { };
sas_ListEditor.prototype.remove = function() { var v = this.getSelectedValue(); if (v != null) this.removeItem(v); };
sas_ListEditor.prototype.removeAll = function() { while (this.list.options.length) this.list.remove(0); this.selectionChanged(); };
/* Update and delete act on the selected entry: they are enabled while there is one; delete all while the list has entries. */
sas_ListEditor.prototype.selectionChanged = function() {
  var selected = this.list.selectedIndex >= 0, id = this.id;
  var enable = function(suffix, on) { var b = document.getElementById(id + suffix); if (b) b.disabled = !on; };
  enable("_update", selected && this.addUpdate);
  enable("_delete", selected);
  enable("_deleteAll", this.list.options.length > 0);
};

/* ImagePicker. */
function sas_ImagePicker(id, count) { sas_register(id, this); this.count = count; }
sas_ImagePicker.prototype.select = function(index) {
  for (var i = 0; i < this.count; i++) {
    var img = document.getElementById(this.id + "_" + i);
    img.className = "imagePickerImage" + (i == index ? " imagePickerSelected" : "");
    if (i == index) document.getElementById(this.id).value = img.getAttribute("src");
  }
};
sas_ImagePicker.prototype.getValue = function() { return document.getElementById(this.id).value; };
sas_ImagePicker.prototype.setValue = function(url) {
  for (var i = 0; i < this.count; i++) if (document.getElementById(this.id + "_" + i).getAttribute("src") == url) { this.select(i); return; }
};

/* Pop up menus. */
function sas_PopupMenu_show(menuId, event) {
  var menu = document.getElementById(menuId);
  if (!menu) return;
  event = event || window.event;
  menu.style.left = (event.pageX || event.clientX) + "px";
  menu.style.top = (event.pageY || event.clientY) + "px";
  menu.style.display = "block";
  var hide = function() { menu.style.display = "none"; document.removeEventListener("click", hide); };
  setTimeout(function() { document.addEventListener("click", hide); }, 0);
}
function sas_PopupMenu_attach(elementId, menuId, launchEvent, clientData) {
  var e = document.getElementById(elementId);
  if (!e) return;
  var name = launchEvent.replace(/^on/, "");
  if (name == "rightclick") name = "contextmenu";
  e.addEventListener(name, function(evt) { evt.preventDefault(); sas_PopupMenu_show(menuId, evt); });
}
function sas_Menu_toggle(id) {
  var e = document.getElementById(id); if (e) e.style.display = e.style.display == "none" ? "block" : "none";
}

/* TableView: row selection reported to the server. */
function sas_TableView(id, selectable, url) { sas_register(id, this); this.selectable = selectable; this.url = url; }
sas_TableView.prototype.getSelectedRows = function() {
  var boxes = document.getElementsByName(this.id + "_selection"), rows = [];
  for (var i = 0; i < boxes.length; i++) if (boxes[i].checked) rows.push(boxes[i].value);
  return rows;
};
sas_TableView.prototype.rowSelected = function(box) {
  if (this.selectable) sas_ajax(this.url + "&selectedRows=" + this.getSelectedRows().join(","));
};
function sas_NavigationBar_page(tableId, url) {
  sas_ajax(url, function(text) {
    var t = document.getElementById(tableId);
    if (t) { var d = document.createElement("div"); sas_setHTML(d, text); t.parentNode.replaceChild(d, t); }
  });
}

/* ValueListEditor. */
function sas_ValueListEditor(id) { sas_register(id, this); this.selected = []; }
sas_ValueListEditor.prototype.rowClicked = function(row, event) {
  var i = this.selected.indexOf(row);
  if (i >= 0) this.selected.splice(i, 1); else this.selected.push(row);
  var rows = document.getElementById(this.id + "_list").rows;
  for (var r = 0; r < rows.length; r++) rows[r].className = this.selected.indexOf(r) >= 0 ? "valueListEditorSelected" : "";
};
sas_ValueListEditor.prototype.addEntry = function() {
  var entry = document.getElementById(this.id + "_entry");
  if (!entry.value) return;
  var row = document.getElementById(this.id + "_list").insertRow(-1);
  row.insertCell(0).appendChild(document.createTextNode(entry.value));
  entry.value = "";
};
sas_ValueListEditor.prototype.removeSelected = function() {
  var list = document.getElementById(this.id + "_list");
  this.selected.sort(function(a, b) { return b - a; });
  for (var i = 0; i < this.selected.length; i++) list.deleteRow(this.selected[i]);
  this.selected = [];
};
sas_ValueListEditor.prototype.refreshView = function() { if (this.refreshURL) sas_ajax(this.refreshURL, function() {}); };

function sas_ItemListManager(id, tableId) { this.id = id; this.tableId = tableId; }
sas_ItemListManager.prototype.removeSelected = function() { };
sas_ItemListManager.prototype.moveSelected = function(offset) { };

/* TreeListSelector: moves tree nodes between source and target. */
function sas_TreeListSelector(id, multiple, staticSource, duplicates) {
  sas_register(id, this); this.multiple = multiple; this.staticSource = staticSource; this.duplicates = duplicates;
}
sas_TreeListSelector.prototype.values = function() { return document.getElementById(this.id + "_values"); };
sas_TreeListSelector.prototype.addValue = function(name) {
  var v = this.values(), inputs = v.getElementsByTagName("input");
  if (!this.duplicates) for (var i = 0; i < inputs.length; i++) if (inputs[i].value == name) return;
  var h = document.createElement("input"); h.type = "hidden"; h.name = this.id; h.value = name; v.appendChild(h);
};
sas_TreeListSelector.prototype.moveToTarget = function(all) {
  var src = sas_getJavaScriptObject(this.id + "_source");
  var names = src ? src.getSelectedNames() : [];
  for (var i = 0; i < names.length; i++) this.addValue(names[i]);
};
sas_TreeListSelector.prototype.moveToSource = function() {
  var tgt = sas_getJavaScriptObject(this.id + "_target"), names = tgt ? tgt.getSelectedNames() : [];
  var inputs = this.values().getElementsByTagName("input");
  for (var i = inputs.length - 1; i >= 0; i--) if (names.indexOf(inputs[i].value) >= 0) inputs[i].parentNode.removeChild(inputs[i]);
};
sas_TreeListSelector.prototype.moveTarget = function(offset) { };
sas_TreeListSelector.prototype.submit = function() { var f = document.getElementById(this.id + "_form"); if (f) f.submit(); };

/* Column resizing. */
var sas_resizing = {};
function sas_Resizing_register(viewId, area, widths) { sas_resizing[viewId + ":" + area] = widths; }
function sas_Resizing_registerGraph(id) { sas_resizing[id] = "graph"; }

/* Selector panels talk to the selector servlet through a hidden frame. */
function sas_SelectorPanel_remoteDone(id) { }

/* Client side check of dates, times and date intervals (see the validators). */
function sas_validateDateString(id, pattern, type, containerId, onChange) {
  var e = document.getElementById(id);
  if (!e) return true;
  var v = (e.value || "").replace(/^\s+|\s+$/g, "");
  var ok = v.length == 0 || /^(WD|D|W|M|Q|Y|t|T)([+-]?(\d+|N)(Y|Q|M|W|D|H|m|S))*$/.test(v) || sas_matchesPattern(v, pattern, type);
  var c = containerId ? document.getElementById(containerId) : null;
  if (c) c.className = c.className.replace(/ ?validationError/, "") + (ok ? "" : " validationError");
  return ok;
}
function sas_matchesPattern(value, pattern, type) {
  if (type == "year") return /^\d{4}$/.test(value);
  if (type == "quarter") return /^([Qq][1-4]\s*\d{4}|\d{4}\s*[Qq][1-4])$/.test(value);
  var re = pattern.replace(/'[^']*'|y+|M{3,}|M+|d+|[Hhk]+|m+|s+|S+|a+|E+|z+|Z+|[.*+?^${}()|[\]\\]/g, function (t) {
    var c = t.charAt(0);
    if (c == "'") return t.length > 2 ? t.substring(1, t.length - 1).replace(/[.*+?^${}()|[\]\\]/g, "\\$&") : "'";
    if (c == "y") return "\\d{2,4}";
    if (c == "M") return t.length >= 3 ? "\\S+" : "\\d{1,2}";
    if (c == "d" || c == "H" || c == "h" || c == "k") return "\\d{1,2}";
    if (c == "m" || c == "s") return "\\d{2}";
    if (c == "S") return "\\d{1,3}";
    if (c == "a" || c == "E" || c == "z" || c == "Z") return "\\S+";
    return "\\" + t;
  });
  return new RegExp("^" + re + "$").test(value);
}
