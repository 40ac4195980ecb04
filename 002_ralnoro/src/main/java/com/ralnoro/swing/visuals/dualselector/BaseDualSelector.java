package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.text.Message;
import com.ralnoro.util.Util;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.Resources;
import com.ralnoro.visuals.adapters.ProportionalSpacePartitioner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Contains a pair of car windows, that is two lists with buttons to move items from one list to the other for each
 * direction. The property <b>alternatingSingleButtonStyle </b> refers to the <b>alternatingSingleButton</b>. Set this property to
 * true or false. The same for <b>alternatingMultipleButtonStyle </b>. This changes the button style, not the visibility.
 *
 *
 * <p>This BaseDualSelector component allow the user to transfer objects between two lists. There are also buttons for moving
 * objects ups or down the list.</p>
 */
@SASScope("ALL")
public abstract class BaseDualSelector extends JComponent implements ActionListener, Accessible
{
  /**
   * The transient fields, including direction and the arrow icons, are not serialized. A
   * deserialized instance has direction false (RIGHT) and null icons until
   * initializeBaseDualSelector runs again.
   */
  static final long serialVersionUID = 3422201980233088388L;

  /**
   * Specifies if this component has been initialized.
   */
  protected boolean initialized;

  /**
   * Specifies if the target controls (move up and down) are visible on this component.
   */
  protected boolean targetControlsVisible;

  /**
   * If set to false, the transfer all controls will not be visible.
   */
  protected boolean transferAllControlsVisible;

  /**
   * If set to true, alternating single button(s), rather than individual transfer one-way buttons, will be shown. alternatingSingleButtonStyle refers to the alternatingSingleButton.
   */
  protected boolean alternatingSingleButtonStyle;

  /**
   * If set to true, an alternating multiple button(s), rather than individual transfer all one-way buttons, will be shown.
   */
  protected boolean alternatingMultipleButtonStyle;

  protected boolean clearSelection = false;
  /**
   * Whether transfer operations copy source items to the target without removing the items from the source. Defaults to false.
   */
  protected boolean copyModeEnabled;

  /**
   * Whether duplicate items are allowed when transferring items. Defaults to true.
   */
  protected boolean copyModeDuplicatesAllowed;

  /**
   * If true, drag and drop transfer of items between the two parts of this component will be enabled. Defaults to false.
   */
  protected boolean dragAndDropEnabled;

  /**
   * Holds the component which initiated a drag gesture on this component.
   */
  protected Component dragGestureInitiator;

  /**
   * Cached value of targetMaximumCount attribute.
   */
  protected int targetMaximumCount;

  /**
   * Main panel in which everything is contained.
   */
  protected JPanel mainPanel;

  protected JPanel sourceContainer, targetContainer, buttonContainer, middleContainer;

  /**
   * Used to padd the two field lists.
   */
  protected ProportionalSpacePartitioner partitioner;

  protected MouseListener sourceMouseListener;

  protected MouseListener targetMouseListener;

  /**
   * Label for the first list.
   */
  protected JLabel sourceLabel;

  /**
   * Label for the scond list.
   */
  protected JLabel targetLabel;

  /**
   * Used for alternating between the alternatingSingleButton.
   */
  public JButton alternatingSingleButton;

  public static final String ALTERNATING_SINGLE_BUTTON = "alternatingSingleButton";

  /**
   * Contains the icon with the left arrow.
   */
  public JButton leftButton;

  /**
   * Contains the icon with the right arrow.
   */
  public JButton rightButton;

  /**
   * Used for alternating the alternatingMultipleButton.
   */
  public JButton alternatingMultipleButton;

  public static final String ALTERNATING_MULTIPLE_BUTTON = "alternatingMultipleButton";

  /**
   * All to the right button.
   */
  public JButton allRightButton;

  /**
   * All to the left button.
   */
  public JButton allLeftButton;

  /**
   * Moves the target selected item down a space.
   */
  public JButton targetDownButton;

  /**
   * Moves the target selected item up a space.
   */
  public JButton targetUpButton;

  protected DualSelectorInterface sourceAdapter;

  protected DualSelectorInterface targetAdapter;

  protected JPanel sourceTopButtonContainer;

  protected JPanel sourceBottomButtonContainer;

  protected List selectedItems;

  /**
   * Specifies if it is left or right.
   */
  protected transient boolean direction;

  protected transient Icon leftArrow;

  protected transient Icon rightArrow;

  protected transient Icon doubleLeftArrow;

  protected transient Icon doubleRightArrow;

  /**
   * Direction value for transfers from the source to the target.
   */
  protected static final boolean RIGHT = false;

  /**
   * Direction value for transfers from the target to the source.
   */
  protected static final boolean LEFT = true;

  protected boolean designTime;

  private transient boolean defaultModelsSetCalled;

  private transient boolean linksSet;

  private transient Dimension preferredSize;

  /**
   * One Insets instance is shared by every button of every instance, so it must never be mutated.
   */
  private static Insets nullInsets = new Insets(0, 0, 0, 0);

  public static final int TOP_RIGHT = 6;

  /**
   * Bottom center direction for the target buttons.
   */
  public static final int MIDDLE_BOTTOM = 264;

  private static final String RIGHT_DIRECTION = "rightDirection";

  private static final String LEFT_DIRECTION = "leftDirection";

  private int targetButtonsLocation;

  private boolean grouping;

  private Map alternatingSingleButtonIcons;

  private Map alternatingMultipleButtonIcons;

  protected FocusListener sourceFocusListener;

  protected FocusListener targetFocusListener;

  public static final String RB_KEY = "BaseDualSelector.";

  public static ExtendedBeanInfo getExtendedBeanInfo()
  {
    // Each resource key begins with RB_KEY:
    final String[][][] propertyMetadata = new String[][][] {
    {{"Name", "model"}, {"Description", RB.getStringResource(RB_KEY, "list1Model.pd.txt")}, {"Property editor class", "com.ralnoro.beans.editors._SwingModelEditor"}},
    {{"Name", "sourceItems"}, {"Description", RB.getStringResource(RB_KEY, "list1Items.pd.txt")}},
    {{"Name", "sourceLabel"}, {"Description", RB.getStringResource(RB_KEY, "list1Label.pd.txt")}},
    {{"Name", "targetControlsVisible"}, {"Description", RB.getStringResource(RB_KEY, "list2ControlsVisible.pd.txt")}},
    {{"Name", "targetItems"}, {"Description", RB.getStringResource(RB_KEY, "list2Items.pd.txt")}},
    {{"Name", "targetLabel"}, {"Description", RB.getStringResource(RB_KEY, "list2Label.pd.txt")}},
    {{"Name", "targetMaximumCount"}, {"Description", RB.getStringResource(RB_KEY, "list2MaximumCount.pd.txt")}},
    {{"Name", "targetModel"}, {"Description", RB.getStringResource(RB_KEY, "list2Model.pd.txt")}, {"Property editor class", "com.ralnoro.beans.editors._SwingModelEditor"}},
    {{"Name", "transferAllControlsVisible"}, {"Description", RB.getStringResource(RB_KEY, "transferAllControlsVisible.pd.txt")}},
    {{"Name", "opaque"}, {"Hidden", "true"}}};
    // Each metadata row is a list of key/value pairs for one bean property, and "opaque" is hidden
    // from property sheets. The default output property is the target item list.
    ExtendedBeanInfo ebi = new ExtendedBeanInfo();
    ebi.defaultOutputPropertyName = "targetItems";
    ebi.shortDescription = RB.getStringResource(RB_KEY, "shortDescription.txt");
    ebi.propertyMetadata = propertyMetadata;
    return ebi;
  }

  /**
   * Sets whether the component is used at design time.
   */
  protected void setDesignTime(boolean newValue)
  {
    designTime = newValue;
  }

  protected boolean isDesignTime()
  {
    return designTime;
  }

