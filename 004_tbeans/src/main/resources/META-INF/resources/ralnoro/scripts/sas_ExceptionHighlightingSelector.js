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
  f.submit();
}
function sas_exceptionHighlightingSelector_validate() {
  if (!sas_ehs_value(measureComboId)) { alert(msgMeasureRequired); return false; }
  var c = sas_ehs_value(conditionComboId);
  if (!c) { alert(msgConditionRequired); return false; }
  if (c == betweenCondition) {
    if (!sas_ehs_value(minValueComboId) || !sas_ehs_value(maxValueComboId)) { alert(msgMinMaxValueRequired); return false; }
  } else if (c != missingValueCondition && !sas_ehs_value(valueComboId)) { alert(msgValueRequired); return false; }
  return true;
}
function sas_exceptionHighlightingSelector_newRule() { if (sas_exceptionHighlightingSelector_validate()) sas_ehs_remote("ADDRULE"); return false; }
function sas_exceptionHighlightingSelector_editRule() { if (sas_exceptionHighlightingSelector_validate()) sas_ehs_remote("UPDATERULE"); return false; }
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
function sas_exceptionHighlightingSelector_showRuleListManagementDivs() { sas_exceptionHighlightingSelector_showRuleTab(); }
function sas_exceptionHighlightingSelector_sizeButtons(listEditorId) { }
function sas_exceptionHighlightingSelector_cancel() { if (window.opener) window.close(); else history.back(); }
