/* The exception highlighting rule editor. The panel sets the ids it uses
   (measureComboId, conditionComboId, ...) as globals; rules are added,
   changed, deleted and loaded through the remote scripting form, whose
   answer calls back the functions below in the parent window. */
function setFocus(id) { var e = document.getElementById(id); if (e && e.focus) e.focus(); }
function sas_ehs_el(id) { return id ? document.getElementById(id) : null; }
function sas_ehs_value(id) {
  var o = sas_getJavaScriptObject(id);
  if (o && o.getValue) return o.getValue();
  var e = sas_ehs_el(id); return e ? e.value : "";
}
function sas_ehs_setValue(id, v) {
  var o = sas_getJavaScriptObject(id);
  if (o && o.setValue) { o.setValue(v); return; }
  var e = sas_ehs_el(id); if (e) e.value = v;
}
function sas_ehs_show(id, show) { var e = sas_ehs_el(id); if (e) e.style.display = show ? "" : "none"; }
function sas_ehs_list() { return window[rulesListEditorId]; }
/* The font pickers' parts by the names of their remote* fields (remoteFont, remoteTextFont, ...); the rule's properties are those names with a small first letter. */
var sas_ehs_fontParts = {FontColor: "foreground_color", Font: "fontname", FontSize: "fontsize", Bold: "bold", Italic: "italic", Underline: "underline"};
function sas_ehs_pick(pickerId, part) {
  var e = sas_ehs_el(pickerId + "_" + part + "_component");
  return !e ? "" : e.type == "checkbox" ? String(e.checked) : e.value;
}
function sas_ehs_setPick(pickerId, part, v) {
  var e = sas_ehs_el(pickerId + "_" + part + "_component");
  if (e && e.type == "checkbox") e.checked = v === true || v == "true"; else if (e) e.value = v;
}
function sas_ehs_remote(action) {
  var f = document.forms[remoteScriptFormName];
  if (!f) return;
  var set = function(name, v) { if (f.elements[apPrefix + name]) f.elements[apPrefix + name].value = v; };
  set("remoteAction", action);
  set("remoteRuleId", sas_ehs_list() ? (sas_ehs_list().getSelectedValue() || "") : "");
  set("remoteMeasure", sas_ehs_value(measureComboId));
  set("remoteCondition", sas_ehs_value(conditionComboId));
  set("remoteValue", sas_ehs_value(valueComboId));
  set("remoteMinValue", sas_ehs_value(minValueComboId));
  set("remoteMaxValue", sas_ehs_value(maxValueComboId));
  set("remoteText", sas_ehs_value(textEntryId));
  var img = sas_getJavaScriptObject(imagePickerId.replace(/_Obj$/, ""));
  set("remoteImage", img ? img.getValue() : "");
  set("remoteFillColor", sas_ehs_pick(fontPickerId, "background_color"));
  for (var p in sas_ehs_fontParts) {
    set("remote" + p, sas_ehs_pick(fontPickerId, sas_ehs_fontParts[p]));
    set("remoteText" + p, sas_ehs_pick(textFontPickerId, sas_ehs_fontParts[p]));
  }
  var selected = sas_ehs_el(applyToRadioId + "_1");
  set("remoteApplyToSelectedIndex", selected && selected.checked ? "1" : "0");
  sas_ehs_sendLevels(f);
  f.submit();
}
/* The levels checked in the tree, as remoteSelectedLevels fields of the form; one empty field when none is checked. */
function sas_ehs_sendLevels(f) {
  var name = apPrefix + "remoteSelectedLevels", old = f.querySelectorAll("input[name='" + name + "']");
  for (var i = 0; i < old.length; i++) old[i].parentNode.removeChild(old[i]);
  var tree = sas_getJavaScriptObject(selectLevelsTreeId), levels = tree ? tree.getSelectedNames() : [];
  if (!levels.length) levels.push("");
  for (var i = 0; i < levels.length; i++) {
    var e = document.createElement("input");
    e.type = "hidden"; e.name = name; e.value = levels[i];
    f.appendChild(e);
  }
}
/* Checks the rule, then has the panel's validateValue check that its values are numbers (and the range the right way
   round) before the action is posted. */