  /**
   * Sets or retrieves if visual appearance of the alternating single button (alternatingSingleButton) style or not. If true, a
   * single alternating button is displayed with direction switching between right and left. If false, two separate individual
   * buttons are displayed, one for each direction. The default is true.
   * 
   * @beaninfo preferred: true
   */
  public void setAlternatingSingleButtonStyle(boolean style)
  {
    boolean oldValue = alternatingSingleButtonStyle;
    alternatingSingleButtonStyle = style;
    makeBaseDualSelector();
    firePropertyChange("alternatingSingleButtonStyle", oldValue, alternatingSingleButtonStyle);
  }

  /**
   * Sets or retrieves if visual appearance of the alternating single button (alternatingSingleButton) style or not. If true, a
   * single alternating button is displayed with direction switching between right and left. If false, two separate individual
   * buttons are displayed, one for each direction. The default is true.
   * 
   * @beaninfo preferred: true
   */
  public boolean getAlternatingSingleButtonStyle()
  {
    return alternatingSingleButtonStyle;
  }

  /**
   * Sets or retrieves if visual appearance of the alternating multiple buttons (alternatingMultipleButton) style or not. If true,
   * a single alternating multiple button is displayed with direction switching between right and left. If false, two separate
   * individual multiple buttons are displayed, one for each direction. The default is true.
   * 
   */
  public void setAlternatingMultipleButtonStyle(boolean style)
  {
    boolean oldValue = alternatingMultipleButtonStyle;
    alternatingMultipleButtonStyle = style;
    makeBaseDualSelector();
    firePropertyChange("alternatingMultipleButtonStyle", oldValue, alternatingMultipleButtonStyle);
  }

  /**
   * Sets or retrieves if visual appearance of the alternating multiple buttons (alternatingMultipleButton) style or not. If true,
   * a single alternating multiple button is displayed with direction switching between right and left. If false, two separate
   * individual multiple buttons are displayed, one for each direction. The default is true.
   * 
   */
  public boolean getAlternatingMultipleButtonStyle()
  {
    return alternatingMultipleButtonStyle;
  }

  /**
   * Sets whether drag and drop transfer of items between the two parts of this component is enabled.
   * 
   */
  public void setDragAndDropEnabled(boolean enabled)
  {
    dragAndDropEnabled = enabled;
  }

  /**
   * Report whether drag and drop transfer of items between the two parts of this component is enabled.
   * 
   */
  public boolean isDragAndDropEnabled()
  {
    return dragAndDropEnabled;
  }

  /**
   * Checks, if the given item is in the target model. interface.
   * 
   * @param item the item to be checked
   * @return boolean if the item is in the target model
   */
  public boolean isInTargetModel(Object item)
  {
    return targetAdapter.isInAdapter(item);
  }

  /**
   * Checks, if the given item is in the source model. interface.
   * 
   * @param item the item to be checked
   * @return boolean if the item is in the source model
   */
  public boolean isInSourceModel(Object item)
  {
    return sourceAdapter.isInAdapter(item);
  }

  /**
   * Returns the action button container of the source panel placed at its north position.
   *
   * @return JPanel action button container in the north position on the source panel. None of the initial buttons are in this
   *         container.
   */
  public JPanel getSourceTopActionButtonContainer()
  {
    return sourceTopButtonContainer;
  }

  /**
   * Returns the action button container of the source panel placed at its south position.
   *
   * @return JPanel action button container in the south position on the source panel. None of the initial buttons are in this
   *         container.
   */
  public JPanel getSourceBottomActionButtonContainer()
  {
    return sourceBottomButtonContainer;
  }

  /**
   * <p>
   * Returns the source component of the source adapter; returns null if there is none.</p>
   *
   * @return JComponent. Returns the source component, or null if there is none.
   */
  public JComponent getSourceComponent()
  {
    if (sourceAdapter.getComponent() != null)
      return sourceAdapter.getComponent();
    else
      return null;
  }

  /**
   * <p>
   * Returns the target component of the target adapter; returns null if there is none.</p>
   *
   * @return JComponent. Returns the target component, or null if there is none.
   */
  public JComponent getTargetComponent()
  {
    if (targetAdapter.getComponent() != null)
      return targetAdapter.getComponent();
    else
      return null;
  }

  /**
   * Specifies whether transfer operations should copy source items to the target without removing the items from the source.
   *
   * @param mode set to true if the dual selector(s) are in copy mode rather than move mode
   */
  public synchronized void setCopyModeEnabled(boolean mode)
  {
    boolean oldValue = copyModeEnabled;
    copyModeEnabled = mode;
    firePropertyChange("copyModeEnabled", oldValue, copyModeEnabled);
  }

  /**
   * Specifies whether transfer operations are to copy source items to the target without removing the items from the source.
   *
   * @return true if the dual selector(s) are in copy mode rather than move mode
   */
  public boolean isCopyModeEnabled()
  {
    return copyModeEnabled;
  }

  /**
   * Specifies whether duplicate items are allowed when transferring items. If set to false, transferring an item
   * that already exists in the target model of a dual selector component will be ignored.
   *
   * @param duplicates set to true if a transferred item can exist twice in the target list, otherwise duplicates of a transferred
   *          item are ignored
   */
  public synchronized void setCopyModeDuplicatesAllowed(boolean duplicates)
  {
    boolean oldValue = copyModeDuplicatesAllowed;
    copyModeDuplicatesAllowed = duplicates;
    firePropertyChange("copyModeDuplicatesAllowed", oldValue, copyModeDuplicatesAllowed);
  }

  /**
   * Specifies whether duplicate items are allowed when transferring items.
   *
   * @return true if a transferred item can exist twice in the target list, otherwise duplicates of a transferred item are ignored
   */
  public boolean getCopyModeDuplicatesAllowed()
  {
    return copyModeDuplicatesAllowed;
  }

  public JComponent getSourceLabelComponent()
  {
    return sourceLabel;
  }

  public JComponent getTargetLabelComponent()
  {
    return targetLabel;
  }

  /**
   * Label for the source list of dual selector component.
   *
   * @return String label for the source list
   */
  public String getSourceLabel()
  {
    return sourceLabel.getText();
  }

  /**
   * Label for the source list of dual selector component.
   *
   */
  public void setSourceLabel(String newValue)
  {
    String oldLabel = sourceLabel.getText();
    if (Util.equal(oldLabel, newValue))
      return;
    sourceLabel.setText(newValue);
    firePropertyChange("sourceLabel", oldLabel, newValue);
  }

  /**
   * Indicates if the target controls, that is the up and down are visible.
   *
   * @return boolean
   * @beaninfo description: Target controls, that is move up and down. preferred: false
   */
  public boolean isTargetControlsVisible()
  {
    return targetControlsVisible;
  }

  /**
   * Indicates if the target controls, that is the up and down are visible.
   *
   */
  public void setTargetControlsVisible(boolean newValue)
  {
    if (newValue == targetControlsVisible)
      return;
    targetControlsVisible = newValue;
    targetUpButton.setVisible(newValue);
    targetDownButton.setVisible(newValue);
    ensureButtonsEnabled();
    validate();
    repaint();
    // The early return guarantees the value changed, so the old value is just the negation of the
    // new one.
    firePropertyChange("targetControlsVisible", (targetControlsVisible ? Boolean.FALSE : Boolean.TRUE), (targetControlsVisible ? Boolean.TRUE : Boolean.FALSE));
  }

  /**
   * Label for the target list of dual selector component.
   *
   */
  public String getTargetLabel()
  {
    return targetLabel.getText();
  }

  /**
   * Label for the target list of dual selector component.
   *
   */
  public void setTargetLabel(String newValue)
  {
    String oldValue = targetLabel.getText();
    if (Util.equal(newValue, oldValue))
      return;
    targetLabel.setText(newValue);
    firePropertyChange("targetLabel", oldValue, newValue);
  }

  /**
   * Returns the maximum number of items allowed on the right-hand side of the screen. If this number is -1, there is no maximum
   * count limit.
   *
   */
  public int getTargetMaximumCount()
  {
    return targetMaximumCount;
  }

