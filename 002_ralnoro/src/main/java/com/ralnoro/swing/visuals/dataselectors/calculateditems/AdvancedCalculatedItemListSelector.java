/*
 * Combines an editor for one calculated item (top) with a list of the items a
 * CalculatedItemListInterface holds (bottom), in a vertical split pane. The constructor builds the
 * controls and wires the listeners, so setModel can be called any time after construction.
 * Selecting a row moves the list model's selection cursor and gives the editor an item built from
 * the selected one. The Add, Update, Delete and Delete All buttons change the list model and then
 * reset or refresh the view. checkForEnabledButtons recomputes every button's enabled state from
 * the editor's item, the list selection and the _isUpdateAllowed flag.
 */
package com.ralnoro.swing.visuals.dataselectors.calculateditems;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.calculateditems.CalculatedItemInterface;
import com.ralnoro.dataselectors.calculateditems.CalculatedItemListInterface;
import com.ralnoro.expressions.visuals.ExpressionBuilderPanel;
import com.ralnoro.swing.models.CollectionToListModelAdapter;
import com.ralnoro.swing.util.SASJavaHelp;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SASScope("ALL")

public class AdvancedCalculatedItemListSelector extends JComponent 
{
	/**
	 * Prefix passed with each resource name in the label fields below; field initializers run
	 * before the constructor body, so these texts are ready when createComponents puts them on the
	 * controls.
	 */
	public static final String RB_KEY = "AdvancedCalculatedItemListSelector.";
	/**
	 * Items for i18n
	 */
	String _addItemButtonLabel	                = RB.getStringResource(RB_KEY, "AddItemButtonLabel.txt");
	String _updateItemButtonLabel	            = RB.getStringResource(RB_KEY,"UpdateItemButtonLabel.txt");
	String _calculatedItemListLabel	            = RB.getStringResource(RB_KEY,"CalculatedItemListLabel.txt");
	String _deleteItemButtonLabel	            = RB.getStringResource(RB_KEY,"DeleteItemButtonLabel.txt");
	String _deleteAllItemsButtonLabel           = RB.getStringResource(RB_KEY,"DeleteAllItemsButtonLabel.txt");

	/**
	 * controls on the advanced calculated item selector
	 */
	AdvancedCalculatedItemSelector _advancedCalculatedItemSelector;
	/**
	 * Each of these controls is created in createComponents and stays null until init has run.
	 */
	JList                          _listControl;
	JButton                        _buttonAddItem;
	JButton                        _buttonUpdateItem;
	JButton                        _buttonDeleteItem;
	JButton                        _buttonDeleteAllItems;


	/**
	 * Created in addListeners; a single action listener serves all four buttons and tells them
	 * apart by event source.
	 */
	InnerListSelectionListener      _InnerListSelectionListener     = null;
	InnerActionListener             _InnerActionListener            = null;

	/**
	 * Set only after a list row has been loaded into the editor or an update has been applied, and
	 * cleared by clearSelectionState; the Update button can be enabled only while this is true.
	 */
	boolean _isUpdateAllowed = false;

	/**
	 * The list being edited; while it is null every button handler returns at once and the list
	 * control shows an empty DefaultListModel.
	 */
	CalculatedItemListInterface      _listModel = null;
	/**
	 * One adapter is kept for the component's lifetime and re-pointed at each new model's item
	 * collection; handlers call refresh() after changing the list so the JList shows the change.
	 */
	CollectionToListModelAdapter     _controlsListModel = new CollectionToListModelAdapter();


	public AdvancedCalculatedItemListSelector( )
	{
		super();
		// The model starts out null, so the list stays empty until setModel is called.
		init();
	}



	public CalculatedItemListInterface getModel()
	{
		return _listModel;
	}