function sas_exceptionHighlightingSelector_validate(action) {
  if (!sas_ehs_value(measureComboId)) { alert(msgMeasureRequired); return; }
  var c = sas_ehs_value(conditionComboId);
  if (!c) { alert(msgConditionRequired); return; }
  var between = c == betweenCondition;
  if (between) {
    if (!sas_ehs_value(minValueComboId) || !sas_ehs_value(maxValueComboId)) { alert(msgMinMaxValueRequired); return; }
  } else if (c != missingValueCondition && !sas_ehs_value(valueComboId)) { alert(msgValueRequired); return; }
  if (c == missingValueCondition) { sas_ehs_remote(action); return; }
  var url = ajaxUrl + "&METHOD_PARAMETER=validateValue&value1=" + encodeURIComponent(sas_ehs_value(between ? minValueComboId : valueComboId));
  if (between) url += "&value2=" + encodeURIComponent(sas_ehs_value(maxValueComboId));
  sas_ajax(url, function(text) {
    var r = sas_evalReturn(text);
    if (r.value1Error) alert(between ? msgMinValueNumeric : msgValueNumeric);
    else if (r.value2Error) alert(msgMaxValueNumeric);
    else if (r.minMaxError) alert(msgMinMaxFlipped);
    else sas_ehs_remote(action);
  });
}
function sas_exceptionHighlightingSelector_newRule() { sas_exceptionHighlightingSelector_validate("ADDRULE"); return false; }
function sas_exceptionHighlightingSelector_editRule() { sas_exceptionHighlightingSelector_validate("UPDATERULE"); return false; }
function sas_exceptionHighlightingSelector_deleteRule() { sas_ehs_remote("DELETERULE"); return true; }
function sas_exceptionHighlightingSelector_loadRule() { sas_ehs_remote("LOADRULE"); }
function sas_exceptionHighlightingSelector_addRuleToList(id, label) { var l = sas_ehs_list(); if (l) { l.removeItem(id); l.addItem(id, label).selected = true; l.selectionChanged(); } }
function sas_exceptionHighlightingSelector_updateRuleInList(id, label) { var l = sas_ehs_list(); if (l) l.updateItem(id, label); }
function sas_exceptionHighlightingSelector_clearRule() {
  sas_ehs_setValue(measureComboId, ""); sas_ehs_setValue(conditionComboId, "");
  sas_ehs_setValue(valueComboId, ""); sas_ehs_setValue(minValueComboId, ""); sas_ehs_setValue(maxValueComboId, "");
}
function sas_exceptionHighlightingSelector_populateRule(rule, colorFont, imageText, levels) {
  sas_ehs_setValue(measureComboId, rule.measure); sas_ehs_setValue(conditionComboId, rule.condition);
  sas_ehs_setValue(valueComboId, rule.value); sas_ehs_setValue(minValueComboId, rule.minValue); sas_ehs_setValue(maxValueComboId, rule.maxValue);
  sas_ehs_setValue(textEntryId, imageText.text);
  var img = sas_getJavaScriptObject(imagePickerId.replace(/_Obj$/, ""));
  if (img && imageText.image) img.setValue(imageText.image);
  sas_ehs_setPick(fontPickerId, "background_color", colorFont.fillColor);
  for (var p in sas_ehs_fontParts) {
    var key = p.charAt(0).toLowerCase() + p.substring(1);
    sas_ehs_setPick(fontPickerId, sas_ehs_fontParts[p], colorFont[key]);
    sas_ehs_setPick(textFontPickerId, sas_ehs_fontParts[p], imageText[key]);
  }
  var radio = sas_ehs_el(applyToRadioId + "_" + rule.applyToSelectedIndex);
  if (radio) radio.checked = true;
  if (rule.applyToSelectedIndex == "1") sas_exceptionHighlightingSelector_setSelectedLevels(levels);
  sas_exceptionHighlightingSelector_setSelectLevelsButtonState();
  sas_exceptionHighlightingSelector_checkBetweenCondition();
  sas_exceptionHighlightingSelector_updatePreview();
}
function sas_exceptionHighlightingSelector_updateContext(text) { var e = sas_ehs_el("ehsContext"); if (e) e.innerHTML = text || "&#160;"; }
function sas_exceptionHighlightingSelector_updatePreview() {
  var e = sas_ehs_el("ehsPreview"); if (!e) return;
  var text = sas_ehs_value(textEntryId);
  e.innerHTML = "";
  e.appendChild(document.createTextNode(text || msgPreviewText));
}
function sas_exceptionHighlightingSelector_showTab(tab) {
  sas_ehs_show("ehsRuleTab", tab == "rule"); sas_ehs_show("ehsColorFontTab", tab == "colorFont"); sas_ehs_show("ehsImageTextTab", tab == "imageText");
}
function sas_exceptionHighlightingSelector_showRuleTab() { sas_exceptionHighlightingSelector_showTab("rule"); }
function sas_exceptionHighlightingSelector_showColorFontTab() { sas_exceptionHighlightingSelector_showTab("colorFont"); }
function sas_exceptionHighlightingSelector_showImageTextTab() { sas_exceptionHighlightingSelector_showTab("imageText"); }
function sas_exceptionHighlightingSelector_checkMissingValueCondition() {
  var missing = sas_ehs_value(conditionComboId) == missingValueCondition;
  sas_ehs_show("ehsValueRow", !missing && sas_ehs_value(conditionComboId) != betweenCondition);
}
function sas_exceptionHighlightingSelector_checkBetweenCondition() {
  var between = sas_ehs_value(conditionComboId) == betweenCondition;
  sas_ehs_show("ehsMinValueRow", between); sas_ehs_show("ehsMaxValueRow", between);
  sas_ehs_show("ehsValueRow", !between && sas_ehs_value(conditionComboId) != missingValueCondition);
}
function sas_exceptionHighlightingSelector_setSelectLevelsButtonState() {
  var radio = document.getElementById(applyToRadioId + "_1"), button = sas_ehs_el(selectLevelsButtonId);
  if (button) button.disabled = !(radio && radio.checked);
}
function sas_exceptionHighlightingSelector_showSelectLevels() { sas_ehs_show("ehsSelectLevels", true); }
function sas_exceptionHighlightingSelector_setSelectedLevels(levels) {
  var tree = sas_ehs_el(selectLevelsTreeId); if (!tree) return;
  var boxes = tree.getElementsByTagName("input");
  for (var i = 0; i < boxes.length; i++) boxes[i].checked = levels.indexOf(boxes[i].value) >= 0;
}
function sas_exceptionHighlightingSelector_setImageTextState() {
  var check = sas_ehs_el(imageTextCheckId), on = check && check.checked;
  var radio = sas_ehs_el(addImageTextRadioId);
  if (radio) { var inputs = radio.getElementsByTagName("input"); for (var i = 0; i < inputs.length; i++) inputs[i].disabled = !on; }
}
function sas_exceptionHighlightingSelector_showImageTextBlob() {
  var image = document.getElementById(addImageTextRadioId + "_1");
  var showImage = image && image.checked;
  sas_ehs_show("ehsImageRow", showImage); sas_ehs_show("ehsTextRow", !showImage); sas_ehs_show("ehsTextFontRow", !showImage);
}
function sas_exceptionHighlightingSelector_showRuleListManagementDivs() { sas_exceptionHighlightingSelector_showRuleTab(); sas_exceptionHighlightingSelector_setSelectLevelsButtonState(); }
function sas_exceptionHighlightingSelector_sizeButtons(listEditorId) { }
function sas_exceptionHighlightingSelector_cancel() { if (window.opener) window.close(); else history.back(); }
