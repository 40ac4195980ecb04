package com.ralnoro.swing.util;

/**
 * Online help for an application: a documentation product whose topics
 * and context ids can be shown.
 */
public interface SASHelp {

    /**
     * @param docProduct the abbreviation of the documentation product
     * @return whether help for the product can be found
     */
    public boolean isDocProductValid(String docProduct);

    /**
     * Shows a topic file of a documentation product.
     */
    public void showHelp(String docProduct, String file);

    /**
     * Shows the topic mapped to a context id of a documentation product.
     */
    public void showContext(String docProduct, String mapID);
}
