package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provide access to internal resource strings.
 * <P>This class actually defers the actual work to the
 * parent class RBBase and so does not hold any of its own state.</p>
 *
 * <P>To expedite retrieving strings from the resource bundle,
 * a shared instance has been provided (rb).  To access this instance
 * use RB.getStringResource(key).</p>
 * @see RBBase
 */
public final class RB extends RBBase {

   /**
    * The shared RB instance.
    */
   private static RB rb ;

   /**
    * Initialize the shared instance.
    */
    static {
	rb = new RB();
    }

   /**
    * Creates a resource accessor backed by the "Resources" bundle.
    */
   public RB () {
      super ("Resources");
   }

   /**
    * Obtain a message from the resources bundle.  First the key is
    * formed by concatenating the classKey and subKey.
    * @param classKey the class name as a White Label class or family.
    * @param subKey the sub-key to use
    * @return the corresponding value from the resource bundle
    */
   public static String getStringResource(String classKey, String subKey) {

       return rb._getStringResource (classKey + subKey);
   }

   /**
    * Obtain a message from the resources bundle.  First the key is
    * formed by concatenating the classKey and subKey.
    * @param classKey the class name as a White Label class or family.
    * @param subKey the sub-key to use
    * @param loc the Locale to check for language equivalents
    * @return the corresponding value from the resource bundle
    */
   public static String getStringResource(String classKey, String subKey, Locale loc) {

       return rb._getStringResource (classKey + subKey, loc);
   }

   /**
    * Obtain a message from the resources bundle.
    * @param key the key to use
    * @return the corresponding value from the resources bundle
    */
   public static String getStringResource(String key) {
       return rb._getStringResource (key);
   }

   /**
    * Obtain a message from the resources bundle for the given Locale.
    * @param key the key to use
    * @param l the Locale to check for language equivalents
    * @return the corresponding value from the resources bundle
    */
   public static String getStringResource(String key, Locale l) {
      return rb._getStringResource (key, l);
   }

   /**
    * Provide access to the underlying ResourcesBundle.
    * @return the backing resources
    */
   public static ResourceBundle getResources() {
      return rb._getResources ();
   }
}
