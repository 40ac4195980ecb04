/*
 * Renders an HTML selector panel for map parameters: a choice box of measures and a dual tree list
 * of dimension hierarchies, both filled from an OLAP data set held as the selector model. The
 * constructor registers three components under keys that the template's %KEY placeholders name. On
 * each visible write it emits script includes, rebuilds the choice box and both tree models from
 * the model, preselects entries named in the crossing array, applies the template, writes
 * JavaScript variables and then cleans up. write reads the fields that setSelectorModel,
 * setCrossing, setGeoString and setActionProvider store, so these are set before it runs.
 */
package com.ralnoro.servlet.tbeans.dataselectors.crossing.html;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.commands.CancelInterface;
import com.ralnoro.graphics.util.gtk.OLAPLevelVariable;
import com.ralnoro.graphics.util.gtk.OLAPVariableFactory;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeGroupNode;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeInfo;
import com.ralnoro.servlet.tbeans.BaseLabel;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.dataselectors.html.SelectorPanel;
import com.ralnoro.servlet.tbeans.dualselector.html.TreeListSelector;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.html.TreeView;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.servlet.tbeans.models.TreeNode;
import com.ralnoro.servlet.tbeans.models.TreeNodeInterface;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Panel for managing the selector information for Map parameters.
 * This selector can manage the information for a map such as crossing and geo location type.
 * 
 */