	/**
	 * The editor gets an item built from the model's selected item when there is one, otherwise a
	 * new blank item. With a null model, itemModel stays null, so the editor gets no item and
	 * checkForEnabledButtons disables Add and Update. _isUpdateAllowed is left as it was.
	 */
	public void setModel( CalculatedItemListInterface model)
	{
		_listModel = model;

		CalculatedItemInterface itemModel = null;
		if ( _listModel != null)
		{
			CalculatedItemInterface  selectedItem = _listModel.getSelectedCalculatedItem();
			if ( selectedItem == null)
			{
				itemModel = _listModel.newCalculatedItem();
			}
			else
			{
				itemModel = _listModel.newCalculatedItem( selectedItem);
			}
		}

		if ( _listModel != null)
		{
			_controlsListModel.setModel( _listModel.getCalculatedItemList());
			// Setting the adapter again makes the JList read the new collection through it.
			_listControl.setModel( _controlsListModel);
		}
		else
		{
			_listControl.setModel( new DefaultListModel());
		}
		_advancedCalculatedItemSelector.setModel( itemModel);

		checkForEnabledButtons();


	}


	/**
	 * The component is disabled while it is built and enabled afterwards. Listeners are added only
	 * after createComponents, because addListeners uses the controls it creates.
	 */
	public void init()
	{
		setEnabled( false);

		createComponents();

		repaint( 0);

		addListeners();

		validate();

		setEnabled( true);

		repaint();
	}


	/**
	 * The top half holds the editor and a row with Add and Update; the bottom half holds a label,
	 * the scrolled list and a row with the two delete buttons.
	 */
	public void createComponents()
	{

		setLayout( new GridBagLayout());
		setOpaque( false);
		setName("AdvancedCalculatedItemListSelector");

		// split containItemEditor and listPanel
		JPanel containItemEditor = new JPanel( );
		containItemEditor.setLayout( new GridBagLayout() );
		containItemEditor.setName( "containItemEditor");
		containItemEditor.setOpaque( false);

		_advancedCalculatedItemSelector = new AdvancedCalculatedItemSelector();
		// This minimum size is part of what the GridBagLayout and the split pane use when they
		// size the top half.
		_advancedCalculatedItemSelector.setMinimumSize( new Dimension( 300, 390) );
		_advancedCalculatedItemSelector.setName( "advancedCalculatedItemSelector");
		containItemEditor.add( _advancedCalculatedItemSelector,
		                       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
		                                              GridBagConstraints.NORTHWEST,
		                                              GridBagConstraints.BOTH,
		                                              new Insets(0, 0, 0, 0), 0, 0));

		// containAddUpdateButtons

		JPanel containAddUpdateButtons = new JPanel( );
		containAddUpdateButtons.setLayout( new GridBagLayout() );
		containAddUpdateButtons.setName( "containAddUpdateButtons");
		containAddUpdateButtons.setOpaque( false);