  /**
   * Sets the maximum number of items allowed on the right-hand side of the screen.
   *
   * @throws IllegalStateException Thrown if number of items currently in the right-hand side of the screen is greater than the
   *           set number.
   */
  public void setTargetMaximumCount(int newValue)
  {
    if (newValue == targetMaximumCount)
      return;
    // The check runs before assignment, so an exception leaves the old maximum in place. Example:
    // with 5 target items, setTargetMaximumCount(3) throws, while 5, 6 or -1 succeed.
    if ((newValue != -1) && (targetAdapter.getCount() > newValue)) {
      throw new IllegalStateException(Message.format(RB.getStringResource(RB_KEY, "invalidCount.ex.txt"), new Integer(newValue), new Integer(2), new Integer(targetAdapter.getCount())));
    }
    Integer oldValue = new Integer(targetMaximumCount);
    targetMaximumCount = newValue;
    firePropertyChange("targetMaximumCount", oldValue, new Integer(newValue));
    ensureButtonsEnabled();
  }

  /**
   * Enables/disables the component.
   */
  @Override
  public void setEnabled(boolean e)
  {
    // Calls before initialization, or with an unchanged value, are ignored entirely, including the
    // super call. The flag is pushed to every child before the buttons are recomputed.
    if ((e != isEnabled()) && initialized) {
      super.setEnabled(e);
      com.ralnoro.swing.visuals.util.Util.setEnabledOnContainer(this, e);
      ensureButtonsEnabled();
    }
  }

  /**
   * If false, the transfer all buttons will not be visible. The default is true.
   *
   * @beaninfo bound: true description: If false, the transfer all buttons will not be visible. preferred: true
   */
  public boolean isTransferAllControlsVisible() {
    return transferAllControlsVisible;
  }

  /**
   * Determines if the transfer all buttons will be visible.
   *
   */
  public void setTransferAllControlsVisible(boolean newValue) {
    if (newValue == transferAllControlsVisible)
      return;
    transferAllControlsVisible = newValue;
    if (allRightButton != null)
      allRightButton.setVisible(transferAllControlsVisible);
    if (allLeftButton != null)
      allLeftButton.setVisible(transferAllControlsVisible);
    if (alternatingMultipleButton != null) {
      alternatingMultipleButton.setVisible(transferAllControlsVisible);
    }
    validate();
    repaint();
    // As above, the old value is derived by negation, since an unchanged value returned early.
    firePropertyChange("transferAllControlsVisible", (transferAllControlsVisible ? Boolean.FALSE : Boolean.TRUE), (transferAllControlsVisible ? Boolean.TRUE : Boolean.FALSE));
  }

  /**
   * The same tip is set on this component and on the given child.
   */
  public void setToolTipText(JComponent component, String text)
  {
    super.setToolTipText(text);
    component.setToolTipText(text);
  }

  /**
   * Replaces the MouseListener on the source component. By default, double-clicking the source component transfers the
   * selected items to the target model.
   *
   */
  public void setSourceMouseListener(MouseListener mouseListener)
  {
    // A source component must exist here. getSourceComponent may return null and the listener
    // calls are made on it directly.
    JComponent component = getSourceComponent();
    component.removeMouseListener(sourceMouseListener);
    sourceMouseListener = mouseListener;
    component.addMouseListener(sourceMouseListener);
  }

  /**
   * Replaces the MouseListener on the Target component. By default, double-clicking the target component transfers the
   * selected items to the source model.
   *
   */
  public void setTargetMouseListener(MouseListener mouseListener)
  {
    JComponent component = getTargetComponent();
    component.removeMouseListener(targetMouseListener);
    targetMouseListener = mouseListener;
    component.addMouseListener(targetMouseListener);
  }

  /**
   * Gets the MouseListener on the source component.
   *
   */
  public MouseListener getSourceMouseListener()
  {
    return sourceMouseListener;
  }

  /**
   * Gets the MouseListener on the Target component.
   *
   */
  public MouseListener getTargetMouseListener()
  {
    return targetMouseListener;
  }

  /**
   * Moves selected items in the target list up/down.
   *
   * @param moveItemUp Move item up if true, down if false.
   */
  protected synchronized void moveTargetItem(boolean moveItemUp)
  {
    if (!(targetAdapter instanceof DualSelectorUpDownInterface))
      return;
    int[] selectedIndices = ((DualSelectorUpDownInterface) targetAdapter).getSelectedIndices();
    if (selectedIndices != null && selectedIndices.length > 0) {
      // An offset of -1 moves the selection one row toward the top, and +1 one row toward the
      // bottom.
      int offset = moveItemUp ? -1 : 1;
      ((DualSelectorUpDownInterface) targetAdapter).moveItems(selectedIndices, offset);
    }
    ensureButtonsEnabled();
  }

  /**
   * Transfers all moveable items from one adapter to the other. If copying from the source while duplicates are not allowed,
   * items already in the target are skipped silently. If the number of items exceed the target maximum count, the
   * transfer is ignored and the user can see this by the disabled controls.
   * <p>
   *
   * @param fromAdapter DualSelectorInterface the one it is transferring from
   * @param toAdapter DualSelectorInterface the one it is transferring to
   */
  protected synchronized void transferAllItems(DualSelectorInterface fromAdapter, DualSelectorInterface toAdapter)
  {
    synchronized (fromAdapter) {
      synchronized (toAdapter) {
        // The check adds the full counts of both sides, so a transfer-all from the source needs
        // room for every source item. Example: source 4 and target 3 against a maximum of 6 gives
        // 7 > 6, and nothing moves. The count is only compared when the origin is the source,
        // because -1 means no limit.
        int count = fromAdapter.getCount() + toAdapter.getCount();

        // we are interested in the target maximum count only for
        // transfer from the source component.
        int maxCount = -1;
        if (fromAdapter == sourceAdapter)
          maxCount = getTargetMaximumCount();

        if ((maxCount == -1) || (count <= maxCount)) {
          List allItems = fromAdapter.getAllMoveableItems();
          // remove duplicates if appropriate
          if (!copyModeDuplicatesAllowed && copyModeEnabled && fromAdapter == sourceAdapter) {
            List toItems = toAdapter.getAllItems();
            int toItemsSize = toItems.size();

            int size = allItems.size();
            // This uses the same backwards walk as transferItems. It only runs when copying from
            // the source with duplicates disallowed, so moves and target-to-source transfers are
            // never filtered here.
            for (int j = size - 1; j >= 0; j--) {
              Object addItem;
              boolean add;
              int i;
              add = true;
              addItem = allItems.get(j);
              for (i = 0; i <= toItemsSize - 1; i++) {
                if (areValuesEqual(addItem, toItems.get(i))) {
                  add = false;
                  allItems.remove(j);
                  break;
                }
              }
              if (add) {
                toItems.add(addItem);
                toItemsSize++;
              }
            }
          }

          // Copy mode only adds when transferring out of the source. The resulting matrix is: move
          // mode adds to the destination and removes from the origin. Copy mode from the source
          // adds to the target and keeps the source. Copy mode from the target removes from the
          // target and adds nothing back to the source.
          if ((copyModeEnabled && fromAdapter == sourceAdapter) || !copyModeEnabled) {
            toAdapter.addItems(allItems);
          }
          // This is the mirror of the add condition above. The origin is emptied in move mode, or
          // when copy mode sends items back from the target.
          if (!copyModeEnabled || (copyModeEnabled && fromAdapter == targetAdapter)) {
            fromAdapter.removeItems(allItems);
          }

          if (toAdapter instanceof DualSelectorV2Interface) {
            ((DualSelectorV2Interface) toAdapter).setSelectedValues(allItems);
          }
          ensureButtonsEnabled();
          // The old value is null so the event always fires. The payload is the origin's moveable
          // items as "sourceItems" even when the origin is the target. Receivers should not assume
          // which side each event names.
          firePropertyChange("sourceItems", null, fromAdapter.getAllMoveableItems());
          firePropertyChange("targetItems", null, toAdapter.getAllItems());
        }
      }
    }
  }

  /**
   * Perform appropriate checks to decide whether source items can be transferred, transfers all moveable source items to the
   * target, and fires the PropertyChangeEvent on both targetItems and sourceItems.
   */
  public synchronized void transferAllSourceItems()
  {
    if (canTransferAllSourceItems()) {
      transferAllItems(sourceAdapter, targetAdapter);
    }
  }

