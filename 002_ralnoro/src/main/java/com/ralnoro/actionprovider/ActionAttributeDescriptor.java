/*
 * Describes one attribute of an action: a name, per-locale labels, a visibility flag, five boolean
 * flags (dynamic, command, external, custom, encode) and an open-ended set of supplemental
 * properties. The five flags live in boolean fields until some other supplemental property is
 * stored. At that point the supplemental map is created and seeded with the current flag values,
 * and from then on getSupplementalProperty and setSupplementalProperty read and write every name,
 * flags included, through that map. Most other members of the descriptor interface give fixed
 * answers: getters return null, false or true, and setters discard their argument.
 */
package com.ralnoro.actionprovider;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeTypeInterface;
import com.ralnoro.entities.EntityRB;
import com.ralnoro.entities.EntityUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SASScope("ALL")
public class ActionAttributeDescriptor
    implements AttributeDescriptorInterface, SupplementalPropertyKeysInterface
{
    static final String RB_KEY = "ActionAttributeDescriptor.";

    private String name;
    private String label;
    /**
     * Labels keyed by Locale; a null key holds the label used when the requested locale has no
     * entry. Stays null until setLabel or getLabels is first called.
     */
    private Map labelMappings;
    private boolean visible;
    /** only created if used. */
    protected Map supplementalProperties; 
    /**
     * Fallback values for supplemental properties, consulted after supplementalProperties and
     * copied into it when that map is first created.
     */
    private Map defaultSupplementalProperties;
    private boolean custom;
    private boolean dynamic;
    private boolean command;
    private boolean external;
    private boolean encode;
    
    public ActionAttributeDescriptor()
    {
    	this(null);
    }
    
    /**
     * Defaults: visible, dynamic, command and encode start true; external and custom start false.
     * The no-argument constructor leaves the name null.
     */
    public ActionAttributeDescriptor( String name )
    {
        setName(name);
        setVisible(true);
        setDynamic ( true );
        setCommand ( true );
        setExternal( false );
        setCustom  ( false );
        setEncode  ( true );
    }
    

    @SASScope
    public Object getSupplementalProperty(String propertyName)
    {
        // Map entries win over the boolean fields, so once a flag name has been stored in the map
        // the field value is no longer consulted here.
        if ( supplementalProperties != null &&
                supplementalProperties.containsKey(propertyName) )
        {
           return _getSupplementalProperty(propertyName);
        }
        else
        {
            boolean propertyValue = false;
            if (propertyName.equals("DYNAMIC"))
            {
                propertyValue = getDynamic();
            }
            else if (propertyName.equals("EXTERNAL"))
            {
                propertyValue = getExternal();
            }
            else if (propertyName.equals("CUSTOM"))
            {
                propertyValue = getCustom();
            }
            else if (propertyName.equals("ENCODE"))
            {
                propertyValue = getEncode();
            }
            else if (propertyName.equals("COMMAND"))
            {
                propertyValue = getCommand();
            }
            else 
            {
                // Any name other than the five flags is looked up in the supplemental and default
                // maps, and a name found in neither throws IllegalArgumentException.
                return _getSupplementalProperty(propertyName);
            }
            
            // Flag values are returned as the shared Boolean constants; for example, a descriptor
            // with dynamic set reports Boolean.TRUE for "DYNAMIC".
            return propertyValue ? Boolean.TRUE : Boolean.FALSE;
        }
    }


    @SASScope
    public void setSupplementalProperty(String propertyName, Object value)
    {
        // Once the map exists, every name, including the five flags, is written only to the map
        // and the boolean fields keep their previous values, so getDynamic() and the other getters
        // can then differ from getSupplementalProperty.
        if ( supplementalProperties != null )
        {
            getSupplementalProperties().put(propertyName, value);
        }
        else
        {
            boolean propertyValue = false;
            if ( propertyName.equals("DYNAMIC"))
            {
                // Identity comparison: the flag becomes true only when value is the Boolean.TRUE
                // constant; Boolean.FALSE, null or any other object sets it false.
                setDynamic(value == Boolean.TRUE);
            }
            else if ( propertyName.equals("EXTERNAL"))
            {
                setExternal(value == Boolean.TRUE);
            }
            else if ( propertyName.equals("CUSTOM"))
            {
                setCustom(value == Boolean.TRUE);
            }
            else if ( propertyName.equals("ENCODE"))
            {
                setEncode(value == Boolean.TRUE);
            }
            else if (propertyName.equals("COMMAND"))
            {
                setCommand(value == Boolean.TRUE);
            }
            else
            {
                // optimize map inits since we don't really know what may be
                // in the map ahead of time.
                Map sp = getSupplementalProperties();
                // The five flags are copied in before the new entry so that later lookups served
                // from the map still see the values that were in the fields. For example, with the
                // constructor defaults, setting "color" leaves the map holding DYNAMIC=TRUE,
                // EXTERNAL=FALSE, CUSTOM=FALSE, ENCODE=TRUE, COMMAND=TRUE and color.
                sp.put("DYNAMIC",
                        getDynamic() ? Boolean.TRUE : Boolean.FALSE);
                sp.put("EXTERNAL",
                        getExternal() ? Boolean.TRUE : Boolean.FALSE);
                sp.put("CUSTOM",
                        getCustom() ? Boolean.TRUE : Boolean.FALSE);
                sp.put("ENCODE",
                        getEncode() ? Boolean.TRUE : Boolean.FALSE);
                sp.put("COMMAND",
                        getCommand() ? Boolean.TRUE : Boolean.FALSE); 
                sp.put(propertyName, value);
            }
        }
    }

    
    public boolean getDynamic()
    {
        return dynamic;
    }
    public void setDynamic (boolean b )
    {
        this.dynamic = b;
    }

    public boolean getCommand()
    {
        return command;
    }
    public void setCommand (boolean b )
    {
        this.command = b;
    }
    
    
    public boolean getCustom()
    {
        return custom;
    }
    public void setCustom (boolean b )
    {
        this.custom = b;
    }

    public boolean getEncode()
    {
        return encode;
    }
    public void setEncode (boolean b )
    {
        this.encode = b;
    }

    
    public boolean getExternal()
    {
        return external;
    }
    public void setExternal (boolean b )
    {
        this.external = b;
    }
    
    
    
    
    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    /** 
     * Returns a localized label or value for the attribute
     */
    public String getLabel(Locale locale)
    {
        // if you mapping defined AND one of those mappings is for the current locale
        // then return it...
        // or the mappings contains a 'default locale' return it.        
        if(labelMappings != null)
        {
            // Lookup order is the exact locale, then the null-keyed default label, then the
            // attribute name, so an attribute with no labels at all is shown by its name.
            if ( labelMappings.containsKey( locale ) )
            {
                return (String) labelMappings.get(locale);
            }
            else if ( labelMappings.containsKey( null ) )
            {
                return (String) labelMappings.get(null);
            }
            // else drop through to final return statement
            return getName();
        }
        return getName();
        
    }

    public void setLabel(Locale locale, String label)
    {
        // Goes through getLabels so the map is created on first use; passing a null locale sets
        // the default label that getLabel falls back to.
        getLabels().put(locale,label);
    }
	
    @SASScope
    public Map getLabels(){
        if (labelMappings == null) {
            labelMappings = EntityUtil.newMap();
        }
        return this.labelMappings;
    }
	

    /**
     * Descriptions, customizers, configuration XML and icon URLs are not kept: the getters from
     * here on return null and the setters ignore their arguments.
     */
    public String getDescription(Locale locale) {
        return null;
    }

    @SASScope
    public void setDescription(Locale locale, String description) {
    }

    public Map getDescriptions() {
        return null;
    }

    @SASScope
    public String getCustomizer(String context) {
        return null;
    }

    @SASScope
    public void setCustomizer(String context, String customizer) {
    }

    @SASScope
    public Map getAttributeCustomizers() {
        return null;
    }

    @SASScope
    public List getAttributeCustomizerContexts() {
        return null;
    }

    @SASScope
    public String getConfigurationXML() {
        return null;
    }

    @SASScope
    public void setConfigurationXML(String configurationXML) {
    }

    @SASScope
    public String getSmallIconURL(Locale locale) {
        return null;
    }

    @SASScope
    public void setSmallIconURL(Locale locale, String smallIconURL) {
    }

    @SASScope
    public Map getSmallIconURLs() {
        return null;
    }

    @SASScope
    public String getLargeIconURL(Locale locale) {
        return null;
    }

    @SASScope
    public void setLargeIconURL(Locale locale, String largeIconURL) {
    }

    @SASScope
    public Map getLargeIconURLs() {
        return null;
    }

    public boolean isVisible() 
    {
        return visible;
    }

    public void setVisible(boolean visible) 
    {
        this.visible = visible;
    }

    /**
     * The flag accessors below report fixed values: property, expert and required are false and
     * modifiable is true, whatever the matching setter is passed.
     */
    @SASScope
    public boolean isProperty() {
        return false;
    }

    @SASScope
    public void setProperty(boolean property) {
    }

    
    @SASScope
    public boolean isModifiable() {
        return true;
    }
    public void setModifiable( boolean modifiable )
    {
    }    

    @SASScope
    public boolean isExpert() {
        return false;
    }
    
    public void setExpert( boolean expert )
    {
    }

    @SASScope
    public boolean isRequired() {
        return false;
    }

    @SASScope
    public void setRequired(boolean required) {
    }

    /**
     * Type, defaults, editors and validators are likewise not stored; each getter returns null or
     * false and each setter does nothing.
     */
    @SASScope
    public AttributeTypeInterface getType() {
        return null;
    }

    @SASScope
    public void setType(AttributeTypeInterface attributeType) {
    }

    @SASScope
    public String getStringDefault()
    {
    	return null;
    }    
    
    @SASScope
    public Object getDefault() {
        return null;
    }

    @SASScope
    public void setDefault(Object defaultValue) {
    }

    @SASScope
    public String getEditor(String context) {
        return null;
    }

    @SASScope
    public void setEditor(String context, String editor) {
    }

    @SASScope
    public Map getAttributeEditors() {
        return null;
    }

    @SASScope
    public List getAttributeEditorContexts() {
        return null;
    }

    @SASScope
    public List getValidators(String context) {
        return null;
    }

    @SASScope
    public List getValidatorsContexts() {
        return null;
    }

    @SASScope
    public void setValidators(String context, List validators) {
    }


    public boolean isDefaultValueHasBeenSet() {
        return false;
    }

    @SASScope
    public void setDefaultValueHasBeenSet(boolean defaultValueHasBeenSet) {
    }

    
    // PRIVATE METHODS
    
    
    private Object _getSupplementalProperty( String propertyName )
    {
        // Checks the descriptor's own map before the defaults, so an entry set on this descriptor
        // hides a default of the same name.
        if ( supplementalProperties != null && 
                supplementalProperties.containsKey(propertyName))
        {
            return supplementalProperties.get(propertyName);
        }
        else if(defaultSupplementalProperties != null && 
                defaultSupplementalProperties.containsKey(propertyName))
        {
            return defaultSupplementalProperties.get(propertyName);
        }
        // Reached only when neither map has the name; the message is formatted with the missing
        // property name.
        throw new IllegalArgumentException( 
                MessageFormat.format(
                		EntityRB.getStringResource(
                				RB_KEY, "nonExistentSupplementalPropertyName.ex.txt"), propertyName ) );
    }
    
    @SASScope
    public Map getSupplementalProperties()
    {
        // Created lazily and seeded from the defaults, so later writes change this copy and not
        // defaultSupplementalProperties. A map created here rather than through the non-flag
        // branch of setSupplementalProperty starts without the five flag entries, so
        // getSupplementalProperty keeps reading those flags from the fields until one is stored in
        // the map.
        if ( supplementalProperties == null )
        {
            supplementalProperties = EntityUtil.newMap();

            if (defaultSupplementalProperties != null)
            {
                supplementalProperties.putAll(defaultSupplementalProperties);
            }
        }
        return supplementalProperties;
    }
    
    @SASScope
    public void setSupplementalProperties( Map additionalProperties )
    {
		// A null map or a map with a null key is rejected before anything is copied; otherwise
		// putAll merges, overwriting names already present and keeping the rest.
		if(additionalProperties == null || additionalProperties.containsKey(null))
		{
            throw new IllegalArgumentException( 
            		EntityRB.getStringResource(RB_KEY, "nullSupplementalPropertyName.ex.txt") );
		}
	    getSupplementalProperties().putAll(additionalProperties);
    }
}
