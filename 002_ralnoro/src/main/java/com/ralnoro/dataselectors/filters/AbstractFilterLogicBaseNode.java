package com.ralnoro.dataselectors.filters;

import com.ralnoro.beans.PropertyChangeEvent;
import com.ralnoro.beans.PropertyChangeSupport;
import com.ralnoro.codepolicy.SASScope;

import java.beans.PropertyChangeListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Abstract implementation of the FilterLogicBaseNodeInterface interface.
 *
 * @see com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface
 */

@SASScope("ALL")
public abstract class AbstractFilterLogicBaseNode
    extends DefaultMutableTreeNode
    implements FilterLogicBaseNodeInterface {

    /**
     * The label for this node.
     */
    protected String label;

    /**
     * The description of the node.
     */
    protected String description;
    
    /**
     * Supports adding and removing <code>PropertyChangeListeners</code>.
     */
    protected PropertyChangeSupport propertyChangeSupport;

    /**
     * Creates an <code>AbstractFilterLogicBaseNode</code> with no parent, no
     * children, and that initially allows all features.
     * This constructor is called as part of the class constructors to
     * initialize common data.
     */
    public AbstractFilterLogicBaseNode() {

        this((Object)null);
    }

    /**
     * Creates an<code>AbstractFilterLogicBaseNode</code> with no parent, no
     * children, that allows all features, and that initially contains the
     * specified <code>userObject</code>.
     * This constructor creates a node with the specified object as its
     * <code>userObject</code>. The label and description are left unset.
     * 
     * @param userObject
     * 
     * @see javax.swing.tree.DefaultMutableTreeNode#setUserObject(Object)
     */
    public AbstractFilterLogicBaseNode(Object userObject) {

        super(userObject);
        
        this.label = null;
        this.description = null;
    }
    
    /**
     * Creates a shallow copy of a <code>FilterLogicBaseNodeInterface</code>.
     * The userObject and filter info are copied to the new object. 
     * 
     * @param other the <code>FilterLogicBaseNodeInterface</code> which is 
     * copied to make the new object. Must not be null.
     */
    public AbstractFilterLogicBaseNode(FilterLogicBaseNodeInterface other) {
        
        // other is dereferenced at once, so null throws NullPointerException. Listeners and
        // children of other are not copied, and the new node has no support object.
        super(other.getUserObject());
        this.label = other.getFilterLabel();
        this.description = other.getFilterDescription();
    }

    /**
     * Creates shallow copy of the node.
     */
    public Object clone() {
        
        // DefaultMutableTreeNode.clone returns a node with no parent and no children, so the copy
        // is detached from any tree. Only the fields below carry over.
        AbstractFilterLogicBaseNode newNode = (AbstractFilterLogicBaseNode)super.clone();
        newNode.userObject = this.userObject;
        newNode.label = this.label;
        newNode.description = this.description;
        // The copy starts with no listeners. Sharing the support object would make the copy's
        // changes notify the original's listeners, with the original as the event source.
        newNode.propertyChangeSupport = null;
        return newNode;
    }
    
    /**
     * Gets the object's label.
     * 
     * @return the label
     */
    public String getFilterLabel() {
        return label;
    }
    
    /**
     * Gets the object's description.
     * 
     * @return the description
     */
    public String getFilterDescription() {
        return description;
    }
    
    /**
     * Returns the maximum number of children of this node. If there is no 
     * maximum, then the result is -1.
     * 
     * @return the maximum number of children
     */
    public int getMaxChildren() {
        
        // -1 means no limit; subclasses that cap their children override this.
        return -1;
    }
    
    /**
     * Returns the child node at index childIndex.
     * 
     * @param childIndex index of the child to return. 
     * 
     * @return the child node or null if the child 
     * is not a FilterLogicBaseNodeInterface
     */
    public FilterLogicBaseNodeInterface getChildLogicNodeAt(int childIndex) {

        // getChildAt throws for an index outside 0..getChildCount()-1. A child of another node
        // type yields null, not an exception.
        TreeNode node = getChildAt(childIndex);
        if (node instanceof FilterLogicBaseNodeInterface) {

            return (FilterLogicBaseNodeInterface)node;
        }
        return null;
    }
    
    /**
     * Returns the parent node of this node, or if we are the root, 
     * return null. If the parent is not a 
     * FilterLogicBaseNodeInterface, then return
     * null as well. 
     * 
     * @return the parent node of this node or null.
     */
    public FilterLogicBaseNodeInterface getParentLogicNode() {

        TreeNode node = getParent();
        if (node instanceof FilterLogicBaseNodeInterface) {
        
            return (FilterLogicBaseNodeInterface)node;
        }
        else
            return null;
    }

    /**
     * Used to remove any references to any other objects.
     */
    public void dispose() {
        
        // Break reference between objects.
        this.userObject = null;
    }

    /**
     * {@inheritDoc}
     */
    public void setFilterDescription(String newDescription) {
        
        // Same reference comparison as setFilterLabel; only a different instance fires
        // "description".
        if (newDescription != description) {
            
            Object oldValue = this.description;
            this.description = newDescription;
            firePropertyChange("description", oldValue, this.description);
        }
    }


    /**
     * {@inheritDoc}
     */
    public void setFilterLabel(String newLabel) {

        // Compared by reference, so an equal but distinct string still replaces the label and
        // fires "label". Setting the same instance again fires nothing.
        if (newLabel != label) {
            
            Object oldValue = this.label;
            this.label = newLabel;
            firePropertyChange("label", oldValue, this.label);
        }
    }

    /**
     * Sets the UserObject of the node and fires a "userObject"
     * property change when it differs from the current one.
     * 
     * @param newObject the new object
     *  
     * @see javax.swing.tree.DefaultMutableTreeNode#setUserObject(Object)
     */
    public void setUserObject(Object newObject) {
        
        if (newObject != this.userObject) {
            
            // The old value is captured before the superclass overwrites the field, so the event
            // carries both values.
            Object oldValue = this.userObject;
            super.setUserObject(newObject);
            firePropertyChange("userObject", oldValue, this.userObject);
        }
    }

    /**
     * Returns the index of <code>aChild</code> in this node's children. If this
     * node does not contain <code>aChild</code>, returns -1. This
     * method performs a linear search and is O(n) where n is the number of
     * children.
     * <p>
     * This method only considers actual children of this node, not proxy
     * nodes, which are not returned by <code>getChildAt()</code>.
     * 
     * @return the index of <code>aChild</code>, or -1 if it is not
     * a child of this node
     * @exception IllegalArgumentException if <code>aChild</code> is
     * null
     *  
     * @see javax.swing.tree.TreeNode#getIndex(TreeNode)
     */
    public int getIndex(TreeNode aChild) {
        // This check is explicit because isNodeChild returns false for null, which would turn a
        // null argument into -1 instead of an exception.
        if (aChild == null) {
            throw new IllegalArgumentException("argument is null");
        }
        // Only a node whose parent is this one is searched for; any other node returns -1 without
        // a search.
        if (!isNodeChild(aChild)) {
            return -1;
        }
        return Util.indexOfInstance(children, aChild);
    }

    // Event handling methods:

    /**
     * Adds a <code>PropertyChangeListener</code> to the listener list.
     * This listener will be notified of changes to the "label",
     * "description" and "userObject" properties.
     *
     * @param listener  The PropertyChangeListener to be added
     *
     * @see #removePropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {

        // Support is created on the first listener. Until then firePropertyChange does nothing,
        // and clones start again without it.
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport = new PropertyChangeSupport(this);
        }

        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a <code>PropertyChangeListener</code> from the listener list.
     * 
     * @param listener  The <code>PropertyChangeListener</code> to be removed
     *
     * @see #addPropertyChangeListener
     * 
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * Fires the specified property change event. 
     * 
     * @param event a property change event
     */
    protected void firePropertyChange(PropertyChangeEvent event) {

        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.processPropertyChange(event);
        }
    }

    /**
     * Support for reporting property changes.  
     *
     * @param propName The name of the property
     * @param oldValue The previous value of the property
     * @param newValue The new value of the property
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {

        // No event is sent while no listener has ever been added.
        if (this.propertyChangeSupport != null) {
            this.propertyChangeSupport.firePropertyChange(propName, oldValue, newValue);
        }
    }

}