  /**
   * Transfers the selected items from one adapter to the other. If duplicates are not allowed, items already in the
   * destination are skipped silently. If the number of items exceed the target maximum count, the
   * transfer is ignored and the user can see this by the disabled controls.
   * <p>
   *
   * @param fromAdapter DualSelectorInterface the one it is transferring from
   * @param toAdapter DualSelectorInterface the one it is transferring to
   */
  protected synchronized void transferItems(DualSelectorInterface fromAdapter, DualSelectorInterface toAdapter) {
    transferItems(fromAdapter, toAdapter, null); // use selected values from the fromAdapter if not specified
  }

  /**
   * Transfers items from one adapter to the other. If duplicates are not allowed, items already in the
   * destination are skipped silently. If the number of items exceed the target maximum count, the
   * transfer is ignored and the user can see this by the disabled controls.
   * <p>
   *
   * @param fromAdapter DualSelectorInterface the one it is transferring from
   * @param toAdapter DualSelectorInterface the one it is transferring to
   * @param items List of items to be transferred from the fromAdapter to the toAdapter
   */
  protected synchronized void transferItems(DualSelectorInterface fromAdapter, DualSelectorInterface toAdapter, List items) {
    int maxCnt = -1;
    int selectedCount;
    int index;

    if (fromAdapter == sourceAdapter)
      maxCnt = getTargetMaximumCount();

    // No List of items passed in, use the selection of the fromAdapter.
    if (items == null) {
      selectedItems = fromAdapter.getSelectedItems();
      selectedCount = fromAdapter.getSelectedCount();
      index = fromAdapter.getLastSelectedIndex();
    }
    // Use the passed in List of items.
    else {
      selectedItems = items;
      selectedCount = items.size();
      index = selectedCount;
    }

    // A null or empty batch ends the call without changes or events, for example when
    // transferToTargetModel finds none of its items in the source.
    if (selectedItems != null && selectedCount > 0) {
      int size;
      synchronized (fromAdapter) {
        synchronized (toAdapter) {
          size = selectedItems.size() + toAdapter.getCount();

          // Size is the batch size plus the current target count. When the maximum is exceeded,
          // the whole batch is ignored, not trimmed. selectedItems then keeps this batch until the
          // next transfer.
          if (maxCnt == -1 || (size <= maxCnt)) {
            Object addItem;
            List activeItems = selectedItems;
            List addItems = new Vector(selectedItems);
            List toItems;

            // Do not copy any existing items...
            if (!copyModeDuplicatesAllowed) {
              toItems = toAdapter.getAllItems();
              int toItemsSize = toItems.size();
              int size1 = addItems.size();
              // Walking from the end means removing index j never shifts an entry that is still to
              // be visited. Each accepted item is appended to toItems, so later copies within the
              // same batch are dropped too. Example: target [C], batch [A, B, A]. Index 2 adds A,
              // index 1 adds B, and index 0 matches A and is removed, leaving addItems = [B, A].
              // The appends go to the list returned by getAllItems, not through
              // toAdapter.addItems.
              for (int j = size1 - 1; j >= 0; j--) {
                boolean add = true;
                addItem = addItems.get(j);
                for (int i = 0; i <= toItemsSize - 1; i++) {
                  if (areValuesEqual(addItem, toItems.get(i))) {
                    add = false;
                    addItems.remove(j);
                    break;
                  }
                }
                if (add) {
                  toItems.add(addItem);
                  toItemsSize++;
                }
              }
            }

            // This skips the add call when filtering left nothing, for example when every selected
            // item was already in the target.
            if (addItems.size() > 0 && ((copyModeEnabled && fromAdapter == sourceAdapter) || !copyModeEnabled)) {
              toAdapter.addItems(addItems);
            }
            if (!copyModeEnabled || (copyModeEnabled && fromAdapter == targetAdapter)) {
              // Removal uses the whole batch (activeItems), not the filtered addItems. In move
              // mode, an item skipped as a duplicate still leaves the origin. The destination
              // selection below is also set to the whole batch.
              fromAdapter.removeItems(activeItems);
            }

            if (toAdapter instanceof DualSelectorV2Interface) {
              ((DualSelectorV2Interface) toAdapter).setSelectedValues(activeItems);
            }
            ensureButtonsEnabled();
            // PropertyChangeSupport fires even when both values are null. Listeners get no item
            // lists from this path and must query the component.
            firePropertyChange("sourceItems", null, null);
            firePropertyChange("targetItems", null, null);
            selectedItems = null;
          }
        }
      }
    }
  }

  /**
   * Checks if the two objects compared during a transfer are equal in value.
   */
  protected boolean areValuesEqual(Object o1, Object o2) {
    // The first argument is the item being transferred, so items must not be null whenever
    // duplicates are filtered. Subclasses can override this to compare by something other than
    // equals.
    return o1.equals(o2);
  }

  /**
   * Perform appropriate checks to decide whether source items can be transferred, transfers the selected source items to the
   * target, and fires the PropertyChangeEvent on both targetItems and sourceItems.
   */
  public synchronized void transferSourceItems()
  {
    if (canTransferSelectedSourceItems()) {
      transferItems(sourceAdapter, targetAdapter);
    }
  }

  /**
   * Perform appropriate checks to decide whether target items can be transferred, transfers all moveable target items to the
   * source, and fires the PropertyChangeEvent on both targetItems and sourceItems.
   */
  public synchronized void transferAllTargetItems()
  {
    if (canTransferAllTargetItems()) {
      transferAllItems(targetAdapter, sourceAdapter);
    }
  }

  /**
   * Perform appropriate checks to decide whether target items can be transferred, transfers the selected target items to the
   * source, and fires the PropertyChangeEvent on both targetItems and sourceItems.
   */
  public synchronized void transferTargetItems()
  {
    if (canTransferSelectedTargetItems()) {
      transferItems(targetAdapter, sourceAdapter);
    }
  }

  /**
   * Transfer from source to target. The passed in items that are in the source model
   * will be transferred to the target model.
   *
   * @param objectArray Transfers only passed in items.
   */
  public void transferToTargetModel(Object[] objectArray)
  {
    // Items not in the source model are dropped silently. Repeats in the array stay in the list
    // and are counted against the maximum.
    List items = new ArrayList();
    for (int i = 0; i <= objectArray.length - 1; i++) {
      if (isInSourceModel(objectArray[i])) {
        items.add(objectArray[i]);
      }
    }
    if (canTransferSourceItems(items)) {
      transferItems(sourceAdapter, targetAdapter, items);
    }
  }

  /**
   * Transfers from target to source. The passed in items that are in the target model
   * will be transferred to the source model.
   *
   * @param objectArray Transfers only passed in items.
   */
  public void transferToSourceModel(Object[] objectArray)
  {
    List items = new ArrayList();
    for (int i = 0; i <= objectArray.length - 1; i++) {
      if (isInTargetModel(objectArray[i])) {
        items.add(objectArray[i]);
      }
    }
    if (canTransferTargetItems(items)) {
      transferItems(targetAdapter, sourceAdapter, items);
    }
  }

  /**
   * Checks if selected items on the left side can be transfered to right side. If the maximum count for the target list has
   * already been set, it checks that the new list of items will be under this maximum count. If not set, then the items can be
   * transferred.
   *
   * @return boolean
   */
  public boolean canTransferSelectedSourceItems()
  {
    // Example: 3 target items, 2 selected in the source, maximum 4. Then 3 + 2 > 4, so this
    // returns false.
    int selCount = sourceAdapter.getSelectedItems().size();
    if (selCount < 0)
      selCount = 0;
    int targetCount = targetAdapter.getCount();
    int targetMaxCnt = getTargetMaximumCount();
    return ((targetMaxCnt == -1) || (targetCount + selCount <= targetMaxCnt));
  }

  /**
   * Checks if selected items on the right side can be transfered to left side.
   *
   * @return boolean
   */
  public boolean canTransferSelectedTargetItems()
  {
    return (targetAdapter.getSelectedCount() > 0);
  }

