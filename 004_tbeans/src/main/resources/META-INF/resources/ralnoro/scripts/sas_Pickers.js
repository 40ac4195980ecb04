/* The date, time, timestamp and date interval pickers. */
function sas_formatDate(d, pattern) {
  var pad = function(n, w) { n = "" + n; while (n.length < w) n = "0" + n; return n; };
  var months = [], shortMonths = [], locale = typeof sas_locale == "string" ? sas_locale : undefined;
  for (var i = 0; i < 12; i++) {
    var m = new Date(2000, i, 1);
    months.push(m.toLocaleString(locale, {month: "long"}));
    shortMonths.push(m.toLocaleString(locale, {month: "short"}));
  }
  return pattern.replace(/y+|MMMM|MMM|MM|M|dd|d|HH|H|hh|h|mm|ss|a|'[^']*'/g, function(t) {
    if (t.charAt(0) == "y") return t.length == 2 ? pad(d.getFullYear() % 100, 2) : d.getFullYear();
    switch (t) {
      case "MMMM": return months[d.getMonth()];
      case "MMM": return shortMonths[d.getMonth()];
      case "MM": return pad(d.getMonth() + 1, 2);
      case "M": return d.getMonth() + 1;
      case "dd": return pad(d.getDate(), 2);
      case "d": return d.getDate();
      case "HH": return pad(d.getHours(), 2);
      case "H": return d.getHours();
      case "hh": return pad(d.getHours() % 12 || 12, 2);
      case "h": return d.getHours() % 12 || 12;
      case "mm": return pad(d.getMinutes(), 2);
      case "ss": return pad(d.getSeconds(), 2);
      case "a": return d.getHours() < 12 ? "AM" : "PM";
      default: return t.substring(1, t.length - 1);
    }
  });
}

/* A relative value ("D-1D", "M-NM"); sas_Picker_hasN: one with a count N to fill in. */
var sas_Picker_relative = /^(WD|D|W|M|Q|Y|t|T)([+-]?(\d+|N)(Y|Q|M|W|D|H|m|S))*$/;
function sas_Picker_hasN(v) { return sas_Picker_relative.test(v) && v.indexOf("N") >= 0; }

function sas_Picker(id) {
  sas_register(id, this);
  this.enabled = true;
  this.comboComponent = null;
  this.paletteCreated = false;
}
/*
 * The pattern the picker's values are written in: the one the page gave
 * (date_pattern), else the one its validation checks values against, else
 * the given default.
 */