		_buttonAddItem = new JButton();
		_buttonAddItem.setName( "buttonAddItem");
		_buttonAddItem.setText( _addItemButtonLabel );
		// Add takes all the extra row width and is anchored SOUTHEAST, while Update has no weight,
		// so both buttons end up together at the right edge.
		containAddUpdateButtons.add( _buttonAddItem,
		                          new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
		                                                 GridBagConstraints.SOUTHEAST,
		                                                 GridBagConstraints.NONE,
		                                                 new Insets(4, 4, 4, 4), 0, 0));

		_buttonUpdateItem = new JButton();
		_buttonUpdateItem.setName( "buttonUpdateItem");
		_buttonUpdateItem.setText( _updateItemButtonLabel );
		containAddUpdateButtons.add( _buttonUpdateItem,
		                          new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
		                                                 GridBagConstraints.SOUTHEAST,
		                                                 GridBagConstraints.NONE,
		                                                 new Insets(4, 4, 4, 4), 0, 0));

		containItemEditor.add( containAddUpdateButtons,
		                          new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
		                                                 GridBagConstraints.SOUTHEAST,
		                                                 GridBagConstraints.HORIZONTAL,
		                                                 new Insets(0, 0, 0, 0), 0, 0));

		// list box panel

		JPanel listPanel = new JPanel( );
		listPanel.setLayout( new GridBagLayout() );
		listPanel.setName( "listPanel");
		listPanel.setOpaque( false);

		_listControl = new JList();
		_listControl.setModel(new DefaultListModel());
		_listControl.setName( "listControl");

		JScrollPane listScroll = new JScrollPane(_listControl);
		listScroll.setMinimumSize( new Dimension( 100, 50) );
		listScroll.setName( "listScroll");
		// The scroll pane is the only cell in this panel with vertical weight, so it takes all
		// extra height between the label (row 0) and the delete buttons (row 2).
		listPanel.add( listScroll,
		                          new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
		                                                 GridBagConstraints.CENTER,
		                                                 GridBagConstraints.BOTH,
		                                                 new Insets(0, 6, 0, 6), 0, 0));

		JLabel listLabel = new JLabel();
		listLabel.setName( "listLabel");
		listLabel.setText( _calculatedItemListLabel);
		listPanel.add( listLabel,
		                          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		                                                 GridBagConstraints.WEST,
		                                                 GridBagConstraints.NONE,
		                                                 new Insets(0, 4, 0, 0), 0, 0));

		JPanel containDeleteButtons = new JPanel( );
		containDeleteButtons.setLayout( new GridBagLayout() );
		containDeleteButtons.setName( "containDeleteButtons");
		containDeleteButtons.setOpaque( false);

		_buttonDeleteItem = new JButton();
		_buttonDeleteItem.setName( "buttonDeleteItem");
		_buttonDeleteItem.setText( _deleteItemButtonLabel );
		containDeleteButtons.add( _buttonDeleteItem,
		                          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		                                                 GridBagConstraints.SOUTHWEST,
		                                                 GridBagConstraints.NONE,
		                                                 new Insets(4, 4, 4, 4), 0, 0));

		_buttonDeleteAllItems = new JButton();
		_buttonDeleteAllItems.setName( "buttonDeleteAllItems");
		_buttonDeleteAllItems.setText( _deleteAllItemsButtonLabel );
		// Here the weighted cell is the second button and the anchor is SOUTHWEST, so both delete
		// buttons sit together at the left edge.
		containDeleteButtons.add( _buttonDeleteAllItems,
		                          new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
		                                                 GridBagConstraints.SOUTHWEST,
		                                                 GridBagConstraints.NONE,
		                                                 new Insets(4, 4, 4, 4), 0, 0));

		listPanel.add( containDeleteButtons,
		                          new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
		                                                 GridBagConstraints.SOUTHWEST,
		                                                 GridBagConstraints.HORIZONTAL,
		                                                 new Insets(0, 0, 0, 0), 0, 0));

		// The divider starts 400 pixels from the top; continuous layout redraws both halves while
		// the divider is dragged.
		JSplitPane splitEditorAndList = new JSplitPane( JSplitPane.VERTICAL_SPLIT, true, containItemEditor, listPanel);
		splitEditorAndList.setDividerLocation( 400 );
		splitEditorAndList.setName( "splitEditorAndList");
		splitEditorAndList.setOpaque( false);
		// A resize weight of 1.0 gives all extra or lost height to the editor half, so the list
		// keeps its height when the window is resized.
		splitEditorAndList.setResizeWeight( 1.0);

		add( splitEditorAndList,
		     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}



	public void addListeners()
	{
		// add list listener
		_InnerListSelectionListener = new InnerListSelectionListener( this);
		_listControl.addListSelectionListener( _InnerListSelectionListener);

		// add action listener button listener
		_InnerActionListener = new InnerActionListener(this);

		_buttonAddItem.addActionListener(_InnerActionListener);
		_buttonUpdateItem.addActionListener(_InnerActionListener);
		_buttonDeleteItem.addActionListener(_InnerActionListener);
		_buttonDeleteAllItems.addActionListener(_InnerActionListener);

		// add propertyChange listener to enable buttons
        _advancedCalculatedItemSelector.addPropertyChangeListener( new InnerChangeListener());
	}



	/**
	 * The editor's current item is offered to the list model. On success the selection is cleared
	 * and the editor starts on a blank item. If addCalculatedItem returns false, nothing changes
	 * and the entry stays in the editor.
	 */
	void processAddItemButton( )
	{
		if ( _listModel == null )
		{
			return;
		}
		CalculatedItemInterface itemModel = _advancedCalculatedItemSelector.getModel();
		if ( itemModel == null )
		{
			return;
		}

		if ( _listModel.addCalculatedItem( itemModel))
		{
			itemModel = _listModel.newCalculatedItem();
			_advancedCalculatedItemSelector.setModel( itemModel);
			clearSelectionState();
		}
	}

	void processDeleteAllItemsButton()
	{
		if ( _listModel == null )
		{
			return;
		}

		// clearSelectionState afterwards empties the JList selection and gives the editor a blank
		// item.
		_listModel.removeAllCalculatedItems();

		clearSelectionState();

	}

	/**
	 * Runs only when the list model has a selected item and the editor holds an item. The selected
	 * item is removed through the model's cursor, not by the JList index.
	 */
	void processDeleteItemButton()
	{
		if ( _listModel == null )
		{
			return;
		}
		CalculatedItemInterface itemModel = _advancedCalculatedItemSelector.getModel();
		if ( itemModel == null )
		{
			return;
		}

		CalculatedItemInterface  selectedItem = _listModel.getSelectedCalculatedItem();
		if ( selectedItem == null)
		{
			return;
		}
		_listModel.removeSelectedCalculatedItem();

		clearSelectionState();
	}

	void processListItemSelectedChanged( )
	{
		if ( _listModel == null )
		{
			return;
		}
		int index = _listControl.getSelectedIndex();
		  // getSelectedIndex returns -1 when no row is selected, and that value is passed on to
		  // the model unchanged.
		  _listModel.setSelectionCursor( index);

	    CalculatedItemInterface  selectedItem = _listModel.getSelectedCalculatedItem();
        if ( selectedItem == null)
        {
        	// When no item is selected, the editor and button states are left untouched.
        	return;
        }
        CalculatedItemInterface  itemModel = _listModel.newCalculatedItem( selectedItem);
		_advancedCalculatedItemSelector.setModel( itemModel);
		// A row is now loaded in the editor, so Update may be enabled once the item validates.
		_isUpdateAllowed = true;
		checkForEnabledButtons();
	}

	void processUpdateItemButton()
	{
		if ( _listModel == null )
		{
			return;
		}
		CalculatedItemInterface itemModel = _advancedCalculatedItemSelector.getModel();
		if ( itemModel == null )
		{
			return;
		}
		CalculatedItemInterface  selectedItem = _listModel.getSelectedCalculatedItem();
		if ( selectedItem == null)
		{
			return;
		}
		// If the editor holds the selected object itself, there is nothing to write back.
		if ( selectedItem == itemModel)
		{
			return;
		}
		_listModel.updateSelectedCalculatedItem( itemModel);
		_controlsListModel.refresh();
		// After the write the editor gets an item built from selectedItem, the reference fetched
		// before the update. Update stays allowed, so more edits can go to the same row.
		itemModel = _listModel.newCalculatedItem( selectedItem);
		_advancedCalculatedItemSelector.setModel( itemModel);
		_isUpdateAllowed = true;
		checkForEnabledButtons();
	}


	/**
	 * Example: a row is selected, _isUpdateAllowed is true and the editor's item fails
	 * validate(false). Add and Update are disabled; Delete is enabled because getSelectedIndex is
	 * not -1. Delete All depends only on the model's getSelectionCount being above zero.
	 */
	void checkForEnabledButtons( )
	{
		CalculatedItemInterface itemModel = _advancedCalculatedItemSelector.getModel();
		boolean turnItOn = itemModel != null && itemModel.validate( false);
		_buttonAddItem.setEnabled( turnItOn);
		_buttonUpdateItem.setEnabled( turnItOn && _isUpdateAllowed);

		boolean turnDeleteAllOn = ( _listModel != null && _listModel.getSelectionCount() > 0);
		boolean turnDeleteItemOn = ( _listControl.getSelectedIndex() != -1);
		_buttonDeleteAllItems.setEnabled(turnDeleteAllOn);
		_buttonDeleteItem.setEnabled( turnDeleteItemOn);
	}

	/**
	 * Uses _listModel without a null check; every caller has already returned when it is null.
	 */
	void clearSelectionState()
	{
		// clear state
		_listControl.clearSelection();
		_listModel.clearSelectionCursor();
		_controlsListModel.refresh();

        // new calculated item
        CalculatedItemInterface itemModel = _listModel.newCalculatedItem();
		_advancedCalculatedItemSelector.setModel( itemModel);

        _isUpdateAllowed = false;
		checkForEnabledButtons();
	}


	/**
	 * Comes straight from the embedded item selector, so callers get the editor's own panel.
	 */
	public ExpressionBuilderPanel getExpressionBuilderPanel()
	{
		return  _advancedCalculatedItemSelector.getExpressionBuilderPanel();
	}


