package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.calculateditems.CalculatedItemInterface;
import com.ralnoro.expressions.visuals.ExpressionBuilderPanel;
import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The AdvancedCalculatedItemSelector class is a specialized Swing widget for working with expression widgets (CalculatedItems).
 */
@SASScope("ALL")
public class AdvancedCalculatedItemSelector extends JComponent implements Accessible
{
	// ============================================================================
	// statics and constants
	// ============================================================================

	
    /**
     * RB_KEY is the root resource bundle value to get properties from for this Selector. 
     * It must have a value of "AdvancedCalculatedItemSelector.".
     * For a selector's property, for example "Name", this may be 
     * the root of the resulting key "AdvancedCalculatedItemSelector.Name". 
     */
	public static final String RB_KEY   = "AdvancedCalculatedItemSelector.";
	
	/**
	 * Constant for expression type (value is "expressionType").
	 */
	public static String EXPRESSION_TYPE        = "expressionType";        //$NON-NLS-1$
	
	/**
	 * Constant for expression text (value is "expressionText").
	 */
	public static String EXPRESSION_TEXT        = "expressionText";        //$NON-NLS-1$
	
	/**
	 * Constant for expression name (value is "expressionName").
	 */
	public static String EXPRESSION_NAME        = "expressionName";        //$NON-NLS-1$
	
	/**
	 * Constant for expression description (value is "expressionDescription").
	 */
	public static String EXPRESSION_DESCRIPTION = "expressionDescription"; //$NON-NLS-1$
	
	/**
	 * Bean info method for GUI builders.
	 * @return Returns an ExtendedBeanInfo object with property descriptions.
	 */
	public static ExtendedBeanInfo getExtendedBeanInfo()
	{
		// Each row describes one property as pairs of {attribute, value}, with the first pair
		// giving the property name.
		String [][][] propertyMetadata =
		{
			// property name, attribute name and value pairs for attributes we wish to set
			{ {"Name", EXPRESSION_NAME},        {"Expert", "true"} },        //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ {"Name", EXPRESSION_DESCRIPTION}, {"Expert", "true"} },        //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ {"Name", EXPRESSION_TYPE},        {"Expert", "true"} },        //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ {"Name", EXPRESSION_TEXT},        {"Expert", "true"} }         //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		};
		
		ExtendedBeanInfo ebi = new ExtendedBeanInfo();
		ebi.propertyMetadata = propertyMetadata;
		return ebi;
	}
	

	/**
	 * Instance field initialisers run before the constructor body, so these strings are ready when
	 * init() builds the labels.
	 */
	String _nameLabelValue          = RB.getStringResource(RB_KEY, "ExpressionNameLabel.txt");        //$NON-NLS-1$
	String _descriptionLabelValue   = RB.getStringResource(RB_KEY, "ExpressionDescriptionLabel.txt"); //$NON-NLS-1$
	String _expressionLabelValue    = RB.getStringResource(RB_KEY, "ExpressionTextLabel.txt");        //$NON-NLS-1$
	String _typeLabelValue          = RB.getStringResource(RB_KEY, "ExpressionTypeLabel.txt");        //$NON-NLS-1$
	
	JLabel _nameLabel               = null; // so we can hide/show
	JLabel _descriptionLabel        = null; // so we can hide/show
	JLabel _expressionLabel         = null; // so we can hide/show
	JLabel _typeLabel               = null; // so we can hide/show
	
	String _expressionOkTitle            = RB.getStringResource(RB_KEY, "ValidationSucceededMessageBoxTitle.txt");      //$NON-NLS-1$
	String _expressionOkMessage          = RB.getStringResource(RB_KEY, "ValidationSucceededMessage.txt");              //$NON-NLS-1$
	String _expressionInvalidTitle       = RB.getStringResource(RB_KEY, "ValidationFailedMessageBoxTitle.txt");         //$NON-NLS-1$
	String _expressionWarningTitle       = RB.getStringResource(RB_KEY, "ValidationWarningMessageBoxTitle.txt");        //$NON-NLS-1$
	
	/**
	 * This is created during field initialisation so that init() can register it on the builder.
	 */
	ActionListener _validateActionListener = new ValidateActionListener();


	// ============================================================================
	// local data fields that we have 1 of each for a GUI component, on each side
	// ============================================================================
	JTextField           _nameField          = null;
	JTextField           _descriptionField   = null;
	JComboBox            _typeField          = null;
	ExpressionBuilderPanel _expressionField    = null;
	JPanel               _userContentLabelPanel = null;
	JPanel               _userContentFieldPanel = null;
	CalculatedItemInterface  _itemModel          = null;
    
	
    // ============================================================================
	// constructors 
	// ============================================================================
    
	/**
	 *  Constructs an AdvancedCalculatedItemSelector with default values.
	 */
	public AdvancedCalculatedItemSelector() {
		init();
	}
    

    // ============================================================================
	// Initializers 
	// ============================================================================
	
	/**
	 * Initializes the Selector widget.
	 */
	void init()
	{
        // The component stays disabled while its children are built and added, and is enabled
        // again only after every row is placed.
        setEnabled(false);
        
        setLayout(new GridBagLayout());
		setName("AdvancedCalculatedItemEditorPanel");
		setOpaque(false);
		// This minimum size is a hint to parent layouts and does not constrain this component's
		// own GridBagLayout.
		setMinimumSize(new Dimension(300, 370));

		_nameField        = new JTextField();
		_nameLabel        = newMnemonicLabel(_nameLabelValue);
		_nameLabel.setLabelFor(_nameField);

		_descriptionField = new JTextField();
		_descriptionLabel = newMnemonicLabel(_descriptionLabelValue);
		_descriptionLabel.setLabelFor(_descriptionField);

		_userContentLabelPanel = new JPanel();
		// A fixed preferred size of 0x0 keeps this row empty until a caller adds content.
		// FlowLayout does not override a preferred size that was set explicitly, so a caller who
		// adds components here must also set a new preferred size.
		_userContentLabelPanel.setPreferredSize(new Dimension(0, 0));
		_userContentLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));

