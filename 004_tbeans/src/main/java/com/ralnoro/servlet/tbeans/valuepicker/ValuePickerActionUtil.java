/*
 * Handles the AJAX requests of a value picker widget on the server. Each public method looks up a
 * ValuePicker held in the component session under the request's "id" parameter. It then reads or
 * changes the models of that picker's source component (a table, a tree or a search table) and of
 * its target ValueListEditor. Most methods write plain-text JavaScript or HTML fragments for the
 * browser to evaluate or insert. The add methods copy selected or all source items into the target
 * list and use exist to skip duplicates. A search dialog picker stores its caller's id, so add and
 * applySearch can reach the caller and push chosen values back through window.opener script. All
 * state lives on the session-held pickers, so a picker must be registered in the session before
 * any handler runs for its id.
 */
package com.ralnoro.servlet.tbeans.valuepicker;

import com.ralnoro.SpecialValues;
import com.ralnoro.models.OLAPMemberName;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.prompts.components.webapp.visuals.PromptValuePicker;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.TemplateSupport;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.BaseChoiceBox;
import com.ralnoro.servlet.tbeans.html.AjaxTreeView;
import com.ralnoro.servlet.tbeans.html.ValueListEditor;
import com.ralnoro.servlet.tbeans.itemlistmanager.TableItemListManager;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.servlet.tbeans.models.TreeNodeInterface;
import com.ralnoro.servlet.tbeans.navigationbar.BaseNavigationBar;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.tbeans.tableview.html.TableViewComposite;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.storage.olap.tree.MetadataEntityTreeNode;
import com.ralnoro.storage.valueprovider.ListSearchInterface;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.storage.valueprovider.ValueProviderUtil;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.storage.valueprovider.olap.MemberValueProvider;
import com.ralnoro.swing.models.ValueItemsToTableModelAdapter;
import com.ralnoro.swing.models.ValueProviderModelAdapter;
import com.ralnoro.table.MutableTableColumnsInterface;
import com.ralnoro.text.Message;
import com.ralnoro.util.Strings;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.log.LoggerRepository;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import javax.swing.ComboBoxModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class ValuePickerActionUtil {
   /**
    * Prefix that add passes, together with "addWarning.txt" and the picker's locale, to
    * RB.getStringResource to get the text sent with the client addSpecialValue call.
    */
   public static final String RB_KEY="ValuePicker.";


   /**
    * Has two paths. When the provider's values are a Collection and "selectedIndex" parameters are
    * present, it writes a script that builds a JavaScript array named value with one {label,
    * value} object for each selected position. Otherwise it fills the table of the target
    * TableItemListManager with every selected tree node and all its descendants. Example: values
    * [A, B, C] and selectedIndex=2 push only C's label and value.
    */
   public static void getSelectedItemValue(HttpServletRequest request, HttpServletResponse response) throws IOException {
      response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
      PrintWriter out = response.getWriter();
      
      // The "id" parameter must name a ValuePicker registered in the component session, or the
      // cast fails.
      ValuePicker vp = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
      ValueProviderInterface valueProvider = vp.getValueProvider();
      Object values = null;
      try {
         // Dynamic providers are asked for the TREETHENLIST value type. Other providers return
         // their default values for the request's locale.
         if (valueProvider instanceof DynamicValueProviderInterface) {
            values = ((DynamicValueProviderInterface)valueProvider).getValues(request.getLocale(), ValueType.TREETHENLIST);
         } else {
            values = valueProvider.getValues(request.getLocale());
         }
      } catch (ValueProviderException e) {
         LoggerRepository.getLogger(ValuePickerActionUtil.class.getName(), null).error(e.getMessage(), e);
      }
      
      String[] selectedIndexes = request.getParameterValues("selectedIndex");   
      
      if (values instanceof Collection && selectedIndexes != null) {
         StringBuffer value = new StringBuffer();
         value.append("value = new Array();\n");
         for (int i=0; i < selectedIndexes.length; i++) {
            // Each index must be a decimal integer. Otherwise NumberFormatException leaves the
            // method unchecked, part-way through.
            int selectedIndex = Integer.parseInt(selectedIndexes[i]);

            // walk the values up to the selected position
            Collection col = (Collection) values;
            // j counts every element, including those that are not ValueItems, so it matches the
            // position in the collection. An index past the end, or one that lands on a
            // non-ValueItem, pushes nothing.
            int j = 0;
            for (Iterator itr=col.iterator(); itr.hasNext(); j++) {
               Object obj = itr.next();
               if (obj instanceof ValueItem) {
                  ValueItem item = (ValueItem) obj;
                  if (j == selectedIndex) {
                     // Label and value are escaped for a double-quoted JavaScript string and
                     // resolved with the picker's locale, not the request's.
                     value.append("value.push( {label: \"" + escapeJavaScript(item.getLabel(vp.getLocale())) + "\", value: \"" + escapeJavaScript(item.getValueAsString(vp.getLocale())) + "\"} );\n");
                     break;
                  }
               }
            }
         }
         // The script is printed once at the end. If no index matched, it is only the empty array
         // declaration.
         out.println(value.toString());
      } else {
         // Tree branch: the target is expected to be a TableItemListManager whose inner table is
         // registered as "ITEMLISTMANAGER_TABLE".
         TableItemListManager targetComponent = (TableItemListManager) vp.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT);
         TableView targetTableView = (TableView) targetComponent.getComponent("ITEMLISTMANAGER_TABLE");
         String[] selectedNodes = request.getParameterValues("selectedNode");
         if (selectedNodes != null) {
            AjaxTreeView sourceComponent = (AjaxTreeView) vp.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
            // Keys are node texts, so a later node with the same text overwrites the earlier
            // entry's user object. HashMap iteration also means the rows will not follow tree
            // order.
            Map targetList = new HashMap();
            for (int i=0; i < selectedNodes.length; i++) {
               String selectedNode = selectedNodes[i];
               TreeNode node = (TreeNode) sourceComponent.findNode(selectedNode);
               
               /** Add the node and its descendants into the value list **/
               if (node instanceof TreeNode) 
                  targetList.put(node.getText(), node.getUserObject());

               // Only the direct children are looped here. getAllTreeNodes then adds each child's
               // own subtree.
               int count = node.getChildCount();
               for (int j=0; j < count; j++) {
                  TreeNode n = (TreeNode) node.getChildAt(j);
                  targetList.put(n.getText(), n.getUserObject());
                  // getAllTreeNodes fills the same map and returns it, so this reassignment keeps
                  // the same object.
                  targetList = getAllTreeNodes(n, (DefaultTreeModel) sourceComponent.getModel(), targetList);						
               }   							
            }

            Iterator iterator = targetList.keySet().iterator();
            // Both column names stay null. The array only sets the column count to two.
            String[] columnNames = new String[2];
            // One row per map entry: the node text goes in column 0 and its user object in column
            // 1. Example: three distinct texts give a 3x2 array.
            Object[][] data = new Object[targetList.size()][2];
            int index = 0;
            while (iterator.hasNext()){
               Object key = iterator.next();
               Object obj = targetList.get(key);
               data[index][0] = key;
               data[index][1] = obj;
               index++;
            } 
            // The target table gets a new model. Nothing is written to the response on this
            // branch.
            TableModel m = new DefaultTableModel(data, columnNames);
            targetTableView.setModel(m);   	
         }
      }
   }
   
   /**
    * Tells whether item is already in model. For each row, the cell in the last column is compared
    * with equals below when it holds a ValueItem. Otherwise the column 0 cell's own equals is
    * called with item. It returns true at the first match and false for a model with no rows.
    */
   public static boolean exist(TableModel model, ValueItem item)
   {
      boolean exist = false;
      for(int j=0; j<model.getRowCount(); j++) {
         // The last column is read, so this works for both one-column and two-column target
         // layouts.
         Object obj = model.getValueAt(j, model.getColumnCount()-1);
         if(obj instanceof ValueItem) {
            ValueItem vi = (ValueItem)obj;
            if (equals(item, vi)) {
               return true;
            }
         } else if(model.getValueAt(j,0).equals(item)) {
               return true;
         }
      }
      return exist;
   }
   
   /**
    * Two items match when their labels are equal under Util.equal and their values are equal under
    * Util.equal, after any OLAPMemberName value is turned into its string form.
    */
   private static boolean equals(ValueItem item1, ValueItem item2) {
      if (!com.ralnoro.util.Util.equal(item2.getLabel(), item1.getLabel())) {
         return false;
      }
      if (!com.ralnoro.util.Util.equal(item2.getLabelObject(), item1.getLabelObject())){

      }
      
      Object item1Value = item1.getValue();
      Object item2Value = item2.getValue();
      // Comparing the string form lets a member name object match an item whose value is the same
      // text as a plain string.
      if (item1Value instanceof OLAPMemberName) {
         item1Value = item1Value.toString();
      }
      if (item2Value instanceof OLAPMemberName) {
         item2Value = item2Value.toString();
      }
      if (!com.ralnoro.util.Util.equal(item1Value, item2Value)) {
         return false;
      }
      
      return true;
   }
   
   /**
    * Replaces the whole target list with one special value chosen by the "specialValue" parameter,
    * matched against the names of SpecialValues.ALL and SpecialValues.OTHER. The label is the
    * locale-specific display string of that special value.
    */
   public static void addSpecialValue(HttpServletRequest request, HttpServletResponse response) {
      String specialValue = request.getParameter("specialValue");
      ValuePicker vp = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
      ValueListEditor valueListEditor = (ValueListEditor) vp.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT);         
   
      ValueItem item = new ValueItem();
      if (SpecialValues.ALL.getName().equals(specialValue)) {
         item.setLabel(SpecialValues.toDisplayString(SpecialValues.ALL, vp.getLocale()));
         item.setValue(SpecialValues.ALL);
      } else if (SpecialValues.OTHER.getName().equals(specialValue)) {
         item.setLabel(SpecialValues.toDisplayString(SpecialValues.OTHER, vp.getLocale()));
         item.setValue(SpecialValues.OTHER);
      }
   
      // A new one-item list replaces the target model instead of being appended to it, so the
      // special value ends up as the only entry.
      List l = new ArrayList();
      l.add(item);         
      ValueItemsToTableModelAdapter adapter = new ValueItemsToTableModelAdapter(l);
      // Columns are set up with false for the parent flag, so no parent column is configured.
      vp.setTableModelColumns(adapter, vp.getValueProvider(), false, vp.getLocale());
      valueListEditor.setModel(adapter);
   }

   /**
    * Adds the selected source items to the target ValueListEditor. In table mode, "selectedIndex"
    * rows come from the search table or the browse source. In tree mode, "selectedNodes" are taken
    * with an "addMode" of item only, ITEM_AND_CHILDREN or ITEM_AND_DESCENDANTS. Special values
    * cannot share the list with regular ones. A special value on a non-empty list is sent back as
    * a client call instead of being added, and a regular value removes a special value in row 0.
    * Duplicates are skipped with exist.
    */
   public static void add(HttpServletRequest request, HttpServletResponse response) throws IOException {
      response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
      try {
         String[] selectedIndexes = request.getParameterValues("selectedIndex");   
         
         String tabMode = request.getParameter("tabMode");
        
         ValuePicker vp = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
         
         
         TableViewComposite tvc = null;
         // The search tab always uses the search table, whether or not indexes were sent.
         if ("search".equals(tabMode)) {
            ValuePickerSearch vps = vp.getValuePickerSearch(); 
            tvc = (TableViewComposite) vps.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
            
            TableModel model = tvc.getModel();
            // A single row whose first cell equals NO_RESULTS_FOUND is the placeholder for an
            // empty search. Adding from it is skipped.
            if (model != null && model.getRowCount() == 1 && ValueProviderModelAdapter.NO_RESULTS_FOUND.equals(model.getValueAt(0,0))) {
               return;
            }
         } else {
            // In browse mode a table source exists only when indexes were sent. The source is
            // either a TableViewComposite itself or one wrapped inside a ValuePickerSearch.
            if (null != selectedIndexes) {
                     TransformationInterface sourceComponent = vp.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
               if (sourceComponent instanceof TableViewComposite)
                   tvc = (TableViewComposite) sourceComponent;
               else if (sourceComponent instanceof ValuePickerSearch)
                   tvc = (TableViewComposite) ((ValuePickerSearch)sourceComponent).getComponent(ValuePickerSearch.VALUEPICKER_SOURCE_COMPONENT);
                  }
            }
         ValueListEditor valueListEditor = (ValueListEditor) vp.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT);         
         // tvc is null in browse mode without "selectedIndex", which sends the request to the tree
         // branch in the else below.
         if (tvc != null) {            
            TableView sourceTable = (TableView) tvc.getComponent("TABLEVIEW_TABLEDATA");
            TableModel tableModel = sourceTable.getModel();
            if (tableModel != null && tableModel.getRowCount()>0 && selectedIndexes != null) {
               // A target that does not hold an adapter yet gets an empty one. hasParent checks
               // only the first source row to decide whether a parent column is needed.
               if(!(valueListEditor.getModel() instanceof ValueItemsToTableModelAdapter)) {
                  valueListEditor.setModel(vp.getValueListEditorModel(new ArrayList(), hasParent(tableModel)));
               }
               ValueItemsToTableModelAdapter model = (ValueItemsToTableModelAdapter) valueListEditor.getModel();
               // count is read once before the loop, so the special value check uses the list size
               // from before this request. Example: with two rows already present, a selected
               // special value triggers the client call.
               int count = model.getRowCount();
               for (int i=0; i < selectedIndexes.length; i++) {
                  int selectedIndex = Integer.parseInt(selectedIndexes[i]);
                  ValueItem vi = (ValueItem) tableModel.getValueAt(selectedIndex, tableModel.getColumnCount());
                  if(vi != null) {
                     
                     /********** Special values ************/                     
                     if (vi.getValue() instanceof SpecialValues) {
                        PrintWriter out = response.getWriter();
                        // The list is left unchanged. The client gets the formatted text, with the
                        // quoted and escaped label filled in, plus the special value's name, and
                        // nothing else runs for this request.
                        if (count > 0) {
                           vp.setTableModelColumns(model, vp.getValueProvider(), false, vp.getLocale());
                           out.println(vp.getId() + "_Obj.addSpecialValue(\"" + Message.format(RB.getStringResource(RB_KEY,"addWarning.txt",vp.getLocale()),"\'"+escapeJavaScript(vi.getLabel(vp.getLocale()))+"\'") + "\", \"" + escapeJavaScript(((SpecialValues)vi.getValue()).getName()) + "\");");
                           return;
                        }
             
                        // With an empty list the special value becomes the sole entry in a fresh
                        // adapter. The local model now points to it, so later iterations work on
                        // the new list.
                        Collection allModel = new ArrayList();
                        allModel.add(cloneValueItem(vi));
                        model = new ValueItemsToTableModelAdapter(allModel);
                        vp.setTableModelColumns(model, vp.getValueProvider(), false, vp.getLocale());
                        valueListEditor.setModel(model);
                        
                     } else {
                        // A regular value removes a special value, which add always places in row
                        // 0, so the two kinds never sit together.
                        if(model.containsSpecialValue()) {
                           model.deleteRow(0);
                        }
                        if (!exist(model, vi)) {
                           // callerId is set when this picker is a search dialog opened by another
                           // picker. If that caller uses a tree source, the item's value is
                           // replaced by the user object of the caller's node whose id matches the
                           // value string.
                           String callerId = vp.getCallerId();
                           if(callerId != null) {
                              ValuePicker callerVP = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(callerId);
                              if(callerVP.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT) instanceof AjaxTreeView) {
                                 TreeNodeInterface v = ((AjaxTreeView)callerVP.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT)).findNode(vi.getValueAsString(vp.getLocale()));
                                 if (v != null && v instanceof TreeNode && ((TreeNode)v).getUserObject() != null)
                                    vi.setValue(((TreeNode)v).getUserObject());
                              }
                           }
                           // The target row gets a new ValueItem with the same label, value and
                           // PARENT attribute, not the source table's own object.
                           ValueItem clonedValueItem = cloneValueItem(vi);
                           // When this picker's own source is a tree, the matching node supplies
                           // the value and a PARENT computed by splitting the node's URL.
                           if(vp.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT) instanceof AjaxTreeView) {
                              AjaxTreeView tree = (AjaxTreeView)vp.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
                              String str = clonedValueItem.getValueAsString();
                              TreeNode node = (TreeNode) tree.findNode(str);
                              if (node != null && node.getUserObject() != null) {
                                 clonedValueItem.setValue(node.getUserObject());
                                 clonedValueItem.setAttribute(ValueItem.PARENT, ValueProviderUtil.splitOLAPName(node.getURL()));
                              }
                           }
                           model.addRow(clonedValueItem);
                        }
                     }
                  }
               }
            }
         } else {
            // Tree branch. The parameter name here is "selectedNodes", while getSelectedItemValue
            // reads "selectedNode".
            String[] selectedNodes = request.getParameterValues("selectedNodes");
            if (selectedNodes != null) {
               AjaxTreeView sourceComponent = (AjaxTreeView) vp.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
               
               if(!(valueListEditor.getModel() instanceof ValueItemsToTableModelAdapter)) {
                  // Tree sources always ask for a model with the parent column.
                  valueListEditor.setModel(vp.getValueListEditorModel(new ArrayList(), true));
               }
               
               String addMode = request.getParameter("addMode");
              
               ValueItemsToTableModelAdapter model = (ValueItemsToTableModelAdapter) valueListEditor.getModel();
               for (int i=0; i < selectedNodes.length; i++) {
                  String selectedNode = selectedNodes[i];
                  TreeNode node = (TreeNode) sourceComponent.findNode(selectedNode);
                  // An unknown node id ends the request. Nodes handled earlier in the loop stay
                  // added, and the message goes to standard output, not to the response.
                  if (node == null) {
                     System.out.println("The selected node is not found!");
                     return;
                  }
                  
                  // The node itself is added in every addMode. Any mode other than the two names
                  // below adds only the node.
                  ValueItem valueItem = new ValueItem(node.getText(), node.getUserObject());
                  valueItem.setAttribute(ValueItem.PARENT, ValueProviderUtil.splitOLAPName(node.getURL()));
                  if (!exist(model, valueItem)) {
                     model.addRow(valueItem);
                  }
   
                  // Only direct children are added. Each also gets its split URL as the label
                  // object, as well as the PARENT attribute.
                  if ("ITEM_AND_CHILDREN".equals(addMode)) {
                     int count = node.getChildCount();
                     for (int j=0; j < count; j++) {
                        TreeNode n = (TreeNode) node.getChildAt(j);
                        ValueItem valueItem2 = new ValueItem(n.getText(), n.getUserObject());
                        valueItem2.setLabelObject(ValueProviderUtil.splitOLAPName(n.getURL()));
                        // Set the PARENT attribute
                        valueItem2.setAttribute(ValueItem.PARENT, ValueProviderUtil.splitOLAPName(n.getURL()));
                        if (!exist(model, valueItem2))
                           model.addRow(valueItem2);
                     }
                  }		
                  else if ("ITEM_AND_DESCENDANTS".equals(addMode)) {
                     // Adds the whole subtree under the node, depth first, skipping items that
                     // already exist.
                     addAllItems(node, model);
                  }					
               }
            }
         }
      } catch (Exception e) {
         LoggerRepository.getLogger(ValuePickerActionUtil.class.getName(), null).error(e.getMessage(), e);
      }
   }


   /**
    * Passes null through unchanged. Otherwise it escapes s for use inside a JavaScript string
    * literal.
    */
   private static String escapeJavaScript(String s) {
      return (s == null) ? null : Strings.escapeForJavaScript(s);
   }

   /**
    * Builds a new ValueItem from the label and value and copies the PARENT attribute. Other
    * attributes are not set here.
    */
   private static ValueItem cloneValueItem(ValueItem vi) {
      ValueItem valueItem = new ValueItem(vi.getLabel(), vi.getValue());
      valueItem.setAttribute(ValueItem.PARENT, vi.getAttribute(ValueItem.PARENT));  
      return valueItem;
   }
   
   /**
    * Recursive post-order walk: a child's descendants are added before the child itself. Example:
    * node→A→A1 adds A1, then A. Items already in the model are skipped.
    */
   private static void addAllItems(TreeNode node, ValueItemsToTableModelAdapter model) {
      int count = node.getChildCount();
      for (int i=0; i < count; i++) {
         TreeNode n = (TreeNode) node.getChildAt(i);
         if (n.getChildCount() > 0)
             addAllItems(n, model);
         ValueItem vi = new ValueItem(n.getText(), n.getUserObject());
         vi.setAttribute(ValueItem.PARENT,ValueProviderUtil.splitOLAPName(n.getURL()) );   
         if (!exist(model, vi))
            model.addRow(vi);
      }
   }
   
   /**
    * Pre-order walk used by addAll. Each child is added before its own children, and the starting
    * node itself is not added. A MetadataEntityTreeNode becomes an OLAPMemberName built from its
    * unique name, with PARENT split from that name. A TreeNode uses its text, user object and
    * split URL. Other node types add nothing but are still descended into. Nothing is checked for
    * duplicates. Example: root→A→A1 adds A, then A1.
    */
   private static void addAllItems(javax.swing.tree.TreeNode node, ValueItemsToTableModelAdapter model, DataSourceInterface dataSource, Locale locale) {
      int count = node.getChildCount();
      for (int i=0; i < count; i++) {
         javax.swing.tree.TreeNode n = node.getChildAt(i);
         if(n instanceof MetadataEntityTreeNode) {
            MetadataEntityTreeNode tn = (MetadataEntityTreeNode)n;
            // The unique name is passed as both name arguments, and the node's display text
            // becomes the item label.
            OLAPMemberName olapMember = new OLAPMemberName(null, tn.getUniqueName(), tn.getUniqueName(), locale);
            ValueItem vi = new ValueItem(tn.toString(), olapMember);
            vi.setAttribute(ValueItem.PARENT, com.ralnoro.storage.valueprovider.ValueProviderUtil.splitOLAPName(tn.getUniqueName()));
            model.addRow(vi);
         } else if (n instanceof TreeNode) {
            ValueItem vi = new ValueItem(((TreeNode) n).getText(), ((TreeNode) n).getUserObject());
            vi.setAttribute(ValueItem.PARENT, com.ralnoro.storage.valueprovider.ValueProviderUtil.splitOLAPName(((TreeNode) n).getURL()));
            model.addRow(vi);
         }
         if (n.getChildCount() > 0)
            addAllItems(n, model, dataSource, locale);
      }
   }

   /**
    * Copies every source item into the target. On the search tab it appends all ValueItem result
    * rows that are not already present. With a tree source it replaces the target with every node
    * under the root. With a table source it appends all rows except special values, "-SEPARATOR-"
    * entries and duplicates, but only when the target already holds an adapter.
    */
   public static void addAll(HttpServletRequest request, HttpServletResponse response) {
      ValuePicker vp = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
      ValueListEditor vle = (ValueListEditor) vp.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT);
      ValueProviderInterface valueProvider = vp.getValueProvider();
      String tabMode = request.getParameter("tabMode"); 
      TableModel model = null;
      Object sourceComponent = null;
      // The source key constant is taken from ValuePickerSearch for both tabs.
      if ("search".equals(tabMode)) 
         sourceComponent = vp.getValuePickerSearch().getComponent(ValuePickerSearch.VALUEPICKER_SOURCE_COMPONENT);
      else
         sourceComponent = vp.getComponent(ValuePickerSearch.VALUEPICKER_SOURCE_COMPONENT);
      
      //if search mode
      if (("search").equals(tabMode)) {
         
         if (sourceComponent instanceof TableViewComposite) {
            model = ((TableViewComposite)sourceComponent).getModel();
            // The single NO_RESULTS_FOUND placeholder row means there is nothing to add.
            if ((model != null && model.getRowCount() == 1 ) && (ValueProviderModelAdapter.NO_RESULTS_FOUND.equals(model.getValueAt(0,0)))) {
                return;
            }
            
            ValueItemsToTableModelAdapter adapter;
            // The target's existing adapter is reused so earlier entries stay. A new empty one is
            // installed only at the end of this block.
            if (vle.getModel() instanceof ValueItemsToTableModelAdapter)
               adapter = (ValueItemsToTableModelAdapter) vle.getModel();
            else
               adapter = new ValueItemsToTableModelAdapter(new ArrayList());
            
            // parentExist becomes true at the first row that carries a PARENT attribute and
            // decides whether the parent column is shown.
            boolean parentExist = false;
            for(int i=0; i<model.getRowCount(); i++) {
               // Search results hold the ValueItem in column 0. Rows without one are ignored.
               Object item =model.getValueAt(i, 0);
               if (item instanceof ValueItem) {
                  if (!parentExist && ((ValueItem)item).getAttribute(ValueItem.PARENT) != null) {
                	  parentExist = true;
                  }
                  if (!exist(adapter, (ValueItem)item)) {
                      adapter.addRow((ValueItem)item);
                  }
               }
            }                        
            
            // Columns are set up before the model is handed to the editor.
            vp.setTableModelColumns(adapter, valueProvider, parentExist, vp.getLocale());
            vle.setModel(adapter);
         }      
         // The search tab never falls through to the browse handling below, even when its source
         // is not a table.
         return;
      }
      
      //tree source: add every node below the root
      if(sourceComponent instanceof AjaxTreeView) {
         // The target gets a new model, so anything picked earlier is discarded, not merged.
         TreeModel m = ((AjaxTreeView)sourceComponent).getModel();
         model = vp.getValueListEditorModel(new ArrayList(), true);
         // The root is only the starting point. Its descendants are added in pre-order.
         addAllItems((javax.swing.tree.TreeNode)m.getRoot(), (ValueItemsToTableModelAdapter)model, vp.getDataSource(), vp.getLocale());
         vle.setModel(model);                              
      } else if(sourceComponent instanceof TableViewComposite) { //table source
         TableModel sourceModel = ((TableViewComposite)sourceComponent).getModel();
         Object targetModel = vle.getModel();
         if(targetModel instanceof ValueItemsToTableModelAdapter) {
            for(int i=0; i<sourceModel.getRowCount(); i++) {                  
               // The ValueItem is read from the column whose index equals the model's column
               // count.
               Object item = sourceModel.getValueAt(i, sourceModel.getColumnCount());
               // skip special values, separators and items already in the target
               if ((item instanceof ValueItem) && !(((ValueItem)item).getValue() instanceof SpecialValues) && !("-SEPARATOR-".equals(((ValueItem)item).getValue())) && !exist(((ValueItemsToTableModelAdapter)targetModel), (ValueItem) item)) {
                  ((ValueItemsToTableModelAdapter)targetModel).addRow(cloneValueItem((ValueItem) item));
               }
            }
            // let the editor redraw the whole table
            ((ValueItemsToTableModelAdapter)targetModel).fireTableStructureChanged();
         }
      } 
   }
   
   /**
    * Writes a script that rebuilds <id>_Obj.values with one escaped string per target row. With
    * two columns, a ValueItem in column 0 gives its value string, or its label when that is null
    * or empty. Otherwise column 1's text is used, falling back to column 0. With any other column
    * count, a ValueItem gives its value string when the value is non-null and its label otherwise.
    * Example: an item with label "East" and an empty value string yields "East" in the two-column
    * case.
    */
   public static void getSelectedValue(HttpServletRequest request, HttpServletResponse response) throws IOException {
      response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
      PrintWriter out = response.getWriter();
      
      ValuePicker vp = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
      ValueListEditor valueListEditor = (ValueListEditor) vp.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT);         
      TableModel model = (TableModel) valueListEditor.getModel();
      int count = model.getRowCount();
      // The array is always reset first, so an empty target sends an empty array.
      out.println(vp.getId() + "_Obj.values = new Array();");
      if (model.getColumnCount() == 2) {
         for (int j=0; j < count; j++) {
            Object vobj = model.getValueAt(j, 0);
            String value;
            if (vobj instanceof ValueItem) {
               value = ((ValueItem)vobj).getValueAsString(vp.getLocale());
               if (value == null || value.length() == 0) {
                  value = ((ValueItem)vobj).getLabel(vp.getLocale());
               }
            } else {
               // toString is called on column 1 directly, so that cell must be non-null here.
               value = model.getValueAt(j, 1).toString();
               if (value == null || value.length() == 0) {
                  value = vobj.toString();
               }
            }
            out.println(vp.getId() + "_Obj.values.push(\"" + Strings.escapeForJavaScript(value) + "\");");
         }
      } else {
         for (int j=0; j < count; j++) {
            Object vobj = model.getValueAt(j, 0);
            String value;
            if (vobj instanceof ValueItem) {
               if(((ValueItem)vobj).getValue() != null)
                  value = ((ValueItem)vobj).getValueAsString(vp.getLocale());
               else
                  value = ((ValueItem)vobj).getLabel(vp.getLocale());   
            } else {
               value = vobj.toString();
            }
            // Strings are escaped only when non-null.
            if (value != null)
               value = Strings.escapeForJavaScript(value);
            out.println(vp.getId() + "_Obj.values.push(\"" + value + "\");");
         }
      }
   }
   
   /**
    * Decides whether a parent column is needed by looking only at the first row. It is true when
    * that row's column 0 holds a ValueItem with a PARENT attribute, and false for a null model.
    */
   private static boolean hasParent(TableModel model)
   {
      if (model == null){
         return false;
      }
      Object item =model.getValueAt(0, 0);
      if (item instanceof ValueItem) {
         Object p = ((ValueItem)item).getAttribute(ValueItem.PARENT);
         if(p!= null){
            return true;
         }
      }
      return false;
   }

   /**
    * Runs a text search through the picker's ValuePickerSearch and writes the rendered result
    * table plus a script that registers the table with the client picker. Only providers that
    * implement ListSearchInterface are searched. For any other provider the response stays empty.
    * The search is case-insensitive, with "searchValue" as the text and "searchType" as the
    * operator.
    */
   public static void search(HttpServletRequest request, HttpServletResponse response) throws IOException {
      response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
      PrintWriter out = response.getWriter();
      ValuePicker valuePicker = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
      ValuePickerSearch vp = valuePicker.getValuePickerSearch();
      ValueProviderInterface valueProvider = vp.getValueProvider();
   
      
      String searchType = request.getParameter("searchType");
      String searchValue = request.getParameter("searchValue");
      
      if(valueProvider instanceof ListSearchInterface) {
         vp.setValueProvider(valueProvider);
         // The numeric arguments are passed unchanged to ValueProviderModelAdapter.
         ValueProviderModelAdapter modelAdapter = new ValueProviderModelAdapter(vp.getValueProvider(), 603, null, 100, vp.getLocale());
    
         SearchCriteria searchCriteria = new SearchCriteria();
         searchCriteria.setTextToMatch(searchValue);
         searchCriteria.setOperator(searchType);
         searchCriteria.setCaseSensitiveSearch(false);
         
         try {
            // The search table must already exist, normally created by switchToSearch, before
            // results can be shown.
            TableViewComposite tvc = (TableViewComposite) vp.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
            if (tvc != null) {
               modelAdapter.search(searchCriteria);   
            } else {
               System.out.println("**TableView in search is null***");
               return;
            }
            // CSS class names for the result table's content and container. They are set on every
            // search.
            tvc.getStyleMap().put("TABLEVIEW_CONTENT_STYLE", new StyleInfo("valuePickerSource valuePickerSearchTable"));
            tvc.getStyleMap().put("TABLEVIEW_CONTAINER_STYLE", new StyleInfo("valuePickerFixedSourceSize"));
            Object model = modelAdapter.getModel();
            
            // Column setup runs on the adapter before its model is installed in the table.
            // hasParent looks at the first result row.
            valuePicker.setTableModelColumns(modelAdapter, valueProvider, hasParent((TableModel)model), valuePicker.getLocale());
            
            if (model instanceof TableModel) {
               tvc.setModel((TableModel)model);
            } else {
               tvc.setModel(null);
            }

            // The composite needs the current request and response before it can write.
            tvc.setRequest(request);
            tvc.setResponse(response);

            TableView tv = (TableView) tvc.getComponent("TABLEVIEW_TABLEDATA");
            BaseNavigationBar nav = (BaseNavigationBar)tvc.getComponent("TABLEVIEW_ROW_NAVIGATIONBAR");
            if(nav != null)
               nav.setActionProvider(valuePicker.getActionProvider());
            // The template dictionary is created on first use. The table's rendered HTML is stored
            // under VALUEPICKER_TABLEDATA before the composite writes its template.
            HashMap map = tvc.getTemplateDictionary();
            if(map == null) {
               map = new HashMap();
               tvc.setTemplateDictionary(map);
            }
            map.put("VALUEPICKER_TABLEDATA", tv.toString());
            tvc.write(out);
   
            out.println("<span> &#160;");
            out.println(JavaScriptIncludeHandler.getStartScript());

            out.println("try {");
            // The client code is wrapped in try/catch, so failing to resolve the table's _Obj
            // object does not break the rest of the page script.
            out.println(valuePicker.getId() + "_Obj.searchComponent= eval(\'" + tvc.getComponent("TABLEVIEW_TABLEDATA").getId()+ "_Obj\');");
            out.println(valuePicker.getId() + "_Obj.initializeTable(" + valuePicker.getId() + "_Obj.searchComponent);");
            out.println("} catch (e) {}");

            out.println(JavaScriptIncludeHandler.getEndScript(null));
            out.println("</span>");   
   
         } catch (ValueProviderException e) {
            LoggerRepository.getLogger(ValuePickerActionUtil.class.getName(), null).error(e.getMessage(), e);

         } 
      }
   }
   
   /**
    * Rebuilds the browse source from the picker's current value provider and writes it inside a
    * div with id <id>_browse. It then writes a script that connects the client picker to the new
    * table or tree.
    */
   public static void switchToBrowse(HttpServletRequest request, HttpServletResponse response) throws IOException {
      response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
      PrintWriter out = response.getWriter();
    
      ValuePicker vp = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
      
      // The old source is removed before addSourceComponent builds a new one from the current
      // provider under the same key.
      vp.removeComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
      vp.setRequest(request);
      vp.setResponse(response);	
      vp.addSourceComponent(vp.getValueProvider(), vp.getLocale());
      // Preparation happens before the source is fetched and written below.
      vp.prepareSourceForWrite();
      
      out.println("<div id=\"" + vp.getId() + "_browse\" >");
      
      TransformationInterface source = vp.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
      source.setRequest(request);
      source.setResponse(response);

      out.println("<span> &#160;");
      source.write(out);
      out.println("</span>");
   
      //init source only after it has been rendered.
      if (source instanceof TableViewComposite) {
         TableModel model = ((TableViewComposite)source).getModel();
         // Columns are set up again only for OLAP member providers whose table model allows column
         // changes.
         if(model instanceof MutableTableColumnsInterface && vp.getValueProvider() instanceof MemberValueProvider){
            vp.setTableModelColumns((MutableTableColumnsInterface)model, vp.getValueProvider(), false, vp.getLocale());
         }
   
         out.println("<span> &#160;");
         out.println(JavaScriptIncludeHandler.getStartScript());
  
         out.println("try {");
         TableView tv = (TableView) ((TableViewComposite)source).getComponent("TABLEVIEW_TABLEDATA");
         out.println(vp.getId() + "_Obj.sourceComponent= eval(\'" + tv.getId()+ "_Obj\');");
         out.println(vp.getId() + "_Obj.sourceType = sas_ValuePicker.SOURCE_TABLE ");
         out.println(vp.getId() + "_Obj.initializeTable(" + vp.getId() + "_Obj.sourceComponent);");
         out.println("} catch (e) {}");
         out.println(JavaScriptIncludeHandler.getEndScript(null));
         out.println("</span>");
      } else if (source instanceof AjaxTreeView) {
         out.println("<span> &#160;");
               out.println(JavaScriptIncludeHandler.getStartScript());
         out.println(vp.getId() + "_Obj.sourceComponent= eval(\'" + source.getId()+ "_Obj\');");
               out.println(vp.getId() + "_Obj.sourceType = sas_ValuePicker.SOURCE_TREE;");
               out.println(vp.getId() + "_Obj.addSelectionListener();");
         // In selection modes 301 and 302, double-clicking a tree item runs the client add action.
         if (vp.getSelectionMode() == 301 || vp.getSelectionMode() == 302) {
                  out.println(vp.getId() + "_Obj.sourceComponent.ondblclick = function(o) { " + vp.getId() + "_Obj.add(); } " );
         }
               out.println(JavaScriptIncludeHandler.getEndScript(null));
               out.println("</span>");
      }
      out.println("</div>");
   }
   
  
 
   /**
    * Opens the search dialog of a picker. On first use it creates a second ValuePicker with id
    * <id>_sd over the same provider, data source and action provider, and stores it as the search
    * dialog. Later calls reuse it after clearing its object data. In selection modes 301 and 302
    * the dialog gets the caller's target model. The caller id is recorded so add and applySearch
    * can reach back to this picker.
    */
   public static void invokeSearch(HttpServletRequest request, HttpServletResponse response) throws IOException {
      ValuePicker vp = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
      ValuePicker vpSearch  = vp.getSearchDialog();
      if (vpSearch == null) {
         int mode = vp.getSelectionMode();
         // Selection mode 300 becomes 303 for the dialog. Other modes are used unchanged.
         if(mode==300){
            mode = 303;
         }
    
         vpSearch = new ValuePicker(vp.getValueProvider(), 404, mode, null, false, null, vp.getDataType(), vp.getDataProvider());
         vpSearch.setId(vp.getId()  + "_sd");
         vp.setRequest(request);
         vp.setResponse(response);		
         vpSearch.setAJAXControllerURL(vp.getAJAXControllerURL());
         vpSearch.setDataSource(vp.getDataSource());
         vp.setSearchDialog(vpSearch);
         vpSearch.setActionProvider(vp.getActionProvider());
      } else {
         // Object data from the previous opening is cleared when the dialog is reused.
         vpSearch.setObjectData(null);
	  // make sure importing the latest source
	  if(vpSearch.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT) != null &&
		 vpSearch.getComponent(ValuePicker.VALUEPICKER_SOURCE_SEARCH_COMPONENT) != null) {
          // With both a browse source and a search source present, the browse source is dropped so
          // the dialog builds it again.
          vpSearch.removeComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
	  }
      }
      
      // Both pickers end up with the same model object, so rows added in the dialog appear in the
      // caller's list.
      if (vp.getSelectionMode() == 301 || vp.getSelectionMode() == 302) {
         ValueListEditor vle = (ValueListEditor) vp.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT);
         ValueListEditor vleSearch = (ValueListEditor) vpSearch.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT);
         vleSearch.setModel((TableModel)vle.getModel());
      }
         
      vpSearch.setActionProvider(vp.getActionProvider());	
      vpSearch.setApplyButtonsVisible(true);
      vpSearch.setCallerId(vp.getId());
      vpSearch.setRequest(request);
      vpSearch.setResponse(response);
      // The dialog is written with the default dialog template.
      BaseUtil.writeDialog(response.getWriter(), request, vpSearch, TemplateSupport.getTemplate(request, ValuePicker.DEFAULT_DIALOGTEMPLATE));
   }
      
   /**
    * Writes the search tab. It creates the ValuePickerSearch with id <id>_vps on first use and
    * stores it on the picker, so search, add and applySearch can find it later. The current value
    * provider is set on it before every write.
    */
   public static void switchToSearch(HttpServletRequest request, HttpServletResponse response) throws IOException {
      response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
      PrintWriter out = response.getWriter();
      
      ValuePicker vp = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
      ValuePickerSearch vps = vp.getValuePickerSearch(); 
      if (vps == null) {
         vps = new ValuePickerSearch(vp.getValueProvider(), vp.getSelectionMode(), vp, vp.getLocale());
         vps.setRequest(request);
         vps.setResponse(response);
         vp.setRequest(request);
         vp.setResponse(response);
         vps.setAJAXControllerURL(vp.getAJAXControllerURL());
         vps.setId(vp.getId()  + "_vps");
         vp.setValuePickerSearch(vps);
         vps.setActionProvider(vp.getActionProvider());
      } else {
         vps.setRequest(request);
         vps.setResponse(response);
      }
      
      vps.setValueProvider(vp.getValueProvider());
      vps.write(out);   
   }


   
   
   /**
    * Runs in a search dialog and sends the result to the caller found through the stored callerId.
    * Nothing is written when the caller is not in the session. In selection modes 301 and 302
    * every row of the dialog's target is copied into the caller's target, and duplicates are
    * skipped. In other modes only the first selected row from the browse table, tree or search
    * table is sent. Both paths write window.opener script that marks the caller modified and tells
    * it the value changed.
    */
   public static void applySearch(HttpServletRequest request, HttpServletResponse response) throws IOException {
      response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
      PrintWriter out = response.getWriter();
    
      ValuePicker vp = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
      String callerId = vp.getCallerId();
      ValuePicker callerVP = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(callerId);
      if (callerVP != null) {
         TransformationInterface callerSource = callerVP.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
         if (callerVP.getSelectionMode() == 301 || callerVP.getSelectionMode() == 302) {
            TransformationInterface target = vp.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT);   
            TransformationInterface callerTarget;  
            TableModel model = null;
            if (target instanceof ValueListEditor) 
               model = (TableModel)((ValueListEditor)target).getModel();    
            
            callerTarget = callerVP.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT);
            TableModel srcModel = null;
            if (!(((ValueListEditor)callerTarget).getModel() instanceof ValueItemsToTableModelAdapter)) {
               if (callerSource instanceof TableViewComposite) {
                  srcModel = ((TableViewComposite)callerSource).getModel();
               }
               // A tree source always gets a parent column. A table source decides from its first
               // row, and other source types give no parent column.
               boolean parentExist = (callerSource instanceof AjaxTreeView) ? true : hasParent(srcModel);
               ((ValueListEditor)callerTarget).setModel(vp.getValueListEditorModel(new ArrayList(), parentExist));
            }
            ValueItemsToTableModelAdapter callerModel = (ValueItemsToTableModelAdapter)((ValueListEditor)callerTarget).getModel();
                
            if (null != model) {
               int rowCount = model.getRowCount();
               for(int i=0; i<rowCount; i++) {
                  // The ValueItem is usually in column 1, with column 0 as the fallback, so both
                  // target layouts work.
                  Object cellValue = model.getValueAt(i, 1);
                  if (!(cellValue instanceof ValueItem))
                      cellValue = model.getValueAt(i, 0);

                  if (cellValue instanceof ValueItem && !exist(callerModel, (ValueItem)cellValue)) {
                      callerModel.addRow((ValueItem)cellValue);
                  }
               }
               // The caller is refreshed and the dialog window closed only when the dialog's
               // target was a ValueListEditor.
               out.println("  eval(\'window.opener." + callerVP.getId() + "_Obj\').targetComponent.refreshView();");
               out.println("  eval(\'window.opener." + callerVP.getId() + "_Obj\').modified = true;");
               out.println("  eval(\'window.opener." + callerVP.getId() + "_Obj\').valueUpdated();");		      
               out.println("window.close();");
            }	
         } else {
            TableModel model = null;
            int[] rows = null;
            String tabMode = request.getParameter("tabMode");
            
            if ("browse".equals(tabMode)) {
               TransformationInterface source = vp.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
               if (source instanceof ValueListEditor) {
                  model = (TableModel)((ValueListEditor)source).getModel();
                  rows  = ((ValueListEditor)source).getSelectedRows();
               } else if (source instanceof AjaxTreeView) {
                  // A tree selection is sent as the escaped "selectedNodes" text with index -1,
                  // and the window is left open.
                  String value = request.getParameter("selectedNodes");
                  if (value != null)
                     value = Strings.escapeForJavaScript(value);
                  out.println("  eval(\'window.opener." + callerVP.getId() + "_Obj\').modified = true;");
                  out.println("  eval(\'window.opener." + callerVP.getId() + "_Obj\').setSelectedItem(\"" + value + "\", -1, window);");
                  out.println("  eval(\'window.opener." + callerVP.getId() + "_Obj\').valueUpdated();");
                  return;
               }
            } else if ("search".equals(tabMode)) {
               ValuePickerSearch vps = vp.getValuePickerSearch(); 
               TableViewComposite tvc = (TableViewComposite)vps.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
               
               TableView tv = (TableView) tvc.getComponent("TABLEVIEW_TABLEDATA");
               model = tv.getModel();  
               // Search selections come from the table's AJAXTableController feature. Without it
               // no rows are read and nothing is sent.
               Object obj = tv.getFeatures().find(AJAXTableController.class);
               if (obj != null)
                  rows = ((AJAXTableController)obj).getSelectedRows();
            }
            

            if (null != rows && rows.length > 0 && model != null) {
               if (model != null && model.getRowCount() == 1 && ValueProviderModelAdapter.NO_RESULTS_FOUND.equals(model.getValueAt(0,0))) {
                  return;
               }
               
               Object v = null;
               // Only rows[0] is used. With two columns, column 1 is preferred when it holds a
               // ValueItem.
               if (model.getColumnCount() == 2) {
                  v = model.getValueAt(rows[0], 1);
                  if ( !(v instanceof ValueItem)) {
                     v  = model.getValueAt(rows[0], 0);
                  }
               } else {
                  v  = model.getValueAt(rows[0], 0);
               }	
               
               String value = null;
               if(v instanceof ValueItem) {
                  value = ((ValueItem)v).getValueAsString(vp.getLocale());
               } else if (v != null) {
                  value = v.toString();
               }

               // Counts the entries the caller shows before regular values: one each for ALL,
               // OTHER and visible missing values, plus one when the caller is not editable.
               // Example: ALL and OTHER supported on a non-editable caller gives 3. The count is
               // passed to setSelectedItem.
               int specialValuesCount = 0;
               if (callerSource instanceof BaseChoiceBox && value != null) {
                  BaseChoiceBox cb = (BaseChoiceBox)callerSource;
                  ComboBoxModel comboModel = cb.getModel();
                  if (callerVP instanceof PromptValuePicker) {
                     int pagesize = ((PromptValuePicker)callerVP).getPageSize();
                     // This applies only to a paged prompt picker whose choice box holds more
                     // items than its page size. Both branches refresh the caller and return
                     // without closing the window.
                     if (pagesize > -1 && comboModel.getSize() > pagesize) {	
                        // Clearing the selection first means an index of -1 after setSelectedItem
                        // shows the value is not in the box's model.
                        cb.setSelectedIndex(-1); // unselect
                        cb.setSelectedItem(value);

                        if (cb.getSelectedIndex() == -1) {
                           // add it to additionals
                           List l = new ArrayList();
                           l.add(v);
                           // The missing value is added to the caller's additional items and then
                           // selected again.
                           callerVP.addAdditionalItems(l);
                           cb.setSelectedItem(value);
                           out.println("  eval(\'" + vp.getId() + "_Obj\').refresh(\'" + callerVP.getId() + "_Obj" + "\');");
                           return;
                        } else {
                           out.println("  eval(\'" + vp.getId() + "_Obj\').refresh(\'" + callerVP.getId() + "_Obj" + "\');");
                           return;
                        }					
                     }
                  }
               }

               SupportedSpecialValues specialValues = callerVP.getSupportedSpecialValues();
               if (specialValues != null) {
                  if (specialValues.isAllSupported()) {
                     specialValuesCount++;
                  }
                  if (specialValues.isOtherSupported()) {
                     specialValuesCount++;
                  }
                  if (specialValues.isMissingValuesSupported() && !specialValues.isMissingValuesHiddenIfSupported()) {
                     specialValuesCount++;
                  }
               }
               if (!callerVP.isEditable()) {
                  specialValuesCount++;
               }

               // When no value could be derived, only window.close is written.
               if (value != null) {
                  out.println("eval(\'window.opener." + callerVP.getId() + "_Obj\').modified = true;");
                  out.println("eval(\'window.opener." + callerVP.getId() + "_Obj\').setSelectedItem(\"" + Strings.escapeForJavaScript(value) + "\", " + specialValuesCount + ");");
                  out.println("eval(\'window.opener." + callerVP.getId() + "_Obj\').valueUpdated();");		      
               }
               out.println("window.close();");
            }	
         }
      }
   }
   
   /**
    * Writes the picker's current source component again as it stands, without rebuilding it. The
    * source must be a BaseTransformation.
    */
   public static void refreshValuePickerSource(HttpServletRequest request, HttpServletResponse response) throws IOException {
      response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
      PrintWriter out = response.getWriter();
    
      ValuePicker vp = (ValuePicker) ComponentSessionManager.getSessionManager(request).get(request.getParameter("id"));
      BaseTransformation source = (BaseTransformation ) vp.getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT);
      source.setRequest(request);
      source.setResponse(response);
      source.write(out);   
   }
   
   /**
    * Recursive post-order walk that puts each descendant's text and user object into targetList
    * and returns the same map. Later nodes with the same text replace earlier entries.
    */
   private static Map getAllTreeNodes(TreeNode node, DefaultTreeModel model, Map targetList) {
      int count = node.getChildCount();
      for (int i=0; i < count; i++) {
         TreeNode n = (TreeNode) node.getChildAt(i);
         if (n.getChildCount() > 0)
             getAllTreeNodes(n, model, targetList);
         targetList.put(n.getText(), n.getUserObject());      
      }
      return targetList;
   }
}
