package com.ralnoro.swing.visuals;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.models.itemlistmanager.InsertRowInterface;
import com.ralnoro.models.itemlistmanager.ItemListManagerViewerInterface;
import com.ralnoro.swing.models.CollectionToTableModelAdapter;
import com.ralnoro.swing.visuals.itemlistmanager.AbstractItemListManagerPanel;
import com.ralnoro.swing.visuals.itemlistmanager.TableItemListManagerPanel;
import com.ralnoro.swing.visuals.tableview.DefaultTableCellRenderer;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.table.DeleteRowInterface;
import com.ralnoro.text.Message;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;
import com.ralnoro.util.errorhandlers.JOptionPaneErrorHandler;
import com.ralnoro.util.errorhandlers.SupportsGenericErrorHandlerInterface;
import com.ralnoro.util.transforms.ObjectToStringTransform;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
* <code>ValueListEditor</code> is an editor for entry
* and maintenance of a list of values.  Values are entered with a
* subordinate editor component and shown in a single column table.
* <p>
* The constraints on the values 
* are quite simple:  the number of total entries in the list, and 
* whether duplicates are allowed.
*/
@SASScope
public class ValueListEditor extends TableItemListManagerPanel implements TableModelListener, ListSelectionListener, 
    EditorInterface, SupportsGenericErrorHandlerInterface, PropertyChangeListener
{
    private static final long serialVersionUID = -3346257005083463303L;

    /**
    Predefined button constant for <code>addButton(Object,int)</code>
    for <code>Edit</code>.  Use this button to initiate editing of an existing row.
    */
    public static final Object BUTTON_EDIT = new Object();

    /**
    Predefined button constant for <code>addButton(Object,int)</code>
    for <code>Replace</code>.  Use this button to indicate replacing an existing
    row with the new value.
    */
    public static final Object BUTTON_REPLACE = new Object();

    private static final String RB_KEY = "ValueListEditor.";  //$NON-NLS-1$

    /**
    Location constant for <code>addButton</code> and <code>removeButton</code> for vertical 
    placement of buttons in the top of the right side panel.
    */
    public static final int BUTTON_LOCATION_TOP_VERTICAL = 3;

    private EditorInterface editorComp;
    private AbstractButton editButton;
    private AbstractButton replaceButton;
    private EditorListener editorCompListener;
    private ArrayList buttonsTopRight;
    private JPanel buttonsTopRightPanel;
    private JPanel editorPanel;
    private AbstractAction addAction;
    private AbstractAction editAction;
    private AbstractAction replaceAction;
    private AbstractAction cancelAction;
    private boolean editingRow;
    /**
     * isEditing means focus is inside this editor. editingRow means a row is loaded into the
     * subordinate editor. The two are independent.
     */
    private boolean isEditing;
    /**
     * True from the first change after the last fireValueChanged. It ensures valueModified is
     * fired only once per run of changes.
     */
    private boolean valueModified;
    /**
     * Set when a special value is added or found by setModel. It is cleared only in setModel.
     */
    private boolean containsSpecialValue;
    /**
     * True while the subordinate editor holds a changed value not yet added. The add button
     * requires it.
     */
    private boolean editorValueModified;

    private boolean allowDuplicates;
    
    private Color defaultSelectionColor, editingSelectionColor;

    private boolean reorderingAllowed;

    private int maxEntries;

    /**
     * ignoreTableEvent makes tableChanged return at once during batch changes. ignoreEditEvent
     * blocks the text field's action listener while a row is being loaded.
     */
    private boolean ignoreTableEvent, ignoreEditEvent;

    private GenericErrorHandlerInterface errorHandler;

    //
    // EventListenerList.
    //
    private EventListenerList listenerList = new EventListenerList();

    /**
    * Only one <code>ChangeEvent</code> is needed per
    * editor instance since the
    * event's only (read-only) state is the source property.  */
    protected transient ChangeEvent changeEvent = null;

    /**
    Constructs a list editor with a given subordinate editor used
    to enter the values.
    */
    public ValueListEditor(EditorInterface editorComp)
    {
        // The model starts with no rows and one column. Every value lives in column 0.
        super(new DefaultTableModel(0, 1), new FullWidthTable());
        this.editorComp = editorComp;

        setOpaque(false);
        this.allowDuplicates = true;
        this.isEditing = false;
        this.valueModified = false;
        this.reorderingAllowed = true;
        // Any negative value means no limit (see enableAdding).
        this.maxEntries = -1;
        this.ignoreEditEvent = false;
        this.errorHandler = new JOptionPaneErrorHandler(this);

        if(editorComp != null)
        {
            editorPanel = new JPanel();
            editorPanel.setOpaque(false);

            AutoSizingGridLayout panelLayout = new AutoSizingGridLayout(1, 0, 5, 5, true, false, true);
            panelLayout.setRemainderColumn(1);
            panelLayout.setIgnoreSizeOfNonVisibleComponents(true);
            editorPanel.setLayout(panelLayout);
            JComponent editComp = (JComponent) this.editorComp.getEditorComponent();

            // The preferred width is fixed at 120 pixels and the natural height is kept.
            editComp.setPreferredSize(new Dimension(120, editComp.getPreferredSize().height));

            editorPanel.add(editComp);
            editorPanel.add(replaceButton);

            mainPanel.add(editorPanel, 0);

            // if this editor is a text editor, allow that 
            // to add rows
            if(editorComp instanceof TextEditor)
            {
                JTextComponent textComp = ((TextEditor) editorComp).getTextComponent();

                if(textComp instanceof JTextField)
                    ((JTextField) textComp).addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if(ignoreEditEvent)
                                return;

                            // The add or commit runs after the current action event has finished.
                            // Whether to commit or add is decided from isEditingRow at that later
                            // point.
                            SwingUtilities.invokeLater(new Runnable(){
                                public void run()
                                {
                                    if(isEditingRow())
                                        commitEdit();
                                    else
                                        addRow();
                                }
                            });
                        }
                    });
            }
    
            editorCompListener = new EditorListener(){
                public void editingStarted(ChangeEvent e)
                {
                }
                public void editingStopped(ChangeEvent e)
                {
                    // A null value in the editor leaves nothing to add, so the add button is
                    // disabled directly and the modified flag is cleared.
                    if(editorComp.getValue() == null)
                    {
                        editorValueModified = false;

                        // we don't want to call setSensitivities just for this
                        addButton.setEnabled(false);
                    }
                }
    
                public void valueChanged(ChangeEvent e)
                {
                    editorValueModified = true;
    
                    // we don't want to call setSensitivities just for this
                    boolean enableAdding = enableAdding();
                    addButton.setEnabled(enableAdding);
                }
    
                public void valueModified(ChangeEvent e)
                {
                    editorValueModified = true;
    
                    // we don't want to call setSensitivities just for this
                    boolean enableAdding = enableAdding();
                    addButton.setEnabled(enableAdding);
                }
            };
    
            editorComp.addEditorListener(editorCompListener);
            mainPanel.add(buttonsTopRightPanel, 1);
        }
        else
            ((AutoSizingGridLayout)mainPanel.getLayout()).setRemainderRow(1);

        // The default selection colour is captured once. The editing colour is derived from it, so
        // both are fixed at construction.
        defaultSelectionColor = getTable().getSelectionBackground();
        // use a darker color to indicate editing state
        editingSelectionColor = defaultSelectionColor.darker();
        
        // The keyboard focus manager is shared by the whole application and keeps a reference to
        // this editor until removeListeners unregisters it.
        FocusManager.getCurrentManager().addPropertyChangeListener("focusOwner", this);

        setSensitivities();
    }


    /**
     * Listens for the changing in the FocusOwner. This method returns if it is
     * from any other windows than the one that current editor resides in.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Focus tracking drives isEditing. Focus entering any descendant starts editing. Only
        // focus moving to another component in the same window stops it, so switching to another
        // window, or a null focus owner, leaves the editing state as it is.
        if("focusOwner".equalsIgnoreCase(evt.getPropertyName()) ) //$NON-NLS-1$
        {

            Component comp = FocusManager.getCurrentManager().getFocusOwner();
            if(comp != null)
            {
                Window currentWindow = SwingUtilities.windowForComponent(this);
                // An editor that is not yet in a window ignores focus changes altogether.
                if(currentWindow != null)
                {
                    if(SwingUtilities.isDescendingFrom(comp, this))
                    {
                        if(!isEditing)
                        {
                            isEditing = true;
                            fireEditingStarted();
                        }
                    }
                    // only fire editing stopped event belonged to the same window
                    // if focus moved to another window, just wait
                    else if(isEditing && (currentWindow == SwingUtilities.getWindowAncestor(comp)))
                    {
                        // valueModified is cleared together with the stop event, so the next
                        // change after focus returns fires valueModified again.
                        isEditing = false;
                        valueModified = false;
                        fireEditingStopped();
                    }
                }
            }
        }
    }

    public void removeListeners()
    {
        // This must match the registration in the constructor. It also hands the subordinate
        // editor back to the factory for cleanup.
        FocusManager.getCurrentManager().removePropertyChangeListener("focusOwner", this); //$NON-NLS-1$

        if(editorComp != null)
        {
            EditorFactory.defaultInstance.cleanupEditor(editorComp);
            
            if(editorCompListener != null)
                editorComp.removeEditorListener(editorCompListener);
        }
    }
    
    protected void init()
    {
        super.init();
        buttonsTopRight = new ArrayList();
    }


    /**
     * When a new table model is set, this editor registers itself as its TableModelListener.
     */
    public void setModel(TableModel tm)
    {
        // The editor is unregistered from the old model before the swap, so that model no longer
        // reaches tableChanged.
        if(model != null)
            model.removeTableModelListener(this);

        super.setModel(tm);
        
        // The flag is worked out again from column 0 of the new model. The first special value
        // found is enough.
        containsSpecialValue = false;
        if(model != null)
        {
            // Models with no columns are not scanned, because column 0 does not exist there.
            if(model.getColumnCount() > 0)
            {
                int rc = model.getRowCount();
                for(int i = 0; i < rc; i++)
                {
                    Object v = model.getValueAt(i, 0);
                    if(isSpecialValue(v))
                    {
                        containsSpecialValue = true;
                        break;
                    }
                }
            }
            model.addTableModelListener(this);
        }            
        
    }

    

    /**
    * This method overrides the method in the superclass to set sensitivity
    * of buttons and the edit button.  
    */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Explicitly apply the enablement to tableScrollPane and tableView too. 
        tableScrollPane.setEnabled(enabled);
        tableView.setEnabled(enabled);
        
        if(editorComp != null)
            editorComp.getEditorComponent().setEnabled(enabled);
        
        if(editorPanel != null)
            editorPanel.setEnabled(enabled);

        buttonsBottomPanel.setEnabled(enabled);
        buttonsRightPanel.setEnabled(enabled);
        buttonsTopRightPanel.setEnabled(enabled);

        // Enabling works out each button's state through setSensitivities instead of turning every
        // button on. Disabling turns them all off.
        if(enabled)
            setSensitivities();
        else
        {
            setEnabledFor(buttonsBottom, enabled);
            setEnabledFor(buttonsRight, enabled);
            setEnabledFor(buttonsTopRight, enabled);
        }
    }

    /**
    * Utility method.
    */
    private void setEnabledFor(List list, boolean enabled)
    {
        if(list == null)
            return;

        for(Iterator iter = list.iterator(); iter.hasNext();)
        {
            Component comp = (Component) iter.next();
            comp.setEnabled(enabled);
        }
    }

    /**
    * This method overrides the method in the superclass to provide
    * predefined buttons.  It should be used with one of the predefined 
    * <code>BUTTON_XXX</code> static members of this class.
    */
    public Object getPredefinedButton(Object button, int location)
    {
        Object object = super.getPredefinedButton(button, location);
        // The superclass returns null or the token itself for buttons it does not define. Only
        // then are the edit and replace tokens mapped to this editor's own buttons.
        if(object == null || object == button)
        {
            if(button == BUTTON_EDIT)
                object = editButton;
            else if(button == BUTTON_REPLACE)
                object = replaceButton;
        }

        // Panels, such as spacers, are made transparent so they match the non-opaque editor.
        if(object instanceof JPanel)
            ((JPanel)object).setOpaque(false);

        return object;
    }

    
    /**
    * Returns the <code>TableView</code> display of this editor.
    */
    public TableView getTable()
    {
        return tableView;
    }

    
    @SASScope
    protected class EditAction extends AbstractAction
    {
        private static final long serialVersionUID = 6920597593879578320L;

        public EditAction()
        {
            super(com.ralnoro.swing.visuals.util.Util.getLabelWithoutMnemonic( 
                    RB.getStringResource(RB_KEY, "edit.txt") ) );  //$NON-NLS-1$

            putValue(Action.SHORT_DESCRIPTION, RB.getStringResource(RB_KEY, "editToolTip.txt") );  //$NON-NLS-1$
            putValue(Action.MNEMONIC_KEY, new Integer(
                    com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonic( 
                            RB.getStringResource(RB_KEY, "edit.txt") ) ) );  //$NON-NLS-1$
            putValue(Action.SMALL_ICON, Resources.getImageIcon( "Pencil.gif" ) );  //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e)
        {
            // The currently selected row is loaded into the subordinate editor.
            int row = tableView.getSelectedRow();
            editRow( row );
        }
    }


    /**
    * This class is included to allow the JButton associated with it to
    * have an Action that is readily accessible.  It is an Action for
    * maintaining a list of values.
    */
    @SASScope
    protected class ReplaceAction extends AbstractAction
    {
        private static final long serialVersionUID = -6442298445500936895L;

        public ReplaceAction()
        {
            super(com.ralnoro.swing.visuals.util.Util.getLabelWithoutMnemonic( 
                    RB.getStringResource( RB_KEY, "replace.txt" ) ) );  //$NON-NLS-1$

            putValue(Action.SHORT_DESCRIPTION, RB.getStringResource( RB_KEY, "replaceToolTip.txt" ) );  //$NON-NLS-1$
            putValue(Action.MNEMONIC_KEY, new Integer(
                    com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonic(
                            RB.getStringResource( RB_KEY, "replace.txt" ) ) ) );  //$NON-NLS-1$
            putValue(Action.SMALL_ICON, Resources.getImageIcon( "ColorCheck1.gif" ) );  //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e)
        {
            commitEdit();
        }
    }

    /**
    * This class is included to allow the JButton associated with it to
    * have an Action that is readily accessible.  It is an Action for
    * maintaining a list of values.
    */
    @SASScope
    protected class CancelAction extends AbstractAction
    {
        private static final long serialVersionUID = 509214592342109920L;

        public CancelAction()
        {
            super(com.ralnoro.swing.visuals.util.Util.getLabelWithoutMnemonic( 
                    RB.getStringResource( RB_KEY, "cancel.txt") ) );  //$NON-NLS-1$

            putValue(Action.SHORT_DESCRIPTION, RB.getStringResource( RB_KEY, "cancelToolTip.txt" ) );  //$NON-NLS-1$
            putValue(Action.MNEMONIC_KEY, new Integer(
                    com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonic( 
                            RB.getStringResource( RB_KEY, "cancel.txt") ) ) );  //$NON-NLS-1$
            putValue(Action.SMALL_ICON, Resources.getImageIcon( "Invalid.gif" ) );  //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e)
        {
            cancelEdit();
        }
    }

    
    /**
    * This class is included to allow the JButton associated with it to
    * have an Action that is readily accessible.  It is an Action for
    * maintaining a list of values.
    */
    @SASScope
    protected class AddAction extends AbstractItemListManagerPanel.AddAction
    {
        private static final long serialVersionUID = 6613829718512845479L;

        public AddAction()
        {
            super();
            putValue(Action.SMALL_ICON, Resources.getImageIcon("AddBlack.gif"));     //$NON-NLS-1$
        }
    }

    protected void addComponents()
    {
        super.addComponents();

        setLayout(new AutoSizingGridLayout(1, 1, 5, 5, true, true, true));
        AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(0, 2, 5, 5, true, true, true);
        mainLayout.setRemainderColumn(1);
        mainLayout.setRemainderRow(2);
        mainLayout.setIgnoreSizeOfNonVisibleComponents(true);
        mainPanel.setLayout(mainLayout);
        mainPanel.setOpaque(false);

        buttonsBottomPanel.setOpaque(false);
        buttonsRightPanel.setOpaque(false);
        buttonsTopRightPanel = new JPanel();
        buttonsTopRightPanel.setOpaque(false);
        buttonsTopRightPanel.setName("ButtonsTopRight");        //$NON-NLS-1$

        // Set 0 padding between rows; no need for 5 padding since we only have one button per row here
        buttonsTopRightPanel.setLayout(new AutoSizingGridLayout(0, 1, 0, 0, true, false, true));
        // Set 5 padding between rows.
        buttonsRightPanel.setLayout(new AutoSizingGridLayout(0, 1, 0, 5, true, false, true));

        editAction = new EditAction();
        addAction = new AddAction();
        replaceAction = new ReplaceAction();
        cancelAction = new CancelAction();

        editButton = new JButton();
        editButton.setAction(editAction);
        editButton.setText(null);
        editButton.setMargin( LayoutConstants.EMPTY_INSETS );

        replaceButton = new JButton();
        replaceButton.setAction(replaceAction);
        replaceButton.setText(null);
        replaceButton.setMargin( LayoutConstants.EMPTY_INSETS );
        replaceButton.setVisible(false);

        mainPanel.setBorder(BorderFactory.createEmptyBorder());

        tableView.setRowAutoResizeMode(6);
        // In-place cell editing is off. Values change only through the subordinate editor and the
        // Replace button.
        tableView.getEditController().setEditEnabled(false);
        tableView.getRowModel().getSelectionModel().addListSelectionListener(this);

        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setReplaceNewline(false);
        ValueListEditor.SpecialObjectToStringTransform transform = new ValueListEditor.SpecialObjectToStringTransform();
        renderer.setTransform(transform);

        this.setCellRenderer(-1, -1, renderer);

        tableView.setVisibleRowCount(5);
        tableView.setColumnHeaderVisible(false);
        tableView.setShowGrid(false);
        tableView.setOpaque(false);
        // The table itself is transparent, so the viewport is painted in the table's background
        // colour to fill the area below the last row.
        tableScrollPane.getViewport().setOpaque(true);
        tableScrollPane.getViewport().setBackground(tableView.getBackground());

        addButton.setAction(addAction);
        addButton.setText(null);
        addButton.setMargin( LayoutConstants.EMPTY_INSETS );
        // Add starts disabled and is enabled only once the subordinate editor reports a change.
        addButton.setEnabled(false);

        deleteButton.setText(null);
        
        deleteButton.setIcon(com.ralnoro.visuals.Resources.getImageIcon("DeleteRed.gif", 16)); //$NON-NLS-1$
        deleteButton.setMargin( LayoutConstants.EMPTY_INSETS );

        // By focusing on the table, the user can use the delete key to delete rows.
        tableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteRow"); //$NON-NLS-1$
        // The Delete key shares the delete button's action, so it is enabled and disabled together
        // with the button.
        tableView.getActionMap().put("deleteRow", deleteButton.getAction()); //$NON-NLS-1$


        // Clearing the preferred size lets the button size itself to its icon.
        moveUpButton.setPreferredSize(null);
        moveUpButton.setIcon(com.ralnoro.visuals.Resources.getImageIcon("ArrowUp.gif", 16)); //$NON-NLS-1$
        moveUpButton.setText(null);
        moveUpButton.setMargin( LayoutConstants.EMPTY_INSETS );

        moveDownButton.setPreferredSize(null);
        moveDownButton.setIcon(com.ralnoro.visuals.Resources.getImageIcon("ArrowDown.gif", 16)); //$NON-NLS-1$
        moveDownButton.setText(null);
        moveDownButton.setMargin( LayoutConstants.EMPTY_INSETS );
    }
    
    /**
    * This method overrides the method in the superclass to add
    * the add button to the vertical buttons on the top right side of the panel
    * and the edit buttons to the right side.
    */
    protected void addDefaultButtons()
    {
        // Add goes first in the top-right column. The other buttons are appended in order to the
        // right-side location.
        addButton(ItemListManagerViewerInterface.BUTTON_ADD, BUTTON_LOCATION_TOP_VERTICAL, 0);
        addButton(BUTTON_EDIT, 0, -1);
        addButton(ItemListManagerViewerInterface.BUTTON_DELETE, 0, -1);

        addButton(ItemListManagerViewerInterface.BUTTON_MOVE_UP, 0, -1);
        addButton(ItemListManagerViewerInterface.BUTTON_MOVE_DOWN, 0, -1);
    }

    
    /**
    * This method overrides the method in the superclass to handle buttons 
    * added to the top right.  No other functional changes.
    */
    public Object addButton(Object button, int location, int position)
    {
        if(location == BUTTON_LOCATION_TOP_VERTICAL)
        {
            Object actualButton = getPredefinedButton(button, location);

            // A button the superclass does not know comes back as the same object. Such an object
            // must be a Component, because rebuildButtonsTopRight casts every entry.
            if(actualButton == button && !(button instanceof java.awt.Component))
                throw new IllegalArgumentException("Button object must be an instance of java.awt.Component.");  //$NON-NLS-1$

            // Only one expanding spacer is allowed per location, since the layout gives the
            // remaining height to a single row.
            if(button == ItemListManagerViewerInterface.BUTTON_EXPANDING_SPACER && (findExpandingSpacerIndex(buttonsTopRight) != -1) )
                throw new IllegalArgumentException("Only one expanding spacer may be specified for a given location.");  //$NON-NLS-1$

            if(position == -1)
                buttonsTopRight.add(actualButton);
            else
                buttonsTopRight.add(position, actualButton);

            int expandingSpacerIndex = findExpandingSpacerIndex(buttonsTopRight);
            if(expandingSpacerIndex != -1)
            {
                AutoSizingGridLayout buttonsTopRightPanelLayout = 
                    (AutoSizingGridLayout) buttonsTopRightPanel.getLayout();
                buttonsTopRightPanelLayout.setUseRowRemainder(true);
                // The remainder row is the spacer's list index plus one. A spacer at index 0 sets
                // row 1, one at index 2 sets row 3.
                buttonsTopRightPanelLayout.setRemainderRow(expandingSpacerIndex + 1);
            }

            rebuildButtonsTopRight();

            return actualButton;
        }
        else
            return super.addButton(button, location, position);
    }

    /**
    * This method overrides the method in the superclass to handle buttons 
    * added to the top right.  After the superclass removal it also removes
    * the button from the top right location.
    */
    public void removeButton(Object button)
    {
        // The top-vertical removal after the superclass removal does nothing when the button is
        // not in that list.
        super.removeButton(button);
        removeButton(button, BUTTON_LOCATION_TOP_VERTICAL);
    }

    /**
    * This method overrides the method in the superclass to handle buttons added
    * to the top right.  No other functional changes.
    * This method does not throw Argument Out Of Bounds exception.  It checks
    * the containment of the specified button first, and then removes it.
    */
    public void removeButton(Object button, int location)
    {
        if(location == BUTTON_LOCATION_TOP_VERTICAL)
        {
            Object realButton = getPredefinedButton(button, location);
            // List.remove(Object) returns false when the button is absent, so a missing button is
            // ignored without an exception.
            if(buttonsTopRight.remove(realButton) == true)
            {
                AutoSizingGridLayout buttonsTopRightPanelLayout = 
                    (AutoSizingGridLayout) buttonsTopRightPanel.getLayout();
                int expandingSpacerIndex = findExpandingSpacerIndex(buttonsTopRight);
                // Removing a button can move the spacer, so its row is computed again. With no
                // spacer left, the layout stops giving remainder height to any row.
                if(expandingSpacerIndex != -1)
                    buttonsTopRightPanelLayout.setRemainderRow(expandingSpacerIndex + 1);
                else
                    buttonsTopRightPanelLayout.setUseRowRemainder(false);
        
                rebuildButtonsTopRight();
            }
        }
        else
            super.removeButton(button, location);
    }

    /**
    * This method overrides the method in the superclass to handle buttons added
    * to the top right.  No other functional changes.
    */
    public void removeButton(Object button, int location, int position)
    {
        if(location == BUTTON_LOCATION_TOP_VERTICAL)
        {
            if(position >= buttonsTopRight.size())
                throw new IllegalArgumentException("No button exists at specified position in this location.");  //$NON-NLS-1$

            // The stored entry is compared, which is the token given to addButton, such as
            // BUTTON_ADD, not the resolved button.
            if(!buttonsTopRight.get(position).equals(button))
                throw new IllegalArgumentException("Button at specified position doesn't exist at this location.");  //$NON-NLS-1$

            buttonsTopRight.remove(position);

            rebuildButtonsTopRight();
        }
        else
            super.removeButton(button, location, position);
    }

    /**
    * This method overrides the method in the superclass to handle buttons
    * added to the top right.  No other functional changes.
    */
    public void removeAllButtons(int location)
    {
        if(location == BUTTON_LOCATION_TOP_VERTICAL)
        {
            buttonsTopRight.clear();
            rebuildButtonsTopRight();
        }
        else
            super.removeAllButtons(location);
    }

    /**
    * Internal method. Rebuilds the panel of buttons on the top right.
    */
    protected void rebuildButtonsTopRight()
    {
        buttonsTopRightPanel.removeAll();

        for(int i = 0; i < buttonsTopRight.size(); i++)
        {
            // The list holds the tokens as given. They are resolved to components each time the
            // panel is rebuilt.
            Object button = getPredefinedButton(buttonsTopRight.get(i), BUTTON_LOCATION_TOP_VERTICAL);
            buttonsTopRightPanel.add((Component) button); 
        }

        buttonsTopRightPanel.doLayout();
        repaint();
    }


    /**
    * Adds the value of the editor component to the table.
    */
    protected boolean addRow()
    {
        Object newValue = editorComp.getValue();

        int row = addItem(newValue);

        if(row >=0)
            return true;

        return false;
    }


    /**
     * Appends the given object to the list of values.  Note that this may choose not 
     * to add this value if there are duplicate values and the flag for duplicates
     * is <code>false</code>.  The error handler is notified in that instance.
     * 
     * @return the row index of the item if successful, -1 if the item is not added
     */
    public int addItem(Object newItem)
    {
        boolean addingSpecial = false;
        boolean enableAdding = enableAdding();

        // A full list (see enableAdding) rejects the item before any dialog is shown or any
        // modification event is fired.
        if(!enableAdding)
            return -1;

        // valueModified is reset only by fireValueChanged, so valueModified is fired once for each
        // run of changes, not once per row.
        if(!valueModified)
        {
            valueModified = true;
            fireValueModified();
        }

        if(isEditingRow())
            cancelEdit();

        // New items always go at the end. The current row count also bounds the duplicate scan
        // below, with -1 as skipRow because no existing row is being replaced.
        int rowIndex = tableView.getRowCount();

        // if the new item being added is a special value and rows already exist
        // then a message dialog is shown asking if these should be removed and the
        // special value added
        if(isSpecialValue(newItem))
        {
            // A special value may only stand alone. If rows exist and the user answers Yes, every
            // row is removed and the method calls itself. On that second call rowIndex is 0, so it
            // takes the addingSpecial branch instead of asking again. A No answer returns -1 and
            // leaves the list unchanged.
            if(rowIndex > 0)
            {
                int option = JOptionPane.showConfirmDialog(this, 
                        Message.format(RB.getStringResource(RB_KEY, "addSpecialValue.fmt.txt"),   //$NON-NLS-1$
                                SpecialValues.toDisplayString(getSpecialValue(newItem), getLocale())), 
                        RB.getStringResource(RB_KEY, "addValueTitle.txt", getLocale()),  //$NON-NLS-1$
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if(option == JOptionPane.YES_OPTION)
                {
                    // The flag is saved and restored rather than reset, so a caller such as
                    // addItems or setValue that already suppresses table events keeps that
                    // suppression after this nested delete.
                    boolean alreadyIgnore = ignoreTableEvent;
                    try
                    {                    
                        ignoreTableEvent = true;
                        deleteAllRows();
                    }
                    finally
                    {
                        if(alreadyIgnore == false)
                            ignoreTableEvent = false;
                    }

                    // recall this method, which is now simplified
                    return addItem(newItem);
                }
                else
                    return -1;
            }
            else
                addingSpecial = true;
        }
        else if(containsSpecialValue && rowIndex > 0)
        {
            // if the first row is a special value, then we also need to
            // ask about replacing the special value with a non-special value
            Object specialValue = tableView.getValueAt(0, 0);
            // containsSpecialValue is cleared only in setModel, so it can stay true after the
            // special row is gone. The first row is therefore checked again before the user is
            // asked to replace it.
            if(isSpecialValue(specialValue))
            {
                int option = JOptionPane.showConfirmDialog(this, 
                        Message.format(RB.getStringResource(RB_KEY, "removeSpecialValue.fmt.txt"),   //$NON-NLS-1$
                                formatItem(newItem), 
                                SpecialValues.toDisplayString(getSpecialValue(specialValue), getLocale())), 
                        RB.getStringResource(RB_KEY, "addValueTitle.txt", getLocale()),  //$NON-NLS-1$
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if(option == JOptionPane.YES_OPTION)
                {
                    boolean alreadyIgnore = ignoreTableEvent;
                    try
                    {                    
                        ignoreTableEvent = true;
                        deleteAllRows();
                    }
                    finally
                    {
                        if(alreadyIgnore == false)
                            ignoreTableEvent = false;
                    }

                    // recall this method, which is now simplified
                    return addItem(newItem);
                }
                else
                    return -1;
            }
        }

        // check if we have reached max number of entries
        if(maxEntries > -1 && rowIndex >= maxEntries)
        {
            // either throw exception, or tell the generic error handler
            if(getGenericErrorHandler() == null)
                throw new IllegalStateException(RB.getStringResource(RB_KEY, "noMoreAllowed.ex.txt", getLocale())); //$NON-NLS-1$

            getGenericErrorHandler().handleError(this, 
                    new Message(Strings.padSingleQuotesForMessage(
                            RB.getStringResource(RB_KEY, "noMoreAllowed.ex.txt", getLocale()))),   //$NON-NLS-1$
                    null);
        }

        // check if we need to prevent non-unique values
        if(allowDuplicates == false && isDuplicate(newItem, rowIndex, -1))
            return -1;

        // A null item is never inserted, and neither is one whose model refuses the insert or
        // matches none of the three model types. All of these fall through to -1.
        if(newItem != null)
        {
            // we do stuff a little differently depending on the model type.
            if(model instanceof InsertRowInterface)
            {
                InsertRowInterface insertModel =
                    (InsertRowInterface) model;
    
                // NOTE:  if entries may not be added above or below the current row,
                // this method can fail
                if(insertModel.canInsertRow(rowIndex))
                {
                    // The model returns the index it actually used, which can differ from the
                    // requested one, so that index is the one returned.
                    rowIndex = insertModel.insertRow(new Object[] { newItem }, rowIndex);
    
                    // The editor is cleared and refocused only while it is on screen. This lets
                    // the user type the next value straight away, and the cleared flag keeps Add
                    // disabled until the editor changes again.
                    if(editorComp != null && editorComp.getEditorComponent().isShowing())
                    {
                        editorComp.setValue(null);
                        editorValueModified = false;

                        editorComp.getEditorComponent().requestFocus();
                    }

                    if(addingSpecial)
                        containsSpecialValue = true;
                    
                    return rowIndex;
                }
            }
            else if(model instanceof DefaultTableModel)
            {
                DefaultTableModel defaultTableModel = (DefaultTableModel) model;
        
                defaultTableModel.insertRow(rowIndex, new Object[] { newItem });

                if(editorComp != null && editorComp.getEditorComponent().isShowing())
                {
                    editorComp.setValue(null);
                    editorValueModified = false;

                    editorComp.getEditorComponent().requestFocus();
                }

                if(addingSpecial)
                    containsSpecialValue = true;
                
                return rowIndex;
            }
            else if(model instanceof com.ralnoro.table.InsertRowInterface)
            {
                com.ralnoro.table.InsertRowInterface insertModel =
                    (com.ralnoro.table.InsertRowInterface) model;
    
                // if entries may not be added above or below the current row,
                // this method can fail
                if(insertModel.isRowInsertionAllowed())
                {
                    // The uncommitted row is inserted with table events suppressed, so
                    // tableChanged neither selects nor fires for a row that is still blank. The
                    // saved flag is restored only if no caller had already set it.
                    boolean alreadyIgnoring = ignoreTableEvent;
                    try
                    {
                        ignoreTableEvent = true;
                        
                        // an extend-only table only allows appending rows,
                        // so add this row at the -1 index
                        if(insertModel.isTableExtendOnly())
                            insertModel.insertUncommittedRow(-1); 
                        else
                            insertModel.insertUncommittedRow(rowIndex); 
                    }
                    finally
                    {
                        if(alreadyIgnoring == false)
                            ignoreTableEvent = false;
                    }
                    rowIndex = insertModel.getUncommittedRowNumber();
                    // The value is stored before the commit, so the commit's table event (when not
                    // suppressed) reports the finished row.
                    model.setValueAt(newItem, insertModel.getUncommittedRowNumber(), 0);
                    insertModel.commitUncommittedRow();
        
                    if(editorComp != null && editorComp.getEditorComponent().isShowing())
                    {
                        editorComp.setValue(null);
                        editorValueModified = false;
        
                        editorComp.getEditorComponent().requestFocus();
                    }

                    if(addingSpecial)
                        containsSpecialValue = true;
                    
                    return rowIndex;
                }
            }
        }
        
        return -1;
    }
    
    /**
     * Returns true if the value is one of the special values
     * @param value 
     * @return true if the object is a special value
     */
    private boolean isSpecialValue(Object value)
    {
        return (value instanceof SpecialValues || 
                (value instanceof ValueItem && ((ValueItem)value).getValue() instanceof SpecialValues)); 
    }
    
    /**
     * 
     * @param value - A value that is a SpecialValue or a ValueItem with a value that is a SpecialValue
     * @return The special value
     */
    private SpecialValues getSpecialValue(Object value)
    {
        if(value instanceof SpecialValues)
            return (SpecialValues)value;
        else if(value instanceof ValueItem && ((ValueItem)value).getValue() instanceof SpecialValues)
            return (SpecialValues) ((ValueItem)value).getValue();
        return null;
    }

    private String formatItem(Object item)
    {
        // Missing values, bare or wrapped in a ValueItem, get their locale display string. Other
        // items use the default object-to-string transform, whose result is cast to String.
        if(item instanceof MissingValues)
            return MissingValues.toDisplayString((MissingValues)item, getLocale()); 
        else if(item instanceof ValueItem && ((ValueItem)item).getValue() instanceof MissingValues)
            return MissingValues.toDisplayString((MissingValues)((ValueItem)item).getValue(), getLocale()); 
        else
            return (String)ObjectToStringTransform.defaultInstance.transform(item);
    }

    /**
     * Appends all of the items of the given collection to this model's list.
     * Each value is added separately; a single value changed event is fired
     * after the items are added.
     * 
     * @param newItems - The list of items to be added
     * @return true - if all items were able to be added, otherwise, false.
     */
    public boolean addItems(Collection newItems)
    {
        boolean successfulAdd = false;
        boolean fireEvent = false;
        
        try
        {
            // Table events are suppressed for the whole batch, so tableChanged does not fire once
            // per item. The finally block fires a single valueChanged if at least one item went
            // in, and it resets the flag to false whatever it was before.
            ignoreTableEvent = true;
            
            // A null or empty collection returns false, the same result as a batch in which some
            // item was rejected.
            if(newItems == null || newItems.isEmpty())
                return successfulAdd;
            
            successfulAdd = true;
            int row = -1;
            for(Iterator iter = newItems.iterator(); iter.hasNext();)
            {
                // Each item passes through addItem, so the maximum, duplicate and special-value
                // rules apply, and a special value can raise a dialog for that item.
                int r = addItem(iter.next());
                
                if(r < 0)   // if any cannot be added, the return value is false
                    successfulAdd = false;
                else
                {
                    if(row == -1)   // capture the row of the first item added
                        row = r;
                    
                    fireEvent = true;
                }
            }
            // The first added row is selected, not the last. With items added at rows 4, 5 and 6,
            // row 4 is selected and scrolled into view.
            if(row != -1)
            {
                // this sets the selection to the first newly added row, requests focus and calls scrollRectToVisible
                tableView.changeSelection(row, 0, false, false);
                tableView.requestFocus();  // this makes the selection colors stand out to call attention to the rows added
            }        
            
        }
        finally
        {
            ignoreTableEvent = false;
            
            if(fireEvent)
            {
                // this should make the column fit to show the added text
                getTable().getColumnHeader().sizeColumnsToFit();
                fireValueChanged();
            }
        }
        
        return successfulAdd;
    }
   
    /**
    * This overrides the method in the superclass.  It invokes <code>deleteAllRows</code>
    * if all rows are selected or <code>super.deleteSelectedRows</code> otherwise.
    */
    protected boolean deleteSelectedRows()
    {
        if(tableView.getSelectedRowCount() == 0)
            return false;
        
        // Focus is read before deleting because the removed rows may take focus with them. It is
        // given back to the table afterwards only if the table had it.
        boolean tableFocus = tableView.hasFocus();

        // this is an optimized deleteAllRows method, use it when we know we can
        if(tableView.getSelectedRowCount() == tableView.getRowCount())
            return deleteAllRows();

        boolean fireEvent = false;
        
        try
        {
            ignoreTableEvent = true;
            fireEvent = super.deleteSelectedRows(); 
            
            if(tableFocus)
                tableView.requestFocus();
            
            return fireEvent;
        }
        finally
        {
            ignoreTableEvent = false;
            
            if(fireEvent)
            {
                // this should make the column fit to the remaining text
                getTable().getColumnHeader().sizeColumnsToFit();
                fireValueChanged();
            }
        }
    }

    
    public boolean deleteAllRows()
    {
        if(model == null || model.getRowCount() <= 0)
            return false;

        if(!valueModified)
        {
            valueModified = true;
            fireValueModified();
        }
        
        // The panel is made a focus cycle root for the duration of the deletion. The outer finally
        // restores the previous setting on every return path, including the early returns.
        boolean focusCycleRoot = isFocusCycleRoot();

        try
        {
            setFocusCycleRoot(true);

            // Both fast paths leave table events as the caller set them, so unless suppressed, the
            // model's own event reaches tableChanged and fires valueChanged.
            if(model instanceof DefaultTableModel)
            {
                ((DefaultTableModel) model).setRowCount(0);
                
                if(editorComp != null && editorComp.getEditorComponent().isShowing())
                    editorComp.getEditorComponent().requestFocus();
                
                return true;
            } 
            else if(model instanceof CollectionToTableModelAdapter)
            {
                boolean ret = ((CollectionToTableModelAdapter) model).deleteAllRows();
    
                if(editorComp != null && editorComp.getEditorComponent().isShowing())
                    editorComp.getEditorComponent().requestFocus();
    
                return ret;
            }
    
            // this is worstcase
            int rc = tableView.getRowCount();
    
            boolean fireEvent = false;
            boolean alreadingIgnore = ignoreTableEvent;
            try
            {
                ignoreTableEvent = true;
                // Rows are deleted from last to first so the indices still to be deleted stay
                // valid. The first refusal returns false at once, leaving the remaining lower rows
                // in place.
                for(int i = rc - 1; i >= 0; i--)
                    if(deleteRow(i) == true)
                        fireEvent = true;
                    else
                        return false;
    
                if(editorComp != null && editorComp.getEditorComponent().isShowing())
                    editorComp.getEditorComponent().requestFocus();
                
                return true;
            }
            finally
            {
                if(alreadingIgnore == false)
                    ignoreTableEvent = false;
        
                if(fireEvent)
                {
                    // this should make the column fit to the remaining text
                    getTable().getColumnHeader().sizeColumnsToFit();
                    
                    // The flag has already been restored above. valueChanged is fired only when no
                    // outer caller is still suppressing events; otherwise that caller fires it.
                    if(ignoreTableEvent == false)
                        fireValueChanged();
                }
            }
        }
        finally
        {
            setFocusCycleRoot(focusCycleRoot);
        }
    }

    
    /**
    * This implementation of <code>deleteRow</code> invokes
    * model methods <code>isRowDeletionAllowed</code> and 
    * <code>deleteRow</code> in
    * the new <code>DeleteRowInterface</code> or, failing that, invokes
    * <code>super.deleteRow(int)</code>.
    */
    public boolean deleteRow(int rowIndex)
    {
        // The modification event fires even if the model then refuses the deletion.
        if(!valueModified)
        {
            valueModified = true;
            fireValueModified();
        }
        
        if(model instanceof DeleteRowInterface)
        {
            DeleteRowInterface deleteModel = (DeleteRowInterface) model;
            if(deleteModel.isRowDeletionAllowed())
            {
                deleteModel.deleteRow(rowIndex);
                return true;
            }
            
            return false;
        }
        else
        {
            if(super.deleteRow(rowIndex) == true)
                return true;
        }
        
        return false;
    }

    
    /**
    * A convenience method for deleting multiple rows.
    * <p>
    * Sorts the given rows and deletes them in reverse order.
    * Afterwards the row at the position of the first previously selected
    * row, or the last row if that position no longer exists, is selected.
    * <p>
    * This method uses <code>deleteRow(int)</code> to delete each row.
    * 
    * @return <code>true</code> if any row was deleted,
    * <code>false</code> otherwise
    */
    public boolean deleteRows(int[] rows)
    {
        if(rows == null || rows.length == 0)
            return false;

        boolean rv = false;

        // Arrays.sort reorders the caller's array in place.
        Arrays.sort(rows);

        try
        {
            ignoreTableEvent = true;

            int[] selectedRows = tableView.getSelectedRows();

            // delete in descending order
            for(int i = rows.length - 1; i >= 0; i--)
            {
                // Negative indices are skipped. Deletion runs in descending order so lower indices
                // are not shifted by earlier removals.
                if(rows[i] >= 0)
                    if(deleteRow(rows[i]))
                        rv = true;
            }

            tableView.clearSelection();
            
            // re-select the rows after the first one selected;
            // if the first row's position no longer exists,
            // select the last row
            // NOTE:  this is still not fully capable of restoring 
            // the selection post deletion
            int firstSelectedRow = selectedRows.length > 0 ? selectedRows[0] : -1;

            // The first selected row is clamped to the new end. Example: rows 3 and 4 of 5
            // selected and deleted leaves 3 rows; 3 is not below 3, so row 2 is selected.
            if ( firstSelectedRow >= tableView.getRowCount() )
                firstSelectedRow = tableView.getRowCount() - 1;

            if ( firstSelectedRow >= 0 )
                tableView.setRowSelectionInterval( firstSelectedRow, firstSelectedRow );
        }
        finally
        {
            ignoreTableEvent = false;

            if(rv)
                fireValueChanged();
        }

        return rv;
    }
    
    /**
    * Edit the row at the given index.
    */
    protected void editRow(int row)
    {
        if(editorComp == null)
            return;

        if(!valueModified)
        {
            valueModified = true;
            fireValueModified();
        }
    	
        // Editing replaces a row rather than adding one, so the editor is enabled here even when
        // setSensitivities disabled it because the list is full.
        editorPanel.setEnabled(true);
        editorComp.getEditorComponent().setEnabled(true);
        editingRow = true;

        try
        {
            // While the row's value is loaded into the editor, the text field's action listener
            // ignores events, so loading cannot trigger an add or a commit.
            ignoreEditEvent = true;
            
            editorComp.setValue(tableView.getValueAt(row, 0));
        }
        finally
        {
            ignoreEditEvent = false;
        }
        editorComp.getEditorComponent().requestFocus();

        // During a row edit the add button carries the cancel action. cancelEdit restores the add
        // action and hides Replace again.
        addButton.setAction(cancelAction);
        addButton.setText(null);
        
        replaceButton.setVisible(true);
        
        // The darker selection colour marks the row under edit. cancelEdit restores the default
        // colour.
        tableView.setSelectionBackground(editingSelectionColor);
    }

    /**
    * Cancels editing of the current row and clears the editor component.
    */
    protected void cancelEdit()
    {
        editorComp.setValue(null);
        editorValueModified = false;

        addButton.setAction(addAction);
        addButton.setText(null);
        
        replaceButton.setVisible(false);
            
        tableView.setSelectionBackground(defaultSelectionColor);
        editingRow = false;

        // update sensitivity of buttons such as add, edit, replace, delete etc.
        setSensitivities();
    }

    /**
    Whether one of the first <code>count</code> rows, other than <code>skipRow</code>,
    holds the item; the generic error handler is told when one does.
    */
    private boolean isDuplicate(Object newItem, int count, int skipRow)
    {
        // count is the number of rows to scan and skipRow is the one to ignore; -1 ignores none.
        for(int i = 0; i < count; i++)
            if(i != skipRow && Util.equal(model.getValueAt(i, 0), newItem))
            {
                if(getGenericErrorHandler() != null)
                    getGenericErrorHandler().handleError(this,
                                new Message(RB.getStringResource(RB_KEY, "valueAlreadyExists.fmt.txt", getLocale()),   //$NON-NLS-1$
                                            formatItem(newItem)),
                                null);
                
                return true;
            }
        return false;
    }

    /**
    A row is currently in edit state.  Commit the editor component's value
    into the selected row of the table.
    */
    protected void commitEdit()
    {
        // The target is the selected row. Any change of selection cancels row editing (see
        // valueChanged), so while editingRow is true this is the row that editRow loaded.
        int row = tableView.getSelectedRow();
        int rowCount = tableView.getRowCount();
        
        Object newItem = editorComp.getValue();
        
        if(isSpecialValue(newItem))
        {
            // if the only row is being edited and is being changed, then no need to confirm
            if(rowCount > 1)
            {
                int option = JOptionPane.showConfirmDialog(this, 
                        Message.format(RB.getStringResource(RB_KEY, "addSpecialValue.fmt.txt"),   //$NON-NLS-1$
                                SpecialValues.toDisplayString(getSpecialValue(newItem), getLocale())), 
                        RB.getStringResource(RB_KEY, "addValueTitle.txt", getLocale()),  //$NON-NLS-1$
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if(option == JOptionPane.YES_OPTION)
                {
                    boolean alreadyIgnore = ignoreTableEvent;
                    try
                    {                    
                        ignoreTableEvent = true;
                        // After a Yes, the list is cleared and the item is added afresh instead of
                        // replacing the edited row. Either answer returns before the plain
                        // replacement below.
                        deleteAllRows();
                    }
                    finally
                    {
                        if(alreadyIgnore == false)
                            ignoreTableEvent = false;
                    }

                    // add the new item to the now empty list
                    addItem(newItem);
                    cancelEdit();
                    
                    editorValueModified  = false;
                    // we changed the sensitivity, so invoke setSensitivities
                    setSensitivities();
                }

                // either way we do not continue to replace old item with the special value
                return;
            }
            else
                containsSpecialValue = true;
        }
        else if(containsSpecialValue && rowCount > 1)
        {
            // if the first row is a special value, then we also need to
            // ask about replacing the special value with a non-special value
            Object specialValue = tableView.getValueAt(0, 0);
            if(isSpecialValue(specialValue))
            {
                // replacing special by non-special
                int option = JOptionPane.showConfirmDialog(this, 
                        Message.format(RB.getStringResource(RB_KEY, "removeSpecialValue.fmt.txt"),   //$NON-NLS-1$
                                formatItem(newItem), 
                                SpecialValues.toDisplayString(getSpecialValue(specialValue), getLocale())), 
                        RB.getStringResource(RB_KEY, "addValueTitle.txt", getLocale()),  //$NON-NLS-1$
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                
                if(option == JOptionPane.YES_OPTION)
                {
                    boolean alreadyIgnore = ignoreTableEvent;
                    try
                    {                    
                        ignoreTableEvent = true;
                        deleteAllRows();
                    }
                    finally
                    {
                        if(alreadyIgnore == false)
                            ignoreTableEvent = false;
                    }
                    
                    // add the new item to the now empty list
                    addItem(newItem);
                    cancelEdit();
                    
                    editorValueModified  = false;
                    // we changed the sensitivity, so invoke setSensitivities
                    setSensitivities();
                }
                
                // either way we do not continue to replace the special value
                return;
            }
        }
        
        // check if we need to prevent non-unique values
        if(allowDuplicates == false && isDuplicate(newItem, rowCount, row))
            return;

        // This goes through the table model, and the resulting update event reaches tableChanged,
        // which fires valueChanged.
        tableView.setValueAt(newItem, row, 0);
        cancelEdit();
        editorValueModified = false;
        
        // we changed the sensitivity, so invoke setSensitivities
        setSensitivities();
    }

    /**
     * This allows this object to listen to the table model changes.
     */
    public void tableChanged(TableModelEvent e)
    {
        if(ignoreTableEvent == true)
            return;
        
        // An insert made from outside the editor cancels any row edit. The new row is then
        // selected after the current event has been handled.
        if (e.getType() == TableModelEvent.INSERT)
        {
            if ( isEditingRow() )
                cancelEdit();
            
            final int row = e.getFirstRow();
            
            // Select and show the inserted row. 
            SwingUtilities.invokeLater(new Runnable() 
            { 
                public void run() 
                { 
                    TableView table = getTable();
                    // By the time this runs the row may no longer exist, so the row count is
                    // checked before selecting.
                    if(table.getRowCount() > row)
                    {
                        table.setRowSelectionInterval(row, row);
                        table.scrollRectToVisible(table.getCellRect(row, 0, true));
                    }
                } 
            });
        }
        
        // make the column fit its contents
        getTable().getColumnHeader().sizeColumnsToFit();
        
        fireValueChanged();
    }

    /**
     * Returns <code>true</code> if a row is currently being edited.
     */
    public boolean isEditingRow()
    {
        return editingRow;
    }


    /**
     * Do not allow editing whenever we change the selection.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // Any change of selection ends a row edit. This is what lets commitEdit assume the
        // selected row is the edited one.
        if ( isEditingRow() )
            cancelEdit();
    }


    /**
     * Move the rows down, cancelling any row edit in progress.
     * @param rowStart The row to start moving
     * @param rowEnd The row to end moving.
     * @return The value returned by the superclass.
     */
    protected int moveDownRows(int rowStart, int rowEnd)
    {
        // Moving rows counts as a modification. Any row edit is cancelled first because the row
        // positions change.
        if(!valueModified)
        {
            valueModified = true;
            fireValueModified();
        }
        
        if ( isEditingRow() )
            cancelEdit();
        
        return super.moveDownRows( rowStart, rowEnd );
    }


    /**
    * This method overrides the method in the superclass to cancel
    * any row edit in progress.
    */
    protected boolean moveDownSelectedRows()
    {
        if(!valueModified)
        {
            valueModified = true;
            fireValueModified();
        }
        
        if ( isEditingRow() )
            cancelEdit();

        return super.moveDownSelectedRows();
    }


    /**
    * This method overrides the method in the superclass to cancel
    * any row edit in progress.
    */
    protected int moveUpRows(int rowStart, int rowEnd)
    {
        if(!valueModified)
        {
            valueModified = true;
            fireValueModified();
        }
        
        if ( isEditingRow() )
            cancelEdit();

        return super.moveUpRows(rowStart, rowEnd);
    }


    /**
    * This method overrides the method in the superclass to cancel
    * any row edit in progress.
    */
    protected boolean moveUpSelectedRows()
    {
        if(!valueModified)
        {
            valueModified = true;
            fireValueModified();
        }
        
        if ( isEditingRow() )
            cancelEdit();

        return super.moveUpSelectedRows();
    }


    /**
    * Returns <code>true</code> if the reordering allowed property is 
    * <code>true</code>.
    */
    public boolean isReorderingAllowed()
    {
        return reorderingAllowed;
    }


    /**
    * Sets the reordering allowed state of this editor.  This causes buttons 
    * to be shown or hidden for moving up and down in the list.
    */
    public void setReorderingAllowed(boolean reorderingAllowed)
    {
        if(this.reorderingAllowed != reorderingAllowed)
        {
            boolean oldValue = this.reorderingAllowed;
            this.reorderingAllowed = reorderingAllowed;

            if(this.reorderingAllowed)
            {
                // The move buttons are appended after any existing right-side buttons, and removed
                // again from every location when reordering is turned off.
                addButton(moveUpButton, 0, -1);
                addButton(moveDownButton, 0, -1);
            }
            else
            {
                removeButton(moveUpButton);
                removeButton(moveDownButton);
            }

            firePropertyChange("reorderingAllowed", oldValue, this.reorderingAllowed); //$NON-NLS-1$
        }
    }


    public Component getEditorComponent()
    {
        return this;
    }
    

    /**
    * Add a <code>EditorListener</code> to the editor.
    *
    * @param  listener  the <code>EditorListener</code> to be added
    */
    public void addEditorListener(EditorListener listener)
    {
        listenerList.add(EditorListener.class, listener);
    }
    
    
    /**
    * Remove a <code>EditorListener</code> from the editor.
    *
    * @param  listener  the <code>EditorListener</code> to be removed
    */
    public void removeEditorListener(EditorListener listener)
    {
        listenerList.remove(EditorListener.class, listener);
    }
    
    
    /**
    * Returns an array of all the <code>EditorListener</code>s added
    * to this editor with addEditorListener().
    *
    * @return all of the <code>EditorListener</code>s added or an empty
    *         array if no listeners have been added
    */
    public EditorListener[] getEditorListeners()
    {
        return (EditorListener[]) (listenerList.getListeners(
                EditorListener.class));
    }

    protected void fireEditingStopped()
    {
        // Guaranteed to return a non-null array  
        Object[] listeners = listenerList.getListenerList();  
        // Process the listeners last to first, notifying  
        // those that are interested in this event 
        for(int i = listeners.length-2; i>=0; i-=2)
            if(listeners[i] == EditorListener.class)
            {
                // Lazily create the event:
                if(changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((EditorListener)listeners[i+1]).editingStopped(changeEvent);
            }
    }

    protected void fireEditingStarted()
    {
        // Guaranteed to return a non-null array  
        Object[] listeners = listenerList.getListenerList();  
        // Process the listeners last to first, notifying  
        // those that are interested in this event 
        for(int i = listeners.length-2; i>=0; i-=2)
            if(listeners[i] == EditorListener.class)
            {
                // Lazily create the event:
                if(changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((EditorListener)listeners[i+1]).editingStarted(changeEvent);
            }
    }

    protected void fireValueModified()
    {
        // Guaranteed to return a non-null array  
        Object[] listeners = listenerList.getListenerList();  
        // Process the listeners last to first, notifying  
        // those that are interested in this event 
        for(int i = listeners.length-2; i>=0; i-=2)
            if(listeners[i] == EditorListener.class)
            {
                // Lazily create the event:
                if(changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((EditorListener)listeners[i+1]).valueModified(changeEvent);
            }
    }

    protected void fireValueChanged()
    {
        // Guaranteed to return a non-null array  
        Object[] listeners = listenerList.getListenerList();  
        // Process the listeners last to first, notifying  
        // those that are interested in this event 
        for(int i = listeners.length-2; i>=0; i-=2)
            if(listeners[i] == EditorListener.class)
            {
                // Lazily create the event:
                if(changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((EditorListener)listeners[i+1]).valueChanged(changeEvent);
            }
        
        // Clearing the flag here lets the next change fire valueModified again.
        valueModified = false;
    }


    /**
    * Setter method for the value displayed by the table.
    * A <code>null</code> value removes all entries, a <code>TableModel</code>
    * becomes the model of the table, and a <code>Collection</code>
    * replaces all current entries with its entries.
    */
    public void setValue(Object anObject)
    {
        // null clears the rows and a TableModel replaces the model. A Collection replaces the
        // rows. Any other type is ignored.
        if(anObject == null)
            deleteAllRows();
        else if(anObject instanceof TableModel)
            this.setModel((TableModel) anObject);
        else if(anObject instanceof Collection)
        {
            boolean fireEvent = false;
            try
            {
                ignoreTableEvent = true;
                // The rows go in through addItems, so the duplicate, maximum and special-value
                // rules apply to the collection too.
                deleteAllRows();
                // we do the following so we get whichever constraints are set
                // in the addItems method: duplication, max#, etc.
                fireEvent = addItems((Collection) anObject);
            }
            finally
            {
                ignoreTableEvent = false;
                if(fireEvent)
                    fireValueChanged();
            }
        }
    }

    /**
    * Returns the value of the table: the first column's values for
    * each row.
    */
    public Object getValue()
    {
        TableModel model = getModel();
        int size = model.getRowCount();
        // A new list is built on each call from column 0 of every row.
        List values = new ArrayList(size);
        for(int i = 0; i < size; i++)
            values.add(model.getValueAt(i, 0));

        return values;
    }

    /**
    * Returns <code>true</code> while the focus is within this editor.
    */
    public boolean isEditing()
    {
        return isEditing;
    }

    /**
    * This method extends its superclass behavior by also updating the
    * edit button, the add button and the editor panel.
    */
    protected void setSensitivities()
    {
        super.setSensitivities();
        
        // Edit is available only while a row is selected, so EditAction never sees -1 from
        // getSelectedRow through this button.
        boolean enableEdit = !(tableView.getRowModel().getSelectionModel().isSelectionEmpty());

        editButton.setEnabled(enableEdit);
        
        boolean enableAdding = enableAdding();

        updateAddButtonState();
        
        if(editorPanel != null)
        {
            // When the list is full, the editor itself is disabled as well as the add button.
            editorPanel.setEnabled(enableAdding);
            editorComp.getEditorComponent().setEnabled(enableAdding);
        }
    }
    
    /**
     * Updates the add button based on whether text has changed in the value editor
     * component and if the number of entries can be added.
     */
    protected void updateAddButtonState()
    {
        boolean enableAdding = enableAdding();
        // set the button itself to be disabled, overriding the enablement of its action
        addButton.setEnabled(enableAdding && editorValueModified );
    }
    
    /**
     * Return true if max limit has not been reached
     * @return true if max items means value is less than 0 (no limit) or the current row count is less than max 
     */
    private boolean enableAdding()
    {
        // Example: with a limit of 3, 2 rows allow adding and 3 rows do not. With -1 adding is
        // always allowed.
        return (getMaxItems() < 0 || tableView.getRowCount() < getMaxItems()); 
    }
    
    
    public JPanel getEditorPanel()
    {
        return editorPanel;
    }
    

    public EditorInterface getEditor()
    {
        return editorComp;
    }


    /**
     * This returns the limit of items allows in the table.  If this value is -1
     * then there is no limit on the number of items.
     * 
     * @return the max number of items allowed to be added, or -1 if no limit.
     */
    public int getMaxItems()
    {
        return maxEntries;
    }


    /**
     * This sets the maximum numbers of items allowed to be added in the table.
     * 
     * @param maxItems - If -1 then there is no limit on the number of items, otherwise
     * this is the limit on the maximum number of items.
     */
    public void setMaxItems(int maxItems)
    {
        if(maxEntries != maxItems)
        {
            int oldValue = maxEntries;
            // Lowering the limit below the current row count removes no rows. It only blocks
            // further adds.
            maxEntries = maxItems;
            firePropertyChange("maxItems", oldValue, maxEntries); //$NON-NLS-1$
        }
    }


    public boolean isAllowDuplicates()
    {
        return allowDuplicates;
    }


    public void setAllowDuplicates(boolean allowDuplicates)
    {
        if(this.allowDuplicates != allowDuplicates)
        {
            boolean oldValue = this.allowDuplicates;
            this.allowDuplicates = allowDuplicates;
            firePropertyChange("allowDuplicates", oldValue, this.allowDuplicates); //$NON-NLS-1$
        }
    }


    @SASScope
    private class SpecialObjectToStringTransform extends ObjectToStringTransform
    {  // inner class because of access to isSpecialValue()
        public Object transform(Object input)
        {
            System.out.println(" ValueListEditor.java-transform: input = " + input);  //$NON-NLS-1$
            // Special values, whether bare or wrapped in a ValueItem, are shown by their display
            // string. Everything else goes through formatItem, which also handles missing values.
            if(isSpecialValue(input))
                return SpecialValues.toDisplayString(getSpecialValue(input), getLocale());
            return formatItem(input);
        }
    }

    public GenericErrorHandlerInterface getGenericErrorHandler()
    {
        return errorHandler;
    }

    public void setGenericErrorHandler(GenericErrorHandlerInterface errorHandler)
    {
        if(this.errorHandler != errorHandler)
        {
            Object oldValue = this.errorHandler;
            this.errorHandler = errorHandler;
            firePropertyChange("genericErrorHandler", oldValue, this.errorHandler); //$NON-NLS-1$
        }
    }

}