		_userContentFieldPanel = new JPanel();
		_userContentFieldPanel.setPreferredSize(new Dimension(0, 0));
		_userContentFieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 4));

		_typeField = new JComboBox();
		_typeLabel = newMnemonicLabel(_typeLabelValue);
		_typeLabel.setLabelFor(_typeField);
		// This is only the starting state. checkForModelChangingType later turns the combo on or
		// off according to how many types the model offers.
		_typeField.setEnabled(true);

		_expressionField = new ExpressionBuilderPanel();
		_expressionField.setOpaque(false);
        _expressionField.setSingleButtonInsertInToolBar(false);
		_expressionField.setSingleButtonInsertMode(true);				
		_expressionField.setSourceDescriptionEnabled(true);
		_expressionField.setExpressionTextLabel(_expressionLabelValue);
		_expressionField.setValidationButtonVisible(true);

		// Row order in the GridBag...
		int n = 0;
		
		// Create the components ( Label + Field ...
		add(_nameLabel,        new GridBagConstraints(0, n, 1, 1, 0, 0, GridBagConstraints.WEST,  GridBagConstraints.NONE,       new Insets(0, 4, 4, 4), 0, 0));
		// Only the field column has weightx 1, so extra width goes to the fields and labels keep
		// their natural size.
		add(_nameField,        new GridBagConstraints(1, n, 1, 1, 1, 0, GridBagConstraints.WEST,  GridBagConstraints.HORIZONTAL, new Insets(0, 4, 4, 4), 0, 0));
		n++;
		
		add(_descriptionLabel, new GridBagConstraints(0, n, 1, 1, 0, 0, GridBagConstraints.WEST,  GridBagConstraints.NONE,       new Insets(0, 4, 4, 4), 0, 0));
		add(_descriptionField, new GridBagConstraints(1, n, 1, 1, 1, 0, GridBagConstraints.WEST,  GridBagConstraints.HORIZONTAL, new Insets(0, 4, 4, 4), 0, 0));
		n++;
		
		add(_userContentLabelPanel, new GridBagConstraints(0, n, 1, 1, 0, 0, GridBagConstraints.WEST,  GridBagConstraints.NONE,       new Insets(0, 0, 0, 0), 0, 0));
		add(_userContentFieldPanel, new GridBagConstraints(1, n, 1, 1, 1, 0, GridBagConstraints.WEST,  GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		n++;
		
		add(_typeLabel,        new GridBagConstraints(0, n, 1, 1, 0, 0, GridBagConstraints.WEST,  GridBagConstraints.NONE,       new Insets(0, 4, 4, 4), 0, 0));
		add(_typeField,        new GridBagConstraints(1, n, 1, 1, 1, 0, GridBagConstraints.WEST,  GridBagConstraints.HORIZONTAL, new Insets(0, 4, 4, 4), 0, 0));
		n++;
		
		// The expression builder spans both columns and is the only row with weighty 1, so it
		// takes all spare vertical space. Every other row keeps its preferred height.
		add(_expressionField,  new GridBagConstraints(0, n, 2, 1, 1, 1, GridBagConstraints.WEST,  GridBagConstraints.BOTH,       new Insets(0, 4, 4, 4), 0, 0));
		n++;
        
        setEnabled(true);

		// register the event listeners 
		InnerFocusListener  myFocusListener  = new InnerFocusListener();
		InnerActionListener myActionListener = new InnerActionListener();
		_nameField.addFocusListener(myFocusListener);
		_descriptionField.addFocusListener(myFocusListener);
		_typeField.addActionListener(myActionListener);
		_expressionField.addFocusListener(myFocusListener);

		_expressionField.addValidateActionListener(_validateActionListener);
	
		return;
	}
    

    
	// ============================================================================
	// event handling
	//   primarily for user actions in the GUI, like focus and action,
	//     trigger an update to the model
	// ============================================================================

	@SASScope private class InnerFocusListener implements FocusListener
	{
		public void focusGained(FocusEvent focusEvent) {}

		public void focusLost(FocusEvent focusEvent)
		{
			// where did the focus come from? group it with the relevant actionPerformed event
			Object src = focusEvent.getSource();
			// Only the two text fields and the builder commit on focus loss. The type combo
			// commits through its action events instead.
			if (src == _nameField || src == _descriptionField || src == _expressionField)
				commitChangesToField((JComponent)src);
			else
	            System.err.println("Uncaught Focus Lost event source=[" + src + "], event=" + focusEvent);
		}
	}

	@SASScope private class InnerActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			// where did the action come from?
			Object src = actionEvent.getSource();
			if (src == _typeField)
				checkForUserChangingType();
			else
	            System.err.println("Uncaught Action event source=[" + src + "], event=" + actionEvent);
		}
	}

	// commit the changes in the GUI to the model
	public void commitChangesToField(JComponent src)
	{        
		if (src == _nameField)
			checkForUserChangingName();
		else if (src == _descriptionField)
			checkForUserChangingDescription();
		else if (src == _typeField)
			checkForUserChangingType();
		else if (src == _expressionField)
			checkForUserChangingExpression();
		else if (_expressionField.isAncestorOf(src)) // changes inside the expression builder panel count as expression changes
			checkForUserChangingExpression();	
	}

	

	// ============================================================================
	// Get/Set model properties and local fields
	// 		Get/Set CalculatedItem - methods to get and set the underlying data object
	//		CalculatedItem.Label
	//		CalculatedItem.Description
	//		CalculatedItem.Expression
	// ============================================================================

	/**
	 * Assigns a CalculatedItem data model to the view. The Selector directly manipulates the model. 
	 * @param model An instance of CalculatedItem.
	 */
	public void setModel(CalculatedItemInterface model)
	{
		// The identity check means passing the same instance again does not refresh. After
		// changing a model in place, call refresh() directly.
		if (_itemModel != model)
		{
			_itemModel = model;
			refresh();
		}
	}

	/**
	 * Returns the current values stored as features of the CalculatedItem.
	 * @return Returns the current values stored as features of the CalculatedItem. 
	 *   This is a direct pointer to the object, not a copy. 
	 */
	public CalculatedItemInterface getModel()
	{
		// This is the live model that the user* methods write into, not a copy.
		return _itemModel;
	}

    /**
	 * Refreshes user interface attributes to reflect model changes.
	 */
	public void refresh()
	{
		// no model: clear all fields
		if (_itemModel == null)
		{
			_nameField.setText("");
			_descriptionField.setText("");
			_typeField.removeAllItems();
			_typeField.setSelectedIndex(-1);
			_expressionField.setExpressionText("");
			_expressionField.setOperationList(null);
			_expressionField.setFunctionListTreeModel(null);
			_expressionField.setDataSourceTreeModel(null);
			return;
		}

		// Type is reconciled last. The three lists below are then always reloaded, so they match
		// the model even when the type did not change.
		checkForModelChangingName();
		checkForModelChangingDescription();
		checkForModelChangingExpression();
		checkForModelChangingType();
		_expressionField.setOperationList(_itemModel.getOperationList());
		_expressionField.setFunctionListTreeModel(_itemModel.getFunctionListTree());
		_expressionField.setDataSourceTreeModel(_itemModel.getDataSourceTree());
	}

	/**
	 * Returns the feature attribute for the CalculatedItem object.
	 * @return Returns the feature value as a String.
	 */
	public String getExpressionName()
	{
		// Returns the text currently in the field. It is pushed to the model only when the field
		// loses focus, so it can differ from the model's label.
		return _nameField.getText();
	}

	/**
	 * Checks the model for changes. If it detects changes, then it updates the attribute on this widget. 
	 */
	void checkForModelChangingName()
	{
		// A null label and a null field text are both treated as "", so null and empty never count
		// as a change or fire an event.
		String modelName = _itemModel == null ? "" : _itemModel.getLabel();
		String localName = _nameField.getText();
		if (modelName == null) modelName = "";
		if (localName == null) localName = "";
		if (modelName.compareTo(localName) != 0)
		{
			_nameField.setText(modelName);
			// The event's old value is the text the field showed before, and its new value is the
			// model's label.
			signalChange(EXPRESSION_NAME, localName, modelName);
		}
	}

	/**
	 * Checks the widget for changes. If it detects changes, then it updates the attribute on the model. 
	 */
	void checkForUserChangingName()
	{
		// Without a model, user edits stay only in the field.
		if (_itemModel == null) return; // no model, nothing to commit
		String modelName  = _itemModel == null ? "" : _itemModel.getLabel();
		String localName = _nameField.getText();
		if (modelName == null) modelName = "";
		if (localName == null) localName = "";
		if (modelName.compareTo(localName) != 0)
		{
			// The model is written directly. The event reports the model's previous label as the
			// old value.
			_itemModel.setLabel(localName);
			signalChange(EXPRESSION_NAME, modelName, localName);
		}
	}

	/**
	 * Returns the feature attribute for the CalculatedItem object.
	 * @return Returns the feature value as a String.
	 */
	public String getExpressionDescription()
	{
		return _descriptionField.getText();
	}

	/**
	 * Checks the model for changes. If it detects changes, then it updates the attribute on this widget.
	 */
	void checkForModelChangingDescription()
	{
		String modelDescription = _itemModel == null ? "" : _itemModel.getDescription();
		String localDescription = _descriptionField.getText();
		if (modelDescription == null) modelDescription = "";
		if (localDescription == null) localDescription = "";
		if (modelDescription.compareTo(localDescription) != 0)
		{
			_descriptionField.setText(modelDescription);
			signalChange(EXPRESSION_DESCRIPTION, localDescription, modelDescription);
		}
	}
    
	/**
	 * Checks the widget for changes. If it detects changes, then it updates the attribute on the model.
	 */
	void checkForUserChangingDescription()
	{
		if (_itemModel == null) return; // no model, nothing to commit
		String modelDescription = _itemModel == null ? "" : _itemModel.getDescription();
		String localDescription = _descriptionField.getText();
		if (modelDescription == null) modelDescription = "";
		if (localDescription == null) localDescription = "";
		if (modelDescription.compareTo(localDescription) != 0)
		{
			_itemModel.setDescription(localDescription);
			signalChange(EXPRESSION_DESCRIPTION, modelDescription, localDescription);
		}
	}

	/**
	 * Returns the feature attribute for the Expression.
	 * @return Returns the feature value as a String.
	 */
	public String getExpressionText()
	{
		// Returns the text in the builder, which reaches the model only on focus loss or
		// validation.
		return _expressionField.getExpressionText();
	}
    
	/**
	 * Checks the model for changes. If it detects changes, then it updates the attribute on this widget.
	 */
	void checkForModelChangingExpression()
	{
		String modelExpression = _itemModel == null ? "" : _itemModel.getExpression();
		String localExpression = _expressionField.getExpressionText();
		if (modelExpression == null) modelExpression = "";
		if (localExpression == null) localExpression = "";
		if (modelExpression.compareTo(localExpression) != 0)
		{
			_expressionField.setExpressionText(modelExpression);
			signalChange(EXPRESSION_TEXT, localExpression, modelExpression);
		}
	}
	
	/**
	 * Checks the widget for changes. If it detects changes, then it updates the attribute on the model.
	 */
	void checkForUserChangingExpression()
	{
		if (_itemModel == null) return; // no model, nothing to commit
		String modelExpression = _itemModel.getExpression();
		String localExpression = _expressionField.getExpressionText();
		if (modelExpression == null) modelExpression = "";
		if (localExpression == null) localExpression = "";
		if (modelExpression.compareTo(localExpression) != 0)
		{
			_itemModel.setExpression(localExpression);
			signalChange(EXPRESSION_TEXT, modelExpression, localExpression);
		}
	}

	/**
	 * Returns the feature attribute for the CalculatedItem object.
	 * @return Returns the feature value as an Integer.
	 */
	public int getExpressionType()
	{
		// Returns 0 when nothing is selected. A real type whose value is 0 reads the same.
		expressionNameAndType localTypeSelected = (expressionNameAndType)_typeField.getSelectedItem();
		return localTypeSelected != null ? localTypeSelected._type : 0;
	}

	/**
	 * Checks the widget for changes. If it detects changes, then it updates the attribute on the model.
	 */
	void checkForUserChangingType()
	{
		if (_itemModel == null) return; // no model, nothing to commit
		int modelType  = _itemModel.getExpressionType();
		expressionNameAndType localTypeSelected = (expressionNameAndType)_typeField.getSelectedItem();
		int localType  = localTypeSelected != null ? localTypeSelected._type : 0;
		if (localType != modelType)
		{
			// The type is written to the model first so that the lists fetched below belong to the
			// new type.
			_itemModel.setExpressionType(localType);
			// This fires only when the values differ. firePropertyChange compares the boxed values
			// with equals, so two distinct Integer objects holding the same number would not fire.
			signalChange(EXPRESSION_TYPE, new Integer(modelType), new Integer(localType));
			_expressionField.setOperationList(_itemModel.getOperationList());
			_expressionField.setFunctionListTreeModel(_itemModel.getFunctionListTree());
			_expressionField.setDataSourceTreeModel(_itemModel.getDataSourceTree());
		}
	}

	/**
	 * Checks the model for changes. If it detects changes, then it updates the attribute on this widget.
	 */
	void checkForModelChangingType()
	{
		if (_itemModel == null)
		{
			_typeField.removeAllItems();
			return;
		}
		
		// to see if items in combo box no longer exist in model, compare each combo box type to the lists in the model
		int     [] modelTypeValues = _itemModel.getValidExpressionTypeValues();
		String  [] modelTypeNames  = _itemModel.getValidExpressionTypeNames();
		boolean  updateTypeList    = false; // assume we won't change list; start with negative, end with positive
		
		// The list is rebuilt only when the length or any (value, name) pair differs, position by
		// position. For example, model values [1, 2] with names ["A", "B"] against combo items
		// A/1, B/2 cause no rebuild, while [2, 1] does.
		if (modelTypeValues.length == _typeField.getItemCount()) // same list size, are they all the same pairs?
		{
			for (int i = 0; i < modelTypeValues.length; i++) // for the list of valid expression types
			{
				expressionNameAndType item = (expressionNameAndType)_typeField.getItemAt(i); // the current combo item
				if (modelTypeValues[i] != item._type || modelTypeNames[i].compareTo(item._name) != 0)
				{
					updateTypeList = true;
					break;
				}
			}
		}
		else // list length is not the same, so update
        	updateTypeList = true;
     
		// to see if selection has changed, compare the model type with the selected type
		int modelType  = _itemModel.getExpressionType(); // the model's type
		expressionNameAndType localTypeSelected = (expressionNameAndType)_typeField.getSelectedItem(); // local selected type
		int localType  = localTypeSelected != null ? localTypeSelected._type : 0;
		boolean updateTypeSelection = updateTypeList || localType != modelType;
			
		// update the combo box: but avoid excessive thrashing--updating when it is unnecessary
		if (updateTypeList)
		{
			// remove all, and use the new list
			_typeField.removeAllItems();
			for (int i = 0; i < modelTypeValues.length; i++)
			{
				expressionNameAndType item = new expressionNameAndType(modelTypeNames[i], modelTypeValues[i]);
				_typeField.addItem(item);
			}
		}
				
		// update the combo box to be pointing to the correct type
		if (updateTypeSelection)
		{
			// attempt to match, and return the found index to the combo
			for (int i = 0; i < _typeField.getItemCount(); i++)
			{
				expressionNameAndType item = (expressionNameAndType)_typeField.getItemAt(i);
				// The match is made by type value alone. If several items share a value, the first
				// one wins.
				if (item._type == modelType)
				{
					_typeField.setSelectedIndex(i);
					break;
				}
			}
		}
		
		// if we could not get a match, and there are values, then set the index to the first item
		if (_typeField.getSelectedIndex() == -1 && modelTypeValues.length > 0)
		{
			_typeField.setSelectedIndex(0);
			// The fallback item's value is what gets stored in the model, not its display name.
			expressionNameAndType item = (expressionNameAndType)_typeField.getItemAt(0);
			_itemModel.setExpressionType(item._type);
		}
		
		// disable or enable as appropriate
		// if there is more than one option in the combo, turn it on if it is off
		boolean enableType = _typeField.isEnabled();
		// With more than one type, a disabled combo is turned on, unless setTypeEnabled was
		// called, in which case the value set there is used. A combo that is already enabled is
		// left as it is.
		if (modelTypeValues.length > 1)
		{
			if (!_typeField.isEnabled()) // it's off, turn it on
			{
				// unless the user has set an enable status
				if (_userOverRidesTypeEnable)	
					enableType = _userTypeEnabled; // use the value the user set
				else // default is to enable type since it has values 
					enableType = true; // turn it on
			}
		}
		else if (modelTypeValues.length <= 1)
		{
			// With zero or one type, the combo is always disabled, whatever setTypeEnabled
			// requested.
			if (_typeField.isEnabled()) // if it's on, turn it off
				enableType = false;
			// leave enableType as it was stored off above
		}
		
		// and if it is different, then flip it
		if (_typeField.isEnabled() != enableType)
			_typeField.setEnabled(enableType);

		// signal the change
		if (modelType != localType)
		{
			// The old value is the type the combo showed before this refresh and the new value is
			// the model's type. The operation list and trees are reloaded because they are fetched
			// from the model for its current type.
			signalChange(EXPRESSION_TYPE, new Integer(localType), new Integer(modelType));  // control change plus trickle
			_expressionField.setOperationList(_itemModel.getOperationList());
			_expressionField.setFunctionListTreeModel(_itemModel.getFunctionListTree());
			_expressionField.setDataSourceTreeModel(_itemModel.getDataSourceTree());
		}
	}

	/**
	 * An inner class to contain information about the expression types in the combo box.
	 */
	@SASScope private class expressionNameAndType
	{
		public String _name = null;
		public int _type = 0;
		
		expressionNameAndType(String name, int type)
		{
			_name = name;
			_type = type;
		}
		
		/**
		* Returns the name of the type as a String. This is the text shown in the combo box.
		*/
		public String toString()
		{
			return _name;
		}
	}

	
	// ============================================================================
	// Local Widget Properties
	// 	_nameLabel  _nameField
	//  _descriptionLabel  _descriptionField
	//  _typeLabel  _typeField
	//  _expressionLabel  _expressionField
	// ============================================================================
	/**
	 * Returns a pointer to the local expression builder panel. Use this method to access the
	 * methods on the panel to manipulate the model directly using lower level utilities.
	 * @return Returns a pointer to the local expression builder panel.
	 */
	public ExpressionBuilderPanel getExpressionBuilderPanel()
	{
		return _expressionField;
	}

		
	/**
	 * Tracks changes on this widget using a standardized convention in Java Beans. The class sends out the old and new value as an object.
	 * The owner must take the appropriate action.
	 * The attributes or properties specified are fixed and are shown at the top of the class.
	 * @param property  the property that has changed. 
	 * @param oldValue  the old value.
	 * @param newValue  the new value. 
	 * <OL>
	 * <LI>If the old value and new value are the same, then nothing happens.
	 * <LI>Otherwise, notifications go to the firePropertyChangeListener().
	 * </OL>
	 */
	private void signalChange(String property, Object oldValue, Object newValue)
	{
		// PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
		// Every caller here fires only after a detected difference.
		firePropertyChange(property, oldValue, newValue);
	}
	
	/**
	 * Controls the visibility of the expression name. The default is true.
	 * @param visible Controls the visibility of the expression name.
	 */
	public void setNameVisible(boolean visible)
	{
		// The label and field are hidden together. GridBagLayout skips invisible components, so
		// the row takes no space.
		_nameLabel.setVisible(visible);
		_nameField.setVisible(visible);
	}
    
	/**
	 * Controls the visibility of the expression description. The default is true.
	 * @param visible Controls the visibility of the expression description.
	 */
	public void setDescriptionVisible(boolean visible)
	{
		_descriptionLabel.setVisible(visible);
		_descriptionField.setVisible(visible);
	}
    
	/**
	 * Controls the visibility of the expression type. The default is true.
	 * @param visible Controls the visibility of the expression type.
	 */
	public void setTypeVisible(boolean visible)
	{
		_typeLabel.setVisible(visible);
		_typeField.setVisible(visible);
	}
    
	/**
	 * Controls the enabled status of the expression name. The default is true.
	 * @param enable Controls the enabled status of the expression name.
	 */
	public void setNameEnabled(boolean enable)
	{
		_nameField.setEnabled(enable);
	}
    
	/**
	 * Controls the enabled status of the expression description. The default is true.
	 * @param enable Controls the enabled status of the expression description.
	 */
	public void setDescriptionEnabled(boolean enable)
	{
		_descriptionField.setEnabled(enable);
	}
	
	/**
	 * Once setTypeEnabled has been called, the override stays in force for the life of this
	 * widget. Nothing shown here clears it.
	 */
	private boolean _userOverRidesTypeEnable = false;
	private boolean _userTypeEnabled = false;
	
	/**
	 * Controls the enabled status of the expression type. By default the selection is enabled when there
	 * are types to select from, and disabled when no types can be selected. This method forces it off or on.
	 * @param enable Controls the enabled status of the expression type
	 */
	public void setTypeEnabled(boolean enable)
	{
		// The requested state is recorded so that later refreshes honour it when they would
		// otherwise enable the combo.
		_userOverRidesTypeEnable = true;
		_userTypeEnabled = enable;
		if (_typeField.isEnabled() != enable)
			_typeField.setEnabled(enable);
	}
    
	/**
	 * Sets the label for the expression name.
	 * The label is set internally, and the mnemonic is automatically assigned--look for the ampersand, &, and make that character
	 * the mnemonic. For example, "&Expression name" uses "E" as an accelerator.
	 * @param label Sets the label for the expression name.
	 */
	public void setNameLabel(String label)
	{
		// The stored value is kept alongside the label, and the mnemonic is re-derived from the
		// new text.
		_nameLabelValue = label;
		setMnemonicLabel(_nameLabel, label);
	}
    
	/**
	 * Sets the label for the expression description.
	 * The label is set internally, and the mnemonic is automatically assigned--look for the ampersand, &, and make that character
	 * the mnemonic. For example, "&Expression description" uses "E" as an accelerator.
	 * @param label Sets the label for the expression description.
	 */
	public void setDescriptionLabel(String label)
	{
		_descriptionLabelValue = label;
		setMnemonicLabel(_descriptionLabel, label);
	}
    
	/**
	 * Sets the label for the expression text area.
	 * The label is set internally, and the mnemonic is automatically assigned--look for the ampersand, &, and make that character
	 * the mnemonic. For example, "&Expression text" uses "E" as an accelerator.
	 * @param label Sets the label for the expression text area.
	 */
	public void setExpressionLabel(String label)
	{
		_expressionLabelValue = label;
		setMnemonicLabel(_expressionLabel, label);
		// The builder shows its own text label, so the new text is passed to it as well.
		_expressionField.setExpressionTextLabel(label);
	}

	/**
	 * Sets the label for the type list.
	 * The label is set internally, and the mnemonic is automatically assigned--look for the ampersand, &, and make that character
	 * the mnemonic. For example, "&Expression type" uses "E" as an accelerator.
	 * @param label Sets the label for the type list.
	 */
	public void setTypeLabel(String label)
	{
		_typeLabelValue = label;
		setMnemonicLabel(_typeLabel, label);
	}

	/**
	 * Returns the default help product identifier for the containing help map.
	 * @return Returns the default help product identifier for the containing help map.
	 */
	public String getDefaultHelpProduct()
	{
		return _expressionField.getDefaultHelpProduct();
	}

	/**
	 * Returns the default help map ID for this panel.
	 * @return Returns the default help map ID for this panel.
	 */
	public String getDefaultHelpMapID()
	{
		return _expressionField.getDefaultHelpMapID();
	}
	
	/**
	 * This method returns a general purpose SASJavaHelp for the given panel.
	 * @return Returns the default help object for the current product.
	 */
	public SASJavaHelp getDefaultSASJavaHelp()
	{
		// A new help object is built on every call, keyed by the builder's product identifier.
		return new SASJavaHelp(_expressionField.getDefaultHelpProduct());
	}
	
	/**
	 * Controls whether the user can change the calculated item type field. Currently has no effect.
	 * @param enable control whether the user can change the calculated item type field
	 */
	public void setCanChangeType(boolean enable)
	{
	}
    
	// create a mnemonic label that can be on the JLabel
	// have the ampersand be set up properly.
	public JLabel newMnemonicLabel(String item)
	{
		JLabel aLabel = new JLabel(item);
		setMnemonicLabel(aLabel, item);
		return aLabel;
	}

	public void setMnemonicLabel(JLabel aLabel, String item)
	{
		// A null label or null text leaves the label untouched.
		if (aLabel == null) return;
		if (item == null) return;

		// A null result leaves the label's current text in place.
		String text = Util.getLabelWithoutMnemonic(item);
		if (text != null) aLabel.setText(text);

		// apply the mnemonic, if the item has one
		int index = Util.getDisplayedMnemonicIndex(item);
		// The mnemonic is applied only when the text marks one. Otherwise any mnemonic set earlier
		// stays on the label.
		if (index > -1)
		{
			int mnemonic = Util.getDisplayedMnemonic(item);
			aLabel.setDisplayedMnemonic(mnemonic);
			aLabel.setDisplayedMnemonicIndex(index);
		}
	}
    
    public boolean isValidationButtonVisible()
    {
    	return _expressionField.isValidationButtonVisible();
    }
    
    public void setValidationButtonVisible(boolean visible)
    {
    	_expressionField.setValidationButtonVisible(visible);
    }
    
    public ActionListener getValidateActionListener()
    {
    	return _validateActionListener;
    }
    
    public void setValidateActionListener(ActionListener listener)
    {
    	// The current listener is removed before the new one is stored, so this class registers at
    	// most one validate listener. Passing null leaves none, which turns off the built-in
    	// validation dialog.
    	_expressionField.removeValidateActionListener(_validateActionListener);
    	_validateActionListener = listener;
    	if (listener != null)
    		_expressionField.addValidateActionListener(_validateActionListener);
    }
    
    @SASScope private class ValidateActionListener implements ActionListener
    {
		public void actionPerformed( ActionEvent event ) 
		{
            if (_itemModel != null)
            {
				// is it valid?
				Component parent = AdvancedCalculatedItemSelector.this;
				Throwable thrownFound = null;
				String messageFound = null;
				boolean validText = false;
				// The text on screen is pushed into the model first, so validation checks what the
				// user sees.
				checkForUserChangingExpression();
				BasicWindowUtil.busyOn(AdvancedCalculatedItemSelector.this);
				try
				{
					validText = _itemModel.validateCalculation();
					messageFound = _itemModel.getLastInvalidCalculatedItemMessage();
					thrownFound  = _itemModel.getLastInvalidExpressionException();
				}
				catch (Throwable e)
				{
					thrownFound = e;
				}
				BasicWindowUtil.busyOff(AdvancedCalculatedItemSelector.this);
				// Success requires a true result with no message and no exception. A true result
				// that comes with a message or exception is shown as a warning, and a false result
				// is shown as an error.
				if (validText && messageFound == null && thrownFound == null)
				{
					JOptionPane.showMessageDialog(parent,_expressionOkMessage, _expressionOkTitle, JOptionPane.INFORMATION_MESSAGE);
				}
				else // error, so tell the user why
				{
					// convert a throwable to a list of strings for the user to read
					List list = BasicWindowUtil.exceptionToStringArray(messageFound, thrownFound);
					
					// convert a list of strings to a single string with line returns
					String message = "";
					// Lines are joined with "\n" between them but not after the last one. For
					// example, ["a", "b"] becomes "a\nb".
					for (int i = 0; i < list.size(); i++)
						message += list.get(i) + (i + 1 < list.size() ? "\n" : ""); // line feed if it's not the last one
					
					// convert a single string into a wrapped text block for message dialog presentation
					Component wrappedText = BasicWindowUtil.stringToWrappingTextComponent(message, 600);
					if (!validText)
						JOptionPane.showMessageDialog(parent, wrappedText, _expressionInvalidTitle, JOptionPane.ERROR_MESSAGE);
					else
						JOptionPane.showMessageDialog(parent, wrappedText, _expressionWarningTitle, JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}

    /**
     * Returns this selector's associated accessible context.
     * @return the selector's accessible context
     */ 
    @SASScope
    public AccessibleContext getAccessibleContext() {
        // The accessible context is created lazily on first request and reused after that. It
        // reports the PANEL role.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJPanel();
        }
        return accessibleContext;
    }
    
    @SASScope
    protected class AccessibleJPanel extends AccessibleJComponent {
        protected AccessibleJPanel() {
            super();
        }
        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.PANEL;
        }
    }

    
    /*****************************************************
     * Returns the panel for user content in the label column.
     * @return panel Returns a pointer to the local label panel.
     */
    public JPanel getUserContentLabelPanel()
    {
    	return _userContentLabelPanel;
    }
    
    /******************************************************
     * Returns the panel for user content in the field column.
     * @return the local field panel.
     */
    public JPanel getUserContentFieldPanel()
    {
    	return _userContentFieldPanel;
    }
}