public class MapCrossingSelectorPanel
	extends SelectorPanel
	implements CancelInterface, MapCrossingSelectorKeysInterface, MapCrossingSelectorStyleKeysInterface {
	/**
	 * Cached form, fetched again from getFormObject on every write.
	 */
	private Form form;
	/**
	 * Kept here as well as in the superclass; only an OLAPDataSetInterface fills the choice box
	 * and the tree models, and any other value leaves the choice box empty.
	 */
	private Object selectorModel;
	private String parameterPrefix;
	private ResourceBundle bundle;
	/**
	 * Prefix joined with sub-keys such as "Measure.txt" to build resource keys for RB.
	 */
	private String RB_KEY;
	/**
	 * Root with one child per hierarchy except the one labelled geoString; built in
	 * setTreeListProperties and walked in setComponentValues.
	 */
	DefaultTreeModel availableTreeModel;
	/**
	 * One TreeNode per hierarchy in the available tree; its user object holds the hierarchy label,
	 * which setComponentValues matches against.
	 */
	DefaultTreeModel targetTreeModel;
	/**
	 * Tuple element names to preselect; the empty default, like null, preselects nothing.
	 */
	String[] crossingInformation = new String[0];
    private TreeListSelector treeList;
    /**
     * Hierarchy label left out of the source tree, compared ignoring case; while null no hierarchy
     * is left out, because equalsIgnoreCase(null) is false.
     */
    private String geoString = null;
	
	
	public static final String DEFAULT_TEMPLATE_FILE_NAME = "MapCrossingSelectorPanel.html";

	
	   protected Label measureLabel;
	   protected ChoiceBox measureChoiceBox;
	   private static final String MAPCROSSINGSELECTOR_LABEL_DEFAULT_STYLE_NAME = "selectorLabel";
	   private static final String MAPCROSSINGSELECTOR_LIST_DEFAULT_STYLE_NAME = "selectorList";
	   /**
	    * Style objects are static and so shared by every panel instance.
	    */
	   private static final StyleInfo ESLabelStyle = new StyleInfo(MAPCROSSINGSELECTOR_LABEL_DEFAULT_STYLE_NAME);
	   private static final StyleInfo ESListStyle = new StyleInfo(MAPCROSSINGSELECTOR_LIST_DEFAULT_STYLE_NAME);
	   private static final StyleInfo measureChoiceBoxStyle = new StyleInfo("selectorChoice measureChoiceBox");
	   
	static{
		// Lets writeIncludes resolve the alias "MAPCROSSINGSELECTOR" to the scripts registered for
		// MapCrossingSelector.
		JavaScriptIncludeHandler.addAlias(MapCrossingSelector.class, "MAPCROSSINGSELECTOR");
	}
		
	public MapCrossingSelectorPanel() {
		// Delegates with an id taken from Util.getName.
		this(Util.getName("mcSel_panel"));
	}

	

	/**
	 * Creates a panel with the specified id.
	 * @param name 
	 */
	public MapCrossingSelectorPanel(String name) {
		super();

		setId(name);
		// Must be set before _setLocaleDependentProperties, which builds the label's resource key
		// from it.
		RB_KEY = "MapCrossingSelectorPanel.";
		setTemplateFileName(DEFAULT_TEMPLATE_FILE_NAME);
		// Runs before the label text is set, because that step looks the label up in the component
		// registry.
		addComponents();
		
	    // Calls the private variant, so the superclass's locale handling is not run from the
	    // constructor.
	    _setLocaleDependentProperties(getLocale());

		Form form = getFormObject();
		// The form posts to MethodInvocationServlet.
		form.setAction("MethodInvocationServlet");
	}
	


	protected void setLocaleDependentProperties(Locale locale) {
		super.setLocaleDependentProperties(locale);
		// After the superclass update, the measure label text is looked up again for the new
		// locale.
		_setLocaleDependentProperties(locale);
	}
	
	private void _setLocaleDependentProperties(Locale locale) {
		measureLabel = (Label)getComponent("MAPPROPERTIESDATA_MEASURE_LABEL");
		// If no label is registered under this key, the text is skipped.
		if (measureLabel != null) measureLabel.setText(RB.getStringResource(RB_KEY, "Measure.txt", locale));
	}

	
	/**
	 * Writes the content of the panel to the output stream
	 * @param out - PrintWriter
	 */
	public void write(PrintWriter out) {

		// A hidden panel writes nothing but still releases its resources.
		if (!isVisible()) {
			cleanUpResources();
			return;
		}

		try {
			// A failing include is only printed; the panel is still written.
			JavaScriptIncludeHandler.writeIncludes(out,"MAPCROSSINGSELECTOR",getRequest());
			JavaScriptIncludeHandler.writeIncludes(out,"VALIDATOR",getRequest());
		}
		catch(IOException ie) {
			ie.printStackTrace();
		}
	
		// The form gets the current request, response and locale before the template renders it.
		form = getFormObject();
		form.setRequest(getRequest());
		form.setResponse(getResponse());
	    form.setLocale(getLocale());

		try {
			writeSelectorPanelHeader(out);
			// Builds the choice box model first, because setComponentValues selects indices in it.
			setMeasureChoiceBoxProperties();
			// Builds the tree models, which setComponentValues walks and rewrites.
			setTreeListProperties(getLocale());
			String name = getActionProvider().getName();
			name = BaseUtil.escapeSpecialCharacters(name);
			setComponentValues();
			// applyTemplate replaces each %KEY placeholder with the component registered under
			// that key.
			String formattedSelector = applyTemplate(this);
			out.println(formattedSelector);
			writeSelectorPanelFooter(out);
			
			// The JavaScript variables are written after the footer.
			initJsVars(out);
		}
		catch(IOException ie) {
			ie.printStackTrace();
		}
		
		cleanUpResources();
	}
	
	
	/**
	 * Set the properties for the measure choice box
	 * @throws IOException
	 */
	protected void setMeasureChoiceBoxProperties() throws IOException {
		measureChoiceBox = (ChoiceBox)getComponent("MAPPROPERTIESDATA_MEASURE_CHOICEBOX");
	    // The submitted measure arrives under the prefix plus "measure", e.g. prefix "ap_" gives
	    // parameter "ap_measure".
	    measureChoiceBox.setName(getActionProvider().getParameterPrefix() + "measure");

		// A fresh model on each write, so options from an earlier write do not carry over.
		DefaultComboBoxModel cbModel = new DefaultComboBoxModel();
		if (selectorModel instanceof OLAPDataSetInterface) {
			try {
				OLAPDataSetInterface data = (OLAPDataSetInterface)selectorModel;
				ResultSetMetadataInterface resultSet = data.getResultSetMetadata();
				AxisInterface[] axis = resultSet.getAxes(0, -1);
				
				for (int i=0; i<axis.length; i++) {
					axis[i].getDimensionNames();
					
					// For every level index of every axis, the elements at that level are gathered
					// from all tuples; only MEASURE elements become options, with the trimmed
					// label as text and the trimmed name as value.
					int maxLevel = axis[i].getUniqueLevelNames().length;
					
					for (int j=0; j<maxLevel; j++) {
						TupleInterface[] tuples = axis[i].getTuples(0, -1);
						Object[] elements = OLAPUtil.getTupleElementsForLevel(j, tuples,false,-1);
						
						for (int k=0; k<elements.length; k++) {
							TupleElementInterface tuple = (TupleElementInterface)elements[k];
							if (tuple.getType() == TupleElementType.MEASURE) {
								JavaScriptNode tupleNode = new JavaScriptNode();
								tupleNode.setText(tuple.getLabel().trim());
								tupleNode.setValue(tuple.getName().trim());
								cbModel.addElement(tupleNode);
							}
						}
					}
					
				}
			}
			catch(OLAPException ex) {
				
			}
		}
		// Set even when the model is not OLAP or an OLAPException cut the scan short, so the box
		// may hold only part of the measures, or none.
		measureChoiceBox.setModel(cbModel);
	}
	
	
	/**
	 * Set the properties for the tree list
	 * @param locale
	 * @throws IOException
	 */
	protected void setTreeListProperties(Locale locale) throws IOException {
	    treeList = (TreeListSelector)getComponent("MAPPROPERTIESDATA_TREE_LIST");
	    // Script run as the pre-target trigger, given this list's id.
	    treeList.setPreTargetTrigger("sas_esri_selectLevel('" + treeList.getId() + "')");
        BaseLabel label = treeList.getTargetLabel();
        label.setText(RB.getStringResource(RB_KEY, "Selected.txt",locale));
        // Needs measureLabel to be non-null; the constructor creates it through addComponents.
        label.setStyleInfo(measureLabel.getStyleInfo());
        
        label = treeList.getSourceLabel();
        label.setText(RB.getStringResource(RB_KEY, "Dimensions.txt",locale));
        label.setStyleInfo(measureLabel.getStyleInfo());
        treeList.setSubmitButtonVisible(false);
        treeList.setTransferAllButtonVisible(false);
        treeList.setTargetButtonsVisible(false);
        // Duplicates in the target are allowed and the source is never cleared, so one tree serves
        // every selection.
        treeList.setTargetDuplicateAllowed(true);
        
        treeList.setFormEnabled(false);
        treeList.setMultipleSelections(false);
        
//	Don't allow source to be cleared		
        treeList.setStaticSourceAllowed(true);
        
//  Turn off the arrow button
        Button button = (Button)(Object)treeList.getComponent("DUALSELECTOR_LEFT_BUTTON");
        // Hides the left arrow button of the dual selector.
        button.setVisible(false);
                
        TreeView sourceTreeView = (TreeView)(Object)treeList.getComponent("DUALSELECTOR_SOURCE");
        sourceTreeView.setRootNodeVisible(false);
        sourceTreeView.setSelectionMode(1);
        treeList.setMultipleSelections(false);
        sourceTreeView.setNodeLoading(3);
        // The transform turns each DataTreeGroupNode into a view node; see ESRITreeNodeTransform.
        sourceTreeView.setTransform(new ESRITreeNodeTransform());
        
	    TreeView targetTreeView = (TreeView)(Object)treeList.getComponent("DUALSELECTOR_TARGET");
	    targetTreeView.setSelectionMode(0);
	    targetTreeView.setImageVisible(false);
	    treeList.setPreSourceTrigger("false");
        
        // These style entries replace the dual selector's defaults for the target container and
        // both label areas.
        treeList.getStyleMap().put("DUALSELECTOR_TARGET_CONTAINER", new StyleInfo("mapDualSelectorTargetContainer"));
        treeList.getStyleMap().put("DUALSELECTOR_SOURCE_LABEL_AREA", new StyleInfo("mapDualSelectorSourceLabel"));
        treeList.getStyleMap().put("DUALSELECTOR_TARGET_LABEL_AREA", new StyleInfo("mapDualSelectorTargetLabel"));
		
        
		if (selectorModel instanceof OLAPDataSetInterface) {
			OLAPDataSetInterface data = (OLAPDataSetInterface)selectorModel;
	        try {
	        	OLAPVariableFactory factory = new OLAPVariableFactory(data);
	        	List allHierarchies = new ArrayList();
	        	List l = factory.getHeirarchyNames(0);
	        	allHierarchies.addAll(l);
	        	l = factory.getHeirarchyNames(1);
	        	// Names from the two getHeirarchyNames calls, with arguments 0 and 1, are joined
	        	// into one list.
	        	allHierarchies.addAll(l);
	            DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	            l = new ArrayList();
	            List emptyList = new ArrayList();
	            for (int i = 0; i < allHierarchies.size(); i++) {
	            	OLAPLevelVariable v = factory.newLevelVariable((String)allHierarchies.get(i));
	            	String hierarchyLabel = v.getLabel();
	            	
	            	// Drops the hierarchy whose label equals geoString ignoring case, e.g.
	            	// geoString "Geography" drops a hierarchy labelled "GEOGRAPHY".
	            	if (hierarchyLabel.equalsIgnoreCase(geoString) == false) {
	            		// l is reused as a one-element list, so each hierarchy gets its own tree,
	            		// built with an empty second list; trees[0] is that hierarchy's root.
	            		l.clear();
	            		l.add(allHierarchies.get(i));
	            		DataTreeGroupNode[] trees = factory.createRowColumnTrees(l, emptyList);
	            		DataTreeGroupNode perHierarchyRoot = trees[0];
	            		// Puts labels into the user objects, which the transform and the target
	            		// tree read as strings.
	            		putLabelsInUserObjects(perHierarchyRoot);
	            		root.add(perHierarchyRoot);
	            	}
	            }
	            l = factory.getMeasureNames();
	            
	            
	            availableTreeModel = new DefaultTreeModel(root);
	        } catch (OLAPException e) {
	            e.printStackTrace();
	        }
	        // On an OLAPException availableTreeModel keeps its value from an earlier write, or
	        // stays null.
	        if (availableTreeModel!=null) {
	        		// Each target child starts with the bare hierarchy label as name, text and
	        		// user object; setComponentValues later rewrites children whose hierarchy has
	        		// a selected member.
	        		targetTreeModel = new DefaultTreeModel(new TreeNode());
	        		Object root = availableTreeModel.getRoot();
	        		if (root instanceof DefaultMutableTreeNode) {
	        			int childCount = ((DefaultMutableTreeNode)root).getChildCount();
	        			for (int i=0; i<childCount; i++) {
	        				DefaultMutableTreeNode node = (DefaultMutableTreeNode)((DefaultMutableTreeNode)root).getChildAt(i);
	        				TreeNode child = new TreeNode();
	        				child.setName((String)node.getUserObject());
	        				child.setText((String)node.getUserObject());
	        				child.setUserObject((String)node.getUserObject());
	        				((DefaultMutableTreeNode)targetTreeModel.getRoot()).add(child);
	        			}
	        		}
	        	
	        }
			
			
		}
		// When the model is not OLAP, models from an earlier write, or null, are passed on.
		treeList.setModel(availableTreeModel);
		treeList.setTargetModel(targetTreeModel);
			
	}
	
	
	protected void addComponents() {
		// Components are only created while the registry is empty, so a second call does not
		// replace them.
		if (getComponents().isEmpty()) {
			createMeasureLabel();
			setComponent("MAPPROPERTIESDATA_MEASURE_LABEL", measureLabel);
			createMeasureChoiceBox();
			setComponent("MAPPROPERTIESDATA_MEASURE_CHOICEBOX", measureChoiceBox);
			createTreeList();
			setComponent("MAPPROPERTIESDATA_TREE_LIST", treeList);
		}
		
	}
	
	
	protected  void createMeasureLabel() {
		measureLabel = new Label();
		// With id "p1" the ids are "p1_measureLabel", "p1measureChoiceBox" and "p1treeList"; only
		// the label has an underscore.
		measureLabel.setId(new StringBuffer().append(getId()).append("_").append("measureLabel").toString());
		measureLabel.setStyleInfo(ESLabelStyle);
	}

	protected void createMeasureChoiceBox()  {
		measureChoiceBox = new ChoiceBox();
		measureChoiceBox.setId(new StringBuffer().append(getId()).append("measureChoiceBox").toString());
		measureChoiceBox.setStyleInfo(measureChoiceBoxStyle);
	}

	protected void createTreeList()  {
		treeList = new TreeListSelector();
		treeList.setId(new StringBuffer().append(getId()).append("treeList").toString());
	}

	private void setComponentValues() {
		if (crossingInformation != null && crossingInformation.length > 0) {
			ComboBoxModel model = measureChoiceBox.getModel();
			// Compares every option with every crossing name, and later matches overwrite earlier
			// ones: options [Sales, Cost] with crossing ["Cost", "Sales"] select 0, then 1, ending
			// at 1.
			for (int i=0; i<model.getSize(); i++) {

				for (int j=0; j<crossingInformation.length; j++) {
					// An exception from a comparison is ignored and the scan goes on.
					try {
						if (model.getElementAt(i) instanceof JavaScriptNode) {
							JavaScriptNode node = (JavaScriptNode)model.getElementAt(i);
							if (node.getValue().equals(crossingInformation[j])) {
								measureChoiceBox.setSelectedIndex(i);
							}
						}
					}
					catch (Exception ex) {
						
					}
				}
				
			}
			
			// Outside the try, so a non-empty crossing needs availableTreeModel to be built, or
			// this line throws.
			Enumeration iterator = ((DefaultMutableTreeNode)this.availableTreeModel.getRoot()).depthFirstEnumeration();
			
			try {
				
				while (iterator.hasMoreElements()) {
					Object nextElement = iterator.nextElement();
					if (nextElement instanceof DataTreeGroupNode) {
						DataTreeGroupNode node = (DataTreeGroupNode)nextElement;
						if (node.getValue() instanceof TupleElementInterface) {
							TupleElementInterface tupleElement = (TupleElementInterface)node.getValue();
							for (int k=0; k<crossingInformation.length; k++) {
								if (tupleElement.getName().equals(crossingInformation[k])) {
									String nodeText = node.getFormattedValue();
									// Prefix the text with the labels of the ancestors up to the hierarchy node
									DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
									// Climbs to the hierarchy node, the one whose parent is the
									// root, prefixing labels with " > ". For root, Geo, USA, Ohio,
									// matching Ohio gives "USA > Ohio", then "Geo = USA > Ohio"; a
									// node directly under Geo gives "Geo = X".
									while (parent != null && parent.getParent().equals(availableTreeModel.getRoot()) == false) {
										nodeText = ((String)parent.getUserObject()).trim() + " > " + nodeText;
										parent = (DefaultMutableTreeNode)parent.getParent();
									}
									nodeText = ((String)parent.getUserObject()).trim() + " = " + nodeText;
									
								    TreeNode targetRoot = (TreeNode)targetTreeModel.getRoot();
								    int numChildren = targetRoot.getChildCount();
								    for (int m=0; m<numChildren; m++) {
								    	DefaultMutableTreeNode child = (DefaultMutableTreeNode)targetRoot.getChildAt(m);
								    	// The target child with the same hierarchy label takes the
								    	// built text and stores the element name as its URL; a
								    	// later match in the same hierarchy overwrites it.
								    	if (((String)child.getUserObject()).trim().equals(((String)parent.getUserObject()).trim())) {
											if ((Object)child instanceof TreeNode) {
											    TreeNode childNode = (TreeNode)(Object)child;
			       						    childNode.setText(nodeText);
			       						    childNode.setUserObject(nodeText);
			       						    childNode.setURL(tupleElement.getName());
									    }
								    	}
								    }
								    
								}
							}	
						}
					}
				}
			}
			catch(Exception ex) {
				
			}
		}
	}

	
	/**
	 * Writes the global script variables apPrefix and formName, each escaped before it is quoted.
	 */
	private void initJsVars(PrintWriter out) {
		// parameterPrefix is only set by setActionProvider.
		String name = parameterPrefix;
		out.println("<script>");
		             name = BaseUtil.escapeSpecialCharacters(name);
			     out.println("apPrefix = '" + name + "';");
			     name = getFormObject().getName();
			     name = BaseUtil.escapeSpecialCharacters(name);
			     out.println("formName = '" + name + "';");
			     out.println("</script>");
	}


	/**
	 * Cancelling has no effect on this panel.
	 */
	public void cancel() {

	}


	/**
	 * Sets the HttpActionProvider used by this panel and records its parameter prefix.
	 * @param ap HttpActionProvider
	 */
	public void setActionProvider(HttpActionProvider ap) {
		super.setActionProvider(ap);
		// Cached for initJsVars; the choice box name reads the prefix from the provider itself.
		parameterPrefix = ((HttpActionProvider)getActionProvider()).getParameterPrefix();
	}
	
    /**
     * Replaces every user object in one hierarchy tree with a label. The root gets the hierarchy
     * label of the first group variable in its DataTreeInfo, and every other node gets its tuple
     * element's label. An OLAPException reaches setTreeListProperties.
     */
    private static void putLabelsInUserObjects(DataTreeGroupNode root)
            throws OLAPException {
        	

        Enumeration enumeration = root.depthFirstEnumeration();

        while (enumeration.hasMoreElements()) {
            DataTreeGroupNode n = (DataTreeGroupNode) enumeration
                    .nextElement();
            if (n == root) {
                DataTreeInfo info = (DataTreeInfo) root.getValue();
                OLAPLevelVariable v = (OLAPLevelVariable) (Object) info.getGroupVariableAt(0);
                root.setUserObject(v.getHierachyLabel());
            } else {
                TupleElementInterface te = (TupleElementInterface) n.getValue();
                n.setUserObject(te.getLabel());
            }
        }
    }	

    
    public void setCrossing(String[] crossing) {
    		// The array is stored as given and read on the next write.
    		this.crossingInformation = crossing;
    }
	
    public void setSelectorModel(Object selectorModel) {
		// Stored in the superclass and kept here for the OLAP checks in write.
		super.setSelectorModel(selectorModel);
		this.selectorModel = selectorModel;
	}
	
	public Object getSelectorModel() {
		return selectorModel;
	}

	/**
	 * Placeholders match the keys used in addComponents; the hidden CLASS_PARAMETER field names
	 * the MapCrossingSelector class.
	 */
	public String getDefaultTemplate() {
		return 
			  "<table><tbody>"	
			+ "\t<tr> <!-- output type -->"
			+ "\t\t<td valign=\"top\">"
			+ "\t\t\t%MAPPROPERTIESDATA_MEASURE_LABEL"
			+ "\t\t</td>"
			+ "\t\t<td colspan=4>"
			+ "\t\t\t%MAPPROPERTIESDATA_MEASURE_CHOICEBOX"
			+ "\t\t</td>"
			+ "\t\t<td><span class=\"selectorComponentSpacer\">&nbsp;"
			+ "</span></td>"
			+ "\t\t<td><span class=\"selectorComponentSpacer\">&nbsp;"
			+ "</span></td>"
			+ "\t</tr>"
			+ "\t<tr> <!-- output type -->"
			+ "\t\t<td colspan=12>"
			+ "\t\t\t%MAPPROPERTIESDATA_TREE_LIST"
			+ "\t\t</td>"
			+ "\t</tr>"
			+ "</tbody></table>"
			+ "<input type=hidden id=\"CLASS_PARAMETER\" name=\"CLASS_PARAMETER\" value=\"com.ralnoro.servlet.tbeans.dataselectors.crossing.html.MapCrossingSelector\">";
	}

	
	
	
	/**
	 * Turns a DataTreeGroupNode into a view node; any other object leaves the node as it is. Text
	 * and name come from the user object that putLabelsInUserObjects set, and an exception there
	 * is ignored.
	 */
	public static class ESRITreeNodeTransform implements TreeView.TreeNodeTransform {

	    /**
	     * Transforms a DataTreeGroupNode into a TreeNodeInterface
	     */
	    public void transform(TreeNodeInterface node, Object obj) {
	    
    	    	if(!(obj instanceof DataTreeGroupNode)) return;
    	    	
	    	DataTreeGroupNode esriNode = (DataTreeGroupNode) obj;
	        try {
	        	
	        	node.setText((String)esriNode.getUserObject());
	        	node.setName((String)esriNode.getUserObject());
	        } catch (Exception e) {
	        	
	        }
	        
	        // The root and its direct children, the hierarchy nodes, get the dimension image;
	        // deeper member nodes get a spacer.
	        if(esriNode.getParent()==null || esriNode.getParent().getParent()==null) {
	    	    node.setDefaultImage("OLAPDimension.gif");
	    	    node.setExpandedImage("OLAPDimension.gif");
	    	} else {
	    	    node.setDefaultImage("spacer.gif");
	    	    node.setExpandedImage("spacer.gif");
	    	}
	    	
	        Object element = esriNode.getValue();
	     
	        if (element instanceof TupleElementInterface) {
	        	try {
	        		TupleElementInterface tupleElement = (TupleElementInterface)element;
	        		// The URL carries the element name, the same value that crossing entries and
	        		// target URLs use.
	        		node.setURL(tupleElement.getName());
			    }
			    catch (Exception ex) {

			    }
	        }
		
	    }


		

	}


	/**
	 * Read in setTreeListProperties, so set it before write.
	 */
	public String getGeoString() {
		return geoString;
	}


	public void setGeoString(String geoString) {
		this.geoString = geoString;
	}
	
	
}
