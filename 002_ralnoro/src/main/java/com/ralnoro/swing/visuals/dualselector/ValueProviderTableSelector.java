/*
 * Provides a two-pane Swing selector: the source side is a ValueProviderDualSelectorAdapter that
 * browses or searches a value provider, and the target side is a ValueListEditor table that holds
 * the chosen items. All public constructors funnel through a chain of this(...) calls into one
 * private constructor. That constructor resolves the data type, builds both adapters, sets the
 * target columns from the kind of source component, and registers listeners. Transfers run through
 * the inherited BaseDualSelector code; the overrides here add a wait cursor, mute target-table
 * button refreshes during a transfer, and reject selections that mix ALL/OTHER with regular items.
 * The class is also an EditorInterface whose value is the list of target items; a FocusManager
 * listener fires editingStarted and editingStopped as focus enters or leaves, and events from the
 * child editor are passed on to this selector's own listeners.
 */
package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.SpecialValues;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.models.itemlistmanager.ItemListManagerViewerInterface;
import com.ralnoro.prompts.ViewQueryCacheInterface;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.storage.valueprovider.ValueProviderUtil;
import com.ralnoro.swing.models.ValueItemsToTableModelAdapter;
import com.ralnoro.swing.visuals.DatePicker;
import com.ralnoro.swing.visuals.EditorFactory;
import com.ralnoro.swing.visuals.EditorInterface;
import com.ralnoro.swing.visuals.EditorListener;
import com.ralnoro.swing.visuals.ValueListEditor;
import com.ralnoro.swing.visuals.ValuePicker;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.util.ChangeCursorCommand;
import com.ralnoro.swing.visuals.util.TreeUtil;
import com.ralnoro.table.TrueRowCountCalculatedInterface;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.Resources;
import com.ralnoro.visuals.adapters.EqualSpacePartitioner;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * <p> Allows browsing, searching, and transferring of items from a
 * ValueProvider to ValueList (table format). If browsing (indicated
 * by &CNT.BROWSE&CNT. or &CNT.BROWSE_VALUES&CNT.), then the
 * user can browse or change the value provider dynamically to
 * select items from a value provider.  If the value provider
 * is a search enabled value provider (indicated by  &CNT.SEARCH&CNT.)
 * then the user can perform searches to select items.
 * </p>
 * 
 * <p> <strong>See Also:</strong> <ul>
 *      <li> {@link DualSelectorMouseListener}
 *      <li> {@link DualSelectorListener}
 *		<li> {@link DualSelectorBase}
 *		<li> {@link ValueProviderDualSelectorAdapter}
 *	</ul> </p>
 * 
 */
