package com.ralnoro.swing.visuals;

import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * This class extends CheckBoxList as a TriStateCheckBoxList by allowing multiple selection and the body of the check boxes in its list to have three states:
 * <code>selected</code>, <code>not selected</code>, and <code>mixed</code>.
 */
public class TriStateCheckBoxList extends CheckBoxList {

    /**
     * Creates a tri state check box list that displays the elements in the specified list model.
     */
    public TriStateCheckBoxList(ListModel dataModel) {
        super(dataModel);
        setCellRenderer(new TriStateCheckBoxListCellRenderer());
        setSelectionModel(new TriStateCheckBoxListSelectionModel());
        setUI(new BasicTriStateCheckBoxListUI());
    }// end TriStateCheckBoxList(ListModel)

    /**
     * Creates a tri state check box list to display the elements in the specified array.
     */
    public TriStateCheckBoxList(final Object[] listData) {
        this(new AbstractListModel() {
            public int getSize() {
                return listData.length;
            }

            public Object getElementAt(int i) {
                return listData[i];
            }
        });
    }// end TriStateCheckBoxList(Object[])

    /**
     * Creates a tri state check box list to display the objects in the specified <code>Vector</code>.
     */
    public TriStateCheckBoxList(final Vector listData) {
        this(new AbstractListModel() {
            public int getSize() {
                return listData.size();
            }

            public Object getElementAt(int i) {
                return listData.elementAt(i);
            }
        });
    }// end TriStateCheckBoxList(Vector)

    /**
     * Creates a tri state check box list with an empty list model.
     */
    public TriStateCheckBoxList() {
        this(new AbstractListModel() {
            public int getSize() {
                return 0;
            }

            public Object getElementAt(int i) {
                return "";
            }
        });
    }// end TriStateCheckBoxList()


    /**
     * Associates the specified integer value with the specified index.
     *
     * @param index The index of the list.
     * @param value The value to be associated with the index of the list.
     */
    public void setSelectedIndexValue(int index, int value) {
        ListSelectionModel listSelModel = getSelectionModel();
        if (listSelModel instanceof TriStateCheckBoxListSelectionModel) {
            if (value == TriStateCheckBox.OFF)
                ((TriStateCheckBoxListSelectionModel)listSelModel).removeSelectionInterval(index, index);
            else if (value == TriStateCheckBox.ON)
                ((TriStateCheckBoxListSelectionModel)listSelModel).addSelectionInterval(index, index);
            else
                ((TriStateCheckBoxListSelectionModel)listSelModel).addMixedSelectionInterval(index, index);
        }
    }// end setSelectedIndexValue()

    /**
     * Returns the specified integer value associated with the specified index.
     *
     * @param index The index of the list.
     * @return <code>OFF</code> if the index is off, <br/>
     *		   <code>MIXED</code>if the index is mixed, <br/>
     *		   <code>ON</code>if the index is on, <br/>
     *		   <code>-1</code>if the cannot get the value of an index.
     */
    public int getSelectedIndexValue(int index) {
        ListSelectionModel listSelModel = getSelectionModel();
        if (listSelModel instanceof TriStateCheckBoxListSelectionModel)
            return ((TriStateCheckBoxListSelectionModel)listSelModel).getSelectedIndexValue(index);
        else
            return -1;
    }// end getSelectedIndexValue()


    /**
     * Sets whether or not the check box values can cycle from one state to another.
     *
     * @param b <code>true</code>if the cycle of all three states is allowed; otherwise, <code>false</code> if the cycle of all three states is not allowed.
     */
    public void setCycleEnabled(boolean b) {
        ListSelectionModel listSelModel = getSelectionModel();
        if (listSelModel instanceof TriStateCheckBoxListSelectionModel)
            ((TriStateCheckBoxListSelectionModel)listSelModel).setCycleEnabled(b);
    }// end setCycleEnabled()

    /**
     * Gets whether or not the check box values can cycle from one state to another.
     *
     * @return <code>true</code> if the cycle of all three states is allowed, <br/>
     *		   <code>false</code>if the cycle of all three states is not allowed.
     */
    public boolean isCycleEnabled() {
        ListSelectionModel listSelModel = getSelectionModel();
        if (listSelModel instanceof TriStateCheckBoxListSelectionModel)
            return ((TriStateCheckBoxListSelectionModel)listSelModel).isCycleEnabled();
        else
            return false;
    }// end isCycleEnabled()


    /**
     * Allows or disallows the selection model to manage the values of the check box list.
     *
     * @param b <code>true</code>if the model is allowed to manage update; otherwise, <code>false</code> to not allow the model to manage update.
     */
    public void setUpdateEnabled(boolean b) {
        ListSelectionModel listSelModel = getSelectionModel();
        if (listSelModel instanceof TriStateCheckBoxListSelectionModel)
            ((TriStateCheckBoxListSelectionModel)listSelModel).setUpdateEnabled(b);
    }// end setUpdateEnabled()

    /**
     * Gets whether or not the selection model can manage the values of the check box list.
     *
     * @return <code>true</code>if the model is allowed to manage update, <br/>
     *		   <code>false</code>if the model is not allowed to manage update.
     */
    public boolean isUpdateEnabled() {
        ListSelectionModel listSelModel = getSelectionModel();
        if (listSelModel instanceof TriStateCheckBoxListSelectionModel)
            return ((TriStateCheckBoxListSelectionModel)listSelModel).isUpdateEnabled();
        else
            return false;
    }// end isUpdateEnabled()

}// end TriStateCheckBoxList