  /**
   * Checks if all items on the left side can be transfered to right side. If the maximum count for the target list has
   * already been set, it checks that the new list of items will be under this maximum count. If not set, then the items can be
   * transferred.
   *
   * @return boolean
   */
  public boolean canTransferAllSourceItems()
  {
    // This counts every source item, not only the moveable ones, so a maximum may reject a
    // transfer-all that would in fact fit.
    int targetCount = targetAdapter.getCount();
    int sourceCount = sourceAdapter.getCount();
    int targetMaxCnt = getTargetMaximumCount();
    return ((targetMaxCnt == -1) || (sourceCount + targetCount <= targetMaxCnt));
  }

  /**
   * Checks if all items on the right side can be transfered to left side; requires a selection on the right side.
   *
   * @return boolean
   */
  public boolean canTransferAllTargetItems()
  {
    return (targetAdapter.getSelectedCount() > 0);
  }

  /**
   * Convenience method to be overridden for checks before transferring source items in. The condition checked are as follows: if
   * the maximum count for the target list has already been set, it checks that the new list of items will be under this maximum
   * count. If not set, then the items can be transferred.
   *
   * @param items List of items to be tested against
   * @return boolean
   */
  public boolean canTransferSourceItems(List items)
  {
    // A null list is always rejected. An empty list passes, and the transfer then does nothing.
    if (items != null) {
      int targetCount = targetAdapter.getCount();
      if ((targetCount + items.size() <= getTargetMaximumCount()) || (getTargetMaximumCount() == -1))
        return true;
    }
    return false;
  }

  /**
   * Method to be overridden for checks before transferring target items. The default always allows the transfer.
   *
   * @param items List of items to be tested against
   * @return boolean
   */
  public boolean canTransferTargetItems(List items)
  {
    return true;
  }

  /**
   * Makes sure that the transfer buttons and the move up/down buttons are enabled or disabled according to the current
   * direction, the selection and the target maximum count.
   */
  protected void ensureButtonsEnabled()
  {
    // indicates the number of selected items on
    // either side of the screen.
    int selCount = 0;

    // indicates the number of items on the left-hand
    // side of the screen (source component).
    int sourceCount = sourceAdapter.getCount();

    // indicates the number of items on the right-hand
    // side of the screen (target component);
    int targetCount = targetAdapter.getCount();

    // is it on the right or left side of the screen?
    if ((!direction && sourceCount > 0) || (direction && targetCount > 0)) {
      // When direction is false (RIGHT), the source list is the active side, otherwise the target
      // list is. The selection is read only from the active side, and only when that side has
      // items. Otherwise selCount stays 0 and every transfer button is disabled.
      selCount = (!direction) ? sourceAdapter.getSelectedCount() : targetAdapter.getSelectedCount();
      if (selCount < 0)
        selCount = 0;
    }
    else {
      selCount = 0;
    }

    // is something selected on either side of the screen?
    if (selCount == 0) {
      // if no, disable the transfer buttons.
      if (alternatingSingleButtonStyle) {
        if (alternatingSingleButton.isEnabled())
          alternatingSingleButton.setEnabled(false);
      }
      else {
        if (leftButton.isEnabled())
          leftButton.setEnabled(false);
        if (rightButton.isEnabled())
          rightButton.setEnabled(false);
      }

      if (alternatingMultipleButtonStyle) {
        if (alternatingMultipleButton.isEnabled())
          alternatingMultipleButton.setEnabled(false);
      }
      else {
        if (allLeftButton.isEnabled())
          allLeftButton.setEnabled(false);
        if (allRightButton.isEnabled())
          allRightButton.setEnabled(false);
      }
    }
    else if (isEnabled()) {
      boolean enable = false;

      if (!direction) {
        enable = canTransferSelectedSourceItems();
      }
      else {
        enable = canTransferSelectedTargetItems();
      }

      // Example: direction RIGHT, 2 of 4 source items selected, 3 target items, maximum 4. Then 3
      // + 2 > 4, so the single button is disabled. Transfer-all also fails, since 4 + 3 > 4.
      if (alternatingSingleButtonStyle) {
        if (alternatingSingleButton.isEnabled() != enable)
          alternatingSingleButton.setEnabled(enable);
      }
      else {
        // In two-button style, only the button for the active direction can be turned on. The
        // opposite button is always switched off.
        if (!direction) {
          if (leftButton.isEnabled())
            leftButton.setEnabled(false);

          if (!rightButton.isEnabled())
            rightButton.setEnabled(enable);
        } else {
          if (!leftButton.isEnabled())
            leftButton.setEnabled(enable);
          if (rightButton.isEnabled())
            rightButton.setEnabled(false);
        }
      }

      if (!direction) {
        enable = canTransferAllSourceItems();
      }
      else {
        enable = canTransferAllTargetItems();
      }

      if (alternatingMultipleButtonStyle) {
        if (alternatingMultipleButton.isEnabled() != enable)
          alternatingMultipleButton.setEnabled(enable);
      }
      else {
        if (selCount > 0 && direction) {
          if (allLeftButton.isEnabled() != enable) {
            allLeftButton.setEnabled(enable);
          }
        } else {
          if (allLeftButton.isEnabled())
            allLeftButton.setEnabled(false);
        }

        if (sourceCount > 0 && !direction) {
          if (allRightButton.isEnabled() != enable) {
            allRightButton.setEnabled(enable);
          }
        } else {
          if (allRightButton.isEnabled())
            allRightButton.setEnabled(false);
        }
      }

    }
    // Up and down are only considered when the target side is active with a selection. A target of
    // one item, or a selection covering every item, disables both. So does an adapter that does
    // not implement DualSelectorUpDownInterface.
    if (direction && selCount > 0) {
      /*
       * The up/down buttons are only useful if the target has more than one item and not all of them are selected.
       */
      if (targetAdapter instanceof DualSelectorUpDownInterface && targetControlsVisible && selCount >= 0 && targetCount > 1 && selCount != targetCount) {
        // Each button asks the adapter whether the current indices can shift by -1 (up) or +1
        // (down), so a selection at the first row leaves only down enabled.
        int[] selectedIndices = ((DualSelectorUpDownInterface) targetAdapter).getSelectedIndices();
        /*
         * Each button is enabled only if the adapter can move the selection in its direction.
         */

        boolean canMove = false;
        // now, we are doing with the up button:
        canMove = ((DualSelectorUpDownInterface) targetAdapter).canMove(selectedIndices, -1);
        if (canMove) {
          targetUpButton.setEnabled(true);
        } else {
          targetUpButton.setEnabled(false);
        }
        // the second for the down button:
        canMove = ((DualSelectorUpDownInterface) targetAdapter).canMove(selectedIndices, 1);
        if (canMove) {
          targetDownButton.setEnabled(true);
        } else {
          targetDownButton.setEnabled(false);
        }
      }
      // nothing can be moved, so disable them:
      else if (targetControlsVisible) {
        targetUpButton.setEnabled(false);
        targetDownButton.setEnabled(false);
      }
    }
    // there is no item selected in the target list, so disable them:
    else if (targetControlsVisible) {
      targetUpButton.setEnabled(false);
      targetDownButton.setEnabled(false);
    }
  }

