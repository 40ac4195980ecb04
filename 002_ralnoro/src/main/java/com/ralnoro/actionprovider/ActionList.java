/*
 * Holds an ordered list of actions, separators and nested action lists, and is itself an entity
 * whose attribute storage comes from BaseEntity. Lookups by action type skip separators and nested
 * lists, while isEmpty and size lock the backing Vector as they scan it, and size can also count
 * nested contents. reset returns the list, and when asked its children, to the constructor state
 * so the object can be reused. Attribute descriptors are built on demand from the entity's bean
 * properties or delegate map and cached, so repeated requests return the same descriptor.
 */
package com.ralnoro.actionprovider;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.entities.BaseEntity;
import com.ralnoro.swing.util.Action;
import com.ralnoro.swing.util.ActionUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.event.SwingPropertyChangeSupport;

@SASScope ( "ALL" )
public class ActionList extends BaseEntity implements com.ralnoro.swing.util.ActionList
{
    static final String RB_KEY = "ActionList.";

    private boolean enabled;
    private boolean active;
    private BaseActionProvider actionProvider;
    private ActionProviderViewInterface viewer;
    private boolean containerWrappingEnabled;
    // Created by the first addPropertyChangeListener call and dropped again by reset.
    @SASScope
    protected SwingPropertyChangeSupport changeSupport;
    // Elements may be Action instances, nested ActionLists, the SEPARATOR marker or null; isEmpty
    // and size hold this list's monitor while they scan it.
    @SASScope
    protected List actions = new Vector(10);
    // Static, so one indentation depth is shared by every ActionList. It tracks how deep dump has
    // recursed, and constructing or resetting any instance sets it back to 0.
    private static int dumpLevel;
    private String id;

    // Cache of descriptors handed out by getAttributeDescriptor; stays null until the first
    // lookup.
    private List attributeDescriptors;	
	
    public ActionList()
    {
        setEnabled(true);
        setActive(true);
        dumpLevel = 0;
    }


    

    public List getActions()
    {
        return actions;
    }

    // Returns the first element whose action type equals actionType, or null if none matches or
    // actionType is null. Every element that is not null, a separator or a nested list is treated
    // as a BaseAction.
    public BaseAction get(String actionType)
    {
        if(actionType == null)
        {
            return null;
        }
        
        Iterator iterator = ActionUtils.iterator(this);
        while (iterator.hasNext())
        {
            java.lang.Object listElement = (java.lang.Object) iterator.next();
            if(listElement == null ||
                    listElement == com.ralnoro.swing.util.ActionList.SEPARATOR ||
                    listElement instanceof com.ralnoro.swing.util.ActionList)
            {
                continue;
            }
            if(actionType.equals(((BaseAction)listElement).getActionType()))
            {
                return (BaseAction)listElement;
            }
        }
        return null;
    }