sas_Picker.prototype.getPattern = function(dflt) {
  if (this.date_pattern) return this.date_pattern;
  var m = this.isValid ? /sas_validateDateString\('[^']*',\s*'((?:[^'\\]|\\.)*)'/.exec(String(this.isValid)) : null;
  return m ? m[1].replace(/\\(.)/g, "$1") : dflt;
};
sas_Picker.prototype.setComboComponent = function(c) { this.comboComponent = c; };
sas_Picker.prototype.getValue = function() {
  var c = this.comboComponent;
  if (!c) return "";
  return c.getValue ? c.getValue() : c.value;
};
sas_Picker.prototype.setValue = function(v) {
  var c = this.comboComponent;
  if (!c) return;
  if (c.setValue) c.setValue(v); else c.value = v;
};
sas_Picker.prototype.fireChange = function() { if (this.onChange) eval(this.onChange); };
sas_Picker.prototype.setLaunchImage = function(url) { this.launchImage = url; };
sas_Picker.prototype.setLaunchImageDisabled = function(url) { this.launchImageDisabled = url; };
sas_Picker.prototype.launcher = function() { return document.getElementById(this.id + "_LaunchImage") || document.getElementById(this.id + "_LaunchButton"); };
sas_Picker.prototype.enable = function() {
  this.enabled = true;
  var l = this.launcher();
  if (l && l.tagName == "IMG" && this.launchImage) l.src = this.launchImage;
};
sas_Picker.prototype.disable = function() {
  this.enabled = false;
  var l = this.launcher();
  if (l && l.tagName == "IMG" && this.launchImageDisabled) l.src = this.launchImageDisabled;
};
sas_Picker.prototype.setInitialDate = function(v) { this.setValue(v); };
sas_Picker.prototype.setInitialDateAndTime = function(v) { this.setValue(v); };
sas_Picker.prototype.setFormattedTime = function(v) { this.setValue(v); };
sas_Picker.prototype.setNComponent = function(e) {
  var self = this;
  this.nComponent = e;
  if (e) sas_registerEventHandler(e, "change", function() { self.checkN(); self.showNValue(); });
  if (!sas_Picker_hasN(this.getValue())) this.hideNSelection();
};
sas_Picker.prototype.setNLabel = function(e) { this.nLabel = e; if (!sas_Picker_hasN(this.getValue())) this.hideNSelection(); };
sas_Picker.prototype.setNDateLabel = function(e) { this.setNLabel(e); };
sas_Picker.prototype.setNTimeLabel = function(e) { this.setNLabel(e); };
sas_Picker.prototype.setNDateIntervalLabel = function(e) { this.setNLabel(e); };
sas_Picker.prototype.setLastAccessLabel = function(e) { this.lastAccessLabel = e; };
sas_Picker.prototype.setHintLabel = function(e) { this.hintLabel = e; };
sas_Picker.prototype.showNSelection = function(value, n) {
  if (this.nComponent) { this.nComponent.style.display = ""; this.nComponent.value = n || this.initialNValue || "1"; }
  if (this.nLabel) this.nLabel.style.display = "";
  if (value) this.setValue(value);
  this.showNValue();
};
/* Shows what the relative value resolves to, its N filled in, in the N label. */
sas_Picker.prototype.showNValue = function() {
  var l = this.nLabel;
  if (!l || !sas_Picker_hasN(this.getValue())) return;
  this.parse(function(r) { l.textContent = (r && r.relativeString) || ""; }, this.getSubmitValue());
};
sas_Picker.prototype.hideNSelection = function() {
  if (this.nComponent) this.nComponent.style.display = "none";
  if (this.nLabel) this.nLabel.style.display = "none";
};
/* Has the typed N checked: one that is not a number from 1 to 99999 shows the picker's message ("ago" or "from now"), the N staying as typed. */
sas_Picker.prototype.checkN = function() {
  var n = this.nComponent ? this.nComponent.value.replace(/^\s+|\s+$/g, "") : "";
  if (!sas_Picker_hasN(this.getValue()) || (/^\d+$/.test(n) && n >= 1 && n <= 99999)) return;
  alert(this.getValue().indexOf("-N") >= 0 ? this.yearsAgoErrorMessage : this.yearsFromNowErrorMessage);
};
/* The value to submit: an N value gets its count filled in. */
sas_Picker.prototype.getSubmitValue = function() {
  var v = this.getValue();
  if (sas_Picker_hasN(v) && this.nComponent) v = v.replace(/N/g, this.nComponent.value.replace(/^\s+|\s+$/g, ""));
  return v;
};
sas_Picker.prototype.palette = function() { return document.getElementById(this.id + "_palette"); };
sas_Picker.prototype.hidePalette = function() { var p = this.palette(); if (p) p.style.display = "none"; };
/* Opens the palette at the typed value (at today when there is none or it does not parse), or closes it. */
sas_Picker.prototype.togglePalette = function(method) {
  var p = this.palette(), self = this;
  if (!p) return;
  if (p.style.display != "none") { p.style.display = "none"; return; }
  this.parse(function(r) { self.openPalette(method, r && !r.error ? r : {}); }, this.getSubmitValue());
};
/*
 * Asks the server for the palette at the month of r (the parts the parse
 * answers; today when r has no year) and sets the palette's fields to r.
 * The calendar's month links ask for the palette anew at their month.
 */
sas_Picker.prototype.openPalette = function(method, r) {
  var p = this.palette(), self = this;
  var d = r.year ? new Date(r.year, r.month || 0, r.date || 1) : new Date();
  sas_ajax(this.palette_url + "&METHOD_PARAMETER=" + method + "&pickerid=" + encodeURIComponent(this.id)
      + "&day=" + d.getDate() + "&month=" + d.getMonth() + "&year=" + d.getFullYear(), function(text) {
    sas_setHTML(p, text);
    self.paletteCreated = true;
    p.style.display = "block";
    var cal = self.calendarComponent || sas_getJavaScriptObject(self.id + "_Calendar"), t = self.timeComponent;
    if (cal) {
      if (r.selected || r.date) cal.setSelectedDate(r.selected || sas_formatDate(d, "yyyy-MM-dd"));
      cal.monthCallback = function(y, m) {
        var next = {year: y, month: m, selected: cal.selectedDate};
        if (t) { next.hour = t.getHours(); next.minute = t.getMinutes(); next.seconds = t.getSeconds(); next.am_pm = next.hour >= 12 ? self.pmString : ""; }
        self.openPalette(method, next);
      };
    }
    if (t && r.hour != null) t.setTime(r.hour % 12 + (r.am_pm == self.pmString ? 12 : 0), r.minute, r.seconds);
    if (self.yearComponent && r.year) self.yearComponent.value = r.year;
    if (self.choiceComponent && (r.quarter || r.month != null)) self.choiceComponent.selectedIndex = r.quarter ? r.quarter - 1 : r.month;
  });
};
/* Asks the server for the parts of the value (of the typed one when none is given). */
sas_Picker.prototype.parse = function(callback, value) {
  sas_ajax(this.url + "&date=" + encodeURIComponent(value == null ? this.getValue() : value), function(text) { callback(sas_evalReturn(text)); });
};
/* Has the server check a typed value: one that does not parse shows the picker's error. Relative values are the picker's own. */
sas_Picker.prototype.check = function() {
  var v = this.getValue(), self = this;
  if (!v || sas_Picker_relative.test(v)) return;
  this.parse(function(r) { if (r && r.error) alert(self.invalidValueMessage || r.error); });
};

function sas_DatePicker(id) { sas_Picker.call(this, id); }
sas_DatePicker.prototype = Object.create(sas_Picker.prototype);
sas_DatePicker.prototype.toggleCalendarVisibility = function(event) { this.togglePalette("createDatePickerPalette"); };
sas_DatePicker.prototype.setTextEntryToCalendarDate = function() {
  var cal = sas_getJavaScriptObject(this.id + "_Calendar"), d = cal ? cal.getSelectedDate() : null;
  if (d) { this.setValue(sas_formatDate(d, this.getPattern("M/d/yyyy"))); this.hideNSelection(); this.fireChange(); }
  this.hidePalette();
};

function sas_TimePicker(id) { sas_Picker.call(this, id); }
sas_TimePicker.prototype = Object.create(sas_Picker.prototype);
sas_TimePicker.prototype.setTimeComponent = function(t) { this.timeComponent = t; };
sas_TimePicker.prototype.setClockComponent = function(c) { this.clockComponent = c; };
sas_TimePicker.prototype.toggleTimeVisibility = function() { this.togglePalette("createTimePickerPalette"); };
sas_TimePicker.prototype.hideTime = function() { this.hidePalette(); };
sas_TimePicker.prototype.setTextEntryToTime = function() {
  var t = this.timeComponent;
  if (!t) return;
  var d = new Date(2000, 0, 1, t.getHours(), t.getMinutes(), t.getSeconds());
  this.setValue(sas_formatDate(d, this.getPattern("h:mm a")));
  this.hideNSelection();
  this.fireChange();
};

function sas_TimeStampPicker(id) { sas_Picker.call(this, id); }
sas_TimeStampPicker.prototype = Object.create(sas_Picker.prototype);
sas_TimeStampPicker.prototype.setTimeComponent = function(t) { this.timeComponent = t; };
sas_TimeStampPicker.prototype.setClockComponent = function(c) { this.clockComponent = c; };
sas_TimeStampPicker.prototype.setCalendarComponent = function(c) { this.calendarComponent = c; };
sas_TimeStampPicker.prototype.toggleTimeStampVisibility = function() { this.togglePalette("createTimePickerPalette"); };
sas_TimeStampPicker.prototype.hideTimeStamp = function() { this.hidePalette(); };
sas_TimeStampPicker.prototype.hideTime = sas_TimeStampPicker.prototype.hideTimeStamp;
sas_TimeStampPicker.prototype.setTextEntryToDateAndTime = function() {
  var c = this.calendarComponent, t = this.timeComponent;
  var d = (c && c.getSelectedDate()) || new Date();
  if (t) d = new Date(d.getFullYear(), d.getMonth(), d.getDate(), t.getHours(), t.getMinutes(), t.getSeconds());
  this.setValue(sas_formatDate(d, this.getPattern("M/d/yy, h:mm a")));
  this.hideNSelection();
  this.fireChange();
  this.hidePalette();
};

function sas_DateIntervalPicker(id) { sas_Picker.call(this, id); this.type = "MONTH"; this.weekSymbol = "W"; this.quarterSymbol = "Q"; }
sas_DateIntervalPicker.prototype = Object.create(sas_Picker.prototype);
sas_DateIntervalPicker.prototype.setCalendarComponent = function(c) { this.calendarComponent = c; };
sas_DateIntervalPicker.prototype.setChoiceComponent = function(c) { this.choiceComponent = c; };
sas_DateIntervalPicker.prototype.setYearComponent = function(c) { this.yearComponent = c; };
sas_DateIntervalPicker.prototype.toggleDateIntervalVisibility = function() { this.togglePalette("createDatePickerPalette"); };
sas_DateIntervalPicker.prototype.hideDateInterval = function() { this.hidePalette(); };
sas_DateIntervalPicker.prototype.setTextEntryToDateInterval = function() {
  var year = this.yearComponent ? this.yearComponent.value : "" + new Date().getFullYear(), text;
  if (this.type == "YEAR") text = year;
  else if (this.type == "WEEK" || this.type == "WEEKDAY") {
    var d = this.calendarComponent ? this.calendarComponent.getSelectedDate() : null;
    text = d ? sas_formatDate(d, this.getPattern("M/d/yyyy")) : "";
  }
  else {
    var c = this.choiceComponent, o = c && c.selectedIndex >= 0 ? c.options[c.selectedIndex] : null;
    var name = o ? o.text : "";
    text = this.type == "QUARTER" ? (name.indexOf(this.quarterSymbol) == 0 ? name : this.quarterSymbol + (c.selectedIndex + 1)) + " " + year : name + " " + year;
  }
  this.setValue(text);
  this.hideNSelection();
  this.fireChange();
  this.hidePalette();
};

function sas_Picker_checkAltDownArrow(event, script) {
  event = event || window.event;
  if (event && event.altKey && event.keyCode == 40) eval(script);
}
function sas_Picker_checkForNSelection(event, pickerId, comboId) {
  var picker = sas_getJavaScriptObject(pickerId), combo = sas_getJavaScriptObject(comboId);
  if (!picker) return;
  var v = combo && combo.getValue ? combo.getValue() : (picker.getValue ? picker.getValue() : "");
  if (sas_Picker_hasN(v)) picker.showNSelection(null, picker.initialNValue); else { picker.hideNSelection(); picker.check(); }
}
var sas_DatePicker_checkAltDownArrow = sas_Picker_checkAltDownArrow, sas_TimePicker_checkAltDownArrow = sas_Picker_checkAltDownArrow,
    sas_TimeStampPicker_checkAltDownArrow = sas_Picker_checkAltDownArrow;
var sas_DatePicker_checkForNSelection = sas_Picker_checkForNSelection, sas_TimePicker_checkForNSelection = sas_Picker_checkForNSelection,
    sas_TimeStampPicker_checkForNSelection = sas_Picker_checkForNSelection, sas_DateIntervalPicker_checkForNSelection = sas_Picker_checkForNSelection;
