/* The map crossing dialog (MapCrossingSelectorPanel): one member per hierarchy. */
var apPrefix = "sas_";
var formName = null;

/* Before a member moves to the target, drop the member chosen before for the same hierarchy. */
function sas_esri_selectLevel(treeListId) {
  var tl = sas_getJavaScriptObject(treeListId);
  if (!tl || !tl.values) return true;
  var values = tl.values();
  var src = sas_getJavaScriptObject(treeListId + "_source");
  var names = src && src.getSelectedNames ? src.getSelectedNames() : [];
  if (!values || names.length == 0) return true;
  var inputs = values.getElementsByTagName("input");
  for (var n = 0; n < names.length; n++) {
    var hierarchy = names[n].substring(0, names[n].indexOf("]") + 1);
    for (var i = inputs.length - 1; i >= 0; i--) {
      if (hierarchy.length > 0 && inputs[i].value.indexOf(hierarchy) == 0) inputs[i].parentNode.removeChild(inputs[i]);
    }
  }
  return true;
}

/* The map property dialog refers to the tree list of its crossing selector by the
   list's id: make each tree list selector known under its id as well. */
(function() {
  var base = window.sas_TreeListSelector;
  if (!base || base.sas_mapAliased) return;
  var aliased = function(id, multiple, staticSource, duplicates) {
    base.call(this, id, multiple, staticSource, duplicates);
    if (!(id in window)) window[id] = this;
  };
  aliased.prototype = base.prototype;
  aliased.sas_mapAliased = true;
  window.sas_TreeListSelector = aliased;
})();
