package com.ralnoro.actionprovider;

import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.commands.CompositeDynamicAttributeCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.entities.AttributeTypeFactoryInterface;
import com.ralnoro.entities.BaseEntity;
import com.ralnoro.swing.util.Action;
import com.ralnoro.util.transforms.BaseTransforms;
import com.ralnoro.util.transforms.TransformException;

import java.awt.event.ActionEvent;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Creates an action that contains a command (dynamic attribute class)
 * {@link DynamicAttributeCommandInterface}. This action handles the behavior
 * for {@link Action} and {@link SupplementalPropertyKeysInterface}.
 * In addition, it handles the standard set of actions provided by Swing.
 */
@SASScope("ALL")
public abstract class BaseAction extends BaseEntity
	implements Action,
		ActionStatusKeysInterface,
		SupplementalPropertyKeysInterface {

	/**
	 * Property change listener that accepts property change events.
	 */
	@SASScope
	protected SwingPropertyChangeSupport changeSupport;

	/** default value for enabled property. */
	private boolean enabled;

	/**
	 * Indicates whether the name and value of all valid action attributes
	 * have been added to the list of attribute descriptors.
	 */
	private boolean allDescriptorsLoaded;

	/** reference to xdms command that this action controls. */
	private DynamicAttributeCommandInterface command;

	/** indicates action's type. */
	private String actionType;

	/** reference to {@link BaseActionProvider} that is the caller to this object. */
	private BaseActionProvider actionProvider;

	/**
	 * indicates whether this instance is an extension to the command set or
	 * equivalent to a toolelement.
	 */
	private boolean custom;

	/**
	 * keeps track of the viewer. used if the instance of the action provider
	 * needs access to the viewer (for example to assign the viewer to a view).
	 */
	private ActionProviderViewInterface viewer;

	/**
	 * List of AttributeDescriptors {@link AttributeDescriptorInterface} that
	 * describe the attributes of the action.
	 */
	private List attributeDescriptors;

	/**
	 * Static list of currently supported Action keys
	 * <p>
	 * Note that we use a Synchronized HashSet to prevent
	 * concurrent modification of the list, this mechanism
	 * automatically wraps all accessor method calls
	 * in a synchronized block.  Do not add synchronized method
	 * names in subclasses and do not add synchronized method
	 * blocks to any method that calls the Set's methods directly,
	 * this will create a nested, potentially dead lock condition.
	 */
	private static Set interfaceKeysList =
		Collections.synchronizedSet(new HashSet(32, 1.0F));

	static {
		// The set is sized 32 with load factor 1.0 and holds 29 distinct keys, so it never
		// rehashes. Keys added twice, such as LongDescription and LongDisabledDescription, are
		// stored once.
		interfaceKeysList.add("AcceleratorKey"); // KeyStroke accelerator
		interfaceKeysList.add("ActionCommandKey"); // String ActionCommandKey
		interfaceKeysList.add("Default"); // Boolean whether Action is default selection, used with JOptionPane
		interfaceKeysList.add("LongDescription"); // String
		interfaceKeysList.add("MnemonicKey"); //Integer
		interfaceKeysList.add("Name"); // String
		interfaceKeysList.add("ShortDescription"); // String
		interfaceKeysList.add("SmallIcon"); // Icon small, 16x16, if not present looks for menu entries

		interfaceKeysList.add("Label"); // override for the component's name, otherwise NAME used
		interfaceKeysList.add("SmallIconName"); // Icon small, 16x16, this is the resource name
		interfaceKeysList.add("SmallDisabledIcon"); // Icon small, 16x16, if not present looks for menu entries
		interfaceKeysList.add("SmallDisabledIconName"); // Icon small, 16x16, this is the resource name
		interfaceKeysList.add("ShortDisabledDescription"); // String
		interfaceKeysList.add("LargeIcon"); // Icon large, 32*32 if not present looks for toolbar entries
		interfaceKeysList.add("LargeIconName"); // Icon large, 32*32 if not present looks for toolbar entries

		interfaceKeysList.add("LongDescription"); // String
		interfaceKeysList.add("LongDisabledDescription"); // String

		interfaceKeysList.add("RolloverIconName"); // String

		interfaceKeysList.add("Type"); // String type of component (formfield, subcontainer, etc.)
		interfaceKeysList.add("TextAlignment"); // String alignment of text (left, right, center)
		interfaceKeysList.add("ImageKey"); // Icon, for the image, may be rolled over if the rollover image key is defined
		interfaceKeysList.add("DisabledImageKey"); // Icon, for the image when it is disabled
		interfaceKeysList.add("RolloverImageKey"); // ICon, if disabled, appears at rollover
		interfaceKeysList.add("GroupName"); // String dynamic attribute name used when creating radio buttons

		interfaceKeysList.add("CommandClass");
		interfaceKeysList.add("URL");
		interfaceKeysList.add("AlternateText");
		interfaceKeysList.add("Target");
		interfaceKeysList.add("LongDisabledDescription");
		interfaceKeysList.add("StyleMap");
		interfaceKeysList.add("MnemonicIndex");
	}

	/**
	 * Indicates whether the action is able to produce a component
	 * based upon its {@link DynamicAttributeCommandInterface}.
	 */
	private boolean active;

	/**
	 * The return status of the command.
	 */
	private int returnStatus;

	/**
	 * The action strategy associated with this action.
	 */
	private ActionStrategyInterface actionStrategy;

	/**
	 * This action's ID
	 */
	private String id;

	/** Prefix for the resource bundle keys of this class. */
	static final String RB_KEY = "BaseAction.";

	/**
	 * Description:<br>
	 *    Create a new instance of BaseAction with a null command.
	 */
	public BaseAction() {
		// With a null command, actionPerformed does nothing until setCommand is called.
		this(null);
	}

	/**
	 * Description:<br>
	 *    The main constructor, used by methods that already have access to
	 *    the dynamic attribute command.
	 * @param command
	 */
	public BaseAction(DynamicAttributeCommandInterface command) {
		super();
		setCommand(command);
		// Called while changeSupport is still null, so the constructor never fires an enabled
		// event.
		setEnabled(true);
		setActive(true);
		setReturnStatus(0);
		setCustom(true);
	}

	/**
	 * Description:
	 *    Returns the shared collection of all the keys
	 *
	 * @return the Collection of keys
	 */
	@SASScope
	public Collection listActionKeys() {
		// This returns the shared static set itself, not a copy. Changes made through it affect
		// every action, and callers that iterate it must synchronize on it.
		return interfaceKeysList;
	}

	/**
	 * Description:<br>
	 *    Get the reference to the {@link BaseActionProvider} that is
	 *    the calling object of this instance.
	 * @return - the action provider object
	 */
	@SASScope
	public BaseActionProvider getActionProvider() {
		return this.actionProvider;
	}

	/**
	 * Description:<br>
	 *    Setup the reference to the {@link BaseActionProvider} that is the
	 *    calling object of this instance. This is necessary to support
	 *    listeners that when invoked, need to also re-discover the menu
	 *    or toolbar.
	 * @param actionProvider
	 */
	@SASScope
	public void setActionProvider(BaseActionProvider actionProvider) {
		this.actionProvider = actionProvider;
	}

	/**
	 * Description:<br>
	 *    Get the reference to the command's dynamic attribute class
	 *    {@link DynamicAttributeCommandInterface} for this action instance.
	 * @return the Xdms command class reference
	 */
	public DynamicAttributeCommandInterface getCommand() {
		return command;
	}

	/**
	 * Description:<br>
	 *    Assign a new command which controls the Xdms component's.
	 * @param command
	 */
	public void setCommand(DynamicAttributeCommandInterface command) {
		this.command = command;
	}

	/**
	 * Description:<br>
	 *    Get the reference to the viewer.
	 * @return - command's viewer (may be later used to set back the new
	 *    data based modelInstance that the command creates
	 */
	@SASScope
	public ActionProviderViewInterface getViewer() {
		return this.viewer;
	}

	/**
	 * Description:<br>
	 *    Set the viewer with the inActionProviderViewer reference.
	 * @param viewer
	 */
	@SASScope
	public void setViewer(ActionProviderViewInterface viewer) {
		this.viewer = viewer;
	}

	/**
	 * Description:<br>
	 *    Get the result of the command execution.
	 * @return - the return status of the command
	 */
	public int getReturnStatus() {
		return returnStatus;
	}

	/**
	 * Description:<br>
	 *    Set the result of the command execution.
	 * @param status - the value of the command's execute(...) return value
	 */
	public void setReturnStatus(int status) {
		this.returnStatus = status;
	}

	/**
	 * Description:<br>
	 *    Gets the action's type. This string indicates the nature
	 *    of the action's interface.
	 * @return the type of action; tool, menu, or tool and menu
	 */
	public String getActionType() {
		return actionType;
	}

	/**
	 * Description:<br>
	 *    Sets the action's type.
	 * @param actionType
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	/**
	 * Description:
	 *    The enabled property is used by Swing to reference whether or not this
	 *    listener should send the command to the parent actionProvider.
	 * @return true if this should be sent, false otherwise.
	 */
	@SASScope
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Description:<br>
	 *    Set enabled flag for action.
	 * @param enabled
	 */
	@SASScope
	public void setEnabled(boolean enabled) {
		// PropertyChangeSupport fires nothing when the old and new values are equal. Nothing fires
		// until a listener has been added, because changeSupport is created lazily.
		boolean oldValue = this.enabled;
		this.enabled = enabled;
		if(changeSupport != null) {
			changeSupport.firePropertyChange("enabled", oldValue, enabled);
		}
	}

	/**
	 * Description:<br>
	 *    Indicates whether this action was created by the application or
	 *    is a creation based upon a command. This value is set to true,
	 *    by default.
	 * @return true if this action represents a build in toolelement or false
	 *    if it's a command
	 */
	public boolean isCustom() {
		return this.custom;
	}

	/**
	 * Description:<br>
	 *    Turn custom flag on or off.
	 * @param custom
	 */
	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	/**
	 * Description:<br>
	 *    Get the value for the specified attribute name.
	 * @param name - the name of the attribute.
	 * @return the attribute's value or null if it does not exist
	 * @see SupplementalPropertyKeysInterface
	 */
	public Object getValue(String name) {
		// Null is returned both for an absent name and for a stored null value.
		if(containsAttributeNamed(name)) {
			return getAttribute(name);
		}
		return null;
	}

	/**
	 * Description:<br>
	 *    Put an name value pair in the attribute list. If the name already
	 *    exists, it replaces the name value pair.
	 * @param name - the name to search for
	 * @param value - the value.
	 * @see SupplementalPropertyKeysInterface
	 */
	public void putValue(String name, Object value) {
		try {
			setAttribute(name, value);
		} catch(AttributeSetException ase) {
			// Callers get an unchecked exception that carries only the message; the original
			// exception is not attached as the cause.
			throw new IllegalArgumentException(ase.getMessage());
		}
	}

	/**
	 * Description:<br>
	 *    Sets the attributeInstance at the specified index.
	 * @param attributeName The name of the attribute you wish to set.
	 * @param propertyDescriptors The hashmapped list of properties that
	 *    are expected in the final component. The public method, setAttribute
	 *    of BaseEntity is one way to invoke this method.
	 * @param arguments This is a list of additional arguments that may be required to set the
	 *    attribute. New instances of attribute descriptors are set up based
	 *    upon an internal definition and not the actual attribute class.
	 * @return a boolean value indicating if setAttribute successful or not.
	 * @exception AttributeSetException If the set fails, this is thrown.
	 */
	protected boolean setAttribute(String attributeName,
				Map propertyDescriptors,
				Object[] arguments)
		throws AttributeSetException {

		// The old value is read before the superclass stores the new one, so the change event
		// below reports both the previous and the new value.
		Object oldValue = getValue(attributeName);
		boolean returnValue = super.setAttribute(attributeName, propertyDescriptors, arguments);
		// set back a valid descriptor based upon the properties definitions
		getAttributeDescriptor(attributeName);
		// bean properties fire their own changes (setEnabled)
		if((changeSupport != null) && !propertyDescriptors.containsKey(attributeName)) {
			// The new value is read back after the set, so listeners see what was actually stored.
			// Names that are bean properties are skipped here because their setters, such as
			// setEnabled, fire their own events.
			changeSupport.firePropertyChange(attributeName, oldValue, getValue(attributeName));
		}
		return returnValue;
	}

	/**
	 * Add a PropertyChangeListener. The support object is created on
	 * first use.
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// Lazy creation under the same lock as removal, so two first listeners cannot each create
		// a support object.
		if(this.changeSupport == null) {
			changeSupport = new SwingPropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a PropertyChangeListener.
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if(this.changeSupport == null) {
			return;
		}
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Description:<br>
	 *    Event handler that applies the action's attributes to the command,
	 *    executes the command and fires a contents changed event if needed.
	 *    This method can be called directly, in code, if necessary.
	 * @param ev - the event; not used
	 * @see com.ralnoro.swing.util.Action
	 */
	public void actionPerformed(ActionEvent ev) {
		// The command is read once, so all three steps below act on the same instance even if
		// setCommand runs meanwhile. Attributes must be applied before execution, and the event is
		// fired last, so isContentsChanged reflects the finished run.
		DynamicAttributeCommandInterface commandInstance = getCommand();

		if(commandInstance != null) {
			// set the command's attribute values from the action's attributes
			applyCommandAttributes(commandInstance);

			// execute the command
			executeCommand(commandInstance);

			// Fire ContentsChangedEvent
			fireEvent(commandInstance);
		}
	}

	/**
	 * Description:<br>
	 *    The method that controls execution to the command once it is
	 *    determined to be appropriate to the model state.
	 */
	public void performAction() {
		// The event argument is not used by actionPerformed, so null is acceptable.
		actionPerformed(null);
	}

	/**
	 * Description:<br>
	 *    This method knows how to match up the attribute names of the action (or its properties)
	 *    to the attributes of the command. It knows which are mandated, and then it also knows
	 *    which are the optional, special case attributes.
	 * @param dynamicCommand The dynamic attribute command to which these properties will apply, if applicable.
	 *	Nothing is done if it is null.
	 * @see com.ralnoro.commands.DynamicAttributeCommandInterface
	 */
	protected void applyCommandAttributes(DynamicAttributeCommandInterface dynamicCommand) {
		if(dynamicCommand != null) {
			// Composite commands receive only the attributes they name, untransformed. Every other
			// command goes through bean introspection and string transforms.
			if(dynamicCommand instanceof CompositeDynamicAttributeCommand) {
				applyCompositeCommandAttributes((CompositeDynamicAttributeCommand)dynamicCommand);
			} else {
				applySingleCommandAttributes(dynamicCommand);
			}
		}
	}

	/**
	 * Description:
	 *   This handles the case of the dynamic command being composite.  In this case
	 *   only those attribute values that the command requires are retrieved from the
	 *   Action.  Further the values are set by name and are set in the command as
	 *   object, without any transformation.
	 *
	 * @param compositeCommand The dynamic command class to apply the properties on
	 */
	private void applyCompositeCommandAttributes(CompositeDynamicAttributeCommand compositeCommand) {
		Collection col = compositeCommand.getCommandAttributeNames();

		if(col != null) {
			// match each of the command's attribute names to the action's attributes
			// (this loop only needs to do the values that match the command)
			Object attributeValue;

			String attributeName;
			// Holding the collection's own lock keeps the iteration consistent if the command
			// hands out a synchronized collection.
			synchronized(col){
				Iterator iterator = col.iterator();
				while(iterator.hasNext()){
					attributeName = (String)iterator.next();

					if(attributeName != null) {
						// get the value associated with the current attribute name
						attributeValue = getValue(attributeName);

						// Null values are skipped, so an attribute cannot be cleared on the
						// command through the action.
						if(attributeValue != null) {
							try {
								// set the value in the command based upon the attribute name
								compositeCommand.setAttribute(attributeName, attributeValue);
							} catch(AttributeSetException ase) {
								// can't set this value but not of concern
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Description: This is an overloaded method, it handles NON composite must-pass command classes.
	 * This method essentually tries to pass all of the properties of
	 * the Action instance to the internal command (setting as new values).
	 * Transformations such as text-to-xdms data types such as dimensions and
	 * cursors are applied via a {@link BaseTransforms} implementation.
	 *
	 * @param dynamicCommand The dynamic command class to apply the properties on
	 */
	private void applySingleCommandAttributes(DynamicAttributeCommandInterface dynamicCommand) {
		if(dynamicCommand != null) {
			Class clazz = dynamicCommand.getClass();
			BeanInfo bi = null;

			try {
				// Use the BeanInfo class to get information about the fields
				bi = Introspector.getBeanInfo(clazz);
			} catch(IntrospectionException e) {
				// ignore, most BeanInfo classes should be present
				return;
			}

			PropertyDescriptor[] pd = null;

			if(bi == null) {
				// maybe it wasn't introspectable?
				return;
			}

			pd = bi.getPropertyDescriptors();
			if(pd == null) {
				return;
			}

			BaseTransforms stringTransform;
			// Same value as pd.length.
			int length = Array.getLength(pd);

			// A new transform registry is built on every call.
			stringTransform =
				new BaseTransforms(
					BaseAction.class,
					"StringTransformRegistry.config");

			for(int i = 0; i < length; i++) {
				String attributeName = pd[i].getName();

				if(attributeName != null) {
					Object attributeValue = this.getValue(attributeName);

					if(attributeValue != null) {

						Class attributeTypeClass;

						// Transform string values to the property's type
						if(attributeValue instanceof String) {
							attributeTypeClass = pd[i].getPropertyType();
							if(attributeTypeClass != null) {
								try {
									attributeValue = stringTransform.transform(attributeValue, attributeTypeClass);
								} catch(TransformException te) {
									// A value that cannot be transformed skips this property
									// rather than passing the raw string.
									continue;
								} catch(NumberFormatException nfe) {
									continue;
								}
							}
						}
						try {
							dynamicCommand.setAttribute(attributeName, attributeValue);
						} catch(AttributeSetException ase) {
							// can't set this value but not of concern
						}
					}
				}
			}
		}
	}

	/**
	 * Description:<br>
	 *    The method that executes the current command with an invocation
	 *    of the command's execute(null) method, or apply(null) for
	 *    composite commands.
	 * @param command
	 */
	protected void executeCommand(DynamicAttributeCommandInterface command) {
		// A command that is not executable is skipped silently. Only apply's result is checked;
		// the result of execute is ignored, and returnStatus is not updated here.
		if(command.isExecutable()) {
			if(command instanceof CompositeDynamicAttributeCommand) {
				int rc = ((CompositeDynamicAttributeCommand)command).apply(null);

				// check return results, if there was an error,
				// undo any changes
				if(rc == 1) {
					command.undo();
				}
			} else {
				command.execute(null);
			}
		}
	}

	/**
	 * Description:<br>
	 *    Get active flag.
	 * @return - true if active flag set
	 */
	@SASScope
	public boolean isActive() {
		return this.active;
	}

	/**
	 * Description:<br>
	 *    Turn active property flag on or off.
	 * @param active
	 */
	@SASScope
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Description:<br>
	 * Retrieve the ActionProviderStrategy that will be used to add
	 * element(s) to the Action Provider.
	 * @return ActionProviderStrategy
	 */
	public ActionStrategyInterface getActionStrategy() {
		return actionStrategy;
	}

	/**
	 * Description:<br>
	 * Set the ActionProviderStrategy that will be used to add
	 * element(s) to the Action Provider.
	 * @param addStrategy
	 */
	public void setActionStrategy(ActionStrategyInterface addStrategy) {
		this.actionStrategy = addStrategy;
	}

	/**
	 * Description:<br>
	 *    Fires a ContentsChangedEvent if the command instance implements
	 *    {@link ContentsChangedInterface} and the implementation reports
	 *    that the command has changed the contents
	 *    and this actionProvider is an instance of {@link SwingActionProvider}.
	 * @param commandInstance
	 */
	protected void fireEvent(DynamicAttributeCommandInterface commandInstance) {

		// An event is fired only when all three hold: the command reports changes, a provider is
		// set, and that provider is a SwingActionProvider.
		if((commandInstance instanceof ContentsChangedInterface)
			&& (this.actionProvider != null)) {

			if((this.actionProvider instanceof SwingActionProvider)
				&& (((ContentsChangedInterface)commandInstance).isContentsChanged())) {

				( (SwingActionProvider)this.actionProvider).fireContentsChanged(
					new ActionProviderEvent(
						((ContentsChangedInterface)commandInstance).getEventSource(),
							((ContentsChangedInterface)commandInstance).getEventInfo()));
			}
		}
	}

	/**
	 * Description:<br>
	 *    Return an {@link AttributeDescriptorInterface} by the named attribute.
	 * @param name
	 * @return - the descriptor instance
	 * @exception NoSuchElementException
	 */
	public AttributeDescriptorInterface getAttributeDescriptor(String name) throws NoSuchElementException {
		AttributeDescriptorInterface adi = null;
		// First check by descriptor, if it's there - return it.
		List adis = _getAttributeDescriptors();

		int size = adis.size();
		// Setting i to size ends the loop at the first match.
		for(int i=0; i<size; i++){
			AttributeDescriptorInterface anADI = (AttributeDescriptorInterface)adis.get(i);
			if(anADI.getName().equals(name)) {
				adi = anADI;
				i=size;
			}
		}
		if(adi != null) {
			return adi;
		}

		// The descriptor for this name is not yet in the set.
		// First check properties, then add it to the descriptor list
		// so it's only created once
		if(getPropertyDescriptors().containsKey(name)) {
			ActionAttributeDescriptor aad = new ActionAttributeDescriptor(name);
			aad.setDynamic(false);
			aad.setCommand( false );
			adi = aad;
		} else {
			if(( (Map)getDelegate()).containsKey(name)) {
				adi = new ActionAttributeDescriptor(name);
			} else {
				throw new NoSuchElementException(name);
			}
		}
		// The descriptor is cached, so each name is created only once per list.
		adis.add(adi);
		return adi;
	}

	/**
	 * Description:<br>
	 *    Convenience method for getting lock on AttributeDescriptors list.
	 *
	 * @return List of AttributeDescriptorInterfaces
	 */
	synchronized private List _getAttributeDescriptors() {
		// The lock covers only the creation of the list. Later reads and writes to the returned
		// list are not synchronized by this method.
		if(this.attributeDescriptors == null) {
			this.attributeDescriptors = new ArrayList();
		}
		return this.attributeDescriptors;
	}

	/**
	 * Description:<br>
	 *    Return the object array of AttributeDescriptorInterface objects.  Will
	 *	  lazily load the list.
	 *
	 * @return AttributeDescriptorInterface[]
	 */
	public AttributeDescriptorInterface[] getAttributeDescriptors() {
		List adiList = _getAttributeDescriptors();
		// Only bean-property descriptors are bulk-loaded here. Delegate entries get a descriptor
		// only through getAttributeDescriptor. Once the flag is set, a bean-property descriptor
		// dropped by removeAttribute is not added back here, but getAttributeDescriptor(name) will
		// recreate it.
		if(!this.allDescriptorsLoaded) {
			Map properties = getPropertyDescriptors();
			String attributeName;
			synchronized(properties) {
				Iterator iterator = properties.keySet().iterator();
				while(iterator.hasNext()) {
					attributeName = (String)iterator.next();

					if(containsDescriptorNamed(adiList, attributeName)) {
						continue;
					}

					ActionAttributeDescriptor aad = new ActionAttributeDescriptor(attributeName);
					aad.setDynamic(false);
					aad.setCommand( false );

					adiList.add( aad );
				}
			}//sync
			this.allDescriptorsLoaded = true;
		}

		// Returns a snapshot array; later changes to the list do not show in it.
		return (AttributeDescriptorInterface[])adiList.toArray(new AttributeDescriptorInterface[adiList.size()]);
	}

	/**
	 * Indicates whether the list holds a descriptor with the given name.
	 */
	private static boolean containsDescriptorNamed(List adis, String name) {
		int size = adis.size();
		for(int i = 0; i < size; i++) {
			if(((AttributeDescriptorInterface)adis.get(i)).getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Description:<br>
	 *    Remove a value associated with a particular property.
	 *
	 * @param name The attribute we're wishing to remove.
	 */
	@SASScope
	synchronized public void removeAttribute(String name) {

		// The stored value is removed first. Then only the first descriptor with this name is
		// dropped. The loop returns right after the removal, so the shifted indices are never
		// used.
		super.removeAttribute(name);

		if(this.attributeDescriptors == null) {
			return;
		}

		int numDescriptors = attributeDescriptors.size();

		for(int i = 0; i < numDescriptors; i++) {
			AttributeDescriptorInterface anADI = (AttributeDescriptorInterface)this.attributeDescriptors.get(i);
			if(anADI.getName().equals(name)) {
				attributeDescriptors.remove(i);
				return;
			}
		}
	}

	/**
	 * This method returns the list (as a list) of attribute descriptors (lazily for speed).
	 * @return list
	 */
	@SASScope
	public List getCurrentAttributeDescriptors() {
		// Returns the live list, so callers' changes alter this action's descriptors directly.
		return _getAttributeDescriptors();
	}

	/**
	 * This method resets the list of attribute descriptors (lazily for speed).
	 * This is a copy by value operation (each entry is added, not set by reference).
	 * @param incomingList
	 */
	@SASScope
	public void setCurrentAttributeDescriptors(List incomingList) {
		// A null list is ignored and leaves the descriptors as they are. An empty list clears
		// them. Passing this action's own list also empties it, because the clear runs before the
		// copy.
		if(incomingList == null) {
			return;
		}
		List adiList = _getAttributeDescriptors();

		adiList.clear();

		int size = incomingList.size();

		for(int i=0; i<size; i++){
			adiList.add(incomingList.get(i));
		}
	}

	/**
	 * Description:<br>
	 *    Clones this instance, giving the clone its own copy of the
	 *    attribute descriptor list.
	 * @return Clone of this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		BaseAction aaClone = null;
		aaClone = (BaseAction)super.clone();
		// clone the attribute descriptors
		aaClone.attributeDescriptors = (List)((ArrayList)_getAttributeDescriptors()).clone();
		// The clone starts with no listeners; otherwise events from the clone would reach the
		// original's listeners.
		aaClone.changeSupport = null;

		return aaClone;
	}

	/**
	 * Description:<br>
	 *    Resets the internal state of this instance.
	 */
	@SASScope
	public void reset() {
		super.reset();
		// The defaults here match the constructor's.
		this.enabled = true;
		this.active = true;
		this.returnStatus = 0;
		this.custom = true;
		// Dropping the support object discards all listeners; a later addPropertyChangeListener
		// creates a new one.
		this.changeSupport = null;
		this.command = null;
		this.actionType = null;
		this.actionProvider = null;
		this.viewer = null;
		if(this.attributeDescriptors != null) {
			// The list is cleared in place, so a list obtained earlier from
			// getCurrentAttributeDescriptors becomes empty too.
			this.attributeDescriptors.clear();
		}
		// With the flag cleared, the next getAttributeDescriptors reloads the bean-property
		// descriptors.
		this.allDescriptorsLoaded = false;
		this.actionStrategy = null;
		this.id = null;
	}

	/**
	 * Description:<br>
	 *    Copy attributes of one action to another one: the attributes defined
	 *    in this class and the contents of the attribute delegate.
	 *
	 * @param oldAction - the source action instance
	 * @param newAction - the target to which all of the attributes
	 *    will be copied
	 */
	@SASScope
	public static void moveAttributes(BaseAction oldAction, BaseAction newAction) {

		// Local Attributes
		newAction.setEnabled(oldAction.isEnabled());
		// The action provider, viewer and listeners are not copied. setEnabled above fires on
		// newAction if it has listeners.
		newAction.setActive(oldAction.isActive());
		newAction.setReturnStatus(oldAction.getReturnStatus());
		newAction.setCustom(oldAction.isCustom());
		newAction.setCommand(oldAction.getCommand());
		newAction.setActionType(oldAction.getActionType());
		newAction.setActionStrategy(oldAction.getActionStrategy());
		// Entries are copied into newAction's own list rather than sharing oldAction's list.
		newAction.setCurrentAttributeDescriptors(oldAction.getCurrentAttributeDescriptors());
		newAction.setId(oldAction.getId());

		// Attribute Delegate
		( (Map)newAction.getDelegate() ).putAll(( (Map)oldAction.getDelegate()));
	}

	private static AttributeTypeFactoryInterface attributeTypeFactory;

	/**
	 * Create an instance of the attribute type factory.
	 *
	 * @return AttributeTypeFactoryInterface an instance of the attribute type factory
	 */
	@SASScope
	public static AttributeTypeFactoryInterface getAttributeTypeFactory() {
		// Created on the first call and then shared by all actions.
		if(attributeTypeFactory == null) {
			attributeTypeFactory = new AttributeTypeFactory();
		}
		return attributeTypeFactory;
	}

	/**
	 * Gets the ID associated with this action
	 * @return the ID
	 */
	@SASScope
	public String getId() {
		return id;
	}

	/**
	 * Sets the ID for this action
	 * @param id
	 */
	@SASScope
	public void setId(String id) {
		this.id = id;
	}
}