@SASScope
public class ValueProviderTableSelector extends BaseDualSelector
	  implements ChangeListener, EditorInterface, EditorListener, TableModelListener
{
	/**
	 * Prefix passed with every RB.getStringResource lookup in this class, for example together
	 * with "label.txt" to name the label column.
	 */
	public static final String RB_KEY = "ValueProviderTableSelector.";

	private static final long serialVersionUID = 3104253127139729637L;
	/**
	 * Only the values 20 and 30 make isBrowsing true. The field is set in the constructor and in
	 * setBrowseAndSearchVisible.
	 */
	private int browseMode;
	private boolean search;
	private boolean editable;
	private boolean reorderingAllowed;
	/**
	 * Toggled only by focusOwnerListener: true while the focus owner is inside this component, and
	 * false after focus leaves.
	 */
	private boolean isEditing;
	/**
	 * Latch that lets valueModified forward just the first notification. It is cleared when focus
	 * leaves the component.
	 */
	private boolean valueModified;
	/**
	 * Predefined add button of the value list editor. It is reused with a new icon and placed in
	 * editButtonPanel when the selector is editable.
	 */
	public JButton addEditButton;
	/**
	 * Created by updateEditField when editable is true. It is kept so that the same method can
	 * remove it from middleContainer when editable turns false.
	 */
	private JPanel editButtonPanel;
	/**
	 * Built lazily by createPopupMenu and reused for every later tree popup.
	 */
	private JPopupMenu popupMenu;
	/**
	 * Set only while setSelectedItems rebuilds the target, so that valueChanged does not relay
	 * those programmatic changes.
	 */
	private boolean ignoreEvents;
	/**
	 * Raised for the whole of transferItems and transferAllItems so the target-model listener
	 * added in addListeners skips its per-event button refresh.
	 */
	private boolean ignoreEventFromTransfer;
	/**
	 * Shows the wait cursor on this component while transferAllSourceItems runs.
	 */
	private ChangeCursorCommand changeCursorCommand;
	private EventListenerList listenerList = new EventListenerList();
	/**
	 * Created on first use and then shared by all four fire methods; its source is always this
	 * selector.
	 */
	transient protected ChangeEvent changeEvent = null;
	/**
	 * Assigned at the end of the full constructor and registered for "focusOwner". addNotify
	 * registers it again and removeNotify takes it off.
	 */
	transient private PropertyChangeListener focusOwnerListener;

	/**
	 * Creates a new <code>ValueProviderTableSelector</code> instance.
	 * 
	 * @param valueProvider a <code>ValueProviderInterface</code> value
	 * @param browseMode an <code>int</code> value
	 * @param search a <code>boolean</code> value
	 * @param locale a <code>Locale</code> value
	 */
	public ValueProviderTableSelector(
		ValueProviderInterface valueProvider,
		int browseMode,
		boolean search,
		Locale locale)
	{
		// Defaults editable to false and passes no error handler. Every public constructor that
		// takes a ValueProviderInterface ends in the private constructor with a null adapter.
		this(valueProvider, browseMode, search, false, null, locale);
	}

	/**
	 * Creates a new <code>ValueProviderTableSelector</code> instance.
	 * 
	 * @param valueProvider a <code>ValueProviderInterface</code> value
	 * @param browseMode an <code>int</code> value
	 * @param search a <code>boolean</code> value
	 * @param errorHandler a <code>GenericErrorHandlerInterface</code> value
	 * @param locale a <code>Locale</code> value
	 */
	public ValueProviderTableSelector(
		ValueProviderInterface valueProvider,
		int browseMode,
		boolean search,
		GenericErrorHandlerInterface errorHandler,
		Locale locale)
	{
		this(valueProvider, browseMode, search, false, errorHandler, locale);
	}

	/**
	 * Creates a new <code>ValueProviderTableSelector</code> instance.
	 * 
	 * @param valueProvider a <code>ValueProviderInterface</code> value
	 * @param browseMode an <code>int</code> value
	 * @param search a <code>boolean</code> value
	 * @param editable a <code>boolean</code> value
	 * @param errorHandler a <code>GenericErrorHandlerInterface</code> value
	 * @param locale a <code>Locale</code> value
	 */
	public ValueProviderTableSelector(
		ValueProviderInterface valueProvider,
		int browseMode,
		boolean search,
		boolean editable,
		GenericErrorHandlerInterface errorHandler,
		Locale locale)
	{
		this(valueProvider, browseMode, search, editable, false, errorHandler, locale);
	}

	/**
	 * Creates a new <code>ValueProviderTableSelector</code> instance.
	 * 
	 * @param valueProvider a <code>ValueProviderInterface</code> value
	 * @param browseMode an <code>int</code> value
	 * @param search a <code>boolean</code> value
	 * @param editable a <code>boolean</code> value
	 * @param reorderingAllowed a <code>boolean</code> value
	 * @param errorHandler a <code>GenericErrorHandlerInterface</code> value
	 * @param locale a <code>Locale</code> value
	 */
	public ValueProviderTableSelector(
		ValueProviderInterface valueProvider,
		int browseMode,
		boolean search,
		boolean editable,
		boolean reorderingAllowed,
		GenericErrorHandlerInterface errorHandler,
		Locale locale)
	{
		this(valueProvider, browseMode, search, editable, reorderingAllowed, errorHandler, null, locale);
	}

	/**
	 * Creates a new <code>ValueProviderTableSelector</code> instance.
	 * 
	 * @param valueProvider a <code>ValueProviderInterface</code> value
	 * @param browseMode an <code>int</code> value
	 * @param search a <code>boolean</code> value
	 * @param editable a <code>boolean</code> value
	 * @param reorderingAllowed a <code>boolean</code> value
	 * @param errorHandler a <code>GenericErrorHandlerInterface</code> value
	 * @param dataType a <code>DataTypeInterface</code> value
	 * @param locale a <code>Locale</code> value
	 */
	public ValueProviderTableSelector(
		ValueProviderInterface valueProvider,
		int browseMode,
		boolean search,
		boolean editable,
		boolean reorderingAllowed,
		GenericErrorHandlerInterface errorHandler,
		DataTypeInterface dataType,
		Locale locale)
	{
		// -1 is passed as the page size when the caller gives none.
		this(valueProvider, browseMode, search, editable, reorderingAllowed, errorHandler, dataType, -1, locale);
	}

	public ValueProviderTableSelector(
		ValueProviderInterface valueProvider,
		int browseMode,
		boolean search,
		boolean editable,
		boolean reorderingAllowed,
		GenericErrorHandlerInterface errorHandler,
		DataTypeInterface dataType,
		int pageSize,
		Locale locale)
	{
		this(valueProvider, browseMode, search, editable, reorderingAllowed, errorHandler, dataType, pageSize, null, locale);
	}

	/**
	 * Creates a new <code>ValueProviderTableSelector</code> instance.
	 * 
	 * @param valueProvider a <code>ValueProviderInterface</code> value
	 * @param browseMode an <code>int</code> value
	 * @param search a <code>boolean</code> value
	 * @param editable a <code>boolean</code> value
	 * @param reorderingAllowed a <code>boolean</code> value
	 * @param errorHandler a <code>GenericErrorHandlerInterface</code> value
	 * @param dataType a <code>DataTypeInterface</code> value
	 * @param pageSize an <code>int</code> value
	 * @param viewQueryCache a <code>ViewQueryCacheInterface</code> value
	 * @param locale a <code>Locale</code> value
	 */
	public ValueProviderTableSelector(
		ValueProviderInterface valueProvider,
		int browseMode,
		boolean search,
		boolean editable,
		boolean reorderingAllowed,
		GenericErrorHandlerInterface errorHandler,
		DataTypeInterface dataType,
		int pageSize,
		ViewQueryCacheInterface viewQueryCache,
		Locale locale)
	{
		// A null adapter makes the private constructor build its own
		// ValueProviderDualSelectorAdapter around valueProvider.
		this(null, valueProvider, browseMode, search, editable, reorderingAllowed, errorHandler, dataType, pageSize, viewQueryCache, locale);
	}
    /**
     * Creates a new <code>ValueProviderTableSelector</code> instance.
     * 
     * @param adapter
     * @param browseMode an <code>int</code> value
     * @param search a <code>boolean</code> value
     * @param editable a <code>boolean</code> value
     * @param reorderingAllowed a <code>boolean</code> value
     * @param locale a <code>Locale</code> value
     */
    public ValueProviderTableSelector(
                                      ValueProviderDualSelectorAdapter adapter,
                                      int browseMode,
                                      boolean search,
                                      boolean editable,
                                      boolean reorderingAllowed,
                                      Locale locale)
    {
        this(adapter, browseMode, search, editable, reorderingAllowed, null, null, locale);
    }
	/**
	 * Creates a new <code>ValueProviderTableSelector</code> instance.
	 * 
	 * @param adapter a <code>ValueProviderDualSelectorAdapter</code> value
	 * @param browseMode an <code>int</code> value
	 * @param search a <code>boolean</code> value
	 * @param editable a <code>boolean</code> value
	 * @param reorderingAllowed a <code>boolean</code> value
	 * @param errorHandler a <code>GenericErrorHandlerInterface</code> value
	 * @param dataType a <code>DataTypeInterface</code> value
	 * @param locale a <code>Locale</code> value
	 */
	public ValueProviderTableSelector(
		ValueProviderDualSelectorAdapter adapter,
		int browseMode,
		boolean search,
		boolean editable,
		boolean reorderingAllowed,
		GenericErrorHandlerInterface errorHandler,
		DataTypeInterface dataType,
		Locale locale)
	{
		// The value provider is read from the adapter's current model, so the adapter must be
		// non-null here.
		this(adapter, adapter.getModel(), browseMode, search, editable, reorderingAllowed, locale);
	}
        private ValueProviderTableSelector(
	                                                      ValueProviderDualSelectorAdapter adapter,
	                                                      ValueProviderInterface valueProvider,
	                                                      int browseMode,
	                                                      boolean search,
	                                                      boolean editable,
	                                                      boolean reorderingAllowed,
	                                                      Locale locale)
        {
          this(adapter, valueProvider, browseMode, search, editable, reorderingAllowed, null, locale);
        }
        private ValueProviderTableSelector(
                                                      ValueProviderDualSelectorAdapter adapter,
                                                      ValueProviderInterface valueProvider,
                                                      int browseMode,
                                                      boolean search,
                                                      boolean editable,
                                                      boolean reorderingAllowed,
                                                      GenericErrorHandlerInterface errorHandler,
                                                      Locale locale)
        {
         this(adapter, valueProvider, browseMode, search, editable, reorderingAllowed, errorHandler, null, locale); 
        }
	private ValueProviderTableSelector(
		ValueProviderDualSelectorAdapter adapter,
		ValueProviderInterface valueProvider,
		int browseMode,
		boolean search,
		boolean editable,
		boolean reorderingAllowed,
		GenericErrorHandlerInterface errorHandler,
		DataTypeInterface dataType,
		Locale locale)
	{
		// The page size defaults to -1 on this path.
		this(adapter, valueProvider, browseMode, search, editable, reorderingAllowed, errorHandler, dataType, -1, locale);
	}

	private ValueProviderTableSelector(
		ValueProviderDualSelectorAdapter adapter,
		ValueProviderInterface valueProvider,
		int browseMode,
		boolean search,
		boolean editable,
		boolean reorderingAllowed,
		GenericErrorHandlerInterface errorHandler,
		DataTypeInterface dataType,
		int pageSize,
		Locale locale)
	{
		this(adapter, valueProvider, browseMode, search, editable, reorderingAllowed, errorHandler, dataType, -1, null, locale);
	}

	private ValueProviderTableSelector(
		ValueProviderDualSelectorAdapter adapter,
		ValueProviderInterface valueProvider,
		int browseMode,
		boolean search,
		boolean editable,
		boolean reorderingAllowed,
		GenericErrorHandlerInterface errorHandler,
		DataTypeInterface dataType,
		int pageSize,
		ViewQueryCacheInterface viewQueryCache,
		Locale locale)
	{
		// The flags are stored first because isBrowsing and the other setup steps below read them.
		this.browseMode = browseMode;
		this.search = search;
		this.editable = editable;
		this.reorderingAllowed = reorderingAllowed;
		this.changeCursorCommand = new ChangeCursorCommand(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.ignoreEvents = false;

		this.setLocale(locale);
		this.setDesignTime(com.ralnoro.beans.Util.isDesignTime());
		// -1 turns off the capacity check in canTransferSelectedSourceItems, which runs only when
		// the maximum is 0 or more.
		this.targetMaximumCount = -1;
		this.dragAndDropEnabled = true;

		// The data type is chosen in this order: the explicit argument, then the provider's
		// getDataType, then StringType.DEFAULT_INSTANCE. A ValueProviderException is logged and
		// falls through to the default.
		if (dataType == null && valueProvider != null)
		{
			try
			{
				dataType = valueProvider.getDataType();
			}
			catch (ValueProviderException ex)
			{
				LoggerRepository2.getLogger(ValueProviderTableSelector.class.getName(), null).error(ex.getMessage(), ex);
			}
		}
		if (dataType == null)
			dataType = StringType.DEFAULT_INSTANCE;
		// With no adapter, a new one is built from every argument. An existing adapter gets the
		// provider only when one is supplied; otherwise it keeps its current model.
		if (adapter == null)
			adapter = new ValueProviderDualSelectorAdapter(valueProvider, browseMode, search, this, errorHandler, dataType, pageSize, viewQueryCache, locale);
		else if (valueProvider != null)
			adapter.setModel(valueProvider);
		this.sourceAdapter = adapter;
		// Gives the source adapter a back-reference to this selector.
		adapter.setParentSelector(this);
		// The target's cell editor comes from the data type. A DatePicker is additionally allowed
		// to offer relative dates.
		EditorInterface editor = EditorFactory.defaultInstance.getEditor(dataType, locale);
		if (editor instanceof DatePicker)
			((DatePicker) editor).setShowRelativeDates(true);
		this.targetAdapter = new ValueListEditorDualSelectorAdapter(this, editor);

		ValueListEditor vle = ((ValueListEditorDualSelectorAdapter) targetAdapter).getValueListEditor();
		// The edit and add buttons are taken off the editor's toolbar. The add button is still
		// fetched through getPredefinedButton further down and reused as addEditButton.
		vle.removeButton(ValueListEditor.BUTTON_EDIT);
		vle.removeButton(ItemListManagerViewerInterface.BUTTON_ADD);

		//set the appropriate column names
		ValueItemsToTableModelAdapter tm = new ValueItemsToTableModelAdapter(new java.util.ArrayList());
		// The list holds the property keys shown per column, while setColumnName sets header text
		// by index. Start with one LABEL column.
		List columns = new ArrayList();
		columns.add("LABEL");
		// Resulting layouts: a tree source gives LABEL then PARENT. A non-tree source whose
		// provider displays values gives VALUE then LABEL, with header 0 renamed to "value" and
		// header 1 to "label". Any other source keeps LABEL alone.
		tm.setColumnName(RB.getStringResource(RB_KEY, "label.txt", this.getLocale()), 0);
		if (valueProvider != null)
		{
			Component sourceComp = null;
			// The browse component is looked up only when browsing; otherwise sourceComp stays
			// null and the non-tree branch is taken.
			if (isBrowsing())
				sourceComp = ((ValueProviderDualSelectorAdapter) sourceAdapter).getBrowseAdapter().getComponent();
			if (sourceComp instanceof JTree)
			{
				tm.setColumnName(RB.getStringResource(RB_KEY, "parentPath.txt", this.getLocale()), 1);
				columns.add(ValueItem.PARENT);
			}
			else {
				boolean multi = ((ValueProviderDualSelectorAdapter) sourceAdapter).getModel().isValueDisplayed();
				if (multi)
				{
					tm.setColumnName(RB.getStringResource(RB_KEY, "value.txt", this.getLocale()), 0);
					tm.setColumnName(RB.getStringResource(RB_KEY, "label.txt", this.getLocale()), 1);
					columns.add(0, "VALUE");
				}
				// This selector listens to the source table's model, so tableChanged can refresh
				// buttons when rows are inserted or deleted.
				if (sourceComp instanceof JTable)
				{
					((JTable) sourceComp).getModel().addTableModelListener(this);
				}
			}
		}
		tm.setColumns(columns);
		vle.setModel(tm);
		ValueProviderDualSelectorAdapter.setPropertiesOnTable(vle.getTable());

		// The target table is sized to show five rows.
		int visibleRowCount = 5;
		TableView targetTable = ((ValueListEditor) targetAdapter.getComponent()).getTable();
		targetTable.setVisibleRowCount(visibleRowCount);

		initializeBaseDualSelector();
		// Only the first and third columns are flagged for partitioning, with a minimum of 100.
		// The cast below assumes the main panel already uses an AutoSizingGridLayout.
		EqualSpacePartitioner partition = new EqualSpacePartitioner(false);
		partition.setPartitionsToDivide(new boolean[] { true, false, true });
		partition.setMinimumSize(100);
		((AutoSizingGridLayout) mainPanel.getLayout()).setColumnSpacePartitioner(partition);

		setAlternatingSingleButtonIcons(Resources.getImageIcon("ArrowRightAdd.gif", 16), Resources.getImageIcon("ArrowLeftRemove.gif", 16));
		setAlternatingMultipleButtonIcons(Resources.getImageIcon("ArrowRightAddAll.gif", 16), Resources.getImageIcon("ArrowLeftRemoveAll.gif", 16));
		// The cast assumes the predefined add button is a JButton.
		addEditButton = (JButton) vle.getPredefinedButton(ItemListManagerViewerInterface.BUTTON_ADD, 0);
		addEditButton.setIcon(Resources.getImageIcon("ArrowRightAdd.gif", 16));
		this.setOpaque(false);
		// Items are copied from the source to the target, and duplicates are disallowed under the
		// base class's copy-mode settings.
		setCopyModeEnabled(true);
		setCopyModeDuplicatesAllowed(false);
		// The source label is hidden when not browsing, or when browsing and searching together;
		// setBrowseAndSearchVisible applies the same rule.
		if ((isBrowsing() && search) || !isBrowsing())
		{
			sourceLabel.setVisible(false);
		}
		addSourceListeners();
		targetTable.addMouseListener(targetMouseListener);
		// Runs before initialized is set. It hands the provider to the source adapter, may rebuild
		// the tree columns, fires a "model" property change and refreshes the buttons.
		this.setModel(valueProvider);
		this.initialized = true;
		ensureButtonsEnabled();
		addListeners();
		updateUI();
		targetAdapter.getComponent().setOpaque(false);
		targetAdapter.getContainerComponent().setOpaque(false);
		targetTable.setRowSelectionAllowed(true);
		targetTable.setColumnSelectionAllowed(false);
		targetTable.setCellSelectionEnabled(false);

		// The editor's own panel stays hidden. When editable is true, updateEditField shows the
		// editor component in the source bottom container instead.
		if (vle.getEditorPanel() != null)
		{
			vle.getEditorPanel().setVisible(false);
		}
		updateEditField();

		updateReorderingButtons();
		vle.addEditorListener(this);
		// On each focus-owner change, a focus owner inside this selector sets isEditing and fires
		// editingStarted, so the event repeats as focus moves between children. A focus owner
		// outside it, while editing, clears both flags and fires editingStopped. A null focus
		// owner is ignored.
		focusOwnerListener =
			new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt)
				{
					Component comp = FocusManager.getCurrentManager().getFocusOwner();
					if (comp != null)
					{
						boolean owner = SwingUtilities.isDescendingFrom(comp, ValueProviderTableSelector.this);
						if (isEditing && !owner)
						{
							isEditing = false;
							valueModified = false;
							fireEditingStopped();
						}
						else if (owner)
						{
							isEditing = true;
							fireEditingStarted();
						}
					}
				}
			};
		FocusManager.getCurrentManager().addPropertyChangeListener("focusOwner", focusOwnerListener);
	}

	/**
	 * The listener is removed and then added so that it is registered exactly once. This holds
	 * whether it is still registered from the constructor or was dropped by an earlier
	 * removeNotify.
	 */
	public void addNotify()
	{
		super.addNotify();
		if (focusOwnerListener != null)
		{
			FocusManager.getCurrentManager().removePropertyChangeListener("focusOwner", focusOwnerListener);
			FocusManager.getCurrentManager().addPropertyChangeListener("focusOwner", focusOwnerListener);
		}
	}

	/**
	 * The focus listener is unregistered before the component leaves its hierarchy, so a detached
	 * selector stops reacting to focus changes.
	 */
	public void removeNotify()
	{
		if (focusOwnerListener != null)
			FocusManager.getCurrentManager().removePropertyChangeListener("focusOwner", focusOwnerListener);
		super.removeNotify();
	}

	/**
	 * See {@link com.ralnoro.swing.visuals.dualselector.BaseDualSelector#actionPerformed(java.awt.event.ActionEvent)}
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The popup is shown only for the single-item button in the source-to-target direction
		// (direction false), and only when the source is a tree with exactly one selected node
		// that has children. Every other case falls through to the base behaviour.
		Object source = e.getSource();
		if (source == alternatingSingleButton && !direction)
		{
			if (((ValueProviderDualSelectorAdapter) sourceAdapter).getSelectedAdapter().getComponent() instanceof JTree)
			{
				JTree tree = (JTree) ((ValueProviderDualSelectorAdapter) sourceAdapter).getSelectedAdapter().getComponent();
				TreePath[] paths = tree.getSelectionPaths();
				if (paths != null && paths.length == 1
					&& tree.getModel().getChildCount(paths[0].getLastPathComponent()) > 0)
				{
					// The popup is sized and placed just below the single-item button, in its
					// parent's coordinates.
					JPopupMenu popup = createPopupMenu();
					popup.pack();
					Dimension menuSize = com.ralnoro.swing.visuals.util.Util.computePopupMenuSize(popup, this);
					Point popupLoc =
						com.ralnoro.swing.visuals.util.Util.computePopupMenuLocation(
							alternatingSingleButton.getX(),
							alternatingSingleButton.getY() + alternatingSingleButton.getHeight() + 1,
							menuSize.width,
							menuSize.height,
							alternatingSingleButton.getParent());
					popup.show(alternatingSingleButton.getParent(), popupLoc.x, popupLoc.y);
					// The method returns here so no transfer happens yet. The transfer runs when
					// the user picks one of the popup's actions.
					return;
				}
			}
		}
		super.actionPerformed(e);
	}
	/**
	 * The menu is built once. Its labels are read in the locale current at first use and are not
	 * refreshed afterwards.
	 */
	private JPopupMenu createPopupMenu()
	{
		if (popupMenu == null)
		{
			popupMenu = new JPopupMenu();
			popupMenu.add(new TransferParentAction());
			popupMenu.add(new TransferParentAndChildrenAction());
			popupMenu.add(new TransferParentAndAllChildrenAction());
		}
		return popupMenu;
	}

	// Move modes: 1 = parent only, 2 = parent and children, 3 = parent and all descendants
	@SASScope
	private class TransferParentAction extends AbstractAction
	{
		public TransferParentAction()
		{
			super(RB.getStringResource(RB_KEY, "addItem.txt", getLocale()));
			this.putValue(SHORT_DESCRIPTION, RB.getStringResource(RB_KEY, "addItemToolTip.txt", getLocale()));
		}
		/**
		 * Mode 1 needs no restoring, because the other two actions return the tree adapter to mode
		 * 1 when they finish.
		 */
		public void actionPerformed(ActionEvent e)
		{
			JTreeDualSelectorAdapter treeAdapter =
				(JTreeDualSelectorAdapter) ((ValueProviderDualSelectorAdapter) sourceAdapter).getSelectedAdapter();
			((ValueProviderDualSelectorAdapter.ValueProviderTreeDualSelectorAdapter) treeAdapter).setMoveMode(1);
			transferSourceItems();
		}
	}

	@SASScope
	private class TransferParentAndChildrenAction extends AbstractAction
	{
		public TransferParentAndChildrenAction()
		{
			super(RB.getStringResource(RB_KEY, "addItemAndChildren.txt", getLocale()));
			this.putValue(SHORT_DESCRIPTION, RB.getStringResource(RB_KEY, "addItemAndChildrenToolTip.txt", getLocale()));
		}
		public void actionPerformed(ActionEvent e)
		{
			JTreeDualSelectorAdapter treeAdapter =
				(JTreeDualSelectorAdapter) ((ValueProviderDualSelectorAdapter) sourceAdapter).getSelectedAdapter();
			// The finally block puts the mode back to 1 even if the transfer throws, so later
			// plain transfers move only the parent.
			try
			{
				((ValueProviderDualSelectorAdapter.ValueProviderTreeDualSelectorAdapter) treeAdapter).setMoveMode(2);
				transferSourceItems();
			}
			finally
			{
				((ValueProviderDualSelectorAdapter.ValueProviderTreeDualSelectorAdapter) treeAdapter).setMoveMode(1);
			}
		}
	}

	@SASScope
	private class TransferParentAndAllChildrenAction extends AbstractAction
	{
		public TransferParentAndAllChildrenAction()
		{
			super(RB.getStringResource(RB_KEY, "addItemAndAllChildren.txt", getLocale()));
			this.putValue(SHORT_DESCRIPTION, RB.getStringResource(RB_KEY, "addItemAndAllChildrenToolTip.txt", getLocale()));
		}
		public void actionPerformed(ActionEvent e)
		{
			JTreeDualSelectorAdapter treeAdapter =
				(JTreeDualSelectorAdapter) ((ValueProviderDualSelectorAdapter) sourceAdapter).getSelectedAdapter();
			// Same pattern as the children action but with mode 3; mode 1 is restored in finally.
			try
			{
				((ValueProviderDualSelectorAdapter.ValueProviderTreeDualSelectorAdapter) treeAdapter).setMoveMode(3);
				transferSourceItems();
			}
			finally
			{
				((ValueProviderDualSelectorAdapter.ValueProviderTreeDualSelectorAdapter) treeAdapter).setMoveMode(1);
			}

		}
	}


	/**
	 * Any browseMode other than 20 or 30 means no browse component is consulted by the code here.
	 */
	private boolean isBrowsing()
	{
		return browseMode == 20 || browseMode == 30;
	}

	/**
	 * Get the ValueProviderDualSelectorAdapter from this value provider
	 * selector
	 * 
	 * @return a <code>ValueProviderDualSelectorAdapter</code> value
	 */
	public ValueProviderDualSelectorAdapter getSourceAdapter()
	{
		return (ValueProviderDualSelectorAdapter) sourceAdapter;
	}

	/**
	 * The move up and move down buttons are shown or hidden rather than enabled or disabled,
	 * following reorderingAllowed.
	 */
	private void updateReorderingButtons()
	{
		ValueListEditor vle = ((ValueListEditorDualSelectorAdapter) targetAdapter).getValueListEditor();
		((Component) vle.getPredefinedButton(ItemListManagerViewerInterface.BUTTON_MOVE_UP, 0)).setVisible(reorderingAllowed);
		((Component) vle.getPredefinedButton(ItemListManagerViewerInterface.BUTTON_MOVE_DOWN, 0)).setVisible(reorderingAllowed);
	}

	/**
	 * When editable, the add button goes into its own panel in middleContainer, and the source
	 * bottom container is switched to one column holding a "custom" label and the target editor's
	 * input component. When not editable and a panel exists, the panel is removed and the bottom
	 * container is emptied.
	 */
	private void updateEditField()
	{
		if (editable)
		{
			editButtonPanel = new JPanel();
			editButtonPanel.setOpaque(false);
			AutoSizingGridLayout editButtonPanelLayout = new AutoSizingGridLayout(1, 1, 0, 0, false, false, false);
			editButtonPanelLayout.setDefaultCellGravity(8);
			editButtonPanelLayout.setGridGravity(8);
			editButtonPanel.setLayout(editButtonPanelLayout);
			editButtonPanel.add(addEditButton);

			middleContainer.add(editButtonPanel);
			AutoSizingGridLayout sourceBottomActionButtonContainerLayout = (AutoSizingGridLayout) this.getSourceBottomActionButtonContainer().getLayout();
			sourceBottomActionButtonContainerLayout.setColumns(1);
			sourceBottomActionButtonContainerLayout.setRows(-1);
			sourceBottomActionButtonContainerLayout.setFillCell(true);
			sourceBottomActionButtonContainerLayout.setRemainderColumn(1);
			sourceBottomActionButtonContainerLayout.setUseColumnRemainder(true);
			this.getSourceBottomActionButtonContainer().add(
				new JLabel(RB.getStringResource(RB_KEY, "customLabel.txt", getLocale())));
			ValueListEditor vle = ((ValueListEditorDualSelectorAdapter) targetAdapter).getValueListEditor();
			this.getSourceBottomActionButtonContainer().add(vle.getEditor().getEditorComponent());
		}
		else if (editButtonPanel != null)
		{
			middleContainer.remove(editButtonPanel);
			this.getSourceBottomActionButtonContainer().removeAll();
		}
	}

	/**
	 * sourceMouseListener is attached to the browse component when browsing and to the search
	 * component when search is on. Both can apply at the same time.
	 */
	private void addSourceListeners()
	{
		if (isBrowsing())
		{
			((ValueProviderDualSelectorAdapter) sourceAdapter).getBrowseComponent().addMouseListener(sourceMouseListener);
		}
		if (search)
		{
			((ValueProviderDualSelectorAdapter) sourceAdapter).getSearchAdapter().getComponent().addMouseListener(sourceMouseListener);
		}
	}

	/**
	 * Set the browse and search properties to be visible as specified
	 * by the browseMode and search parameters.
	 * 
	 * @param browseMode an <code>int</code> value
	 * @param search a <code>boolean</code> value
	 */
	public void setBrowseAndSearchVisible(int browseMode, boolean search)
	{
		// The fields are updated before the adapter call because isBrowsing and the label rule
		// below read them.
		this.browseMode = browseMode;
		this.search = search;

		// When the adapter reports true, the source container is rebuilt in a fixed order: label,
		// top buttons, adapter container, bottom buttons. Mouse listeners are then attached again.
		if (((ValueProviderDualSelectorAdapter) sourceAdapter).setBrowseAndSearchVisible(browseMode, search))
		{
			sourceContainer.removeAll();
			sourceContainer.add(sourceLabel);
			sourceContainer.add(sourceTopButtonContainer);
			sourceContainer.add(sourceAdapter.getContainerComponent());
			sourceContainer.add(sourceBottomButtonContainer);
			addSourceListeners();
		}
		// The label is visible only when browsing without search. For example, browsing with
		// search gives (false || false) && true, which is false.
		sourceLabel.setVisible((!isBrowsing() || !search) && isBrowsing());
	}

	/**
	 * Reloads the values shown inthe TableView of this selector
	 * 
	 */
	public void reloadValues()
	{
		((ValueProviderDualSelectorAdapter) this.sourceAdapter).reloadValues();
		// After the source reloads, the target headers and column keys are rebuilt, but only when
		// the source has a model.
		if (targetAdapter != null && ((ValueProviderDualSelectorAdapter) this.sourceAdapter).getModel() != null)
		{
			Component sourceComp = null;
			if (isBrowsing())
				sourceComp = ((ValueProviderDualSelectorAdapter) sourceAdapter).getBrowseAdapter().getComponent();
			List columns = new ArrayList();
			ValueItemsToTableModelAdapter tm = (ValueItemsToTableModelAdapter) ((ValueListEditorDualSelectorAdapter) targetAdapter).getValueListEditor()
				.getModel();
			if (sourceComp instanceof JTree)
			{
				tm.setColumnName(RB.getStringResource(RB_KEY, "label.txt", this.getLocale()), 0);
				tm.setColumnName(RB.getStringResource(RB_KEY, "parentPath.txt", this.getLocale()), 1);
				columns.add("LABEL");
				columns.add(ValueItem.PARENT);
			}
			else {
				boolean multi = ((ValueProviderDualSelectorAdapter) sourceAdapter).getModel().isValueDisplayed();
				tm.setColumnName(RB.getStringResource(RB_KEY, "value.txt", this.getLocale()), 0);
				// For a non-value source the label header overwrites the "value" header at index
				// 0, giving a single LABEL column. When multi is true the result is "value" at 0
				// and "label" at 1, with columns VALUE then LABEL.
				tm.setColumnName(RB.getStringResource(RB_KEY, "label.txt", this.getLocale()), (multi ? 1 : 0));
				if (multi)
				{
					columns.add("VALUE");
				}
				columns.add("LABEL");
			}
			tm.setColumns(columns);
			ValueProviderDualSelectorAdapter.setPropertiesOnTable(
				((ValueListEditorDualSelectorAdapter) targetAdapter).getValueListEditor().getTable());
		}
	}

	public void initializeSize()
	{
	}

	/** 
	 * See {@link BaseDualSelector#addListeners}.
	 */
	protected void addListeners()
	{
		// The change listener is removed and then added so that repeated calls do not register it
		// twice.
		super.addListeners();
		((ValueProviderDualSelectorAdapter) sourceAdapter).removeChangeListener(this);
		((ValueProviderDualSelectorAdapter) sourceAdapter).addChangeListener(this);
		targetAdapter.getComponent().removeFocusListener(targetFocusListener);
		((ValueListEditor) targetAdapter.getComponent()).getTable().getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e)
			{
				if (!ignoreEventFromTransfer && (e == null || e.getType() == TableModelEvent.DELETE || e.getType() == TableModelEvent.INSERT || e.getType() == TableModelEvent.DELETE))
				{
					ensureButtonsEnabled();
				}
			}
		});
	}

	/**
	 * Set the model describing the possible values used by this
	 * value provider selector.
	 * 
	 * @param valueProvider a <code>ValueProviderInterface</code> value
	 */
	public void setModel(ValueProviderInterface valueProvider)
	{
		// The old model is captured before replacement so it can be reported in the "model"
		// property change.
		ValueProviderInterface oldModel = ((ValueProviderDualSelectorAdapter) sourceAdapter).getModel();
		((ValueProviderDualSelectorAdapter) sourceAdapter).setModel(valueProvider);
		TableModel targetModel = this.getTargetModel();
		// Columns are rebuilt only when the target does not already have two columns, and only for
		// a ValueItemsToTableModelAdapter behind a tree browse source. PARENT is added only when
		// the new provider displays values.
		if (targetModel != null && targetModel.getColumnCount() != 2)
		{
			Component sourceComp = null;
			if (isBrowsing())
				sourceComp = ((ValueProviderDualSelectorAdapter) sourceAdapter).getBrowseAdapter().getComponent();
			if (targetModel instanceof ValueItemsToTableModelAdapter && sourceComp instanceof JTree)
			{
				((ValueItemsToTableModelAdapter) targetModel).setColumnName(RB.getStringResource(RB_KEY, "label.txt", this.getLocale()), 0);
				((ValueItemsToTableModelAdapter) targetModel).setColumnName(RB.getStringResource(RB_KEY, "parentPath.txt", this.getLocale()), 1);
				List columns = new ArrayList();
				columns.add("LABEL");
				if (valueProvider.isValueDisplayed())
				{
					columns.add(ValueItem.PARENT);
				}

				((ValueItemsToTableModelAdapter) targetModel).setColumns(columns);
				ValueListEditor vle = ((ValueListEditorDualSelectorAdapter) targetAdapter).getValueListEditor();
				ValueProviderDualSelectorAdapter.setPropertiesOnTable(vle.getTable());
			}
		}
		// The property change fires before the button refresh, so listeners see the new model
		// while the buttons may still reflect the old one.
		firePropertyChange("model", oldModel, valueProvider);
		ensureButtonsEnabled();
	}

	/**
	 * Get the model for the target table
	 * 
	 * @return a <code>TableModel</code> value
	 */
	public TableModel getTargetModel()
	{
		return ((ValueListEditorDualSelectorAdapter) targetAdapter).getValueListEditor().getModel();
	}

	/**
	 * See {@link com.ralnoro.swing.visuals.dualselector.BaseDualSelector#canTransferSelectedSourceItems}
	 */
	public boolean canTransferSelectedSourceItems()
	{
		// Two checks run in turn: capacity, then special values. For example, a maximum of 5 with
		// 3 target items and 3 selected gives 3 + 3 = 6 > 5, so the transfer is refused.
		boolean transfer = true;
		List selItems = null;
		if (getTargetMaximumCount() >= 0)
		{
			selItems = sourceAdapter.getSelectedItems();
			int selCount = selItems.size();
			if (selCount < 0)
				selCount = 0;
			int targetCount = targetAdapter.getCount();
			transfer = targetCount + selCount <= getTargetMaximumCount();
		}
		if (transfer)
		{
			// check for special values
			SupportedSpecialValues ssv = ((ValueProviderDualSelectorAdapter) sourceAdapter).getSupportedSpecialValues();
			// The special-value check applies only when the source supports ALL or OTHER. An item
			// counts as special if it is that constant itself or a ValueItem wrapping it, compared
			// by identity.
			if (ssv != null && (ssv.isAllSupported() || ssv.isOtherSupported()))
			{
				if (selItems == null)
					selItems = sourceAdapter.getSelectedItems();
				if (selItems != null && !selItems.isEmpty())
				{
					boolean specialSelected = false;
					boolean regularSelected = false;
					Iterator iter = selItems.iterator();
					while (iter.hasNext())
					{
						Object element = iter.next();
						if (element == SpecialValues.ALL
							|| element == SpecialValues.OTHER
							|| (element instanceof ValueItem
								&& (((ValueItem) element).getValue() == SpecialValues.ALL
									|| ((ValueItem) element).getValue() == SpecialValues.OTHER)))
						{
							// A special item is accepted only as the very first item with nothing
							// before it. For example, [ALL] passes, while [ALL, x], [x, OTHER] and
							// [ALL, OTHER] are each refused.
							if (!specialSelected && !regularSelected)
							{
								specialSelected = true;
							}
							else
							{
								transfer = false;
								break;
							}
						}
						else {
							regularSelected = true;
							if (specialSelected)
							{
								transfer = false;
								break;
							}
						}
					}
				}
			}
		}
		return transfer;
	}

	/**
	 * Determines whether two values are equal.
	 * Delegates to Util.equal unless the items are ValueItems.  In that case, compares the value and label properties.
	 */
	protected boolean areValuesEqual(Object value1, Object value2)
	{
		// The ValueItem fallback treats two distinct ValueItems with the same value and label,
		// such as "A"/"Apple", as equal even when Util.equal does not.
		if (com.ralnoro.util.Util.equal(value1, value2))
			return true;
		if (value2 instanceof ValueItem
			&& value1 instanceof ValueItem
			&& com.ralnoro.util.Util.equal(((ValueItem) value1).getValue(), ((ValueItem) value2).getValue())
			&& com.ralnoro.util.Util.equal(((ValueItem) value1).getLabel(), ((ValueItem) value2).getLabel()))
			return true;
		return false;
	}

	/**
	 * See {@link com.ralnoro.swing.visuals.dualselector.DualSelector#transferAllSourceItems()}
	 */
	synchronized public void transferAllSourceItems()
	{
		try
		{
			// The wait cursor goes on this selector and is undone in finally, even if the base
			// transfer throws.
			changeCursorCommand.apply(this);
			super.transferAllSourceItems();
		}
		finally
		{
			changeCursorCommand.undoAll();
		}
	}

	/**
	 * See {@link com.ralnoro.swing.visuals.dualselector.BaseDualSelector#ensureButtonsEnabled}
	 */
	protected void ensureButtonsEnabled()
	{
		// The base class settles every button first; this method then re-decides only the
		// transfer-all button. When the selector itself is disabled, that button keeps the state
		// the base gave it.
		super.ensureButtonsEnabled();
		if (isEnabled())
		{
			// The transfer-all button is enabled only when the source has items and
			// canTransferAllSourceItems agrees.
			if (sourceAdapter.getCount() > 0)
			{
				if (canTransferAllSourceItems())
					alternatingMultipleButton.setEnabled(true);
				else
					alternatingMultipleButton.setEnabled(false);
			}
			else
				alternatingMultipleButton.setEnabled(false);
			// Disable button while the table model has not calculated its true row count
			if (alternatingMultipleButton.isEnabled() && sourceAdapter instanceof ValueProviderDualSelectorAdapter)
			{
				ValueProviderDualSelectorAdapter vpdsa = (ValueProviderDualSelectorAdapter) this.sourceAdapter;
				// Only a table source whose model implements TrueRowCountCalculatedInterface can
				// be held back by this check, and only until it reports its true row count.
				if (vpdsa.getSelectedAdapter() instanceof TableDualSelectorAdapter)
				{
					TableDualSelectorAdapter tableds = (TableDualSelectorAdapter) vpdsa.getSelectedAdapter();
					TableModel tm = ((JTable) tableds.getComponent()).getModel();
					if (tm instanceof TrueRowCountCalculatedInterface && !((TrueRowCountCalculatedInterface) tm).isTrueRowCountCalculated())
					{
						alternatingMultipleButton.setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * @see com.ralnoro.swing.visuals.dualselector.BaseDualSelector#transferAllItems(DualSelectorInterface, DualSelectorInterface)
	 */
	synchronized protected void transferAllItems(final DualSelectorInterface fromAdapter, final DualSelectorInterface toAdapter)
	{
		try
		{
			// The flag is cleared in finally, so a failing transfer does not leave the target
			// listener muted.
			this.ignoreEventFromTransfer = true;
			super.transferAllItems(fromAdapter, toAdapter);
		}
		finally
		{
			this.ignoreEventFromTransfer = false;
		}
	}

	/**
	 * See {@link com.ralnoro.swing.visuals.dualselector.BaseDualSelector#transferItems}
	 */
	synchronized protected void transferItems(final DualSelectorInterface fromAdapter, final DualSelectorInterface toAdapter, List passedItems)
	{
		try
		{
			// Same muting as transferAllItems, applied to transfers of a passed item list.
			this.ignoreEventFromTransfer = true;
			super.transferItems(fromAdapter, toAdapter, passedItems);
		}
		finally
		{
			this.ignoreEventFromTransfer = false;
		}
	}

	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Any change in the source adapter resets direction to source-to-target, which is the
		// state actionPerformed needs for the tree popup, and then refreshes the buttons.
		direction = false;
		ensureButtonsEnabled();
	}

	/**
	 * See {@link GenericSelectorInterface#getSelectedItems()}
	 */
	public List getSelectedItems()
	{
		// Returns every item in the target list, not the rows highlighted in the target table.
		return targetAdapter.getAllItems();
	}

	/**
	 * See {@link GenericSelectorInterface#setSelectedItems}
	 */
	public void setSelectedItems(List items)
	{
		try
		{
			// items must be non-null. The target is cleared first and ignoreEvents stays set until
			// finally, so the editor's valueChanged is not relayed.
			ignoreEvents = true;
			targetAdapter.removeItems(targetAdapter.getAllItems());
			if (!items.isEmpty())
			{
				List itemsToSelect = new ArrayList();
				// For a tree source, each element is resolved by a unique member name: a
				// ValueItem's value as a string, or the String itself. Elements of other types,
				// and names with no path in the tree model, are dropped.
				if (((ValueProviderDualSelectorAdapter) sourceAdapter).getSelectedAdapter().getComponent() instanceof JTree)
				{
					JTree tree = (JTree) ((ValueProviderDualSelectorAdapter) sourceAdapter).getSelectedAdapter().getComponent();
					Iterator iter = items.iterator();
					while (iter.hasNext())
					{
						Object element = iter.next();
						String uniqueMemberName = null;
						if (element instanceof ValueItem && ((ValueItem) element).getValue() != null)
						{
							uniqueMemberName = ((ValueItem) element).getValue().toString();
						}
						else if (element instanceof String)
						{
							uniqueMemberName = (String) element;
						}
						if (uniqueMemberName != null)
						{
							TreePath treePath =
								TreeUtil.getTreePathByUniqueMemberName(tree.getModel(), uniqueMemberName);
							if (treePath != null)
							{
								if (element instanceof String)
								{
									// A matched String is wrapped in a ValueItem whose label comes
									// from ValueProviderUtil.getLabelFor and whose PARENT
									// attribute comes from splitOLAPName, so it fills the LABEL
									// and PARENT columns.
									ValueItem vi = new ValueItem(ValueProviderUtil.getLabelFor((String) element), element);
									vi.setAttribute(ValueItem.PARENT, ValueProviderUtil.splitOLAPName((String) element));
									element = vi;
								}
								itemsToSelect.add(element);
							}
						}
					}
				}
				else {
					// For a non-tree source, each element is compared with the source's items
					// using ValuePicker.areValuesEqual under the source data type and locale. The
					// first match adds the source's own object; an element with no match is added
					// as given.
					List allItems = this.sourceAdapter.getAllItems();
					DataTypeInterface dataType = ((ValueProviderDualSelectorAdapter) sourceAdapter).getDataType();
					Iterator iter = items.iterator();
					while (iter.hasNext())
					{
						boolean found = false;
						Object element = iter.next();
						if (!found)
						{
							Iterator iterator = allItems.iterator();
							while (iterator.hasNext())
							{
								Object element2 = iterator.next();
								if (ValuePicker.areValuesEqual(element, element2, dataType, this.getLocale()))
								{
									itemsToSelect.add(element2);
									found = true;
									break;
								}
							}
						}
						if (!found)
						{
							itemsToSelect.add(element);

						}
					}

				}
				// All resolved items are added to the target in one call after the loop.
				targetAdapter.addItems(itemsToSelect);
			}
		}
		finally
		{
			ignoreEvents = false;
		}

	}

	/**
	 * Get the browse component used by the value provider selector to
	 * display browseable values
	 * 
	 * @return a <code>JComponent</code> value
	 */
	public JComponent getBrowseComponent()
	{
		return ((ValueProviderDualSelectorAdapter) sourceAdapter).getBrowseAdapter().getComponent();
	}

	/**
	 * Get a component used by the value provider selector
	 * to submit search values.
	 * 
	 * @return a <code>JComponent</code> value
	 */
	public JComponent getSearchComponent()
	{
		return ((ValueProviderDualSelectorAdapter) sourceAdapter).getSearchAdapter().getComponent();
	}

	/**
	 * Determines whether the value provider selector is editable
	 * 
	 * @return a <code>boolean</code> value
	 */
	public boolean isEditable()
	{
		return editable;
	}

	/**
	 * Set whether the value provider selector is editable
	 * 
	 * @param editable a <code>boolean</code> value
	 */
	public void setEditable(boolean editable)
	{
		// Nothing happens when the value is unchanged. updateEditField rebuilds the layout before
		// the property change fires.
		if (this.editable != editable)
		{
			boolean oldValue = this.editable;
			this.editable = editable;
			updateEditField();
			firePropertyChange("editable", oldValue, this.editable);
		}
	}

	/**
	 * Get whether rows in the target table can be reordered using
	 * the move up and move down buttons.
	 * 
	 * @return a <code>boolean</code> value
	 */
	public boolean isReorderingAllowed()
	{
		return reorderingAllowed;
	}

	/**
	 * Set whether rows in the target table can be reordered using
	 * the move up and move down buttons.
	 * 
	 * @param reorderingAllowed a <code>boolean</code> value
	 */
	public void setReorderingAllowed(boolean reorderingAllowed)
	{
		// Nothing happens when the value is unchanged. The move buttons are updated before
		// listeners hear of the change.
		if (this.reorderingAllowed != reorderingAllowed)
		{
			boolean oldValue = this.reorderingAllowed;
			this.reorderingAllowed = reorderingAllowed;
			updateReorderingButtons();
			firePropertyChange("reorderingAllowed", oldValue, this.reorderingAllowed);
		}

	}

	/**
	 * @see com.ralnoro.swing.visuals.EditorInterface#getEditorComponent
	 */
	public Component getEditorComponent()
	{
		// The whole selector acts as the editor component, so hosting code places this panel
		// itself.
		return this;
	}

	/**
	 * @see com.ralnoro.swing.visuals.EditorInterface#addEditorListener
	 */
	public void addEditorListener(EditorListener listener)
	{
		listenerList.add(EditorListener.class, listener);
	}

	/**
	 * @see com.ralnoro.swing.visuals.EditorInterface#removeEditorListener
	 */
	public void removeEditorListener(EditorListener listener)
	{
		listenerList.remove(EditorListener.class, listener);
	}

	public EditorListener[] getEditorListeners()
	{
		return (EditorListener[]) listenerList.getListeners(EditorListener.class);
	}

	protected void fireEditingStopped()
	{
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores class and listener pairs, so the loop steps by 2 from the end.
		// As a result the most recently added listener is notified first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == EditorListener.class)
			{
				if (changeEvent == null)
				{
					changeEvent = new ChangeEvent(this);
				}
				((EditorListener) listeners[i + 1]).editingStopped(changeEvent);
			}
		}
	}

	protected void fireEditingStarted()
	{
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == EditorListener.class)
			{
				if (changeEvent == null)
				{
					changeEvent = new ChangeEvent(this);
				}
				((EditorListener) listeners[i + 1]).editingStarted(changeEvent);
			}
		}
	}

	protected void fireValueModified()
	{

		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == EditorListener.class)
			{
				if (changeEvent == null)
				{
					changeEvent = new ChangeEvent(this);
				}
				((EditorListener) listeners[i + 1]).valueModified(changeEvent);
			}
		}
	}

	protected void fireValueChanged()
	{

		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == EditorListener.class)
			{
				if (changeEvent == null)
				{
					changeEvent = new ChangeEvent(this);
				}
				((EditorListener) listeners[i + 1]).valueChanged(changeEvent);
			}
		}

	}

	/**
	 * @see com.ralnoro.swing.visuals.EditorInterface#isEditing
	 */
	public boolean isEditing()
	{
		// Reflects only the focus-tracking state kept by focusOwnerListener.
		return isEditing;
	}

	/**
	 * @see com.ralnoro.swing.visuals.EditorInterface#setValue
	 */
	public void setValue(Object anObject)
	{
		// A non-List value is wrapped: null becomes an empty list, which clears the target, and a
		// single "A" becomes ["A"].
		if (!(anObject instanceof List))
		{
			List newList = new ArrayList(1);
			if (anObject != null)
			{
				newList.add(anObject);
			}
			anObject = newList;
		}
		setSelectedItems((List) anObject);

	}

	/**
	 * @see com.ralnoro.swing.visuals.EditorInterface#getValue
	 */
	public Object getValue()
	{
		// Returns the same list as getSelectedItems, namely every item now in the target.
		return getSelectedItems();
	}

	/**
	 * @see com.ralnoro.swing.visuals.EditorListener#editingStopped(ChangeEvent)
	 */
	public void editingStopped(ChangeEvent e)
	{
	}

	/**
	 * @see com.ralnoro.swing.visuals.EditorListener#editingStarted(ChangeEvent)
	 */
	public void editingStarted(ChangeEvent e)
	{
	}

	/**
	 * @see com.ralnoro.swing.visuals.EditorListener#valueModified(ChangeEvent)
	 */
	public void valueModified(ChangeEvent e)
	{
		// Only the first modification after focus enters is forwarded; later ones are swallowed
		// until focus leaves and clears the latch.
		if (!valueModified)
		{
			valueModified = true;
			fireValueModified();
		}
	}

	/**
	 * @see com.ralnoro.swing.visuals.EditorListener#valueChanged(ChangeEvent)
	 */
	public void valueChanged(ChangeEvent e)
	{
		// Relayed to this selector's listeners except while setSelectedItems is rebuilding the
		// target.
		if (!ignoreEvents)
		{
			fireValueChanged();
		}
	}

	/**
	 * @see javax.swing.event.TableModelListener#tableChanged(TableModelEvent)
	 */
	public void tableChanged(TableModelEvent e)
	{
		// Fed by the source JTable model registered in the constructor. Unlike the target
		// listener, it is not muted during transfers, and UPDATE events do not refresh the
		// buttons.
		if (e == null || e.getType() == TableModelEvent.DELETE || e.getType() == TableModelEvent.INSERT)
		{
			ensureButtonsEnabled();
		}
	}

}