  /**
   * Used to initialize the BaseDualSelector.
   */
  protected void initializeBaseDualSelector()
  {
    // This stays false until every label and button exists. The overridden setEnabled,
    // setBackground, setFont and setForeground check this flag before touching children that would
    // still be null.
    initialized = false;

    // default values for the button and controls.
    targetControlsVisible = false;
    transferAllControlsVisible = true;
    alternatingSingleButtonStyle = true;
    alternatingMultipleButtonStyle = true;
    copyModeEnabled = false;
    copyModeDuplicatesAllowed = true;
    setOpaque(true);
    // Up and down start below the target list, and targetControlsVisible starts false, so they are
    // hidden until enabled.
    targetButtonsLocation = MIDDLE_BOTTOM;
    grouping = false;
    alternatingSingleButtonIcons = new HashMap();
    alternatingMultipleButtonIcons = new HashMap();

    // A double-click only transfers while the component is enabled, going through the same checks
    // as the buttons.
    sourceMouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && BaseDualSelector.this.isEnabled()) {
          transferSourceItems();
        }
      }
    };
    targetMouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && BaseDualSelector.this.isEnabled()) {
          transferTargetItems();
        }
      }
    };

    leftArrow = Resources.getImageIcon("LeftArrow");
    rightArrow = Resources.getImageIcon("RightArrow");
    doubleLeftArrow = Resources.getImageIcon("DoubleLeftArrow");
    doubleRightArrow = Resources.getImageIcon("DoubleRightArrow");

    // Here, we are initializing the labels and the buttons to be ready for
    // any application.
    sourceLabel = createSourceLabel();

    targetLabel = createTargetLabel();

    // default is to use the alternatingSingleButton button style.
    // alternatingSingleButton MIDDLE left / right button
    alternatingSingleButton = new JButton((String) null);
    // The icon maps are created above and the button just before this call.
    // setAlternatingSingleButtonIcons writes to both, so this order must hold.
    setAlternatingSingleButtonIcons(rightArrow, leftArrow);

    alternatingSingleButton.setMargin(nullInsets);

    alternatingSingleButton.setDefaultCapable(false);
    alternatingSingleButton.setToolTipText(RB.getStringResource(RB_KEY, "alternatingSingleButton.txt"));

    // if we use alternating buttons, then no need to add all those buttons.
    // but if not enable, then we want these other buttons to be shown.
    //
    // leftButton MIDDLE left button
    leftButton = new JButton((String) null);
    leftButton.setIcon(leftArrow);
    leftButton.setMargin(nullInsets);
    leftButton.setDefaultCapable(false);
    leftButton.setToolTipText(RB.getStringResource(RB_KEY, "leftButton.txt"));

    // rightButton MIDDLE right button
    rightButton = new JButton((String) null);
    rightButton.setIcon(rightArrow);
    rightButton.setMargin(nullInsets);
    rightButton.setDefaultCapable(false);
    rightButton.setToolTipText(RB.getStringResource(RB_KEY, "rightButton.txt"));

    // alternatingMultipleButton MIDDLE left / right button
    alternatingMultipleButton = new JButton((String) null);
    setAlternatingMultipleButtonIcons(doubleRightArrow, doubleLeftArrow);
    alternatingMultipleButton.setMargin(nullInsets);

    alternatingMultipleButton.setDefaultCapable(false);
    alternatingMultipleButton.setToolTipText(RB.getStringResource(RB_KEY, "alternatingMultipleButton.txt"));

    // allLeftButton MIDDLE left Button
    allLeftButton = new JButton((String) null);
    allLeftButton.setIcon(doubleLeftArrow);
    allLeftButton.setMargin(nullInsets);
    allLeftButton.setDefaultCapable(false);
    allLeftButton.setToolTipText(RB.getStringResource(RB_KEY, "allLeftButton.txt"));

    // allRightButton MIDDLE right Button
    allRightButton = new JButton((String) null);
    allRightButton.setIcon(doubleRightArrow);
    allRightButton.setMargin(nullInsets);
    allRightButton.setDefaultCapable(false);
    allRightButton.setToolTipText(RB.getStringResource(RB_KEY, "allRightButton.txt"));

    // targetUpButton with the up arrow
    targetUpButton = new JButton((String) null);
    Icon icon = Resources.getImageIcon("UpArrow");
    targetUpButton.setIcon(icon);
    targetUpButton.setMargin(nullInsets);
    targetUpButton.setDefaultCapable(false);
    targetUpButton.setToolTipText(RB.getStringResource(RB_KEY, "targetUpButton.txt"));

    // targetDownButton with the down arrow
    targetDownButton = new JButton((String) null);
    icon = Resources.getImageIcon("DownArrow");
    targetDownButton.setIcon(icon);
    targetDownButton.setMargin(nullInsets);
    targetDownButton.setDefaultCapable(false);
    targetDownButton.setToolTipText(RB.getStringResource(RB_KEY, "targetDownButton.txt"));

    // This is set before makeBaseDualSelector, so that later setters called from a subclass during
    // layout see a finished component.
    initialized = true;

    makeBaseDualSelector();
  }

  /**
   * Sets the preferred size of the Dual Selector.
   */
  protected void initializeSize()
  {
    // This is the size that also becomes the minimum in makeBaseDualSelector.
    setPreferredSize(new Dimension(250, 250));
  }

  /**
   * This is where all the listener are added locally to the buttons.
   */
  protected void addListeners()
  {
    // Removing before adding keeps repeated calls from registering this component twice on the
    // same button.
    alternatingSingleButton.removeActionListener(this);
    alternatingSingleButton.addActionListener(this);

    leftButton.removeActionListener(this);
    leftButton.addActionListener(this);

    rightButton.removeActionListener(this);
    rightButton.addActionListener(this);

    alternatingMultipleButton.removeActionListener(this);
    alternatingMultipleButton.addActionListener(this);

    allRightButton.removeActionListener(this);
    allRightButton.addActionListener(this);

    allLeftButton.removeActionListener(this);
    allLeftButton.addActionListener(this);

    MyKeyAdapter keyAdapter = new MyKeyAdapter();
    sourceAdapter.getComponent().addKeyListener(keyAdapter);
    targetAdapter.getComponent().addKeyListener(keyAdapter);

    targetUpButton.removeActionListener(this);
    targetUpButton.addActionListener(this);

    targetDownButton.removeActionListener(this);
    targetDownButton.addActionListener(this);

    sourceFocusListener = new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        // Gaining focus with nothing selected selects the first row, so keyboard users have
        // something to transfer. The direction only switches to this side when the list has items.
        if (sourceAdapter.getLastSelectedIndex() < 0) {
          sourceAdapter.setSelectedIndex(0);
        }
        if (sourceAdapter.getCount() > 0) {
          direction = RIGHT;
          ensureButtonsEnabled();
        }
      }
    };

    targetFocusListener = new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        if (targetAdapter.getLastSelectedIndex() < 0) {
          targetAdapter.setSelectedIndex(0);
        }
        // Focus on a non-empty target list makes the alternating buttons act from target to
        // source.
        if (targetAdapter.getCount() > 0) {
          direction = LEFT;
          ensureButtonsEnabled();
        }
      }
    };
  }

  @SASScope
  public class MyKeyAdapter extends KeyAdapter
  {
    @Override
    public void keyReleased(KeyEvent e)
    {
      Object source = e.getSource();
      Object sourceComponent = sourceAdapter.getComponent();
      Object targetComponent = targetAdapter.getComponent();

      // Modifiers equal to 2 mean exactly Ctrl (InputEvent.CTRL_MASK). With Ctrl held, Right on
      // the source list and Left on the target list transfer the selection. Up and Down on the
      // target list reorder it. The test is for equality, so adding Shift or Alt falls through to
      // the next block.
      if (e.getModifiers() == 2) {
        if ((e.getKeyCode() == 39) && source == sourceComponent) {
          transferSourceItems();
        }
        else if ((e.getKeyCode() == 37) && source == targetComponent) {
          transferTargetItems();
        }
        else if (e.getKeyCode() == 38 && source == targetComponent) {
          moveTargetItem(true);
        }
        else if (e.getKeyCode() == 40 && source == targetComponent) {
          moveTargetItem(false);
        }
      }

      // A value of 3 is Ctrl+Shift (CTRL_MASK | SHIFT_MASK), and the arrows then transfer every
      // item in that direction. The trailing else covers key code 127 (VK_DELETE) on the target
      // list. It runs for every modifier state except Ctrl+Shift, including plain Ctrl, and sends
      // the selected target items back to the source.
      if (e.getModifiers() == 3) {
        if (e.getKeyCode() == 39 && source == sourceComponent) {
          transferAllSourceItems();
        } else if (e.getKeyCode() == 37 && source == targetComponent) {
          transferAllTargetItems();
        }
      }

      else if (e.getKeyCode() == 127 && source == targetComponent) {
        transferTargetItems();
      }
    }
  }

  /**
   * When the components are created, this is where they are glue together considering any changes and hiding or showing
   * components.
   */
  private void makeBaseDualSelector() {
    // remove all the components
    // so that they can be regrouped
    // together for the new alignment.
    removeAll();

    // Every call discards and recreates all panels and layouts, and only the buttons, labels and
    // adapter components are reused. Panels handed out earlier by
    // getSourceTopActionButtonContainer or getSourceBottomActionButtonContainer are replaced.
    // Anything added to them is gone from the display after a style, location or grouping change.
    AutoSizingGridLayout mainLayout;
    mainLayout = new AutoSizingGridLayout(1, 1, 0, 0, true, true, true);
    setLayout(mainLayout);

    mainPanel = new JPanel();
    mainPanel.setOpaque(false);
    AutoSizingGridLayout layout;

    // one row with three columns: source, buttons and target.
    layout = new AutoSizingGridLayout(1, 3, 5, 5, true, true, true);

    // gives the more space to the lists.
    partitioner = new ProportionalSpacePartitioner(new double[] {0.5, -2.0, 0.5});

    layout.setIgnoreSizeOfNonVisibleComponents(true);
    layout.setRemainderRow(1);

    mainPanel.setLayout(layout);
    layout.setColumnSpacePartitioner(partitioner);

    sourceContainer = new JPanel();
    sourceContainer.setOpaque(false);
    AutoSizingGridLayout sourceLayout = new AutoSizingGridLayout(4, 1, 5, 5, true, true, true);

    sourceLayout.setRemainderRow(3);

    sourceLayout.setIgnoreSizeOfNonVisibleComponents(true);
    sourceContainer.setLayout(sourceLayout);
    middleContainer = new JPanel();
    middleContainer.setOpaque(false);

    AutoSizingGridLayout middleLayout = new AutoSizingGridLayout(-1, 1, 5, 5, false, true, false);
    middleLayout.setRemainderRow(1);
    middleLayout.setIgnoreSizeOfNonVisibleComponents(true);
    middleLayout.setGridGravity(256);
    middleContainer.setLayout(middleLayout);

    buttonContainer = new JPanel();
    buttonContainer.setOpaque(false);
    AutoSizingGridLayout buttonLayout = new AutoSizingGridLayout(-1, 1, 5, 5);
    buttonLayout.setGridGravity(256);
    buttonContainer.setLayout(buttonLayout);

    targetContainer = new JPanel();
    targetContainer.setOpaque(false);
    AutoSizingGridLayout targetLayout = new AutoSizingGridLayout(2, 1, 5, 5, true, true, true);

    targetLayout.setRemainderRow(2);
    targetLayout.setIgnoreSizeOfNonVisibleComponents(true);
    targetContainer.setLayout(targetLayout);

    JPanel targetInnerContainer = new JPanel();
    targetInnerContainer.setOpaque(false);

    AutoSizingGridLayout targetInnerContainerLayout = null;

    // TOP_RIGHT puts the list and the up/down panel side by side. Every other value stacks them,
    // with the buttons below the list.
    if (targetButtonsLocation == TOP_RIGHT) {
      targetInnerContainerLayout = new AutoSizingGridLayout(1, 2, 5, 5, true, true, true);
    } else {
      targetInnerContainerLayout = new AutoSizingGridLayout(2, 1, 5, 5, true, true, true);
    }
    targetInnerContainerLayout.setRemainderRow(1);
    targetInnerContainerLayout.setRemainderColumn(1);

    targetInnerContainerLayout.setIgnoreSizeOfNonVisibleComponents(true);
    targetInnerContainer.setLayout(targetInnerContainerLayout);

    JPanel targetUpDownContainer = new JPanel();
    targetUpDownContainer.setOpaque(false);
    AutoSizingGridLayout targetUpDownLayout = null;

    if (targetButtonsLocation == MIDDLE_BOTTOM) {
      targetUpDownLayout = new AutoSizingGridLayout(1, 2, 5, 5);
      targetUpDownLayout.setIgnoreSizeOfNonVisibleComponents(true);
      targetUpDownLayout.setGridGravity(256);
    } else {
      targetUpDownLayout = new AutoSizingGridLayout(2, 1, 5, 5);
    }
    targetUpDownContainer.setLayout(targetUpDownLayout);
    targetUpDownContainer.add(targetUpButton);
    targetUpButton.setVisible(targetControlsVisible);
    targetUpDownContainer.add(targetDownButton);
    targetDownButton.setVisible(targetControlsVisible);

    // Source Container
    sourceTopButtonContainer = new JPanel();
    sourceTopButtonContainer.setOpaque(false);
    AutoSizingGridLayout sourceTopButtonLayout = new AutoSizingGridLayout(1, 2, 5, 5);
    sourceTopButtonLayout.setIgnoreSizeOfNonVisibleComponents(true);
    sourceTopButtonLayout.setGridGravity(1);
    sourceTopButtonContainer.setLayout(sourceTopButtonLayout);

    sourceBottomButtonContainer = new JPanel();
    sourceBottomButtonContainer.setOpaque(false);
    AutoSizingGridLayout sourceBottomButtonLayout = new AutoSizingGridLayout(1, 2, 5, 5);
    sourceBottomButtonLayout.setIgnoreSizeOfNonVisibleComponents(true);
    sourceBottomButtonLayout.setGridGravity(1);
    sourceBottomButtonContainer.setLayout(sourceBottomButtonLayout);

    // The add order fills the four source rows top to bottom: label, top button panel, list,
    // bottom button panel. Row 3, the list, is the remainder row that takes the extra height.
    sourceContainer.add(sourceLabel);
    sourceContainer.add(sourceTopButtonContainer);

    sourceContainer.add(sourceAdapter.getContainerComponent());
    sourceContainer.add(sourceBottomButtonContainer);
    sourceContainer.requestFocus();

    // The grouped order (right, all right, left, all left) is only used when both alternating
    // styles are off and grouping is on. Otherwise each style picks its single alternating button
    // or its pair.
    if (alternatingSingleButtonStyle || alternatingMultipleButtonStyle || !grouping) {
      if (alternatingSingleButtonStyle) {
        buttonContainer.add(alternatingSingleButton);
      } else {
        buttonContainer.add(rightButton);
        buttonContainer.add(leftButton);
      }
      if (alternatingMultipleButtonStyle) {
        buttonContainer.add(alternatingMultipleButton);
      } else {
        buttonContainer.add(allLeftButton);
        buttonContainer.add(allRightButton);
      }

    } else {
      buttonContainer.add(rightButton);
      buttonContainer.add(allRightButton);
      buttonContainer.add(leftButton);
      buttonContainer.add(allLeftButton);
    }
    middleContainer.add(buttonContainer);

    targetInnerContainer.add(targetAdapter.getContainerComponent());
    targetInnerContainer.add(targetUpDownContainer);

    targetContainer.add(targetLabel);
    targetContainer.add(targetInnerContainer);
    mainPanel.add(sourceContainer);
    mainPanel.add(middleContainer);

    mainPanel.add(targetContainer);

    // the main panel holds the two car windows and the middle container
    add(mainPanel);
    initializeSize();
    // The minimum becomes whatever initializeSize set, 250 by 250 unless a subclass overrides it,
    // so the component will not be laid out smaller.
    setMinimumSize(getPreferredSize());
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // The fill covers the full bounds with the background, so subclasses painting after super
    // still draw over a solid colour.
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getBounds().width, getBounds().height);
    }
  }

  public JLabel createSourceLabel()
  {
    JLabel sourceLabel = new JLabel(RB.getStringResource(RB_KEY, "available.txt"));
    Integer keyEvent = new Integer(com.ralnoro.swing.visuals.util.Util.getKeyMapping("VK_" + RB.getStringResource(RB_KEY, "availableMnemonic.txt")));
    sourceLabel.setDisplayedMnemonic(keyEvent.intValue());
    // sourceAdapter must already be assigned before initializeBaseDualSelector runs. Both label
    // factories and makeBaseDualSelector read the adapters.
    sourceLabel.setLabelFor(sourceAdapter.getComponent());
    return sourceLabel;
  }

  public JLabel createTargetLabel()
  {
    JLabel targetLabel = new JLabel(RB.getStringResource(RB_KEY, "selected.txt"));
    targetLabel.setLabelFor(targetAdapter.getComponent());
    Integer keyEvent = new Integer(com.ralnoro.swing.visuals.util.Util.getKeyMapping("VK_" + RB.getStringResource(RB_KEY, "selectedMnemonic.txt")));
    targetLabel.setDisplayedMnemonic(keyEvent.intValue());
    return targetLabel;
  }

  /**
   * Sets the background color to be used for this component.
   */
  @Override
  public void setBackground(Color color) {
    // Only the buttons of the current styles receive the color. Buttons of the other style keep
    // their old background if the style is switched later.
    if (initialized) {
      sourceLabel.setBackground(color);
      targetLabel.setBackground(color);

      if (alternatingSingleButtonStyle) {
        alternatingSingleButton.setBackground(color);
      } else {
        leftButton.setBackground(color);
        rightButton.setBackground(color);
      }

      if (alternatingMultipleButtonStyle) {
        alternatingMultipleButton.setBackground(color);
      } else {
        allLeftButton.setBackground(color);
        allRightButton.setBackground(color);
      }

      targetUpButton.setBackground(color);
      targetDownButton.setBackground(color);
      mainPanel.setBackground(color);
    }
    super.setBackground(color);
  }

  /**
   * Sets the font of this component and of the components under it.
   */
  @Override
  public void setFont(Font font) {
    // Before initialization the font is not applied, even to this component. Layout is only
    // recomputed when a previous font existed and actually differs.
    if (initialized) {
      Font oldFont = getFont();
      super.setFont(font);
      sourceLabel.setFont(font);
      targetLabel.setFont(font);
      sourceAdapter.getComponent().setFont(font);
      targetAdapter.getComponent().setFont(font);

      if (oldFont != null && !oldFont.equals(font)) {
        invalidate();
        validate();
      }
    }
  }

  /**
   * Sets the foreground color to be used for this component.
   */

  @Override
  public void setForeground(Color color)
  {
    if (initialized) {
      sourceLabel.setForeground(color);
      targetLabel.setForeground(color);
      sourceAdapter.getComponent().setForeground(color);
      targetAdapter.getComponent().setForeground(color);
      mainPanel.setForeground(color);
    }
    super.setForeground(color);
  }

  /**
   * Sets the target buttons location which is either top right or bottom middle. These buttons are the up and down ones.<br>
   * Valid values are TOP_RIGHT or MIDDLE_BOTTOM.
   *
   */
  public void setTargetButtonsLocation(int location)
  {
    // Any value other than TOP_RIGHT falls back to MIDDLE_BOTTOM, and the layout is rebuilt either
    // way.
    if (location == TOP_RIGHT)
      targetButtonsLocation = location;
    else
      targetButtonsLocation = MIDDLE_BOTTOM;

    makeBaseDualSelector();
  }

  /**
   * Allows to group the middle buttons together if set to true. The default is false.<br>
   * Note: this only takes effect when both alternatingSingleButtonStyle and alternatingMultipleButtonStyle are set to false.
   */
  public boolean isGroupDirectionalButtonsTogether()
  {
    return grouping;
  }

  /**
   * Allows to group the middle buttons together if set to true. The default is false.<br>
   * Note: this only takes effect when both alternatingSingleButtonStyle and alternatingMultipleButtonStyle are set to false.
   */
  public void setGroupDirectionalButtonsTogether(boolean grouping)
  {
    // A rebuild only happens when the flag changes. The flag has no visible effect while either
    // alternating style is on.
    if (this.grouping != grouping) {
      this.grouping = grouping;
      makeBaseDualSelector();
    }
  }

  protected Icon getAlternatingButtonIcon(String buttonConstant, boolean direction)
  {
    // Strings are compared by reference, so callers must pass the ALTERNATING_SINGLE_BUTTON or
    // ALTERNATING_MULTIPLE_BUTTON constants themselves. An equal string built elsewhere falls
    // through to the exception.
    if (buttonConstant == ALTERNATING_SINGLE_BUTTON) {
      if (direction == BaseDualSelector.RIGHT)
        return (Icon) alternatingSingleButtonIcons.get(RIGHT_DIRECTION);
      else
        return (Icon) alternatingSingleButtonIcons.get(LEFT_DIRECTION);
    } else if (buttonConstant == ALTERNATING_MULTIPLE_BUTTON) {
      if (direction == BaseDualSelector.RIGHT)
        return (Icon) alternatingMultipleButtonIcons.get(RIGHT_DIRECTION);
      else
        return (Icon) alternatingMultipleButtonIcons.get(LEFT_DIRECTION);
    }
    throw new IllegalArgumentException(MessageFormat.format(Util.getCommonStringResource("InvalidValue.ex.txt"), buttonConstant));
  }

  /**
   * Sets the left and right directional icons for the alternatingSingleButton.
   */
  public void setAlternatingSingleButtonIcons(Icon rightIcon, Icon leftIcon)
  {
    alternatingSingleButtonIcons.put(RIGHT_DIRECTION, rightIcon);
    alternatingSingleButtonIcons.put(LEFT_DIRECTION, leftIcon);

    // The icon shown follows the current direction, so changing icons mid-use keeps the button
    // pointing the way it will transfer.
    if (direction == BaseDualSelector.RIGHT) {
      alternatingSingleButton.setIcon(rightIcon);
    } else {
      alternatingSingleButton.setIcon(leftIcon);
    }
  }

  /**
   * Sets the left and right directional icons for the alternatingMultipleButton.
   */
  public void setAlternatingMultipleButtonIcons(Icon rightIcon, Icon leftIcon)
  {
    alternatingMultipleButtonIcons.put(RIGHT_DIRECTION, rightIcon);
    alternatingMultipleButtonIcons.put(LEFT_DIRECTION, leftIcon);

    if (direction == BaseDualSelector.RIGHT) {
      alternatingMultipleButton.setIcon(rightIcon);
    } else {
      alternatingMultipleButton.setIcon(leftIcon);
    }
  }

  /**
   * Moves items selected in the list to the other if appropriate, depending on the button pressed and the current direction.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == allRightButton) {
      transferAllSourceItems();
      allLeftButton.requestFocusInWindow();
    } else {
      if (source == alternatingSingleButton) {
        if (direction == RIGHT) {
          transferSourceItems();
        } else if (direction == LEFT) {
          transferTargetItems();
        }
        alternatingSingleButton.requestFocusInWindow();
      } else {

        if (source == allLeftButton) {
          transferAllTargetItems();
          allRightButton.requestFocusInWindow();
        } else {
          if (source == alternatingMultipleButton) {
            if (direction == RIGHT) {
              transferAllSourceItems();
            } else if (direction == LEFT) {
              transferAllTargetItems();
            }
            alternatingMultipleButton.requestFocusInWindow();
          } else {
            // The cast assumes the target adapter implements DualSelectorUpDownInterface whenever
            // the up button can fire. After the move, focus goes to the down button once the
            // selection reaches row 0.
            if (source == targetUpButton) {
              moveTargetItem(true);
              synchronized (targetAdapter) {
                if (((DualSelectorUpDownInterface) targetAdapter).isSelectedIndex(0)) {
                  targetDownButton.requestFocusInWindow();
                } else {
                  targetUpButton.requestFocusInWindow();
                }
              }
            } else {
              if (source == targetDownButton) {
                moveTargetItem(false);
                synchronized (targetAdapter) {
                  // When the selection reaches the last row, focus goes to the up button, since
                  // down can move it no further.
                  if (((DualSelectorUpDownInterface) targetAdapter).isSelectedIndex(targetAdapter.getCount() - 1)) {
                    targetUpButton.requestFocusInWindow();
                  } else {
                    targetDownButton.requestFocusInWindow();
                  }
                }
              } else {
                if (source == leftButton) {
                  transferTargetItems();
                  rightButton.requestFocusInWindow();
                } else {
                  if (source == rightButton) {
                    transferSourceItems();
                    leftButton.requestFocusInWindow();
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  @SASScope
  public AccessibleContext getAccessibleContext() {
    if (accessibleContext == null) {
      // The context is created lazily once and reports itself as a panel.
      accessibleContext = new AccessibleJPanel();
    }
    return accessibleContext;
  }

  @SASScope
  public class AccessibleJPanel extends JComponent.AccessibleJComponent {
    public AccessibleJPanel() {
      super();
    }

    @Override
    public AccessibleRole getAccessibleRole() {
      return AccessibleRole.PANEL;
    }
  }

}