/*
* ////////////////////////////////////////////////////////////////////////////////
*
*				inner class definitions
*
* ///////////////////////////////////////////////////////////////////////////////
*/
	@SASScope
	private class InnerActionListener implements ActionListener
	{
		/**
		 * Refers to the enclosing selector; each handler is called through it.
		 */
		AdvancedCalculatedItemListSelector m_container = null;

		public InnerActionListener( AdvancedCalculatedItemListSelector container )
		{
			m_container = container;
		}
		/**
		 * Compares the event source by identity against the four buttons, and at most one handler
		 * runs. Exceptions are caught and printed, so they do not leave actionPerformed.
		 */
		public void actionPerformed( ActionEvent event)
		{
			try
			{
				if ( event.getSource() == m_container._buttonAddItem)
				{
					m_container.processAddItemButton();
					return;
				}
				if ( event.getSource() == m_container._buttonDeleteAllItems)
				{
					m_container.processDeleteAllItemsButton();
					return;
				}
				if ( event.getSource() == m_container._buttonDeleteItem)
				{
					m_container.processDeleteItemButton();
					return;
				}
				if ( event.getSource() == m_container._buttonUpdateItem)
				{
					m_container.processUpdateItemButton();
					return;
				}
			} catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}

	@SASScope
	private class InnerListSelectionListener implements ListSelectionListener
	{
		AdvancedCalculatedItemListSelector m_container = null;

		public InnerListSelectionListener( AdvancedCalculatedItemListSelector container  )
		{
			m_container = container;
		}

		public void valueChanged( ListSelectionEvent event )
		{
			try
			{
				// Events from any other source are ignored.
				if ( event.getSource() != m_container._listControl )
				{
					return;
				}
				// Intermediate events while a selection is still being dragged are skipped, so the
				// handler runs once the selection is settled.
				if ( ! event.getValueIsAdjusting() )
				{
					m_container.processListItemSelectedChanged( );
				}
			} catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Listens on the embedded item selector. For the four expression properties only, it
	 * recomputes the button states.
	 */
	@SASScope
	class InnerChangeListener implements PropertyChangeListener
	{
		 public void propertyChange(PropertyChangeEvent e)
		 {
			 Object oldVal = e.getOldValue();
			 Object newVal = e.getNewValue();
			 Object propagationId = e.getPropagationId();

			 String name = e.getPropertyName();
			 // Property names are compared by reference (==) with the selector's constants; the
			 // old value, new value and propagation id read above play no part in the decision.
			 if (   name != null
			     && ( name == AdvancedCalculatedItemSelector.EXPRESSION_TEXT
					 ||                name == AdvancedCalculatedItemSelector.EXPRESSION_NAME
					 ||                name == AdvancedCalculatedItemSelector.EXPRESSION_DESCRIPTION
					 ||                name == AdvancedCalculatedItemSelector.EXPRESSION_TYPE))
				 checkForEnabledButtons( );
		 }
	}

	/*--------------------------------------------------------------------------
	    * help methods, delegated to the item selector
	    *--------------------------------------------------------------------------*/
	  public String getDefaultHelpProduct() {

	    // All three help settings come from the embedded item selector, so this component reports
	    // the same help as its editor.
	    return _advancedCalculatedItemSelector.getDefaultHelpProduct();
	  }

	  public String getDefaultHelpMapID() {

	    return _advancedCalculatedItemSelector.getDefaultHelpMapID();
	  }

	  public SASJavaHelp getDefaultSASJavaHelp() {

	    return _advancedCalculatedItemSelector.getDefaultSASJavaHelp();
	  }

}