    // Same scan as get, but reports only whether a match exists.
    public boolean contains(String actionType)
    {
        if(actionType == null)
        {
            return false;
        }
        
        Iterator iterator = ActionUtils.iterator(this);
        while (iterator.hasNext())
        {
            java.lang.Object listElement = (java.lang.Object) iterator.next();
            if(listElement == null ||
                    listElement == com.ralnoro.swing.util.ActionList.SEPARATOR ||
                    listElement instanceof com.ralnoro.swing.util.ActionList)
            {
                continue;
            }
            if(actionType.equals(((BaseAction)listElement).getActionType()))
            {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty()
    {
        List actions = this.getActions();

        // Returns false at the first Action found; separators, nulls and nested lists do not
        // count, so a list holding only sublists reports itself empty.
        synchronized (actions)
        {
            int numActions = actions.size();
            for (int i = 0; i < numActions; i++)
            {
                Object listElement = actions.get(i);
                if ( listElement != null )
                {
                    if ( ( listElement instanceof Action ) )
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    // Unlike isEmpty(), a nested ActionList also counts as content. The nested list itself is not
    // inspected, so even an empty sublist makes this return false.
    @SASScope
    public boolean isEmpty(boolean recurse)
    {
        List actions = this.getActions();

        synchronized (actions)
        {
            int numActions = actions.size();
            for (int i = 0; i < numActions; i++)
            {
                Object listElement = actions.get(i);
                if(listElement != null)
                {
                    if ( ( listElement instanceof ActionList ) ||
                            ( listElement instanceof Action ) )
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    public int size()
    {
        return size(false);
    }
    // Each Action counts once and each nested list counts once for itself; with recurse, the
    // nested list's own recursive size is added as well. Separators and nulls are ignored. For
    // [a1, SEPARATOR, sub[a2, a3]], size(false) is 1 + 1 = 2 and size(true) is 1 + (2 + 1) = 4.
    public int size(boolean recurse )
    {
        int count = 0;
        int sublistCount = 0;
        List actions = this.getActions();

        synchronized (actions)
        {
            int numActions = actions.size();
            for (int i = 0; i < numActions; i++)
            {
                Object listElement = actions.get(i);
                if ( listElement instanceof ActionList )
                {
                	if(recurse)
                	{
                		sublistCount += ((ActionList)listElement).size(true);
                	}
                	sublistCount++;
                }
                else if ( listElement instanceof Action )
                {
                    count++;
                }
            }
        }
        return count + sublistCount;
    }

    @SASScope
    public void actionPerformed(ActionEvent e)
    {
        //NOOP;
    }

    @SASScope
    public void performAction()
    {
        actionPerformed(null);
    }

    public Object getValue(String attributeName)
    {
        if ( containsAttributeNamed(attributeName) )
        {
            return getAttribute(attributeName);
        }
        // this action may not have any of its values set;
        // an unset value yields null rather than an exception.
        return null;
    }

    // AttributeSetException from the entity is rethrown as IllegalArgumentException carrying only
    // its message, so callers see an unchecked exception.
    public void putValue(String attributeName, Object attributeValue)
    {
        try
        {
            setAttribute(attributeName, attributeValue);
        }
        catch ( AttributeSetException ex )
        {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    @SASScope
    public boolean isEnabled()
    {
        return enabled;
    }


    @SASScope
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @SASScope
    public BaseActionProvider getActionProvider()
    {
        return actionProvider;
    }

    @SASScope
    public void setActionProvider(BaseActionProvider actionProvider)
    {
        this.actionProvider = actionProvider;
    }

    @SASScope
    public ActionProviderViewInterface getViewer()
    {
        return viewer;
    }

    @SASScope
    public void setViewer(ActionProviderViewInterface viewer)
    {
        this.viewer = viewer;
    }

    // The support object is created lazily under this instance's lock;
    // removePropertyChangeListener does nothing until then.
    public synchronized void addPropertyChangeListener(PropertyChangeListener l)
    {
        if (changeSupport == null)
        {
            changeSupport = new SwingPropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(l);
    }

    @SASScope
    public boolean isActive()
    {
        return active;
    }

    @SASScope
    public void setActive(boolean active)
    {
        this.active = active;
    }


    public synchronized void removePropertyChangeListener(
        PropertyChangeListener l)
    {
        if (changeSupport == null)
        {
            return;
        }
        changeSupport.removePropertyChangeListener(l);
    }

    /**
     * This is used to dump the contents of the action list.  It is for debugging
     * actionlists or trees of actions.
     **/
    @SASScope
    public void dump()
    {
        System.out.println("");
        List list = getActions();
        if (list != null)
        {
            int size = list.size();
            for (int i = 0; i < size; i++)
            {
                Object temp = (Object) list.get(i);

                if (temp instanceof ActionList)
                {
                    // A nested list is indented one step deeper than the current level. The level
                    // is raised around the recursive call and restored afterwards so that siblings
                    // print at the original depth.
                    for(int j=0;j<ActionList.dumpLevel+1;j++)
                    {
                        System.out.print("   ");
                    }
                    ActionList.dumpLevel = ActionList.dumpLevel + 1;
                    ((ActionList) temp).dump();
                    ActionList.dumpLevel = ActionList.dumpLevel - 1;
                    for(int j=0;j<ActionList.dumpLevel+1;j++)
                    {
                        System.out.print("   ");
                    }
                }
                else if (temp instanceof BaseAction)
                {
                    // Actions and separators are indented three spaces per level, six spaces at
                    // level 2 for example, and are printed by action type or as SEPARATOR.
                    for(int j=0;j<ActionList.dumpLevel;j++)
                    {
                        System.out.print("   ");
                    }
                    System.out.println(((BaseAction) temp).getActionType());
                }
                else if (temp == ActionList.SEPARATOR)
                {
                    for(int j=0;j<ActionList.dumpLevel;j++)
                    {
                        System.out.print("   ");
                    }
                    System.out.println("SEPARATOR");
                }
                else
                {
                    System.out.println("    !!!!!!Unknown Type!!!!!!!! = "
                                       + temp);
                }
            }
        }
        System.out.println("");
    }

    @SASScope
    public void reset()
    {
    	this.reset(true);
    	
    }
    
    
    
    @SASScope
    public void reset(boolean recurse)
    {
        // Entity state is reset first. With recurse, each nested list is fully reset through
        // reset() and every other non-separator element is reset as a BaseAction before the list
        // is emptied.
        super.reset();
        List actions = this.getActions();
        
        if(recurse)
        {        
	        int numActions = actions.size();
	        for(int i=0; i< numActions; i++)
	        {
	            Object item = actions.get(i);
	            if(item instanceof ActionList)
	            {
	                ((ActionList) item).reset();
	            }
	            else if(item == com.ralnoro.swing.util.ActionList.SEPARATOR)
	            {
	                //NOOP
	            }
	            else
	            {
	                ((BaseAction)item).reset();
	            }
	        }
        }
        // These values match the constructor defaults, so a reset list behaves like a new one;
        // because dumpLevel is static, this also clears the depth for every ActionList.
        this.enabled = true;
        this.actionProvider = null;
        this.active = true;
        this.viewer = null;
        this.changeSupport = null;
        this.dumpLevel = 0;
        this.containerWrappingEnabled = false;
        this.id = null;

        // The children are removed even when recurse is false, in which case they are dropped
        // without being reset.
        actions.clear();
    }

    /**
     * Return the id attribute for this ActionList.  This is the value which
     * gets set on the actionable GUI widget.
     * <p>
     * The Id is used to identify an ActionList within a UI hierarchy.
     */
    @SASScope
    public String getId()
    {
        return id;
    }
    /**
     * Set the id attribute for this ActionList.  This is the value which
     * gets set on the actionable GUI widget.
     * <p>
     * The Id is used to identify an ActionList within a UI hierarchy.
     */
    @SASScope
    public void setId(String id)
    {
        this.id = id;
    }
	
    /**
     * If container wrapping is enabled and an ActionList is set on a container 
     * then an Action will be wrapped around the ActionList's contents and 
     * added to the container.
     * <p>
     * By default, the ActionList is set on the container and no wrapping is done.
     */
    @SASScope
    public boolean isContainerWrappingEnabled()
    {
        return containerWrappingEnabled;
    }

    /**
     * Set wheather container wrapping is enabled for this ActionList.
     * <br>
     * @param containerWrappingEnabled container wrapping enabled flag.
     */
    @SASScope
    public void setContainerWrappingEnabled(boolean containerWrappingEnabled)
    {
        this.containerWrappingEnabled = containerWrappingEnabled;
    }	
	
    public AttributeDescriptorInterface getAttributeDescriptor(String attributeName)
		throws NoSuchElementException
	{
		AttributeDescriptorInterface returnValue = null;
		
		// Lookup order is cached descriptors, then the entity's bean properties, then keys of the
		// delegate map; a name found in none of these throws NoSuchElementException.
		List adis = _getAttributeDescriptors();
		
		// see if we have such a descriptor...
		int size = adis.size();
		for(int i=0; i<size; i++)
		{
			AttributeDescriptorInterface adi = (AttributeDescriptorInterface) adis.get(i);
			if( adi.getName().equals(attributeName) )
			{
				returnValue = adi;
				break;
			}
		}
		
		if(returnValue != null)
		{
			return returnValue;
		}
		
		if ( getPropertyDescriptors().containsKey(attributeName) )
		{
			ActionAttributeDescriptor aad = new ActionAttributeDescriptor(attributeName);
			// Bean-property attributes get a descriptor with dynamic and command cleared, while
			// delegate-map attributes keep the constructor defaults of true.
			aad.setDynamic( false );
			aad.setCommand ( false );
			returnValue = aad;
		}
		else if ( ((Map)getDelegate()).containsKey(attributeName) )
		{
			returnValue = new ActionAttributeDescriptor(attributeName);
		}
		else
		{
			throw new NoSuchElementException(attributeName);
		}
		// The new descriptor is cached, so the next call for the same name returns this same
		// instance from the scan above.
		adis.add(returnValue);
		
		return returnValue;
	}    
    
    // Synchronized so that two first callers cannot each create a separate list.
    private synchronized List _getAttributeDescriptors()
    {
    	if(attributeDescriptors == null)
    	{
    		attributeDescriptors = new ArrayList();
    	}
    	return attributeDescriptors;
    }
}
