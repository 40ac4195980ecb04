/*
 * Defines exactly two relations, AND and OR, each a constant with a name and a label resource key.
 * The private constructor registers every instance in a static list. findType searches that list
 * by name, and getAvailableTypes exposes it read-only. readResolve uses findType, so a
 * deserialized copy turns back into the matching constant.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SASScope("ALL")
public class ConditionalRelationType implements Serializable
{
   static final long serialVersionUID = -3895230168167804951L;

   private final String name;
   private final String key;
   /**
    * Must stay declared above AND and OR. Static initializers run in text order, so the
    * constructor's add needs this list to exist already.
    */
   private static List types = new ArrayList(2);  // There are only two types, AND & OR

   private ConditionalRelationType(String name, String key)
   {
       this.name = name;
       this.key = key;
       types.add(this);
   }

   private Object readResolve() throws java.io.ObjectStreamException
   {
       // Replacing the copy keeps identity comparisons with AND and OR working after
       // deserialization; a name with no match keeps the copy.
       ConditionalRelationType type = findType(name);
       return type != null ? type : this;
   }

   @Override
   public String toString()
   {
       return name;
   }

   public String getLabel()
   {
       return RB.getStringResource(key);
   }

   public String getLabel(Locale locale)
   {
       return RB.getStringResource(key,locale);
   }

   public static ConditionalRelationType findType(String name)
   {
       ConditionalRelationType type = null;
       if(name != null)
       {
	       for(Iterator i = types.iterator(); i.hasNext();)
	       {
	           ConditionalRelationType t = (ConditionalRelationType)i.next();
	           if(name.equals(t.toString()))
               {
	               type = t;
	               break;
               }
	       }
       }
       return type;
   }

   public static List getAvailableTypes()
   {
       return Collections.unmodifiableList(types);
   }

   public static final ConditionalRelationType AND = new ConditionalRelationType("AND","Util.Boolean.AND.Label.txt");
   public static final ConditionalRelationType OR = new ConditionalRelationType("OR","Util.Boolean.OR.Label.txt");
}
